package unnamed;

/**
 * Stand-in for AndroidX ProfileInstaller's install source (the app's name for it), handed to the
 * MultiLogger that reports the install. No member is used.
 */
public class ProfileInstallSource {
}
