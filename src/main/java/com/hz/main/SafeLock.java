/*
 * Blocks spending while the isLocked flag, read at login, is on: it alerts with text 3 and returns
 * false.
 */
package com.hz.main;

import com.hz.ui.UIHandler;

/**
 * 安全锁：开启时不能花费
 */
public class SafeLock {
	public static boolean isLocked;

	public static boolean doSafeLockVerify() {
		if (isLocked) {
			UIHandler.alertMessage(GameText.getText(3));
			return false;
		}
		return true;
	}
}
