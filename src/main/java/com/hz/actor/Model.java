/*
 * Checks the player's three money amounts against a cost. When any falls short, it alerts with the
 * names of every short kind joined in order, followed by text 4, and returns false; for example,
 * lacking 黄金 and 铜币 gives "黄金铜币" plus that text.
 */
package com.hz.actor;

import com.hz.main.GameText;
import com.hz.main.GameWorld;
import com.hz.ui.UIHandler;

/**
 * 角色的公用方法
 */
public class Model {

	/**
	 * 钱不够时提示哪种钱不足，返回false
	 */
	public static boolean checkEnoughMoney(int money1, int money2, int money3) {
		Player player = GameWorld.myPlayer;
		String strshort = "";
		if (player.money1 < money1) {
			strshort += "黄金";
		}
		if (player.money2 < money2) {
			strshort += "金叶";
		}
		if (player.money3 < money3) {
			strshort += "铜币";
		}
		if (strshort.length() > 0) {
			UIHandler.alertMessage(strshort + GameText.getText(4));
			return false;
		}
		return true;
	}
}
