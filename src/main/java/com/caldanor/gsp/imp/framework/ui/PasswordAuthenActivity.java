/*
 * Holds the user on a password prompt until the typed text matches the stored login or certificate
 * password. onCreate picks the prompt text from the server's auth type code, onClick checks the
 * input against the decrypted stored password and finishes only on a match, and onKeyDown swallows
 * the back key so the screen cannot be left any other way.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.utils.EncryptUtil;
import com.caldanor.gsp.imp.framework.utils.HideInputMethod;
import com.caldanor.gsp.imp.framework.utils.MyToast;

/**
 * 用户登录密码验证
 * 
 */
public class PasswordAuthenActivity extends Activity {
	private String typeCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_authen);
		((NativeApplication) this.getApplicationContext()).addActivity(this);
		typeCode = ((NativeApplication) this.getApplicationContext())
				.getServerInstance().getAuthTypeCode();
		TextView showText = (TextView) findViewById(R.id.text);
		// The code "Certificate" selects the certificate-password prompt; any other code gets the
		// login-password prompt.
		if (typeCode.equals("Certificate")) {
			showText.setText(getString(R.string.input_cert_password));
		} else {
			showText.setText(getString(R.string.input_login_password));
		}
	}

	public void onClick(View v) {
		EditText pwEdit = (EditText) findViewById(R.id.pw_edit);
		String inputPw = pwEdit.getText().toString();
		// Empty input is rejected with a toast before any comparison.
		if (TextUtils.isEmpty(inputPw)) {
			MyToast.showToast(getApplicationContext(), R.string.password_cannot_null);
		} else {
			String realPw;
			if (typeCode.equals("Certificate")) {
				realPw = ((NativeApplication) this.getApplicationContext())
						.getServerInstance().getCertPassword();
			} else {
				realPw = ((NativeApplication) this.getApplicationContext())
						.getServerInstance().getPassword();
			}
			// Decrypts only a non-empty stored value; if decryption throws, the stored text is
			// compared as it is.
			try {
				if (!TextUtils.isEmpty(realPw)) {
					realPw = EncryptUtil.decrypt(realPw);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (inputPw.equals(realPw)) {
				HideInputMethod.hide(this);
				finish();
			} else {
				MyToast.showToast(getApplicationContext(), getString(R.string.reinput_pw));
				// On a mismatch the field is cleared so the user retypes from scratch.
				pwEdit.setText("");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so this screen closes only through a correct
		// password.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
