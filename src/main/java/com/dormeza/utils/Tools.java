/*
 * Collects static helpers used across screens: one shared progress dialog, session exit, network
 * type, app version, timestamps, phone number checks, the SMS signature, pixel conversion and
 * saving a bitmap to the gallery. The progress dialog lives in a static field, so
 * ShowProgressDialog and DissmisProgressDialog act on one dialog for the whole app.
 */
package com.dormeza.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dormeza.activitys.ExitApplication;
import com.dormeza.activitys.LoginActivity;
import com.dormeza.beans.Constant;
import com.dormeza.db.PersonDBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import io.rong.imlib.RongIMClient;

/**
 * Static helpers shared by the screens.
 */
public class Tools {
	private static ProgressDialog dialog;

	public static void ShowProgressDialog(String msg, Context context) {
		// Dismisses any earlier dialog first, so at most one is on screen and the next
		// DissmisProgressDialog call closes the newest.
		DissmisProgressDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.show();
	}

	public static void DissmisProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * The session has expired (ec 408): clears the user's data and goes back to the login screen.
	 */
	public static void exitApp(Context context) {
		// Preferences, the RongIM login and the contacts database are all cleared before the login
		// screen starts, so it opens with nothing left from the old account. LoginActivity
		// receives the "again" extra.
		new SPUtils(context).clearSP();
		RongIMClient.getInstance().logout();
		context.deleteDatabase(PersonDBHelper.DATABASE_NAME);
		Intent intent = new Intent(context, LoginActivity.class);
		// Several replies may expire at once; the task is cleared so one login screen remains.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("again", true);
		context.startActivity(intent);
		ExitApplication.getInstance().exit();
	}

	public static void btnExitApp(Context context) {
		ExitApplication.getInstance().exit();
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/**
	 * 0 without a network, 1 wifi, 2 mobile, 3 any other kind.
	 */
	public static int getMobilNetStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Having no active network and having one that is not yet connected both count as 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 2;
		}
		return 3;
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Returns an empty string, not null, when the package info can't be read.
			return "";
		}
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String getHMSTime() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	public static boolean judgePhoneNums(String phoneNums, Context context) {
		// The number must have 11 digits and start with 13, 15 or 18. A number starting 138
		// passes; one starting 170 fails and shows a toast.
		if (!TextUtils.isEmpty(phoneNums) && phoneNums.length() == 11
				&& phoneNums.matches("[1][358]\\d{9}")) {
			return true;
		}
		Toast.makeText(context, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * The SMS code's signature, as the server computes it; "" when a part is missing.
	 */
	public static String encrypt(String mobile, String timestamp, String code) {
		if (mobile == null || timestamp == null || code == null) {
			return "";
		}
		// Hashes the plain concatenation with no separator, so the order matters: mobile, then
		// timestamp, then code.
		return MD5Util.TwoMD5(mobile + timestamp + code);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds instead of truncating: 3 dp at density 1.5 is 4.5, which becomes 5,
		// not 4.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getPhoneWidthPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static void saveImageToGallery(Context context, Bitmap bmp) {
		if (bmp == null) {
			Toast.makeText(context, "图片还未加载完成", Toast.LENGTH_SHORT).show();
			return;
		}
		File dir = new File(Constant.FILEPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file is named by the current time in milliseconds, so each save makes a new JPEG at
		// quality 100.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(dir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
			// On a write failure the method returns before the scan broadcast, so no broken file
			// is announced to the gallery.
			return;
		}
		// The media scanner adds the new file to the gallery.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
	}
}
