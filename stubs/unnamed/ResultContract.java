package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the androidx ActivityResultContracts, by kind. Kind 2 is StartActivityForResult:
 * the input is the Intent to start, the output an ActivityResultData.
 */
public final class ResultContract {
    public final int kind;

    public ResultContract(int kind) {
        this.kind = kind;
    }

    public Intent createIntent(Context context, Object input) {
        switch (kind) {
            case 2:
                return (Intent) input;
            default:
                throw new IllegalArgumentException("Unknown contract kind " + kind);
        }
    }

    public Object parseResult(int resultCode, Intent intent) {
        switch (kind) {
            case 2:
                return new ActivityResultData(resultCode, intent);
            default:
                throw new IllegalArgumentException("Unknown contract kind " + kind);
        }
    }
}
