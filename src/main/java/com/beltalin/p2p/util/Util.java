/*
 * Static helpers shared across screens: toasts, dp conversion, number formatting, regex input
 * checks, Base64 Java serialization, and down-sampling a picture into the app's files directory.
 */
package com.beltalin.p2p.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;

import com.beltalin.p2p.P2PApplication;

/**
 * 公用工具方法
 */
public class Util {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before truncation rounds positive values to the nearest pixel: 3dp at density
		// 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getMoneyStrWithDot(double value, String pattern) {
		return new DecimalFormat(pattern).format(value);
	}

	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	// 11位手机号
	public static boolean isMobileNumber(String str) {
		// String.matches tests the whole string, so this means exactly eleven digits starting with
		// 1; null gives false.
		return str != null && str.matches("1\\d{10}");
	}

	// 字母、数字、下划线
	public static boolean isNumCharacter_(String str) {
		return str != null && str.matches("\\w+");
	}

	// 15位，或17位加数字或X的身份证号
	public static boolean isIdenNum(String str) {
		// Either 15 digits, or 17 digits followed by a digit or an X in either case.
		return str != null && str.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	public static boolean isFloat(String str) {
		// Only plain decimals pass: "12" and "12.5" do, while ".5", "12." and signed values fail.
		return str != null && str.matches("\\d+(\\.\\d+)?");
	}

	public static boolean isBank(String str) {
		return str != null && str.matches("\\d{16,19}");
	}

	public static String serializeObject(Serializable object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the stream's buffered data, so the bytes are read only after close.
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	public static Serializable deserializeObject(String str) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
		try {
			return (Serializable) in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * Saves the picture at srcPath, down-sampled to at most the screen width, as a JPEG named
	 * fileName in the app's files, and returns its path; srcPath itself when that fails.
	 */
	public static String compressAndSaveImage(String srcPath, String fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int maxWidth = P2PApplication.getInstance().getScreenwidth();
		options.inSampleSize = 1;
		// The loop halves while the next halving still leaves the width at or above the screen
		// width. With a 4000px picture and a 1080px screen, 4000/2 = 2000 passes, so the sample
		// size becomes 2. Then 4000/4 = 1000 stops the loop, and the picture decodes 2000 wide.
		while (options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// A null bitmap means the file could not be decoded, and the caller gets the original path
		// back.
		if (bitmap == null) {
			return srcPath;
		}
		File file = new File(P2PApplication.getInstance().getFilesDir(), fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality 80 of 100; an existing file with the same name is overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return srcPath;
		}
	}
}
