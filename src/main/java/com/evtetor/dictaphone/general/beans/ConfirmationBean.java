package com.evtetor.dictaphone.general.beans;

import callback.ValueListener;
import javax.microedition.lcdui.Canvas;

/**
 * A button is active only when its label key is present in values. Pressing it passes that key to
 * every ValueListener before changing screen, unless a listener has shown another screen.
 */
public class ConfirmationBean extends UiBean {
	public final boolean onCommand(int keyCode, int gameAction) {
		switch (keyCode) {
			// The right button returns to getType(); left and center return to getId().
			case -7:
				if (values.get("right_button") != null) {
					for (int i = 0; i < listeners.size(); i++) {
						if (listeners.elementAt(i) instanceof ValueListener) {
							((ValueListener) listeners.elementAt(i)).onValue("right_button");
						}
					}
					if (screen != null) screenManager.showScreen(getType());

					return true;
				}

				// No right label: the key is not consumed.
				return false;

			case -6:
				if (values.get("left_button") != null) {
					for (int i = 0; i < listeners.size(); i++) {
						if (listeners.elementAt(i) instanceof ValueListener) {
							((ValueListener) listeners.elementAt(i)).onValue("left_button");
						}
					}
					if (screen != null) screenManager.showScreen(getId());

					return true;
				}

				return false;

			default:
				switch (gameAction) {
					case Canvas.FIRE:
						if (values.get("center_button") != null) {
							for (int i = 0; i < listeners.size(); i++) {
								if (listeners.elementAt(i) instanceof ValueListener) {
									((ValueListener) listeners.elementAt(i)).onValue("center_button");
								}
							}
							if (screen != null) screenManager.showScreen(getId());

							return true;
						}

						return false;

					default:
						return false;
				}
		}
	}

	public final void load() {
		// The message text is whatever "message" holds, possibly null.
		if (values != null) {
			screen.findElement("message").setText((String) values.get("message"));

			if (values.get("left_button") != null) {
				screen.setFooterText("left", (String) values.get("left_button"));
			}

			if (values.get("center_button") != null) {
				screen.setFooterText("center", (String) values.get("center_button"));
			}

			if (values.get("right_button") != null) {
				screen.setFooterText("right", (String) values.get("right_button"));
			}
		}
	}

	/**
	 * Called when the screen is left, also when a listener shows another screen (e.g. a message):
	 * that screen then stays.
	 */
	public final void releaseResources() {
		screen = null;
	}

	public final boolean onKey(int keyCode) {
		return false;
	}
}
