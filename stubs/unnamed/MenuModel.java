package unnamed;

/**
 * Stand-in for AppCompat's MenuBuilder (the app's name for it): the menu a MenuCallback is told
 * about. No member is used.
 */
public class MenuModel {
}
