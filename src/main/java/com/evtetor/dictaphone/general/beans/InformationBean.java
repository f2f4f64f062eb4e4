/*
 * Information message screen: FIRE returns to the screen held in getType().
 */
package com.evtetor.dictaphone.general.beans;

import i18n.LanguageList;
import javax.microedition.lcdui.Canvas;

public class InformationBean extends UiBean {
	public final boolean onCommand(int keyCode, int gameAction) {
		switch (gameAction) {
			case Canvas.FIRE:
				screenManager.showScreen(getType());
				return true;

			default:
				return false;
		}
	}

	public final void load() {
		if (values != null) {
			// message_1 is appended on a new line only when the screen has that element and its
			// translation is not null.
			String text = LanguageList.translate((String) values.get("message_0"));
			
			if (screen.findElement("message_1") != null) {
				String secondLine = LanguageList.translate((String) values.get("message_1"));
				
				if (secondLine != null) {
					text += "\n"+ secondLine;
				}
			}
			
			screen.findElement("message_0").setText(text);
		}
	}

	public final boolean onKey(int keyCode) {
		return false;
	}
}
