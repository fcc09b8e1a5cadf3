/*
 * Both dialogs are built the same way: a check on the finishing activity, then an AlertDialog
 * whose two button listeners forward to the caller's DialogCallback. The input dialog adds a
 * single-line EditText and reads its text only when the positive button is pressed.
 */
package com.fentalor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Plain two-button alert dialogs. Nothing is shown over an activity that is finishing.
 */
public class DialogUtils {

	/**
	 * Asks for a text, starting from text. The positive button hands the text to onInput, the
	 * negative one calls onNegative. themeResId is the dialog theme; 0 takes the default one.
	 */
	public static void showInputDialog(Context context, Activity activity, String title, String positive,
			String negative, String text, final DialogCallback callback, int themeResId) {
		// Returns without showing anything, and the callback is never called.
		if (activity.isFinishing()) {
			return;
		}
		final EditText input = new EditText(context);
		input.setSingleLine(true);
		input.setText(text);
		// Puts the cursor after the given text, so typing appends to it.
		input.setSelection(input.getText().length());

		// No cancel listener is set, so closing the dialog with back or an outside tap calls none
		// of the callback's methods.
		new AlertDialog.Builder(context, themeResId)
				.setTitle(title)
				.setView(input)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Read at click time, so it holds every edit made in the dialog.
						callback.onInput(input.getText().toString());
					}
				})
				.setNegativeButton(negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onNegative();
					}
				})
				.show();
	}

	/**
	 * Shows message with the positive button calling onPositive and the negative one onNegative.
	 */
	public static void showMessageDialog(Context context, Activity activity, String title, String message,
			String positive, String negative, final DialogCallback callback) {
		if (activity.isFinishing()) {
			return;
		}
		// Unlike the input dialog, no theme is passed, so the context's default dialog theme
		// applies.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onPositive();
					}
				})
				.setNegativeButton(negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onNegative();
					}
				})
				.show();
	}
}
