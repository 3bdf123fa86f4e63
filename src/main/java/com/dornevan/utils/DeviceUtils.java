package com.dornevan.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dornevan.dal.ApplicationContextWrapper;
import com.dornevan.system.QuatenusInfo;

/**
 * Device and installed application facts, and small device actions.
 */
public final class DeviceUtils {

	private static final String MIUI_HOME_PACKAGE = "com.miui.home";

	private DeviceUtils() {
	}

	/**
	 * The device's IMEI (or MEID), used as its id by the server. Android lets ordinary apps read it
	 * only up to Android 9 and with the phone state permission; otherwise, and on devices without
	 * a phone, the Android ID ({@link #getAndroidID(Context)}) is returned instead.
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	@SuppressWarnings("deprecation")
	public static String getDeviceIMEI(Context context) {
		TelephonyManager tm = QuatenusInfo.getTelephonyManager(context);
		if (tm != null && hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			try {
				String id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
				if (id == null || id.length() == 0)
					id = tm.getDeviceId();
				if (id != null && id.length() > 0)
					return id;
			} catch (SecurityException e) {
				// not allowed on Android 10+ for ordinary apps
			}
		}
		return getAndroidID(context);
	}

	/** Settings.Secure.ANDROID_ID: unique per device, user and app signing key. */
	@SuppressLint("HardwareIds")
	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The device's own phone number as the SIM reports it, or null when unknown or not permitted.
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getDevicePhoneNumber(Context context) {
		TelephonyManager tm = QuatenusInfo.getTelephonyManager(context);
		if (tm == null)
			return null;
		boolean allowed = hasPermission(context, Manifest.permission.READ_PHONE_STATE)
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				&& hasPermission(context, Manifest.permission.READ_PHONE_NUMBERS));
		if (!allowed)
			return null;
		try {
			String number = tm.getLine1Number();
			return number == null || number.length() == 0 ? null : number;
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getDeviceBrand() {
		return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	/** Android release and API level, e.g. "14 (34)". */
	public static String getDeviceOSVersion() {
		return Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
	}

	/** The application's label. */
	public static String getAppName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		CharSequence label = context.getPackageManager().getApplicationLabel(info);
		return label == null ? context.getPackageName() : label.toString();
	}

	/** The application's version name, e.g. "3.2.1"; "" when unknown. */
	public static String getAppVersionOnly(Context context) {
		PackageInfo info = getPackageInfo(context, context.getPackageName());
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** The application's version name and code, e.g. "3.2.1 (321)". */
	public static String getAppVersion(Context context) {
		return getAppVersionOnly(context) + " (" + getPackageVersion(context, context.getPackageName()) + ")";
	}

	/** Application label and version name, e.g. "Team 3.2.1". */
	public static String getAppDescriptionShort(Context context) {
		return getAppName(context) + " " + getAppVersionOnly(context);
	}

	/** True when the package is installed and visible to this app. */
	public static boolean isPackageInstalled(Context context, String packageName) {
		return getPackageInfo(context, packageName) != null;
	}

	/** The version code of an installed package, or -1 when it is not installed. */
	@SuppressWarnings("deprecation")
	public static long getPackageVersion(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		if (info == null)
			return -1;
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
	}

	/** The screen density: 1 for mdpi, 2 for xhdpi, ... */
	public static float getScaleByResolution(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** True when the device's default home screen is the MIUI launcher. */
	public static boolean isMiuiHome() {
		Context context = ApplicationContextWrapper.getAppContext();
		if (context == null)
			return false;
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
		return info != null && info.activityInfo != null && MIUI_HOME_PACKAGE.equals(info.activityInfo.packageName);
	}

	/** Hides the soft keyboard of the activity the context belongs to, if any. */
	public static void hideKeyboard(Context context) {
		Activity activity = findActivity(context);
		if (activity == null)
			return;
		View view = activity.getCurrentFocus();
		if (view == null)
			view = activity.getWindow().getDecorView();
		hideKeyboard(activity, view.getWindowToken());
	}

	/** Hides the soft keyboard shown for the window with that token. */
	public static void hideKeyboard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && windowToken != null)
			imm.hideSoftInputFromWindow(windowToken, 0);
	}

	private static Activity findActivity(Context context) {
		while (context != null) {
			if (context instanceof Activity)
				return (Activity) context;
			if (!(context instanceof ContextWrapper))
				return null;
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	private static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static boolean hasPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}
}
