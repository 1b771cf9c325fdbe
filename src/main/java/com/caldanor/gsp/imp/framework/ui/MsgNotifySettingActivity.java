/*
 * Lets the user set message notification preferences: receive all day, the voice and shock
 * switches, and a start and end time that are shown only while all-day is off. Each value is
 * stored as a string in DbDao under its own key and read back in initView, with "true" as the
 * default for the switches and 7:00 and 23:00 for the times. Times are held as minutes since
 * midnight in startNum and endNum. Each picker listener saves a time only if start stays before
 * end. Switch changes are saved at once, and the all-day switch also hides or shows the two time
 * rows.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.database.DbDao;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;
import com.caldanor.gsp.imp.framework.widget.SwitchButton;

import java.util.Calendar;

/**
 * 消息提醒设置
 */
public class MsgNotifySettingActivity extends SkinBaseActivity implements
		SwitchButton.OnCheckedChangeListener {
	private RelativeLayout backLayout, endTimeLayout;
	private SwitchButton allTimeSwitch, voiceSwitch, shokeSwitch;
	private LinearLayout startTimeLayout;
	private Dialog startTimeDialog, endTimeDialog;
	private TextView startTimeText, endTimeText;
	private DbDao dao;
	/**
	 * time holds the latest text written by either picker listener.
	 */
	private String startTime, endTime, time;
	/**
	 * startNum and endNum are minutes since midnight for the saved start and end; theme is the
	 * platform dialog style given to both time pickers.
	 */
	private int startNum, endNum, theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar; // Android
																		// SDK提供的弹出框样式
	private Boolean isReceiveAllTimeFlag;
	// 默认开始时间为7:00的分钟数
	private static int defaltStartTime = 7 * 60;
	// 默认结束时间为23:00的分钟数
	private static int defaltEndTime = 23 * 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_notify);

		((NativeApplication) getApplicationContext()).addActivity(this);

		initView();
	}

	private void initView() {
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		allTimeSwitch = (SwitchButton) findViewById(R.id.alltime_switch);
		voiceSwitch = (SwitchButton) findViewById(R.id.voice_switch);
		shokeSwitch = (SwitchButton) findViewById(R.id.shock_switch);
		startTimeLayout = (LinearLayout) findViewById(R.id.start_time_layout);
		endTimeLayout = (RelativeLayout) findViewById(R.id.end_time_layout);

		// Each dao.find call gets a key and a default string for a key that may be missing; the
		// switch flags are parsed from the stored "true" or "false" text.
		dao = new DbDao(this);
		// 是否全天接收消息
		isReceiveAllTimeFlag = Boolean.parseBoolean(dao.find("isReceiveAllTime",
				Boolean.toString(true)));
		Boolean isVoiceOpen = Boolean.parseBoolean(dao.find("isVoiceOpen",
				Boolean.toString(true)));
		Boolean isShokeOpen = Boolean.parseBoolean(dao.find("isShokeOpen",
				Boolean.toString(true)));

		allTimeSwitch.setChecked(isReceiveAllTimeFlag);
		voiceSwitch.setChecked(isVoiceOpen);
		shokeSwitch.setChecked(isShokeOpen);

		Calendar calendar = Calendar.getInstance();
		// Both pickers open at the current time of day in 24-hour mode, not at the saved start or
		// end.
		startTimeDialog = new TimePickerDialog(this, theme, startTimeListener,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		endTimeDialog = new TimePickerDialog(this, theme, endTimeListener,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		// An empty BitmapDrawable replaces each picker window's background.
		startTimeDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		endTimeDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

		// These calls also set startNum and endNum, which the picker listeners compare against, so
		// they must run before any picker can be opened.
		startTime = initStartTime();
		endTime = initEndTine();

		startTimeText = (TextView) findViewById(R.id.start_time_text);
		endTimeText = (TextView) findViewById(R.id.end_time_text);
		startTimeText.setText(startTime);
		endTimeText.setText(endTime);

		initTimeLayoutStatus(isReceiveAllTimeFlag); // 根据是否全天接收消息，确定时间段设置布局的显示情况

		allTimeSwitch.setOnCheckedChangeListener(this);
		voiceSwitch.setOnCheckedChangeListener(this);
		shokeSwitch.setOnCheckedChangeListener(this);

		backLayout.setOnClickListener(clickListener);
		startTimeLayout.setOnClickListener(clickListener);
		endTimeLayout.setOnClickListener(clickListener);

		reload();
	}

	// 返回键及时间设置布局点击事件
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.start_time_layout:
				startTimeDialog.show();
				break;
			case R.id.end_time_layout:
				endTimeDialog.show();
				break;
			}
		}
	};

	// 选择开始时间监听
	private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker timerPicker, int hourOfDay, int minute) {
			int selectedNum = hourOfDay * 60 + minute; // 将所选时间转换为分钟数
			// The new start must be strictly below the current end: with the end at 23:00 (1380),
			// 22:59 gives 1379 and is saved, while 23:00 is refused with a toast.
			if (selectedNum < endNum) {
				startNum = selectedNum;
				dao.add("startTime", startNum + "");
				// Only the minutes are padded: 9:05 shows as "9:05", and hours below 10 stay one
				// digit.
				if (minute < 10) {
					time = hourOfDay + ":0" + minute;
				} else {
					time = hourOfDay + ":" + minute;
				}
				startTimeText.setText(time);
			} else {
				MyToast.showToast(getApplicationContext(),
						getString(R.string.time_set_error1)); // 时间设置错误
			}
		}
	};

	// 选择结束时间监听
	private TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker timerPicker, int hourOfDay, int minute) {
			int selectedNum = hourOfDay * 60 + minute;
			// The new end must be strictly above the current start: with the start at 7:00 (420),
			// picking 7:00 is refused and 7:01 (421) is saved.
			if (selectedNum > startNum) {
				endNum = selectedNum;
				dao.add("endTime", endNum + "");
				if (minute < 10) {
					time = hourOfDay + ":0" + minute;
				} else {
					time = hourOfDay + ":" + minute;
				}
				endTimeText.setText(time);
			} else {
				MyToast.showToast(getApplicationContext(),
						getString(R.string.time_set_error2)); // 时间设置错误
			}
		}
	};

	// 初始化开始时间
	private String initStartTime() {
		// The stored value is minutes since midnight, and the default is 420. For example, 545
		// gives 545/60 = 9 and 545%60 = 5, shown as "9:05".
		startNum = Integer.parseInt(dao.find("startTime", defaltStartTime + ""));
		return startNum % 60 < 10 ? (startNum / 60) + ":0" + (startNum % 60)
				: (startNum / 60) + ":" + (startNum % 60);
	}

	// 初始化结束时间
	private String initEndTine() {
		// Same format as initStartTime; the default 1380 gives 23 and 0, shown as "23:00".
		endNum = Integer.parseInt(dao.find("endTime", defaltEndTime + ""));
		return endNum % 60 < 10 ? (endNum / 60) + ":0" + (endNum % 60)
				: (endNum / 60) + ":" + (endNum % 60);
	}

	/**
	 * 
	 * @Title: initTimeLayoutStatus
	 * @Description: 根据是否全天接收消息，设置起始和终止时间的显示状态
	 * @param flag
	 *            是否全天接收消息 void
	 */
	private void initTimeLayoutStatus(boolean flag) {
		if (flag) {
			startTimeLayout.setVisibility(View.GONE);
			endTimeLayout.setVisibility(View.GONE);
		} else {
			startTimeLayout.setVisibility(View.VISIBLE);
			endTimeLayout.setVisibility(View.VISIBLE);
		}
	}

	// switchbutton点击事件，保存选项信息到数据库中
	@Override
	public void onCheckedChange(SwitchButton switchButton, boolean isChecked) {
		switch (switchButton.getId()) {
		case R.id.alltime_switch:
			// Each toggle is saved immediately, and the time rows are hidden while all-day is on.
			dao.add("isReceiveAllTime", isChecked + "");
			initTimeLayoutStatus(isChecked);
			break;
		case R.id.voice_switch:
			dao.add("isVoiceOpen", isChecked + "");
			break;
		case R.id.shock_switch:
			dao.add("isShokeOpen", isChecked + "");
			break;
		}
	}

	@Override
	protected void reload() {

		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		ImageView backImg = (ImageView) findViewById(R.id.back_bt);
		TextView headerText = (TextView) findViewById(R.id.header_text);

		int skinNum = MySharedPreference.getIntInfo(this,
				"skinColor", SkinColor.BLUE_SKIN);
		// As in the other skinned screens, the blue skin takes the first resource of each ternary
		// below and any other skin the second.
		Boolean isDefault = skinNum == SkinColor.BLUE_SKIN;

		headerLayout
				.setBackgroundResource(isDefault ? R.color.header_background1
						: R.drawable.header_footer_bg);
		backImg.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor
				: R.drawable.backlayout_image_seclector);
		headerText.setTextColor(getResources().getColor(
				isDefault ? R.color.text_white : R.color.text_black));

		((RelativeLayout) findViewById(R.id.back_layout))
				.setBackgroundResource(isDefault ? R.drawable.header_layout_seclector
						: getResources().getColor(R.color.none_color)); // 标题

	}

}
