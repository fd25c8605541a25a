/*
 * Checks the started client: its login data, Message encoding, a request with no reply, a missing
 * layout, tapping, and the alert for too little money.
 */
package com.hz.main;

import static com.hz.main.Client.alertText;
import static com.hz.main.Client.key;
import static com.hz.main.Client.tap;
import static com.hz.main.Client.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hz.net.Message;
import com.hz.ui.UIHandler;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClientTest {

	@BeforeClass
	public static void start() throws Exception {
		Client.start();
	}

	@Test
	public void startGetsThePlayerAndEntersTheWorld() {
		// Stage 20 is also accepted because another test may leave the client there, as the QQ pay
		// test does.
		assertTrue(GameWorld.stage == 13 || GameWorld.stage == 20);
		// These values come from the login answer, which the server builds from its money {20,
		// 100, 1000} and item slot 0.
		assertTrue(GameWorld.myPlayer.money3 > 0);
		assertEquals("门票", GameWorld.myPlayer.bag.itemName[0]);
	}

	@Test
	public void messageReadsBackWhatWasWritten() {
		Message out = new Message(1);
		out.putByte(-5);
		out.putByte(1);
		out.putShort(-300);
		out.putShort(1);
		out.putShort(2);
		out.putString("金叶");
		Message in = new Message(1, out.getData());
		assertEquals(-5, in.getByte());
		// The byte 1 written above reads back as true.
		assertTrue(in.getBoolean());
		assertEquals(-300, in.getShort());
		// The shorts 1 and 2 read together as one int: 1 * 65536 + 2 = 65538. This shows fields
		// are written big-endian with no separators.
		assertEquals(65538, in.getInt());
		assertEquals("金叶", in.getString());
	}

	@Test
	public void waitForRequestFailsWithoutReply() {
		// The server logs 999 as not answered and sends nothing back, so the wait gives false.
		assertFalse(MsgHandler.waitForRequest(new Message(999)));
	}

	@Test
	public void layoutTypeWithoutFileGivesNull() {
		assertNull(UIHandler.createUIFromXML(999));
	}

	@Test
	public void tapReachesOnlyAWidget() throws Exception {
		int stage = GameWorld.stage;
		// (2, 210) hits no widget, so nothing opens. (88, 100) opens an alert, and its widget 11
		// closes it.
		tap(2, 210);
		assertNull(alertText());
		tap(88, 100);
		waitFor(() -> alertText() != null);
		tap(UIHandler.getAlert(), 11);
		waitFor(() -> alertText() == null);
		assertEquals(stage, GameWorld.stage);
	}

	@Test
	public void tooLittleMoneyAlertsAndStartsNothing() throws Exception {
		int stage = GameWorld.stage;
		int money1 = GameWorld.myPlayer.money1;
		// Money1 is restored before the last FIRE closes the alert, so later tests get the real
		// balance back. The unchanged stage shows no game began.
		GameWorld.myPlayer.money1 = 0;
		key(Canvas.FIRE);
		waitFor(() -> alertText() != null);
		key(Canvas.FIRE);
		waitFor(() -> "黄金不足".equals(alertText()));
		GameWorld.myPlayer.money1 = money1;
		key(Canvas.FIRE);
		waitFor(() -> alertText() == null);
		assertEquals(stage, GameWorld.stage);
	}
}
