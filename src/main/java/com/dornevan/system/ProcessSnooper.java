package com.dornevan.system;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Checks whether another application is running. Since Android 8 the system reports only the
 * caller's own processes and services to ordinary apps, so there these checks find other
 * applications only when the system still lists them, and otherwise answer false.
 */
public final class ProcessSnooper {

	private ProcessSnooper() {
	}

	/** True when a running service belongs to the given package or runs in a process of that name. */
	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(String packageName, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || packageName == null)
			return false;
		List<ActivityManager.RunningServiceInfo> services;
		try {
			services = am.getRunningServices(Integer.MAX_VALUE);
		} catch (SecurityException e) {
			return false;
		}
		if (services == null)
			return false;
		for (ActivityManager.RunningServiceInfo info : services) {
			if ((info.service != null && packageName.equals(info.service.getPackageName()))
					|| packageName.equals(info.process))
				return true;
		}
		return false;
	}

	/** True when a running process has the given name or hosts the given package. */
	public static boolean isApplicationRunning(String packageName, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || packageName == null)
			return false;
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (packageName.equals(info.processName))
				return true;
			if (info.pkgList != null) {
				for (String pkg : info.pkgList) {
					if (packageName.equals(pkg))
						return true;
				}
			}
		}
		return false;
	}
}
