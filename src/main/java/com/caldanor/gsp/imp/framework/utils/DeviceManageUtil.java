/*
 * Runs the device-verification step of login and turns its result into screen changes. deviceCheck
 * sends the device UUID, cloud ID and MDM credentials through APIService, with this object as the
 * callback. returnDeviceCheckSuccess shows a registration-failure dialog when the result carries
 * an error text. Otherwise it keeps the required fields and passes the state code to
 * handCheckResult. That method posts a message code to the caller's Handler, then continues login,
 * shows a blocking dialog, or opens the register or approval-details screen while finishing the
 * current Activity.
 */
package com.caldanor.gsp.imp.framework.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.api.APIInterfaceInstance;
import com.caldanor.gsp.imp.framework.api.APIService;
import com.caldanor.gsp.imp.framework.bean.GetDeviceCheckResult;
import com.caldanor.gsp.imp.framework.ui.DeviceApprovalDetailsActivity;
import com.caldanor.gsp.imp.framework.ui.DeviceRegisterActivity;
import com.caldanor.gsp.imp.framework.ui.LoginActivity;
import com.caldanor.gsp.imp.framework.widget.MyDialog;

/** 
 * Description:设备管理控制类，配置设备检验结果
 */
public class DeviceManageUtil extends APIInterfaceInstance{
	/**
	 * Device state codes, read from GetDeviceCheckResult.getState and matched in handCheckResult.
	 */
	private static final int STATUS_NORMAL = 1;
	private static final int STATUS_NOT_REGISTERED = 0;
	private static final int STATUS_DISABLE = 2;
	private static final int STATUS_WAITING_VERIFY = 3;
	private static final int STATUS_REVIEW_REJECT = 4;
	private static final int STATUS_IN_BLACKLIST = 5;
	/**
	 * Message codes sent to the caller's Handler; 31 is also the code the internal Handler relays.
	 */
	private static final int DEVICE_CHECK_FAIL= 29;
	private static final int DEVICE_STATUS_WARNING = 28;
	private static final int DEVICE_STATUS_NORMAL = 27;
	private static final int DEVICE_CHECK_FAIL_DLG_DISMISS = 31;
	private Handler handler;
	private LogoutUtil logoutUtil;
	/**
	 * Activity used for dialogs and navigation; most paths finish it after starting another
	 * screen.
	 */
	private Activity context;
	private String impCloudID;
	private String MDMUserAuthType;
	private String MDMUserToken;
	private Handler deviceManageHandler;
	/**
	 * Required registration fields from the last successful check. It is null until then and is
	 * put into a bundle only when non-empty.
	 */
	private String[] requireFields;
	/**
	 * Supplies the message for the approval-details screen; it is set by the second constructor or
	 * by returnDeviceCheckSuccess.
	 */
	private GetDeviceCheckResult getDeviceCheckResult;
	public DeviceManageUtil(Activity context, Handler handler, String impCloudID, String MDMUserAuthType,
			String MDMUserToken) {
		this.handler = handler;
		this.context = context;
		this.impCloudID = impCloudID;
		this.MDMUserAuthType = MDMUserAuthType;
		this.MDMUserToken = MDMUserToken;
		// Must run before the LogoutUtil is built, since deviceManageHandler is passed to it and
		// would otherwise be null.
		handMessage();
		logoutUtil = new LogoutUtil(context, deviceManageHandler);
	}
	
	/**
	 * Also takes an existing check result, so handCheckResult can be called with
	 * STATUS_REVIEW_REJECT without a prior deviceCheck.
	 */
	public DeviceManageUtil(Activity context, Handler handler, String impCloudID, String MDMUserAuthType,
			String MDMUserToken, GetDeviceCheckResult getDeviceCheckResult) {
		this.handler = handler;
		this.context = context;
		this.impCloudID = impCloudID;
		this.MDMUserAuthType = MDMUserAuthType;
		this.MDMUserToken = MDMUserToken;
		handMessage();
		logoutUtil = new LogoutUtil(context, deviceManageHandler);
		this.getDeviceCheckResult = getDeviceCheckResult;
	}

	/** 
	 * 处理消息 
	 */
	private void handMessage(){
		// A Handler created without a Looper binds to the current thread's Looper. The object
		// therefore has to be constructed on a thread that has one, such as the UI thread.
		deviceManageHandler = new Handler() {  
            @Override  
            public void handleMessage(Message msg) {  
            	switch (msg.what) {
				// Only the dismiss code is relayed to the caller; every other message is ignored.
				case DEVICE_CHECK_FAIL_DLG_DISMISS:
					handler.sendEmptyMessage(DEVICE_CHECK_FAIL_DLG_DISMISS);
					break;
				default:
					break;
				}
            }
		};
	}
	
