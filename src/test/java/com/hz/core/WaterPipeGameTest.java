/*
 * Tests the pipe game in two ways. The first test plays it through the live client in shop 2 and
 * checks the reward and what the server logged. The second test fills a 5x5 board by hand and
 * checks which tiles the water reaches.
 */
package com.hz.core;

import static com.hz.main.Client.alertText;
import static com.hz.main.Client.key;
import static com.hz.main.Client.tap;
import static com.hz.main.Client.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hz.main.Client;
import com.hz.main.GameCanvas;
import com.hz.main.GameWorld;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

public class WaterPipeGameTest {

	@BeforeClass
	public static void start() throws Exception {
		Client.start();
	}

	/**
	 * Each side is 1 when open and 0 when closed, in the server's order: up, down, left, right.
	 */
	private static WaterPipeGame pipe(int up, int down, int left, int right) {
		WaterPipeGame pipe = new WaterPipeGame();
		pipe.up = (byte) up;
		pipe.down = (byte) down;
		pipe.left = (byte) left;
		pipe.right = (byte) right;
		return pipe;
	}

	@Test
	public void gamePlacedToItsGoalEndsWithTheReward() throws Exception {
		int money2 = GameWorld.myPlayer.money2;
		// Shop 2 is the server's pipe game, and shop 1 its memory game. The finally block restores
		// 1 so later tests that press FIRE reach the memory shop again.
		GameWorld.shopID = 2;
		try {
			key(Canvas.FIRE);
			waitFor(() -> alertText() != null);
			key(Canvas.FIRE);
			waitFor(() -> GameWorld.stage == 73);
			WaterPipeGame game = GameCanvas.waterPipeGame;
			// Widget 300 + row * 5 + 2 is column 2 of a row on the 5-wide board, for example 317
			// for row 3. The server sends its first PIPE_GOAL (4) pieces as type 0, which is open
			// up and down, so this fills one straight column.
			for (int row = 0; row < 4; row++) {
				tap(game.waterPipeGameUI, 300 + row * 5 + 2);
			}
			assertEquals(4, game.nowpassnum);
			tap(game.waterPipeGameUI, 1);
			waitFor(() -> alertText() != null);
			key(Canvas.FIRE);
			waitFor(() -> alertText() != null && alertText().startsWith("恭喜获得"));
			// Shop 2's reward is {0, 50, 0}, so only money2 rises, by 50.
			assertEquals(money2 + 50, GameWorld.myPlayer.money2);
			// The log lists all 25 cells, with -1 for empty. Indices 2, 7, 12 and 17 hold piece 0,
			// and passed 4 reaches PIPE_GOAL, so the server rewards.
			assertTrue(GameServer.log.indexOf("17505 finish: -1 -1 0 -1 -1 -1 -1 0 -1 -1 -1 -1 0 -1 -1 -1 -1 0 -1 -1 "
					+ "-1 -1 -1 -1 -1 passed 4, rewarded") >= 0);
			key(Canvas.FIRE);
			waitFor(() -> GameWorld.stage == 13 && alertText() == null);
			assertNull(GameCanvas.waterPipeGame);
		} finally {
			GameWorld.shopID = 1;
		}
	}

	@Test
	public void waterReachesOnlyLinkedTilesFromTheSource() {
		WaterPipeGame game = new WaterPipeGame();
		game.rownum = 5;
		game.waterArray = new WaterPipeGame[5][5];
		WaterPipeGame middle = pipe(1, 1, 0, 0);
		// Index 12 maps to row 12 / 5 = 2 and column 12 % 5 = 2.
		game.setVWaterPipeGameByArrayIndex(12, middle);
		assertEquals(2, middle.row);
		assertEquals(2, middle.col);
		WaterPipeGame closed = pipe(0, 0, 1, 1);
		game.setVWaterPipeGameByArrayIndex(11, closed);
		game.setVWaterPipeGameByArrayIndex(7, pipe(1, 1, 0, 0));
		game.setVWaterPipeGameByArrayIndex(17, pipe(1, 1, 0, 0));
		// The vertical tiles at 7, 12 and 17 count nothing until index 2, in row 0, links them.
		// Once it does, all four count, while tile 11, closed up and down, stays dry.
		assertEquals(0, game.nowpassnum);
		game.setVWaterPipeGameByArrayIndex(2, pipe(1, 1, 0, 0));
		assertEquals(4, game.nowpassnum);
		assertTrue(middle.iscanpass);
		assertFalse(closed.iscanpass);
	}
}
