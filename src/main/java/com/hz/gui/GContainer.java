/*
 * Holds child widgets in insertion order and draws a filled frame, then each child, then a yellow
 * outline around the child whose id equals focusID. Hit testing walks the children from last to
 * first, so a later-added widget wins where two overlap. Only ids above 0 can be hit.
 */
package com.hz.gui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 控件容器：画出底色和其中的控件，记着焦点控件的编号
 */
public class GContainer extends GWidget {
	public Vector vGWidget = new Vector();
	public int focusID;

	public void addGWidget(GWidget widget) {
		// Each child gets this container as its parent, so UIHandler.setWindowFocusGWidget can set
		// focus on the right container.
		widget.parent = this;
		vGWidget.addElement(widget);
	}

	/**
	 * Returns the first child with a matching id, or null.
	 */
	public GWidget getGWidgetByID(int widgetID) {
		for (int i = 0; i < vGWidget.size(); i++) {
			GWidget widget = (GWidget) vGWidget.elementAt(i);
			if (widget.id == widgetID) {
				return widget;
			}
		}
		return null;
	}

	/**
	 * 点击位置上可以选择的控件，没有时为null
	 */
	public GWidget searchPressGWidget(int pointX, int pointY) {
		for (int i = vGWidget.size() - 1; i >= 0; i--) {
			GWidget widget = (GWidget) vGWidget.elementAt(i);
			if (widget.id > 0 && pointX >= widget.x && pointX < widget.x + widget.w
					&& pointY >= widget.y && pointY < widget.y + widget.h) {
				return widget;
			}
		}
		return null;
	}

	public void draw(Graphics g) {
		g.setColor(0x202040);
		g.fillRect(x, y, w, h);
		g.setColor(0x808080);
		g.drawRect(x, y, w - 1, h - 1);
		for (int i = 0; i < vGWidget.size(); i++) {
			((GWidget) vGWidget.elementAt(i)).draw(g);
		}
		GWidget focus = getGWidgetByID(focusID);
		if (focus != null) {
			g.setColor(0xffff00);
			// The outline sits one pixel outside the widget on every side.
			g.drawRect(focus.x - 1, focus.y - 1, focus.w + 1, focus.h + 1);
		}
	}
}
