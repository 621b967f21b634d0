package unnamed;

import android.view.MenuItem;

/**
 * Stand-in for AppCompat's menu callbacks (MenuBuilder.Callback, MenuPresenter.Callback; the
 * app's name for them).
 */
public interface MenuCallback {
    boolean onMenuItemSelected(MenuModel menu, MenuItem item);

    void onPanelClosed(MenuModel menu);
}
