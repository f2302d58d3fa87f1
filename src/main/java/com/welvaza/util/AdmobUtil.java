/*
 * Reads the ADMOB_PUBLISHER_ID string from the application's manifest meta-data, returning null
 * when the package info is not found, there is no meta-data, or the key is absent.
 */
package com.welvaza.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AdmobUtil {

	private AdmobUtil() {
	}

	public static String getPublisherId(Context context) {
		String publisherId = null;

		try {
			String packageName = context.getPackageName();
			PackageManager pkgManager = context.getPackageManager();
			ApplicationInfo appInfo = pkgManager.getApplicationInfo(
					packageName, PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;

			if (metaData != null) {
				// Bundle.getString also returns null when the key holds a non-string value.
				publisherId = metaData.getString("ADMOB_PUBLISHER_ID");
			}

		} catch (PackageManager.NameNotFoundException e) {
			// Noting to do.
		}

		return publisherId;
	}
}
