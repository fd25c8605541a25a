/*
 * Text table looked up by index; getText throws for any index outside 0 to 15.
 */
package com.hz.main;

/**
 * 游戏文字表
 */
public class GameText {
	private static final String[] TEXTS = {
		"确定", "取消", "小游戏", "安全锁已开启，请先解锁", "不足", "无法连接服务器",
		"", "", "", "", "", "", "", "", "", "提示"
	};

	public static String getText(int index) {
		return TEXTS[index];
	}
}
