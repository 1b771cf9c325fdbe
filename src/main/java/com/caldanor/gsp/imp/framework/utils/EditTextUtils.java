/*
 * Sets an EditText's text, showing null as empty, and places the cursor after the last character.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.widget.EditText;

/**
 * Description:输入框工具
 */
public class EditTextUtils {

	/**
	 * 设置文字并把光标移到末尾；null 显示为空
	 */
	public static void setText(EditText editText, String text) {
		if (text == null) {
			text = "";
		}
		editText.setText(text);
		editText.setSelection(editText.getText().length());
	}
}
