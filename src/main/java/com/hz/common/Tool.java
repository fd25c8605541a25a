/*
 * Small static helpers: a blank-text test that ignores surrounding whitespace, an index bounds
 * test on a Vector, and console debug output.
 */
package com.hz.common;

import java.util.Vector;

/**
 * 工具方法
 */
public class Tool {

	public static boolean isNullText(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isArrayIndexOutOfBounds(int index, Vector v) {
		// A null vector counts as out of bounds for every index.
		return v == null || index < 0 || index >= v.size();
	}

	public static void debug(String text) {
		System.out.println(text);
	}
}
