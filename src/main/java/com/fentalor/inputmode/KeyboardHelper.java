/*
 * Both calls fetch InputMethodManager from the activity each time; showing targets the field
 * itself, and hiding uses the field's window token.
 */
package com.fentalor.inputmode;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for a field of the given screen.
 */
public class KeyboardHelper {

	private Activity activity = null;

	public KeyboardHelper(Activity activity) {
		this.activity = activity;
	}

	private InputMethodManager getManager() {
		return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void showKeyboard(EditText v) {
		// The field needs focus for the keyboard to appear.
		getManager().showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyboard(EditText v) {
		getManager().hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
