package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a plain Canvas
 * that puts itself in full-screen mode, so the game's canvas runs on any MIDP 2.0 host
 * (MicroEmulator here). Only what the game uses is here.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
