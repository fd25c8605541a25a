/*
 * Global game state: the logged-in player, the shop id, the current stage, and the world menu UI
 * built from layout 1. doLogin sends request 10001 and reads the reply in a fixed order: three
 * money ints, a lock byte, a bag size byte, then the item list. changeStage closes UIs that belong
 * to other stages.
 */
package com.hz.main;

import com.hz.actor.Player;
import com.hz.core.PlayerBag;
import com.hz.net.Message;
import com.hz.ui.UIHandler;

import javax.microedition.lcdui.Graphics;

/**
 * 世界：玩家，当前商店和场景。场景13和20为世界，有商店小游戏的菜单
 */
public class GameWorld {
	public static Player myPlayer;
	public static short shopID;
	public static int stage;
	/**
	 * Layout /ui/1.xml must exist, since the static block calls a method on this result.
	 */
	private static UIHandler worldUI = UIHandler.createUIFromXML(1);

	static {
		worldUI.setDefaultListener();
	}

	public static void changeStage(int newStage) {
		stage = newStage;
		UIHandler.closeUIByStage(newStage);
	}

	/**
	 * 登录(10001)：三种钱，安全锁，背包格数和背包里的物品
	 */
	public static boolean doLogin() {
		Message msg = new Message(10001);
		if (!MsgHandler.waitForRequest(msg)) {
			return false;
		}
		msg = MsgHandler.getReceiveMsg();
		Player player = new Player();
		player.money1 = msg.getInt();
		player.money2 = msg.getInt();
		player.money3 = msg.getInt();
		SafeLock.isLocked = msg.getBoolean();
		player.bag = new PlayerBag(msg.getByte());
		myPlayer = player;
		// The bag must already be on myPlayer here, because processAddItemMsg fills
		// GameWorld.myPlayer.bag.
		MsgHandler.processAddItemMsg(msg, 0);
		return true;
	}

	public static void logic(int key) {
		worldUI.handleInput(key);
	}

	public static void paint(Graphics g) {
		worldUI.draw(g);
		// myPlayer stays null until login succeeds, so the money line is skipped before then.
		if (myPlayer != null) {
			GameView.drawBorderString(g, 0, 0xffff00, "黄金" + myPlayer.money1 + " 金叶" + myPlayer.money2
					+ " 铜币" + myPlayer.money3, 4, 24, Graphics.LEFT | Graphics.TOP);
		}
	}
}
