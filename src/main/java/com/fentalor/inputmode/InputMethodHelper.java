/*
 * Switches an EditText between English and Korean entry by setting its input type and private IME
 * options. It sends a language-switch key when the type actually changes.
 */
package com.fentalor.inputmode;

import android.app.Instrumentation;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

public class InputMethodHelper {

	public InputMethodHelper() {
	}

	private void toggleLanguage() {
		// Instrumentation's synchronous key injection may not run on the main thread, so the key
		// is sent from a new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Instrumentation inst = new Instrumentation();
				inst.sendKeyDownUpSync(KeyEvent.KEYCODE_LANGUAGE_SWITCH);
			}
		}).start();
	}

	public void setInputMode(EditText v, int ime) {
		// Only 1 and 2 are handled; any other value leaves the field unchanged.
		switch (ime) {
		case 1:// 영문
			if (v.getInputType() != InputType.TYPE_TEXT_VARIATION_URI) {
				toggleLanguage();
			}
			v.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
			v.setPrivateImeOptions("defaultinputmode=english;symbol=true");
			/* set the input mode once more */
			v.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
			v.setPrivateImeOptions("defaultinputmode=english;symbol=true");
			break;
		case 2:// 한글
			if (v.getInputType() != InputType.TYPE_CLASS_TEXT) {
				toggleLanguage();
			}
			v.setInputType(InputType.TYPE_CLASS_TEXT);
			v.setPrivateImeOptions("defaultinputmode=korean;symbol=true");
			v.setInputType(InputType.TYPE_CLASS_TEXT);
			v.setPrivateImeOptions("defaultinputmode=korean;symbol=true");
			break;
		}
	}
}
