/*
 * Renders the current server connection details as a QR code so they can be shared. onCreate
 * styles the header through reload, then getLoginInfo copies fields of the application's
 * ServerInstance into a JSON object and passes its text to creatQrCode. creatQrCode encodes the
 * text with ZXing at 200 dp square, turns the bit matrix into black and white pixels and shows the
 * bitmap in qr_img. A JSON or encoding failure is logged and reported with a toast, and no bitmap
 * is set.
 */
package com.caldanor.gsp.imp.framework.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.caldanor.gsp.imp.framework.NativeApplication;
import com.caldanor.gsp.imp.framework.R;
import com.caldanor.gsp.imp.framework.SkinBaseActivity;
import com.caldanor.gsp.imp.framework.bean.ServerInstance;
import com.caldanor.gsp.imp.framework.utils.LogConfig;
import com.caldanor.gsp.imp.framework.utils.MySharedPreference;
import com.caldanor.gsp.imp.framework.utils.MyToast;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareQrCodeActivity extends SkinBaseActivity {
	private static final String TAG = "ShareQrCodeActivity";

	private ImageView qrcodeImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_qrcode);
		((NativeApplication)getApplicationContext()).addActivity(this);

		qrcodeImg = (ImageView) findViewById(R.id.qr_img);
		reload();
		getLoginInfo();
	}

	private void getLoginInfo(){
		ServerInstance serverInstance = ((NativeApplication) getApplicationContext()).getServerInstance();
		JSONObject jsonObject = new JSONObject();
		try {
			// serverID is not read from the instance; it is the current time in milliseconds as a
			// string, so each generated code carries a different value.
			jsonObject.put("serverID", System.currentTimeMillis()+"");
			jsonObject.put("serverIP", serverInstance.getServerIP());
			jsonObject.put("serverName", serverInstance.getServerName());
			jsonObject.put("instanceCode", serverInstance.getInstanceCode());
			jsonObject.put("instanceName", serverInstance.getInstanceName());
			jsonObject.put("authTypeCode", serverInstance.getAuthTypeCode());
			jsonObject.put("authTypeName", serverInstance.getAuthTypeName());
			jsonObject.put("isShowDate", serverInstance.getIsShowDate());
			jsonObject.put("isSSL", serverInstance.getIsSSL());
		} catch (JSONException e) {
			LogConfig.exceptionDebug(TAG, e.toString());
			MyToast.showToast(getApplicationContext(), "二维码生成失败");
			return ;
		}
		String qrString = jsonObject.toString();
		creatQrCode(qrString);
	}

	private void creatQrCode(String qrString){
		// Sizes are in pixels: dp2px(200) gives 400 at density 2.0 and 300 at density 1.5.
		int QR_WIDTH = dp2px(200), QR_HEIGHT = dp2px(200);
		try {
			// 需要引入core包
			QRCodeWriter writer = new QRCodeWriter();
			// A null or empty payload is reported as a failure before any encoding is attempted.
			if (qrString == null || "".equals(qrString) || qrString.length() < 1) {
				MyToast.showToast(getApplicationContext(),  "二维码生成失败");
				return;
				
			}
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// MARGIN 0 asks ZXing for no extra quiet-zone border around the modules.
			hints.put(EncodeHintType.MARGIN, 0);
			// The loops below read exactly width by height cells from the returned matrix.
			BitMatrix matrix = writer.encode(qrString, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int width = QR_WIDTH;
			int height = QR_HEIGHT;
			int[] pixels = new int[width * height];
			// 按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < height; y++) {
				// Pixels are stored row by row at index y * width + x, so with width 400 the cell
				// at x 3, y 2 lands at 803; set cells become opaque black, clear cells opaque
				// white.
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y))
						pixels[y * width + x] = 0xff000000;
					else
						pixels[y * width + x] = 0xffffffff;
				}
			}
			// 生成二维码图片的格式.
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Stride equals width because the array holds full rows with no padding.
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			qrcodeImg.setImageBitmap(bitmap);
		} catch (WriterException e) {
			LogConfig.exceptionDebug(TAG, e.toString());
			MyToast.showToast(getApplicationContext(), "二维码生成失败");
		}
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void reload() {
		// The default is BLUE_SKIN. Any other value gets the white styling.
		int skinNum = MySharedPreference.getIntInfo(this, "skinColor", SkinColor.BLUE_SKIN);
		boolean isDefault=false;
		if(skinNum==SkinColor.BLUE_SKIN){
			isDefault=true;
		}
		((RelativeLayout) findViewById(R.id.header_layout))
				.setBackgroundResource(isDefault ? R.color.header_background1
						: R.drawable.header_footer_bg);
		((TextView) findViewById(R.id.header_text)).setTextColor(getResources().getColor(
				isDefault ? R.color.text_white : R.color.text_black));
		((ImageView) findViewById(R.id.back_bt))
				.setImageResource(isDefault ? R.drawable.icon_left_arrow1_nor
						: R.drawable.backlayout_image_seclector);
		((RelativeLayout) findViewById(R.id.back_layout))
				.setBackgroundResource(isDefault ? R.drawable.header_layout_seclector
						: getResources().getColor(R.color.none_color));
	}
	/**
	 * Multiplies by the display density and adds 0.5 before truncation, rounding to nearest: 200
	 * dp at density 2.75 gives 550.5, cast to 550.
	 */
	private int dp2px(int dpValue){
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
