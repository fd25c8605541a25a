/*
 * Entry point. The first startApp creates the full-screen canvas and starts its loop thread; later
 * calls only show the same canvas again.
 */
package com.hz.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 手机上启动的程序：显示游戏画布，开始游戏循环。
 * 设置(系统属性)：hz.host服务器地址(localhost)，hz.port端口(7000)，hz.shop商店编号(1)
 */
public class GameMIDlet extends MIDlet {

	protected void startApp() {
		if (GameCanvas.instance == null) {
			GameCanvas.instance = new GameCanvas();
			GameCanvas.instance.setFullScreenMode(true);
			new Thread(GameCanvas.instance).start();
		}
		Display.getDisplay(this).setCurrent(GameCanvas.instance);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