	/**
	 * 处理设备检验结果
	 * @param deviceStatus 设备状态
	 */
	public void handCheckResult(int deviceStatus){
		// Each recognised non-normal state first posts DEVICE_STATUS_WARNING, then opens UI; an
		// unknown code posts nothing. For example state 4 posts 28 and opens the approval details
		// with the stored message.
		switch (deviceStatus) {//处理结果
		case STATUS_NORMAL:
			//继续登录；
			handler.sendEmptyMessage(DEVICE_STATUS_NORMAL);
			break;
		case STATUS_NOT_REGISTERED:
			//弹出对话框；如果否，则退出登录；如果是，打开注册界面；
			String userName = GSPStateToMap.getGSPStateMap(context).get("UserName");
			handler.sendEmptyMessage(DEVICE_STATUS_WARNING);
			showNeedRegisterDlg(userName);
			break;
		case STATUS_DISABLE:
			//弹出对话框：该设备被禁用，请与管理员联系，无法登陆；
			handler.sendEmptyMessage(DEVICE_STATUS_WARNING);
			showWraningDlg(STATUS_DISABLE);
			break;
		case STATUS_WAITING_VERIFY:
			//弹出对话框；正在审核过程中，请等待；
			handler.sendEmptyMessage(DEVICE_STATUS_WARNING);
			showWraningDlg(STATUS_WAITING_VERIFY);
			break;
		case STATUS_REVIEW_REJECT:
			//审核不通过；打开设备审批详情界面；
			String userNameTemp = GSPStateToMap.getGSPStateMap(context).get("UserName");
			handler.sendEmptyMessage(DEVICE_STATUS_WARNING);
			goDeviceApprovalDetails(userNameTemp);
			break;
		case STATUS_IN_BLACKLIST:
			//该设备在黑名单中，请与管理员联系，无法登录；
			handler.sendEmptyMessage(DEVICE_STATUS_WARNING);
			showWraningDlg(STATUS_IN_BLACKLIST);
			break;
		default:
			break;
		}
	}
	
