/*
 * Null-or-empty checks for strings and lists; a string of spaces counts as non-empty.
 */
package com.garrerio.util;

import java.util.List;

/**
 * 空值判断工具类
 */
public class NullUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.size() == 0;
	}

}
