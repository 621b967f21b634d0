package androidx.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;

import java.util.HashMap;
import java.util.Map;

import unnamed.BackDispatcher;
import unnamed.ResultContract;
import unnamed.ResultLauncher;

/**
 * Stand-in for androidx.activity.ComponentActivity over android.app.Activity: only the members
 * the project calls. registerForActivityResult works over startActivityForResult and
 * onActivityResult: each registration gets its own request code, and a result for that code is
 * parsed by its contract and handed to its callback.
 */
public class ComponentActivity extends Activity {
    private static final int FIRST_RESULT_REQUEST_CODE = 0x7000;

    private final Map<Integer, ResultContract> resultContracts = new HashMap<>();
    private final Map<Integer, ActivityResultCallback> resultCallbacks = new HashMap<>();

    public final ResultLauncher registerForActivityResult(ResultContract contract, ActivityResultCallback callback) {
        int requestCode = FIRST_RESULT_REQUEST_CODE + resultContracts.size();
        resultContracts.put(requestCode, contract);
        resultCallbacks.put(requestCode, callback);
        return new ResultLauncher(this, requestCode, contract);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultContract contract = resultContracts.get(requestCode);
        if (contract != null) {
            resultCallbacks.get(requestCode).onActivityResult(contract.parseResult(resultCode, data));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Hands the activity's back-invoked dispatcher (API 33 and later) to the back dispatcher. */
    public static void _access$addObserverForBackInvoker(ComponentActivity activity, BackDispatcher dispatcher) {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            dispatcher.invoker = activity.getOnBackInvokedDispatcher();
        }
    }
}