	private void goDeviceApprovalDetails(String userName) {
		Intent intent = new Intent();
		intent.setClass(context, DeviceApprovalDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("MDMUserAuthType", MDMUserAuthType);
		bundle.putString("MDMUserToken", MDMUserToken);
		bundle.putString("impCloudID", impCloudID);
		bundle.putString("userName", userName);
		// Reads the stored check result, which must be set before this path runs.
		bundle.putString("message", getDeviceCheckResult.getMessage());
		if(requireFields != null && requireFields.length > 0){
			bundle.putStringArray("requireFields", requireFields);
		}
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
		// The current Activity is finished, so back navigation does not return to it.
		context.finish();
	}

	/**
	 * 如果设备禁用，审核中，在黑名单里则显示什么是对话框
	 * @param status 设备状态
	 */
	private void showWraningDlg(int status) {
		final MyDialog myDialog = new MyDialog(context, R.layout.dialog_one_button);
		myDialog.setCancelable(false);//不可取消对话框
		TextView showText = (TextView) myDialog.findViewById(R.id.show_text);
		switch (status) {
		case STATUS_DISABLE:
			showText.setText(context.getString(R.string.device_disabled_cannot_login));
			break;
		case STATUS_WAITING_VERIFY:
			// The waiting text differs when the dialog appears on DeviceRegisterActivity.
			if(context instanceof DeviceRegisterActivity){
				showText.setText(context.getString(R.string.register_submit_waitting_verify));
			}else{
				showText.setText(context.getString(R.string.device_waitting_verify));
			}
			break;
		case STATUS_IN_BLACKLIST:
			showText.setText(context.getString(R.string.device_in_blacklist));
			break;
		default:
			break;
		}
		Button okBtn = (Button) myDialog.findViewById(R.id.ok_bt);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// Closing the dialog returns to LoginActivity unless already there, in which case
				// the user stays on the current screen.
				if (!(context instanceof LoginActivity)) {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					context.finish();
				} 
			}
		});
		myDialog.show();
	}
	
	/**
	 * 未注册，显示是否去注册对话框
	 */
	private void showNeedRegisterDlg(final String userName) {
		final MyDialog myDialog = new MyDialog(context, R.layout.dialog_two_buttons);
		myDialog.setCancelable(false);//不可取消对话框
		TextView showText = (TextView) myDialog.findViewById(R.id.text);
		showText.setText(context.getString(R.string.device_not_register));
		Button okBtn = (Button) myDialog.findViewById(R.id.ok_bt);
		okBtn.setText(context.getString(R.string.go_registe));
		// Accepting opens DeviceRegisterActivity with the same credentials and user name, then
		// finishes the current screen.
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(context, DeviceRegisterActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("MDMUserAuthType", MDMUserAuthType);
					bundle.putString("MDMUserToken", MDMUserToken);
					bundle.putString("impCloudID", impCloudID);
					bundle.putString("userName", userName);
					if(requireFields != null && requireFields.length > 0){
						bundle.putStringArray("requireFields", requireFields);
					}
					intent.putExtra("bundle", bundle);
					context.startActivity(intent);
					context.finish();
			}
		});
		Button cancelBtn = (Button) myDialog.findViewById(R.id.cancel_bt);
		cancelBtn.setText(context.getString(R.string.no_thanks));
		// Declining goes back to login, the same way the warning dialog does.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				if (!(context instanceof LoginActivity)) {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					context.finish();
				} 
			}
		});
		myDialog.show();
	}
	
	/**
	 * 注册失败对话框
	 * @param errorMsg 注册失败原因
	 */
	public void showRegisterFailDlg(String errorMsg){
		final MyDialog myDialog = new MyDialog(context, R.layout.dialog_two_buttons);
		myDialog.setCancelable(false);//不可取消对话框
		TextView showText = (TextView) myDialog.findViewById(R.id.text);
		// The server's error text is appended directly after the localised prefix.
		showText.setText(context.getString(R.string.registe_fail)+errorMsg);
		Button okBtn = (Button) myDialog.findViewById(R.id.ok_bt);
		okBtn.setText(context.getString(R.string.registe_again));
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// This step is skipped when already on the register screen.
				if (!(context instanceof DeviceRegisterActivity)) {
					Intent intent = new Intent();
					intent.setClass(context, DeviceRegisterActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("MDMUserAuthType", MDMUserAuthType);
					bundle.putString("MDMUserToken", MDMUserToken);
					bundle.putString("impCloudID", impCloudID);
					// Here the user name is read at click time from GSPStateToMap rather than
					// passed in.
					bundle.putString("userName", GSPStateToMap.getGSPStateMap(context).get("UserName"));
					if(requireFields != null && requireFields.length > 0){
						bundle.putStringArray("requireFields", requireFields);
					}
					intent.putExtra("bundle", bundle);
					context.startActivity(intent);
					context.finish();
				} 
			}
		});
		Button cancelBtn = (Button) myDialog.findViewById(R.id.cancel_bt);
		cancelBtn.setText(context.getString(R.string.ok));
		// This button, labelled ok, returns to LoginActivity unless already there.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				if (!(context instanceof LoginActivity)) {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					context.finish();
				} 
			}
		});
		myDialog.show();
	}
	
	/**
	 * 设备检验
	 */
	public void deviceCheck() {
		// The reply arrives on the overridden returnDeviceCheckSuccess or returnDeviceCheckFail,
		// because this object is registered as the API interface.
		APIService apiServices = new APIService(context);
		apiServices.setAPIInterface(this);
		//调用
		apiServices.deviceCheck(AppUtil.getMyUUID(context), impCloudID, MDMUserAuthType, MDMUserToken);
	}
	
	/**
	 * Stores the result before branching so goDeviceApprovalDetails can read its message. A
	 * non-empty error takes priority, and the state is then not examined. Otherwise the required
	 * fields are kept for the register and details screens.
	 */
	@Override
	public void returnDeviceCheckSuccess(
			GetDeviceCheckResult getDeviceCheckResult) {
		this.getDeviceCheckResult = getDeviceCheckResult;
		if(!TextUtils.isEmpty(getDeviceCheckResult.getError())){
			showRegisterFailDlg(getDeviceCheckResult.getError());
		}else{
			requireFields = getDeviceCheckResult.getRequiredFields();
			handCheckResult(getDeviceCheckResult.getState());
		}
	}

	/**
	 * 设备检验失败
	 */
	@Override
	public void returnDeviceCheckFail(String error) {
		// The caller learns of the failure first. HandWebErrorData then gets the internal Handler
		// and code 31, which that Handler relays back to the caller when it arrives.
		handler.sendEmptyMessage(DEVICE_CHECK_FAIL);
		//返回失败错误信息
		HandWebErrorData.hand(context, error, deviceManageHandler, null, null,
				null, null, DEVICE_CHECK_FAIL_DLG_DISMISS);
	}

}
