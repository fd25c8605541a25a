/*
 * Drawing helpers: a cross marker at the last pointer position, outlined text drawn five times,
 * and character-by-character wrapped text with inline colour codes.
 */
package com.hz.main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 绘制的公用方法
 */
public class GameView {
	public static int pointerX = -1;
	public static int pointerY = -1;
	public static int pointerType;

	/**
	 * 记下点击的位置，画出点击标记
	 */
	public static void setPointer(int x, int y, int type) {
		pointerX = x;
		pointerY = y;
		pointerType = type;
	}

	public static void drawPointer(Graphics g) {
		// Only a type above 0 draws the marker; the default 0 hides it.
		if (pointerType > 0) {
			g.setColor(0xff0000);
			g.drawLine(pointerX - 3, pointerY, pointerX + 3, pointerY);
			g.drawLine(pointerX, pointerY - 3, pointerX, pointerY + 3);
		}
	}

	/**
	 * 画带一像素描边的字
	 */
	public static void drawBorderString(Graphics g, int borderColor, int color, String str, int x, int y, int anchor) {
		g.setColor(borderColor);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x, y - 1, anchor);
		g.drawString(str, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(str, x, y, anchor);
	}

	/**
	 * 在宽度w内分行画字，\n换行，/cRRGGBB到/p之间用该颜色
	 */
	public static void drawText(Graphics g, String str, int x, int y, int w) {
		Font font = g.getFont();
		int color = 0xffffff;
		int drawX = x;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// A colour code takes 8 characters, "/c" plus six hex digits, and i += 7 together with
			// the loop increment skips all of them. A "/c" with fewer than six characters after it
			// falls through and is drawn as text. For example, "/cff0000Hi/p!" draws "Hi" in red
			// and "!" in white.
			if (c == '/' && str.startsWith("/c", i) && i + 8 <= str.length()) {
				color = Integer.parseInt(str.substring(i + 2, i + 8), 16);
				i += 7;
				continue;
			}
			if (c == '/' && str.startsWith("/p", i)) {
				color = 0xffffff;
				i++;
				continue;
			}
			// Wraps before any character that would pass x + w; a newline moves down one line and
			// draws nothing.
			if (c == '\n' || drawX + font.charWidth(c) > x + w) {
				drawX = x;
				y += font.getHeight();
				if (c == '\n') {
					continue;
				}
			}
			g.setColor(color);
			g.drawChar(c, drawX, y, Graphics.LEFT | Graphics.TOP);
			drawX += font.charWidth(c);
		}
	}
}
