package com.hz.main;

import static org.junit.Assert.assertTrue;

import com.hz.gui.GWidget;
import com.hz.ui.UIHandler;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import server.GameServer;

/**
 * The client as the phone runs it, started once per test JVM against the stand-in server on a free
 * loopback port; keys and taps go in through the canvas.
 */
public class Client {
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		ServerSocket free = new ServerSocket(0);
		String port = "" + free.getLocalPort();
		free.close();
		Thread server = new Thread(() -> {
			try {
				GameServer.main(new String[]{port});
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		server.setDaemon(true);
		server.start();
		waitFor(() -> GameServer.log.indexOf("listening") >= 0);
		System.setProperty("hz.port", port);
		Headless.main(new String[]{"--appclassloader", "system", GameMIDlet.class.getName()});
		waitFor(() -> GameWorld.myPlayer != null && GameWorld.stage == 13);
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static void key(int gameAction) throws InterruptedException {
		GameCanvas.instance.keyPressed(GameCanvas.instance.getKeyCode(gameAction));
		Thread.sleep(300);
	}

	public static void tap(int x, int y) throws InterruptedException {
		GameCanvas.instance.pointerReleased(x, y);
		Thread.sleep(300);
	}

	public static void tap(UIHandler ui, int widgetID) throws InterruptedException {
		GWidget widget = ui.getFrameContainer().getGWidgetByID(widgetID);
		tap(widget.x + 1, widget.y + 1);
	}

	/**
	 * The text of the open alert or confirm, null when none is open.
	 */
	public static String alertText() {
		UIHandler alert = UIHandler.getAlert();
		return alert == null ? null : alert.getFrameContainer().getGWidgetByID(-2).text;
	}
}
