/*
 * A single drawable UI element laid out from an XML layout. draw paints, in this order, an icon
 * block coloured from COLORS, a pipe shape when data is a WaterPipeGame, wrapped text, and a
 * border when id is positive.
 */
package com.hz.gui;

import com.hz.core.WaterPipeGame;
import com.hz.main.GameView;

import javax.microedition.lcdui.Graphics;

/**
 * 界面控件：位置，大小，文字和编号。编号大于0的控件可以选择
 */
public class GWidget {
	/**
	 * Indexed by color modulo its length, so color 7 uses 0x00c000.
	 */
	public static final int[] COLORS = {0xff0000, 0x00c000, 0x4040ff, 0xffff00, 0xff00ff, 0x00ffff};
	public int id;
	public int x;
	public int y;
	public int w;
	public int h;
	public String text;
	/**
	 * 图标编号，-1为没有图标。没有美术资源，画成该颜色的方块上写编号
	 */
	public int icon = -1;
	public int color;
	/**
	 * 水管，画成从中心到每个开口的线
	 */
	public Object data;
	public int borderColor = 0x808080;
	public GContainer parent;

	public void draw(Graphics g) {
		if (icon >= 0) {
			g.setColor(COLORS[color % COLORS.length]);
			g.fillRect(x, y, w, h);
			g.setColor(0);
			g.drawString("" + icon, x + w / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
		}
		if (data instanceof WaterPipeGame) {
			WaterPipeGame pipe = (WaterPipeGame) data;
			int centerX = x + w / 2;
			int centerY = y + h / 2;
			// Passable pipes are drawn blue and others grey. Each open side, meaning a value above
			// 0, gets a 3-pixel bar from the centre to that edge.
			g.setColor(pipe.iscanpass ? 0x00a0ff : 0xc0c0c0);
			if (pipe.up > 0) {
				g.fillRect(centerX - 1, y, 3, h / 2);
			}
			if (pipe.down > 0) {
				// h - h / 2 covers the odd pixel: with h 15, the bar starts at y+7 and runs 8
				// pixels down to the bottom edge.
				g.fillRect(centerX - 1, centerY, 3, h - h / 2);
			}
			if (pipe.left > 0) {
				g.fillRect(x, centerY - 1, w / 2, 3);
			}
			if (pipe.right > 0) {
				g.fillRect(centerX, centerY - 1, w - w / 2, 3);
			}
		}
		if (text != null) {
			GameView.drawText(g, text, x + 2, y + 2, w - 4);
		}
		if (id > 0) {
			g.setColor(borderColor);
			g.drawRect(x, y, w - 1, h - 1);
		}
	}
}
