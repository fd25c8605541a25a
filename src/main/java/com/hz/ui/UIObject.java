/*
 * Per-screen state. getUIObj attaches one lazily to a UIHandler, and doAction reads the game field
 * that matches the screen type: guessGame for 183, waterPipeGame for 185, qqPayInfo for 187.
 */
package com.hz.ui;

import com.hz.core.GuessGame;
import com.hz.core.QQPayInfo;
import com.hz.core.WaterPipeGame;

/**
 * 界面的数据：界面显示的游戏或支付信息，和选中的格子
 */
public class UIObject {
	public GuessGame guessGame;
	public WaterPipeGame waterPipeGame;
	public QQPayInfo qqPayInfo;
	/**
	 * 记忆游戏中要填的格子，水管游戏中选中的水管
	 */
	public int selIndex;

	public static UIObject getUIObj(UIHandler ui) {
		if (ui.uiObject == null) {
			ui.uiObject = new UIObject();
		}
		return ui.uiObject;
	}

	public void setGuessGame(GuessGame guessGame) {
		this.guessGame = guessGame;
	}

	public void setWaterPipeGame(WaterPipeGame waterPipeGame) {
		this.waterPipeGame = waterPipeGame;
	}

	public void setQqPayInfo(QQPayInfo qqPayInfo) {
		this.qqPayInfo = qqPayInfo;
	}
}
