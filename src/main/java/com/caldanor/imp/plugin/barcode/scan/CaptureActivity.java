package com.caldanor.imp.plugin.barcode.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描
 * 
 * No camera preview is written here: the camera is a device that this build cannot have. What
 * would drive it hands each captured frame to decodeFrame, as the camera would. The screen ends
 * with RESULT_OK and the extras isDecodeSuccess and msg (the QR code's text); a frame that holds
 * no readable QR code ends it with isDecodeSuccess false. Back ends it with no data.
 */
public class CaptureActivity extends Activity {
	private static final Map<DecodeHintType, Object> HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	static {
		// 二维码中的服务器名称等可以是中文
		HINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
	}

	/**
	 * 解码一帧图像，并返回结果
	 */
	public void decodeFrame(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Intent data = new Intent();
		try {
			Result result = new QRCodeReader().decode(bitmap, HINTS);
			data.putExtra("isDecodeSuccess", true);
			data.putExtra("msg", result.getText());
		} catch (ReaderException e) {
			data.putExtra("isDecodeSuccess", false);
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
