/*
 * Runs the game loop on its own thread. run reads system properties, connects, logs in, switches
 * to stage 13 and then calls tick forever. Key presses and pointer releases arrive on the UI
 * thread into synchronized fields, and takeInput moves them into per-frame static values once per
 * tick. Each tick sends input to the top alert if one is open; otherwise it drains pushed server
 * messages and runs the logic for the current stage. It then repaints synchronously and sleeps 50
 * ms.
 */
package com.hz.main;

import com.hz.core.GuessGame;
import com.hz.core.QQPayInfo;
import com.hz.core.WaterPipeGame;
import com.hz.ui.UIHandler;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏画布和游戏循环：每帧取按键和点击，交给提示框或当前场景，再重画
 */
public class GameCanvas extends Canvas implements Runnable {
	public static final int pointReleasedFlag = 1;
	public static GameCanvas instance;
	public static GuessGame guessGame;
	public static WaterPipeGame waterPipeGame;
	public static QQPayInfo qqPayInfo;
	/**
	 * Per-frame pointer state, set by takeInput and read through getXFromPointer and
	 * getYFromPointer.
	 */
	private static int pointFlag;
	private static int pointX;
	private static int pointY;
	/**
	 * Only the last key pressed between two ticks is kept; earlier presses are overwritten.
	 */
	private int pressedKey;
	private int releasedX = -1;
	private int releasedY = -1;

	protected synchronized void keyPressed(int keyCode) {
		pressedKey = keyCode;
	}

	protected synchronized void pointerReleased(int x, int y) {
		releasedX = x;
		releasedY = y;
	}

	/**
	 * 本帧点击抬起的位置，没有时为-1
	 */
	public static int getXFromPointer(int flag) {
		// Returns -1 both when the flag differs and when there was no release this frame, since
		// pointX then holds the copied -1.
		return flag == pointFlag ? pointX : -1;
	}

	public static int getYFromPointer(int flag) {
		return flag == pointFlag ? pointY : -1;
	}

	/**
	 * 取出本帧的点击，返回本帧按键的游戏键值，没有按键时为0
	 */
	private synchronized int takeInput() {
		pointFlag = releasedX == -1 ? 0 : pointReleasedFlag;
		pointX = releasedX;
		pointY = releasedY;
		releasedX = -1;
		releasedY = -1;
		int key = 0;
		if (pressedKey != 0) {
			try {
				// getGameAction can throw for codes that do not map to a key; such presses become
				// 0, meaning no key.
				key = getGameAction(pressedKey);
			} catch (IllegalArgumentException e) {
			}
			pressedKey = 0;
		}
		return key;
	}

	public void run() {
		GameWorld.shopID = Short.parseShort(getSetting("hz.shop", "1"));
		if (!MsgHandler.connect(getSetting("hz.host", "localhost"), getSetting("hz.port", "7000"))
				|| !GameWorld.doLogin()) {
			UIHandler.alertMessage(GameText.getText(5));
		}
		// Reached even after a failed connect or login, so the world stage opens behind the error
		// alert.
		GameWorld.changeStage(13);
		while (true) {
			tick();
		}
	}

	private static String getSetting(String key, String defaultValue) {
		String value = System.getProperty(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * 一帧：提示框打开时输入交给提示框，否则处理服务器消息和当前场景的逻辑
	 */
	public static void tick() {
		// UIHandler.waitForTwiceSureUI also calls tick, so this can run nested inside another
		// tick's stage logic.
		int key = instance.takeInput();
		UIHandler alert = UIHandler.getAlert();
		if (alert != null) {
			// While an alert is open, pushed messages stay queued and stage logic pauses.
			alert.handleInput(key);
		} else {
			MsgHandler.doPushMsg();
			switch (GameWorld.stage) {
			case 72:
				guessGame.logic(key);
				break;
			case 73:
				waterPipeGame.logic(key);
				break;
			case 38:
				qqPayInfo.logic(key);
				break;
			default:
				GameWorld.logic(key);
			}
		}
		// serviceRepaints blocks until paint has finished, so each frame is drawn before the next
		// input is taken.
		instance.repaint();
		instance.serviceRepaints();
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * The alert is painted above the stage, and the pointer marker above everything.
	 */
	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		switch (GameWorld.stage) {
		case 72:
			guessGame.paint(g);
			break;
		case 73:
			waterPipeGame.paint(g);
			break;
		case 38:
			qqPayInfo.paint(g);
			break;
		default:
			GameWorld.paint(g);
		}
		UIHandler.drawAlert(g);
		GameView.drawPointer(g);
	}
}
