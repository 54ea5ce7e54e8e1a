/*
 * Builds and immediately shows two stock alert dialogs from string resources, and wraps showing a
 * Toast.
 */
package zj.health.fydr.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import net.brarario.health.wxcs.R;

public class NotifyDialog {
	/**
	 * Settings is the positive button, redo the neutral one and back the negative one. show()
	 * displays the dialog before it is returned, so callers receive a visible dialog they can
	 * dismiss.
	 */
	public static Dialog networkErrorAlert(Activity activity,
			DialogInterface.OnClickListener onSettingsListener,
			DialogInterface.OnClickListener onRedoListener, DialogInterface.OnClickListener onBackListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.dlg_info);
		builder.setMessage(R.string.dlg_network_error);
		builder.setPositiveButton(R.string.dlg_settings, onSettingsListener);
		builder.setNeutralButton(R.string.dlg_redo, onRedoListener);
		builder.setNegativeButton(R.string.dlg_back, onBackListener);
		return builder.show();
	}

	public static void showToast(Context context, String content,int waitTime){
		// waitTime is passed through as the Toast duration, so it should be Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		Toast.makeText(context, content, waitTime).show();
	}

	/**
	 * OK is the positive button and cancel the negative one; a null listener leaves the button
	 * only dismissing the dialog.
	 */
	public static Dialog exitAlertDialog(Context context, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		AlertDialog.Builder dlg_exit = new AlertDialog.Builder(context);
		dlg_exit.setTitle(R.string.dlg_info);
		dlg_exit.setMessage(R.string.menu_exit);
		dlg_exit.setPositiveButton(R.string.ok, ok);
		dlg_exit.setNegativeButton(R.string.cancel, cancel);
		return dlg_exit.show();
	}
}
