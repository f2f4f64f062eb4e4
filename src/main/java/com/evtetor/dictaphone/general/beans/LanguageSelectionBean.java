/*
 * Language picker that lists the stored language names as rows language_1 to language_n and
 * listens to LanguageList while shown. FIRE on a different row makes that language current in both
 * the settings and LanguageList. FIRE on the current row or key -7 returns to the screen held in
 * getType(). Each exit path removes this bean as a listener first.
 */
package com.evtetor.dictaphone.general.beans;

import com.evtetor.dictaphone.general.data.ContactInfo;

import i18n.LanguageList;
import i18n.LanguageListener;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public class LanguageSelectionBean extends UiBean implements LanguageListener {
	/**
	 * Keeps load() from adding the listener and setting up the rows a second time.
	 */
	private boolean languagesLoaded = false;

	public LanguageSelectionBean() {
		super();

		// The return screen is 1 unless a caller sets another type.
		setType(1);
	}

	public final boolean onCommand(int keyCode, int gameAction) {
		switch (keyCode) {
			case -7:
				LanguageList.getInstance().removeListener(this);
				screenManager.showScreen(getType());

				return true;

			default:
				switch (gameAction) {
					case Canvas.FIRE:
						// element ids end with "_<n>", n counting the languages from 1
						String elementId = screen.getCurrentElement().getId();
						// For example, language_3 gives langID 2, the vector index of the third
						// language.
						int langID = Integer.parseInt(elementId.substring(elementId.indexOf('_') + 1, elementId.length())) - 1;

						if (settings.getCurrentLanguageIndex() != langID) {
							settings.setCurrentLanguage(((ContactInfo) settings.getLanguages()
										.elementAt(langID)).getName());
							LanguageList.getInstance()
								.setLanguageIndex(settings.getCurrentLanguageIndex());
						} else {
							LanguageList.getInstance().removeListener(this);
							screenManager.showScreen(getType());
						}

						return true;

					default:
						return false;
				}
		}
	}

	public final int getRowCount(String element) {
		if (element.equalsIgnoreCase("language")) {
			return settings.getLanguages().size();
		}

		// Returns -1 for any element other than the language table.
		return -1;
	}

	public final void load() {
		if (!languagesLoaded) {
			languagesLoaded = true;

			LanguageList.getInstance().addListener(this);

			Vector langs = settings.getLanguages();

			for (int i = 0; i < langs.size(); i++) {
				screen.findElement("language_" + (i + 1)).setFocused(true);
				screen.findElement("language_" + (i + 1)).setText(((ContactInfo) langs.elementAt(i)).getName());
			}

			// Linking the first and last rows makes up/down focus wrap around.
			screen.findElement("language_1").setUpTarget("language_" + langs.size());
			screen.findElement("language_" + langs.size()).setDownTarget("language_1");
		}
	}

	public final boolean onKey(int keyCode) {
		return false;
	}

	public final void update() {
		LanguageList.getInstance().removeListener(this);
		screenManager.showScreen(getType());
	}
}
