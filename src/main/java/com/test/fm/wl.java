package com.test.fm;

import java.awt.event.WindowAdapter;

/**
 * 窗口监听
 */
public class wl extends WindowAdapter {
}
