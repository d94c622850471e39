/*
 * Chooses an app key and a variant number by whether the device build ID equals one fixed value,
 * checked once at class load.
 */
package com.obbedex.store.utils;

import android.os.Build;

public class VersionController {

	private static boolean compatibleDevice = Build.ID.equals("V417IR");

	public static boolean isCompatibleDevice() {
		return compatibleDevice;
	}

	public static String getAppKey() {
		return compatibleDevice ? "YOUR_APP_KEY_1" : "YOUR_APP_KEY_2";
	}

	public static int getVariant() {
		return compatibleDevice ? 1 : 2;
	}
}
