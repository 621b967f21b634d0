/*
 * One class serves as both the Runnable that shows the confirmation dialog and that dialog's
 * button listener. The kind is fixed per instance, so run acts only for kind 1 and onClick only
 * for kind 2. The kind-1 instance therefore hands the dialog a fresh kind-2 copy of its fields.
 * The bundle, magicId and url travel through that copy to the click handler.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.talvofen.magicrampage.MagicRampageActivity;
import com.talvofen.magicrampage.R;

/**
 * The webshop in place of billing. Kind 1 (run on the UI thread): the confirmation dialog; its
 * Continue button (kind 2) logs "webshop_open", shows the magic id hint when the magic id was
 * copied, and opens the webshop URL.
 */
public final class WebshopDialogTask implements Runnable, DialogInterface.OnClickListener {
    public final PurchaseManager manager;
    public final Bundle bundle;
    public final String sku;
    public final String magicId;
    public final String url;
    public final int kind;

    public WebshopDialogTask(PurchaseManager manager, Bundle bundle, String sku, String magicId, String url, int kind) {
        this.manager = manager;
        this.bundle = bundle;
        this.sku = sku;
        this.magicId = magicId;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                new AlertDialog.Builder(manager.activity)
                        .setTitle(R.string.dialog_webshop_open_title)
                        .setMessage(R.string.dialog_webshop_open_desc)
                        .setPositiveButton(R.string.u_continue, new WebshopDialogTask(manager, bundle, sku, magicId, url, 2))
                        .setCancelable(true)
                        .show();
                return;
            default:
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 2:
                MagicRampageActivity.logFirebaseEvent(manager.activity, "webshop_open", bundle);
                // magicId must not be null; an empty id only skips the hint, and the URL is still
                // opened.
                if (!magicId.isEmpty()) {
                    Toast toast = Toast.makeText(manager.activity, R.string.dialog_webshop_magic_id_hint, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -100);
                    toast.show();
                }
                // The URL is opened as given by whatever activity handles ACTION_VIEW for it;
                // because the event is logged first, it is recorded even if starting the activity
                // fails.
                manager.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return;
            default:
        }
    }
}
