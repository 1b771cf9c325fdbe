/*
 * Lets the user write feedback of up to 200 characters, with a live counter, plus an optional
 * contact and an anonymous option, then posts it as JSON. A submit click rejects blank content,
 * and initContentMap refills the shared contentMap from the device, package, GSP state and form
 * values. The map is serialised to JSON and passed to feedBack, which sends it on a background
 * thread and reports the result on the UI thread. mTextWatcher keeps the counter current and
 * enforces the length limit.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.api.WebService;
import com.caldanor.gsp.imp.framework.api.WebServiceImpl;
import com.caldanor.gsp.imp.framework.utils.CheckNetStatus;
import com.caldanor.gsp.imp.framework.utils.GSPStateToMap;
import com.caldanor.gsp.imp.framework.utils.HideInputMethod;
import com.caldanor.gsp.imp.framework.utils.LogConfig;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends SkinBaseActivity {
	private RelativeLayout backLayout;
	private Button submitBt;
	private EditText contentEdit;
	private CheckBox anonymouscheck;
	private TextView textCountText;
	private EditText contactEdit;
	private final static String TAG = "FeedBackActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		((NativeApplication) getApplicationContext()).addActivity(this);
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(clickListener);
		submitBt = (Button) findViewById(R.id.submit_bt);
		submitBt.setOnClickListener(clickListener);
		contentEdit = (EditText) findViewById(R.id.feedback_edit);
		anonymouscheck = (CheckBox) findViewById(R.id.checkbox);
		textCountText = (TextView) findViewById(R.id.text_count_text);
		contentEdit.addTextChangedListener(mTextWatcher);
		contactEdit = (EditText) findViewById(R.id.contact_edit);
		reload();

	}

	/**
	 * One listener serves both the header back area and the submit button; the input method is
	 * hidden before leaving.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				HideInputMethod.hide(FeedBackActivity.this);
				FeedBackActivity.this.finish();
				break;
			case R.id.submit_bt:
				String content = contentEdit.getText().toString();
				// Content is trimmed only for this check, so whitespace-only input is rejected,
				// but the untrimmed text is what gets sent.
				if (TextUtils.isEmpty(content.trim())) {
					MyToast.showToast(getApplicationContext(), getResources().getString(R.string.content_cannot_null));
					return;
				}
				initContentMap(content);
				JSONObject jsObject = new JSONObject(contentMap);
				String json = jsObject.toString();
				feedBack(json);
			// The submit case runs on into default, which only breaks.
			default:
				break;
			}
		}
	};
	/**
	 * 反馈信息内容
	 */
	private Map<String, String> contentMap = new HashMap<String, String>();

	private void initContentMap(String content) {
		// Clearing first keeps optional keys from carrying over. For example, an anonymous submit
		// after a named one sends no UserName.
		contentMap.clear();
		Map<String, String> map = GSPStateToMap.getGSPStateMap(this);
		String userName = map.get("UserName");
		String organization = map.get("SysOrgName");
		String contact = contactEdit.getText().toString();
		contentMap.put("AppBaseID", this.getPackageName());
		contentMap.put("System", "android");
		contentMap.put("SystemVersion", android.os.Build.VERSION.RELEASE);
		contentMap.put("Organization", organization);
		// This is the package versionName despite the method name, and it is null if the lookup
		// failed.
		contentMap.put("AppVersion", getVersionCode());
		// An anonymous submit omits only UserName; Organization is still sent.
		if (!anonymouscheck.isChecked()) {
			contentMap.put("UserName", userName);
		}
		contentMap.put("Content", content);
		// Contact is added only when the field is non-empty.
		if (!TextUtils.isEmpty(contact))
			contentMap.put("Contact", contact);

	}

	/**
	 * 获取版本号
	 */
	public String getVersionCode() {
		// Stays null if the package lookup throws; the exception is logged and null is returned.
		String versionCode = null;
		try {
			PackageManager manager = this.getPackageManager();

			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);

			versionCode = info.versionName;
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		return versionCode;
	}

	@Override
	protected void reload() {
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		ImageView backImg = (ImageView) findViewById(R.id.back_bt);
		TextView headerText = (TextView) findViewById(R.id.header_text);
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
		Boolean isDefault = (skinNum == SkinColor.BLUE_SKIN);
		backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor : R.drawable.backlayout_image_seclector);
		headerLayout.setBackgroundResource(isDefault ? R.color.header_background1 : R.drawable.header_footer_bg);
		headerText.setTextColor(getResources().getColor(isDefault ? R.color.text_white : R.color.text_black));
		backLayout.setBackgroundResource(isDefault ? R.drawable.header_layout_seclector : getResources().getColor(R.color.none_color));
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		// temp keeps the sequence passed to beforeTextChanged, and its length is read after the
		// change to update the counter.
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;

		}

		@Override
		public void afterTextChanged(Editable s) {

			editStart = contentEdit.getSelectionStart();
			editEnd = contentEdit.getSelectionEnd();
			// The counter is shown in the form "(n/200)".
			textCountText.setText("(" + temp.length() + "/200)");
			// Past 200 characters, the range from one before the selection start to the selection
			// end is deleted. Typing a 201st character at the end removes just that character, and
			// the shortened text is set back into the field.
			if (temp.length() > 200) {
				Toast.makeText(FeedBackActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();

				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				contentEdit.setText(s);
				contentEdit.setSelection(tempSelection);
			}
		}
	};

	/**
	 * Nothing happens offline. Online, the request runs on a background thread; once it is
	 * answered, a success toast and field reset follow, or a failure toast that keeps the input.
	 */
	private void feedBack(final String json) {
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					// The service is built and called inside the worker thread, so the network
					// request stays off the main thread.
					WebService service = new WebServiceImpl(FeedBackActivity.this);
					final boolean sent = service.submitFeedback(json);
					// Views may only be changed on the main thread, so the outcome is posted back
					// there.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (!sent) {
								MyToast.showToast(FeedBackActivity.this, getString(R.string.feedback_fail));
								return;
							}
							MyToast.showToast(FeedBackActivity.this, getString(R.string.feedback_success));
							contentEdit.setText("");
							contactEdit.setText("");
							// The counter is reset to "(0/200)" directly, and the anonymous box is
							// cleared so the next feedback starts named.
							textCountText.setText("(" + 0 + "/200)");
							anonymouscheck.setChecked(false);
						}
					});
				}
			}).start();
		}
	}
}
