/*
 * Message dialogs call onPositive and onNegative; input dialogs call onInput and onNegative.
 */
package com.fentalor.dialog;

/**
 * Answers of DialogUtils: the positive and negative buttons, and the text of an input dialog.
 */
public interface DialogCallback {
	void onPositive();

	void onNegative();

	void onInput(String text);
}
