/*
 * Drives the running client through QQ payment orders. The first test queues a hand-built 17007
 * push on MsgHandler.vPushMsg and expects UI type 187 to open on order P1, move to P2 after one
 * tap, and close after a second tap. It then checks that GameServer.log shows the two 17008
 * requests in that order. The second test calls the static QQPayInfo helpers directly and reads
 * which message type each one logs.
 */
package com.hz.core;

import static com.hz.main.Client.alertText;
import static com.hz.main.Client.key;
import static com.hz.main.Client.tap;
import static com.hz.main.Client.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hz.main.Client;
import com.hz.main.GameCanvas;
import com.hz.main.GameWorld;
import com.hz.main.MsgHandler;
import com.hz.net.Message;
import com.hz.ui.UIHandler;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

public class QQPayInfoTest {

	@BeforeClass
	public static void start() throws Exception {
		Client.start();
	}

	@Test
	public void pushedOrdersArePaidInTurn() throws Exception {
		Message push = new Message(17007);
		push.putByte(3);
		push.putByte(1);
		push.putString("首充");
		push.putString("P1");
		push.putByte(0);
		push.putByte(1);
		push.putString("月卡");
		push.putString("P2");
		// The payload is rewrapped with getData so the handler reads it from its start, as it
		// would a message from the socket.
		MsgHandler.vPushMsg.addElement(new Message(17007, push.getData()));
		waitFor(() -> GameWorld.stage == 38);
		assertEquals(2, GameCanvas.qqPayInfo.vQQPayInfo.size());
		UIHandler ui = UIHandler.getUIByType(187);
		// Widget -2 of the pay UI holds the current order's id, the same widget alertText reads
		// for an alert.
		assertEquals("P1", ui.getFrameContainer().getGWidgetByID(-2).text);
		tap(ui, 1);
		waitFor(() -> "P2".equals(ui.getFrameContainer().getGWidgetByID(-2).text));
		tap(ui, 1);
		waitFor(() -> GameWorld.stage == 20);
		assertNull(UIHandler.getUIByType(187));
		// The log only grows, so P1's index being lower than P2's proves the requests went out in
		// list order.
		int first = GameServer.log.indexOf("17008 order P1");
		assertTrue(first >= 0 && GameServer.log.indexOf("17008 order P2") > first);
	}

	@Test
	public void payCallbackSendsOnlyAnOrderId() throws Exception {
		QQPayInfo.paySuccCallBack("P3");
		QQPayInfo.doGetGold("P4");
		waitFor(() -> GameServer.log.indexOf("17008 order P4") >= 0);
		assertTrue(GameServer.log.indexOf("17009 order P3") >= 0);
		// The log length taken here lets the final assert prove that the empty id sent nothing at
		// all.
		int size = GameServer.log.length();
		QQPayInfo.paySuccCallBack("");
		waitFor(() -> "订单号为空".equals(alertText()));
		key(Canvas.FIRE);
		waitFor(() -> alertText() == null);
		assertEquals(size, GameServer.log.length());
	}
}
