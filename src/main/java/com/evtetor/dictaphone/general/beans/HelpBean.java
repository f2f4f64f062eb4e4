/*
 * Help screen: key code -7 shows the screen numbered by getType(); other keys are not handled.
 */
package com.evtetor.dictaphone.general.beans;

public class HelpBean extends UiBean {
	public final boolean onCommand(int keyCode, int gameAction) {
		switch (keyCode) {
			case -7:
				screenManager.showScreen(getType());
				return true;

			default:
				return false;
		}
	}

	public final boolean onKey(int keyCode) {
		return false;
	}
}
