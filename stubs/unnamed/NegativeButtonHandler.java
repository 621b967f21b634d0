package unnamed;

import android.content.DialogInterface;

/** Stand-in for the appcompat AlertParams negative-button listener type. */
public interface NegativeButtonHandler extends DialogInterface.OnClickListener {
}
