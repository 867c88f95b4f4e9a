package com.seltedor.xddz;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Holds the running game activity for the helpers that take it from App.
 */
public class App {
	private static App s_instance = null;
	private Cocos2dxActivity m_context = null;

	public static App getInstance() {
		if (s_instance == null) {
			s_instance = new App();
		}
		return s_instance;
	}

	public void init(Cocos2dxActivity context) {
		m_context = context;
	}

	public Cocos2dxActivity getContext() {
		return m_context;
	}
}
