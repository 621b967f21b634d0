package unnamed;

import android.view.View;

/**
 * Stand-in for the consent SDK's web view client of the form view: displays the form.
 */
public final class FormClient {
    public final ConsentFormView view;

    public FormClient(ConsentFormView view) {
        this.view = view;
    }

    public void display() {
        view.setVisibility(View.VISIBLE);
    }
}
