package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for androidx.activity.result.ActivityResultLauncher: launch starts the contract's
 * Intent with startActivityForResult under the request code the activity registered it with.
 */
public final class ResultLauncher {
    public final Activity activity;
    public final int requestCode;
    public final ResultContract contract;

    public ResultLauncher(Activity activity, int requestCode, ResultContract contract) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
    }

    /** options: a Bundle of activity options, or null. */
    public void launch(Object input, Object options) {
        activity.startActivityForResult(contract.createIntent(activity, input), requestCode,
                options instanceof Bundle ? (Bundle) options : null);
    }
}
