/*
 * Returns the application package name of whatever Context it is given.
 */
package com.garrerio.util;

import android.content.Context;

/**
 * 应用信息工具类
 */
public class AppUtil {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

}
