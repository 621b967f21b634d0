package unnamed;

import android.content.DialogInterface;

/** Stand-in for the appcompat AlertParams dismiss listener type. */
public interface DismissHandler extends DialogInterface.OnDismissListener {
}
