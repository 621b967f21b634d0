package unnamed;

/**
 * Stand-in for the consent SDK's module configuration handed to the form factory. Holds nothing
 * here.
 */
public final class FormSettings {
}
