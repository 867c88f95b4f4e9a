package com.seltedor.webutils;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view that WebUtils shows over the game.
 */
public class ZPWebView extends WebView {
	public ZPWebView(Context context) {
		super(context);
	}
}
