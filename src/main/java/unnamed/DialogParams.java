/*
 * Collects the settings for a dialog as plain mutable fields, which a caller fills in before the
 * dialog is built.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

public final class DialogParams {
	public Drawable icon;
	public CharSequence title;
	public CharSequence message;
	public String positiveButtonText;
	public DialogInterface.OnClickListener positiveButtonListener;
	public String negativeButtonText;
	public DialogInterface.OnClickListener negativeButtonListener;
	public DialogInterface.OnClickListener neutralButtonListener;
	public ListAdapter adapter;
	public View view;
	public EditText inputField;
	public boolean cancelable;
	public DialogInterface.OnCancelListener cancelListener;
	public DialogInterface.OnClickListener selectListener;
	public DialogInterface.OnDismissListener dismissListener;
	/**
	 * Starts at -1, which is no valid list index, so no item counts as checked until one is set.
	 */
	public int checkedItem = -1;
	public final ContextThemeWrapper context;
	public final LayoutInflater inflater;

	public DialogParams(ContextThemeWrapper context) {
		this.context = context;
		// The inflater comes from the themed context, so views it inflates pick up that context's
		// theme.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
}
