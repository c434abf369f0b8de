/*
 * Stand-in for the handset's com.nokia.mid.ui.DirectGraphics, which no package registry serves:
 * only the members the game calls, mirroring through MIDP 2.0 (see DirectUtils).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
	int FLIP_HORIZONTAL = 0x2000;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
