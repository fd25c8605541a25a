/*
 * String templating and countdown drawing helpers; drawPlanTime draws through
 * GameView.drawBorderString in white with a black outline.
 */
package com.hz.common;

import com.hz.main.GameView;

import javax.microedition.lcdui.Graphics;

/**
 * 字符串和绘制的公用方法
 */
public class Utilities {

	/**
	 * 依次用参数替换字符串中的%U
	 */
	public static String manageString(String str, String[] params) {
		StringBuffer sb = new StringBuffer();
		int from = 0;
		// Each param replaces the next %U after the previous replacement. Extra params are dropped
		// once %U runs out, and extra %U stay in the text; for example, "a%Ub%U" with {"1"} gives
		// "a1b%U".
		for (int i = 0; i < params.length; i++) {
			int index = str.indexOf("%U", from);
			if (index < 0) {
				break;
			}
			sb.append(str.substring(from, index)).append(params[i]);
			from = index + 2;
		}
		return sb.append(str.substring(from)).toString();
	}

	public static String manageString(String str, String param) {
		return manageString(str, new String[]{param});
	}

	/**
	 * 画出到截止时间还剩的时间，分:秒
	 */
	public static void drawPlanTime(Graphics g, long deadline, int x, int y, int anchor, boolean isBorder) {
		// Rounds the remaining milliseconds up to whole seconds, so 1001 ms shows 0:02 and 61000
		// ms shows 1:01; anything past the deadline is clamped to 0:00.
		long left = (deadline - System.currentTimeMillis() + 999) / 1000;
		if (left < 0) {
			left = 0;
		}
		long sec = left % 60;
		String strtime = left / 60 + ":" + (sec < 10 ? "0" : "") + sec;
		GameView.drawBorderString(g, 0, 0xffffff, strtime, x, y, anchor);
	}
}
