/*
 * Exercises the guess game end to end through the client set up once by Client.start, using key
 * presses, taps on widget ids, and waits on the alert text. The tests share one client, so each
 * ends with no alert open, and most return to world stage 13 with guessGame cleared, which
 * openOffer in the next test starts from. Two tests build one round by hand to check doGetRightNum
 * and what doGuessGameFinish sends.
 */
package com.hz.core;

import static com.hz.main.Client.alertText;
import static com.hz.main.Client.key;
import static com.hz.main.Client.tap;
import static com.hz.main.Client.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hz.actor.Player;
import com.hz.main.Client;
import com.hz.main.GameCanvas;
import com.hz.main.GameWorld;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

public class GuessGameTest {

	@BeforeClass
	public static void start() throws Exception {
		Client.start();
	}

	/**
	 * Builds a slot from its answer, icon and color, and the player's pick; -1,-1 is used for a
	 * slot with no pick.
	 */
	private static GuessGame slot(int icon, int color, int iconSel, int colorSel) {
		GuessGame slot = new GuessGame();
		slot.iconindex = icon;
		slot.iconcolorindex = color;
		slot.iconindexsel = iconSel;
		slot.iconcolorindexsel = colorSel;
		return slot;
	}

	private static GuessGame gameOfOneRound(GuessGame[] slots) {
		GuessGame round = new GuessGame();
		round.vGuessGame = new Vector();
		for (int i = 0; i < slots.length; i++) {
			round.vGuessGame.addElement(slots[i]);
		}
		GuessGame game = new GuessGame();
		game.vGuessGameView = new Vector();
		game.vGuessGameView.addElement(round);
		return game;
	}

	private static void openOffer() throws Exception {
		key(Canvas.FIRE);
		// Expects FIRE on the world menu's focused item to open an alert that mentions 翻牌记忆.
		waitFor(() -> alertText() != null);
		assertTrue(alertText().contains("翻牌记忆"));
	}

	private static void confirmFinish() throws Exception {
		// Taps the finish button, id 1, confirms the alert that follows with FIRE, and waits for
		// the reward alert.
		tap(GameCanvas.guessGame.guessGameUI, 1);
		waitFor(() -> alertText() != null);
		key(Canvas.FIRE);
		waitFor(() -> alertText() != null && alertText().startsWith("恭喜获得"));
	}

	private static void closeResult() throws Exception {
		key(Canvas.FIRE);
		// Closing the reward must return to stage 13 and clear GameCanvas.guessGame.
		waitFor(() -> GameWorld.stage == 13 && alertText() == null);
		assertNull(GameCanvas.guessGame);
	}

	@Test
	public void cancelledOfferLeavesTheWorld() throws Exception {
		int stage = GameWorld.stage;
		int money3 = GameWorld.myPlayer.money3;
		openOffer();
		// RIGHT moves focus off the offer alert's first button before FIRE, so the offer is
		// declined and both stage and money3 stay unchanged.
		key(Canvas.RIGHT);
		key(Canvas.FIRE);
		waitFor(() -> alertText() == null);
		assertEquals(stage, GameWorld.stage);
		assertEquals(money3, GameWorld.myPlayer.money3);
	}

	@Test
	public void gameFilledRightEndsWithTheReward() throws Exception {
		Player player = GameWorld.myPlayer;
		int money3 = player.money3;
		openOffer();
		key(Canvas.FIRE);
		waitFor(() -> GameWorld.stage == 72);
		GuessGame game = GameCanvas.guessGame;
		// Entering the game costs 100 of money3.
		assertEquals(money3 - 100, player.money3);
		// Waits until the memorize phase ends and the choices are shown.
		waitFor(() -> !game.isshowwindow);
		Vector slots = game.getGuessFromViewByIndex(0).vGuessGame;
		// For each slot in order, taps the choice that matches both icon and color; each tap fills
		// the selected slot and advances the selection, so the slots fill in order.
		for (int j = 0; j < slots.size(); j++) {
			GuessGame slot = (GuessGame) slots.elementAt(j);
			for (int k = 0; k < game.vGuessGameChoice.size(); k++) {
				GuessGame choice = game.getGuessFromChoiceByIndex(k);
				if (choice.iconindex == slot.iconindex && choice.iconcolorindex == slot.iconcolorindex) {
					tap(game.guessGameUI, 200 + k);
					break;
				}
			}
		}
		assertEquals("3/3", game.doGetRightNum());
		// Later rounds are filled directly in the model instead of through the UI.
		for (int i = 1; i < game.vGuessGameView.size(); i++) {
			slots = game.getGuessFromViewByIndex(i).vGuessGame;
			for (int j = 0; j < slots.size(); j++) {
				GuessGame slot = (GuessGame) slots.elementAt(j);
				slot.iconindexsel = slot.iconindex;
				slot.iconcolorindexsel = slot.iconcolorindex;
			}
		}
		confirmFinish();
		assertTrue(alertText().contains("宝石X1"));
		// Finishing with every slot right pays 500, on top of the 100 already spent.
		assertEquals(money3 - 100 + 500, player.money3);
		closeResult();
	}

	@Test
	public void roundTimeoutShowsResultThenNextRound() throws Exception {
		openOffer();
		key(Canvas.FIRE);
		waitFor(() -> GameWorld.stage == 72);
		GuessGame game = GameCanvas.guessGame;
		waitFor(() -> alertText() != null);
		// Letting the round time run out shows 本局:0/3, since nothing was picked.
		assertEquals("本局:0/3", alertText());
		key(Canvas.FIRE);
		// After confirming, the game moves to round 1 and shows its answers again.
		waitFor(() -> game.nowindex == 1 && game.isshowwindow && !game.isInAsk);
		confirmFinish();
		closeResult();
	}

	@Test
	public void rightNumNeedsIconAndColor() {
		GuessGame game = gameOfOneRound(new GuessGame[]{slot(1, 2, 1, 2), slot(1, 2, 1, 3), slot(2, 0, 3, 0),
				slot(2, 0, -1, -1)});
		// Only the first slot counts: the second has the wrong color, the third the wrong icon,
		// and the fourth no pick.
		assertEquals("1/4", game.doGetRightNum());
	}

	@Test
	public void finishSendsUnchosenSlotAsMinusOne() throws Exception {
		GuessGame game = gameOfOneRound(new GuessGame[]{slot(3, 1, 3, 1), slot(2, 0, -1, -1)});
		game.doGuessGameFinish(true, false);
		// Expects the server log to list each slot as icon,color, with -1,-1 for a slot without a
		// pick.
		assertTrue(GameServer.log.indexOf("17503 finish: 3,1;-1,-1; ") >= 0);
		// Closes the reward alert that finishing opened, leaving the world stage for the other
		// tests.
		closeResult();
	}
}
