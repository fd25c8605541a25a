/*
 * Builds screens from XML layouts and routes input to them. Two lists hold open screens: vUI for
 * stage screens, which closeUIByStage closes on a stage change, and vAlert for stacked alerts, of
 * which only the last receives input. Input is checked as a pointer tap first, then as keys
 * through handleKey, and the chosen widget reaches doAction, which acts by screen type and widget
 * id. After each action the update methods rebuild the cell areas from game state, so cell widgets
 * are recreated rather than changed.
 */
package com.hz.ui;

import com.hz.core.GuessGame;
import com.hz.core.QQPayInfo;
import com.hz.core.WaterPipeGame;
import com.hz.gui.GContainer;
import com.hz.gui.GWidget;
import com.hz.main.GameCanvas;
import com.hz.main.GameText;
import com.hz.main.GameWorld;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * 界面：由布局/ui/类型.xml生成。类型0为提示框，1为世界菜单，2为确认框。
 * 控件编号：-1和-2为填写的文字或画图的位置，-100、-200、-300为格子区域，其中的格子编号从100、200、300起，
 * 1为完成或支付按钮，10为确定，11为取消
 */
public class UIHandler {
	/**
	 * Stage screens added by show; getUIByType searches this list.
	 */
	private static Vector vUI = new Vector();
	/**
	 * Alert stack, drawn bottom to top; input goes only to the last entry.
	 */
	private static Vector vAlert = new Vector();
	public int type;
	public UIObject uiObject;
	/**
	 * Set by the opener of an alert; doAction checks it after the alert closes.
	 */
	public byte event;
	/**
	 * 确认框的回答，0为还没回答
	 */
	public int result;
	private GContainer frame;
	private GWidget actionGWidget;
	/**
	 * Without this flag, chosen widgets trigger nothing.
	 */
	private boolean hasListener;
	/**
	 * 界面所属的场景，-1为下一个场景
	 */
	private int stage;

