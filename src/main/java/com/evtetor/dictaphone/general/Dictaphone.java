/*
 * Entry point of the MIDlet. startApp shows screen 0, loads the stored settings, scans storage and
 * sorts the media list, then fills the shared LanguageList from the stored languages and picks the
 * current one. After at least three seconds it shows screen 15 when neither a stored name nor the
 * device locale matches, and screen 1 otherwise. destroyApp saves the settings, closes any popup
 * and the debug log, then ends the MIDlet.
 */
package com.evtetor.dictaphone.general;

import com.evtetor.dictaphone.general.data.ContactInfo;
import com.evtetor.dictaphone.general.data.DictaphoneSettings;
import com.evtetor.dictaphone.general.ui.UIController;

import app.core.DebugLog;
import app.core.SettingsManager;

import i18n.LanguageList;
import i18n.Region;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public class Dictaphone extends MIDlet {
	private SettingsManager dataStore;
	private DictaphoneSettings settings;
	private UIController screenManager;

	public void startApp() {
		try {
			long startTime = System.currentTimeMillis();
			
			UIController.init(this);
			screenManager = UIController.getInstance();
			screenManager.showScreen(0);
			
			dataStore = SettingsManager.getInstance();
			settings = dataStore.getSettingsData();
			settings.scanStorageLocations();
			
			DebugLog.getInstance().setEnabled(true);
			DebugLog.getInstance().enableFileOutput(2);
			
			settings.sortMediaFiles(settings.getSortOption());
			
			Vector storedLangs = settings.getLanguages();
			
			ContactInfo lang;
			// Stays -1 when no stored name equals the current language; with duplicates the last
			// match wins, since the loop never stops early.
			int currentIndex = -1;
			
			for(int i=0; i < storedLangs.size(); i++) {
				lang = (ContactInfo) storedLangs.elementAt(i);
				if(lang.getName().equalsIgnoreCase(settings.getCurrentLanguage())) {
					currentIndex = i;
				}
				
				// Each stored language becomes a Region whose index equals its position in the
				// vector.
				LanguageList.getInstance().addElement(new Region(i, lang.getName(), lang.getAddress(), lang.getPhone()));
			}
			
			LanguageList.getInstance().selectLanguage(currentIndex, System.getProperty("microedition.locale"));
			settings.setCurrentLanguage(LanguageList.getInstance().getCurrent().getName());
			
			// keep the splash screen visible for at least three seconds
			while (System.currentTimeMillis() - startTime < 3000) {
				try {
					// Waits in 200 ms steps, so the total can run up to about 200 ms past three
					// seconds; startTime was taken before loading, so loading time counts.
					Thread.sleep(200);
				} catch (Exception e) {}
			}
			
			if(currentIndex == -1 && !settings.hasLanguage(System.getProperty("microedition.locale"))) {
				screenManager.showScreen(15);
			} else {
				screenManager.showScreen(1);
			}
		} catch (Exception e) {
			DebugLog.getInstance().log(getClass().getName(), "Ex in Dictaphone: "+e);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		// These null checks cover a startApp that failed, or never ran, before the fields were
		// set.
		if (dataStore != null) {
			dataStore.storeSettings();
		}
		
		if (screenManager != null) {
			screenManager.closePopup();
		}
		
		DebugLog.getInstance().close();
		notifyDestroyed();
	}
}
