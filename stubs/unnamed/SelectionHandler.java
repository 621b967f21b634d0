package unnamed;

import android.content.DialogInterface;

/** Stand-in for the appcompat AlertParams list-item listener type. */
public interface SelectionHandler extends DialogInterface.OnClickListener {
}