	/**
	 * 没有该布局时返回null
	 */
	public static UIHandler createUIFromXML(int type) {
		// Every start tag becomes a widget: the ui tag fills the frame itself, and every other tag
		// becomes a child in document order. Missing numeric attributes read as 0, and a malformed
		// number or an XML error returns null. Focus starts on the first widget with an id above
		// 0.
		InputStream in = UIHandler.class.getResourceAsStream("/ui/" + type + ".xml");
		if (in == null) {
			return null;
		}
		UIHandler ui = new UIHandler();
		ui.type = type;
		ui.frame = new GContainer();
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(in, "UTF-8");
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				GWidget widget = "ui".equals(parser.getName()) ? ui.frame : new GWidget();
				widget.id = getIntAttribute(parser, "id");
				widget.x = getIntAttribute(parser, "x");
				widget.y = getIntAttribute(parser, "y");
				widget.w = getIntAttribute(parser, "w");
				widget.h = getIntAttribute(parser, "h");
				widget.text = parser.getAttributeValue(null, "text");
				if (widget != ui.frame) {
					ui.frame.addGWidget(widget);
				}
				if (ui.frame.focusID == 0 && widget.id > 0) {
					ui.frame.focusID = widget.id;
				}
			}
			in.close();
		} catch (Exception e) {
			return null;
		}
		return ui;
	}

	private static int getIntAttribute(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? 0 : Integer.parseInt(value);
	}

	public GContainer getFrameContainer() {
		return frame;
	}

	public UIObject getUIObject() {
		return uiObject;
	}

	public void setDefaultListener() {
		hasListener = true;
	}

	public void show() {
		// Stage -1 marks the screen as new, so the next closeUIByStage adopts it into the new
		// stage instead of closing it.
		stage = -1;
		vUI.addElement(this);
	}

	public static UIHandler getUIByType(int type) {
		for (int i = 0; i < vUI.size(); i++) {
			UIHandler ui = (UIHandler) vUI.elementAt(i);
			if (ui.type == type) {
				return ui;
			}
		}
		return null;
	}

	/**
	 * 换场景时关闭上一个场景的界面，刚打开的界面属于新场景
	 */
	public static void closeUIByStage(int newStage) {
		// Walks backward so that removing an element does not skip the next one. For example, on a
		// change to stage 73, a screen shown just before is kept and tagged 73, while one tagged
		// 13 is removed.
		for (int i = vUI.size() - 1; i >= 0; i--) {
			UIHandler ui = (UIHandler) vUI.elementAt(i);
			if (ui.stage == -1) {
				ui.stage = newStage;
			} else if (ui.stage != newStage) {
				vUI.removeElementAt(i);
			}
		}
	}

	public void draw(Graphics g) {
		frame.draw(g);
	}

	public static void drawAlert(Graphics g) {
		for (int i = 0; i < vAlert.size(); i++) {
			((UIHandler) vAlert.elementAt(i)).draw(g);
		}
	}

	/**
	 * 打开的提示框或确认框，没有时为null
	 */
	public static UIHandler getAlert() {
		return vAlert.size() > 0 ? (UIHandler) vAlert.lastElement() : null;
	}

	/**
	 * 方向键在可选控件间移动焦点，确定键选择焦点控件
	 */
	public void handleKey(int key) {
		// Collects the selectable widgets, those with an id above 0, in list order and finds the
		// focused one's position; focus then moves with wrap-around. With 3 selectable widgets and
		// focus on the first, UP gives (0-1+3)%3 = 2, the last. If nothing is focused, index stays
		// -1: FIRE does nothing, DOWN goes to the first widget and UP to (-1-1+3)%3 = 1, the
		// second.
		Vector vSelect = new Vector();
		int index = -1;
		for (int i = 0; i < frame.vGWidget.size(); i++) {
			GWidget widget = (GWidget) frame.vGWidget.elementAt(i);
			if (widget.id > 0) {
				if (widget.id == frame.focusID) {
					index = vSelect.size();
				}
				vSelect.addElement(widget);
			}
		}
		int size = vSelect.size();
		if (key == Canvas.FIRE && index >= 0) {
			setActionGWidget((GWidget) vSelect.elementAt(index));
			notifyLayerAction(0);
		} else if (size > 0 && (key == Canvas.UP || key == Canvas.LEFT)) {
			frame.focusID = ((GWidget) vSelect.elementAt((index - 1 + size) % size)).id;
		} else if (size > 0 && (key == Canvas.DOWN || key == Canvas.RIGHT)) {
			frame.focusID = ((GWidget) vSelect.elementAt((index + 1) % size)).id;
		}
	}

	/**
	 * 点击和按键，点到控件时不再处理按键
	 */
	public void handleInput(int key) {
		int pointX = GameCanvas.getXFromPointer(GameCanvas.pointReleasedFlag);
		int pointY = GameCanvas.getYFromPointer(GameCanvas.pointReleasedFlag);
		// With no release this frame the point is -1,-1, so the key path runs unless a widget
		// spans that point.
		GWidget touchGWidget = frame.searchPressGWidget(pointX, pointY);
		if (touchGWidget != null) {
			setActionGWidget(touchGWidget);
			// A tap also moves focus to the tapped widget, so later keys continue from there.
			setWindowFocusGWidget(touchGWidget);
			notifyLayerAction(0);
		} else {
			handleKey(key);
		}
	}

	public void setActionGWidget(GWidget widget) {
		actionGWidget = widget;
	}

	public static void setWindowFocusGWidget(GWidget widget) {
		widget.parent.focusID = widget.id;
	}

	public void notifyLayerAction(int action) {
		if (hasListener && actionGWidget != null) {
			doAction(actionGWidget.id);
		}
	}

	/**
	 * 默认的监听：按界面类型和控件编号处理
	 */
	private void doAction(int widgetID) {
		switch (type) {
		// Alerts, types 0 and 2, record the pressed id as result, which ends waitForTwiceSureUI's
		// loop, and close themselves before running their event.
		case 0:
		case 2:
			result = widgetID;
			vAlert.removeElement(this);
			// Event 108 continues with the guess game result; event 107 exits the guess game and
			// drops the water pipe game.
			if (event == 108) {
				GuessGame.doShowResultInfo();
			} else if (event == 107) {
				GuessGame.doGuessGameExit(false);
				GameCanvas.waterPipeGame = null;
			}
			break;
		case 1:
			// World menu: only the GUESSGAME_MENU id acts, requesting the guess game info for
			// GameWorld.shopID.
			if (widgetID == GuessGame.GUESSGAME_MENU) {
				GuessGame.doGetSimpleGameInfo(GameWorld.shopID);
			}
			break;
		// Guess game screen. Id 1 finishes; ids from 200 are choice cells, which fill the selected
		// slot and advance the selection with wrap-around; ids from 100 select a slot. The 200
		// test comes first because choice ids also exceed 100. For example, with 4 slots and
		// selIndex 3, tapping 202 copies choice 2 into slot 3 and sets selIndex to 4, which % 4
		// later reads as slot 0.
		case 183:
			GuessGame guessGame = uiObject.guessGame;
			GuessGame round = guessGame.getGuessFromViewByIndex(guessGame.nowindex);
			if (widgetID == 1) {
				guessGame.doGuessGameFinish(false, true);
			} else if (widgetID >= 200 && round != null) {
				int size = round.vGuessGame.size();
				GuessGame slot = round.getGuessFromVByIndex(uiObject.selIndex % size);
				GuessGame choice = guessGame.getGuessFromChoiceByIndex(widgetID - 200);
				slot.iconindexsel = choice.iconindex;
				slot.iconcolorindexsel = choice.iconcolorindex;
				uiObject.selIndex = uiObject.selIndex % size + 1;
			} else if (widgetID >= 100) {
				uiObject.selIndex = widgetID - 100;
			}
			updateDatatoGuessGame(this, false);
			break;
		case 185:
			// Water pipe screen: ids from 300 are board cells and ids from 200 are unplaced pipes.
			// Tapping an empty board cell moves the selected pipe there; an occupied cell, or no
			// selected pipe, changes nothing.
			WaterPipeGame waterPipeGame = uiObject.waterPipeGame;
			if (widgetID == 1) {
				waterPipeGame.doWaterPipeGameExit(true);
			} else if (widgetID >= 300) {
				WaterPipeGame pipe = waterPipeGame.getVWaterPipeGameByIndex(uiObject.selIndex);
				if (pipe != null && waterPipeGame.getVWaterPipeGameByArrayIndex(widgetID - 300) == null) {
					// Removing the pipe shifts later pipes down one index, so the selection resets
					// to the first pipe.
					waterPipeGame.vWaterPipeGame.removeElement(pipe);
					waterPipeGame.setVWaterPipeGameByArrayIndex(widgetID - 300, pipe);
					uiObject.selIndex = 0;
				}
			} else if (widgetID >= 200) {
				uiObject.selIndex = widgetID - 200;
			}
			updateDatatoWaterPipeGameUI(this, false);
			break;
		case 187:
			// Pay screen: id 1 pays with this screen's pay info.
			if (widgetID == 1) {
				QQPayInfo.doPay(uiObject.qqPayInfo, this);
			}
			break;
		}
	}

	public static void alertMessage(String text) {
		// A plain notice titled with text 15 and event 0, so closing it triggers nothing more.
		alertMessage(GameText.getText(15), text, 3, (byte) 0, true);
	}

	/**
	 * 提示框，关闭时触发event
	 */
	public static void alertMessage(String title, String text, int style, byte event, boolean flag) {
		openAlert(0, title, text).event = event;
	}

	/**
	 * 确认框，回答前一直画面刷新和处理输入，确定返回10
	 */
	public static int waitForTwiceSureUI(String title, String text, int style) {
		// Nests the game loop: each tick draws and routes input to this alert until a button sets
		// result. Only widgets with ids above 0 can be chosen, so any answer ends the loop, and
		// the pressed id is returned.
		UIHandler ui = openAlert(2, title, text);
		while (ui.result == 0) {
			GameCanvas.tick();
		}
		return ui.result;
	}

	private static UIHandler openAlert(int type, String title, String text) {
		// The layout must exist and contain widgets -1 and -2, because setText looks them up.
		UIHandler ui = createUIFromXML(type);
		ui.setText(-1, title);
		ui.setText(-2, text);
		ui.setDefaultListener();
		vAlert.addElement(ui);
		return ui;
	}

	private void setText(int widgetID, String text) {
		frame.getGWidgetByID(widgetID).text = text;
	}

	/**
	 * 把格子区域-areaID换成num个格子，每行cols个，编号从areaID起
	 */
	private GWidget[] fillArea(int areaID, int num, int cols) {
		// Removes earlier cells in this id range first, so repeated updates do not stack widgets,
		// then lays out square cells of size area.w / cols in rows. With an area 240 wide and 6
		// columns, cells are 40 pixels, and cell 7 sits at column 1, row 1, offset 40,40 from the
		// area. Ids stay inside the 100-wide range only for num up to 100. New cells are appended,
		// so they draw above the area widget.
		GWidget area = frame.getGWidgetByID(-areaID);
		for (int i = frame.vGWidget.size() - 1; i >= 0; i--) {
			int widgetID = ((GWidget) frame.vGWidget.elementAt(i)).id;
			if (widgetID >= areaID && widgetID < areaID + 100) {
				frame.vGWidget.removeElementAt(i);
			}
		}
		GWidget[] cells = new GWidget[num];
		int size = area.w / cols;
		for (int i = 0; i < num; i++) {
			cells[i] = new GWidget();
			cells[i].id = areaID + i;
			cells[i].x = area.x + i % cols * size;
			cells[i].y = area.y + i / cols * size;
			cells[i].w = size;
			cells[i].h = size;
			frame.addGWidget(cells[i]);
		}
		return cells;
	}

	private static void setDrawXY(UIHandler ui, int[][] drawXY) {
		// Copies the positions of widgets -1 and -2 into rows 0 and 1 of drawXY.
		for (int i = 0; i < 2; i++) {
			GWidget widget = ui.frame.getGWidgetByID(-1 - i);
			drawXY[i][0] = widget.x;
			drawXY[i][1] = widget.y;
		}
	}

	/**
	 * 显示本关要记的图标，或本关的格子和可选的图标
	 */
	public static void updateDatatoGuessGame(UIHandler ui, boolean isInit) {
		if (ui == null) {
			return;
		}
		GuessGame guessGame = ui.uiObject.guessGame;
		if (isInit) {
			setDrawXY(ui, guessGame.drawXY);
		}
		// With no current round the slot area is emptied, and the choice area is still filled
		// unless the show window is on.
		GuessGame round = guessGame.getGuessFromViewByIndex(guessGame.nowindex);
		int size = round == null ? 0 : round.vGuessGame.size();
		GWidget[] cells = ui.fillArea(100, size, 6);
		for (int i = 0; i < size; i++) {
			GuessGame slot = round.getGuessFromVByIndex(i);
			// While isshowwindow is on, the slots show the answers and no choices are offered;
			// otherwise they show the player's picks, and slots without a pick stay blank.
			if (guessGame.isshowwindow) {
				cells[i].icon = slot.iconindex;
				cells[i].color = slot.iconcolorindex;
			} else if (!slot.isSelectNull()) {
				cells[i].icon = slot.iconindexsel;
				cells[i].color = slot.iconcolorindexsel;
			}
		}
		if (!guessGame.isshowwindow && size > 0) {
			// Marks the slot that the next choice will fill.
			cells[ui.uiObject.selIndex % size].borderColor = 0xff0000;
		}
		size = guessGame.isshowwindow ? 0 : guessGame.vGuessGameChoice.size();
		cells = ui.fillArea(200, size, 6);
		for (int i = 0; i < size; i++) {
			GuessGame choice = guessGame.getGuessFromChoiceByIndex(i);
			cells[i].icon = choice.iconindex;
			cells[i].color = choice.iconcolorindex;
		}
	}

	/**
	 * 显示还没放的水管和格子，水源格子为蓝框，选中的水管为红框
	 */
	public static void updateDatatoWaterPipeGameUI(UIHandler ui, boolean isInit) {
		if (ui == null) {
			return;
		}
		WaterPipeGame waterPipeGame = ui.uiObject.waterPipeGame;
		if (isInit) {
			setDrawXY(ui, waterPipeGame.drawXY);
		}
		int size = waterPipeGame.vWaterPipeGame.size();
		GWidget[] cells = ui.fillArea(200, size, 8);
		for (int i = 0; i < size; i++) {
			cells[i].data = waterPipeGame.getVWaterPipeGameByIndex(i);
		}
		// When selIndex is at or past the pipe count, as after the last pipe is placed, no pipe is
		// marked.
		if (ui.uiObject.selIndex < size) {
			cells[ui.uiObject.selIndex].borderColor = 0xff0000;
		}
		int rownum = waterPipeGame.rownum;
		// The board is rownum by rownum with row-major ids from 300; rownum 5 gives 25 cells, ids
		// 300 to 324, so id - 300 is the board index that doAction uses.
		cells = ui.fillArea(300, rownum * rownum, rownum);
		for (int i = 0; i < rownum * rownum; i++) {
			cells[i].data = waterPipeGame.getVWaterPipeGameByArrayIndex(i);
		}
		// Cell rownum / 2 is the middle of the top row, for example cell 2 of a 5-wide board.
		cells[rownum / 2].borderColor = 0x00a0ff;
	}

	public static void updateQQPayInfoUI(UIHandler ui) {
		// The title and order id fill widgets -1 and -2 of the pay layout.
		QQPayInfo qqPayInfo = ui.uiObject.qqPayInfo;
		ui.setText(-1, qqPayInfo.getTitle());
		ui.setText(-2, qqPayInfo.getOrderId());
	}
}
