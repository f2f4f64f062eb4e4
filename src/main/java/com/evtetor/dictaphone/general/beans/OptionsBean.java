/*
 * Backs the options screen. The first load fills four toggles (language, record indication, ask
 * before saving, storage location) and a maximum-length text field from settings, and registers
 * for language and settings changes. Every later load, the back command and releaseResources write
 * the screen's values back through saveOptions. A settings change calls onChange, which saves,
 * unregisters and rebuilds the screen with refreshPending set, so each toggle lays itself out
 * again.
 */
package com.evtetor.dictaphone.general.beans;

import callback.ChangeNotifier;
import com.evtetor.dictaphone.general.data.ContactInfo;
import com.evtetor.dictaphone.general.data.Link;
import com.evtetor.dictaphone.general.ui.ToggleScreenElement;
import i18n.LanguageList;
import i18n.LanguageListener;

import java.util.Vector;

/**
 * Provides the backend function of any changeable 
 * settings available for the user to change.
 */

public class OptionsBean extends UiBean implements ChangeNotifier, LanguageListener
{
	private boolean initialized;
	/**
	 * Set only by onChange so that the rebuild calls prepareLayout on each toggle; cleared at the
	 * end of that rebuild.
	 */
	private boolean refreshPending;

    /**
     * Labels in toggle index order; saveOptions maps a selected language index back to a name
     * through this array.
     */
    private String[] languageNames;
    private String[] storageNames;
	
	public OptionsBean()
	{
		super();
		
		setType(2);
        
        this.initialized = false;
        this.refreshPending = false;
	}
	
	public final void load()
	{
	    // A later load saves what the screen shows instead of rebuilding it.
	    if (initialized)
	    {
	        saveOptions();
	    }
	    else
	    {
	        Vector languages = settings.getLanguages();
	        Vector storages = settings.getStorageLocations();

	        initialized = true;
	        
	        // releaseResources removes both listeners, and onChange adds them again by calling
	        // load with initialized cleared.
	        LanguageList.getInstance().addListener(this);
	        settings.addChangeListener(this);
	        
	        // Languages
	        ToggleScreenElement element = (ToggleScreenElement)screen.findElement("language");
	        element.setFocused(true);

	        languageNames = new String[languages.size()];
	        for (int i=0; i<languageNames.length; ++i)
	        {
	            languageNames[i] = ((ContactInfo)languages.elementAt(i)).getName();
	        }
	        
	        element.setItems(languageNames);
	        
	        // The selection uses the settings index, so it lines up only if
	        // settings.getLanguages() has the same order as the names built above.
	        element.setSelectedIndex(settings.getCurrentLanguageIndex());

	        if(refreshPending)
	        {
	        	element.prepareLayout();
	        }
	        // Record indication
	        ToggleScreenElement backlightFlashSchemeElement = (ToggleScreenElement)screen.findElement("record_indication");
	        backlightFlashSchemeElement.setFocused(true);
	        
	        // Index 0 means enabled and 1 means disabled; saveOptions reads the same mapping.
	        backlightFlashSchemeElement.setItems(new String[] {"OPT_ENABLED", "OPT_DISABLED"});
	        
	        if (settings.isRecordIndication())
	        {
	        	backlightFlashSchemeElement.setSelectedIndex(0);
	        }
	        else
	        {
	        	backlightFlashSchemeElement.setSelectedIndex(1);
	        }
	        
	        if(refreshPending)
	        {
	        	backlightFlashSchemeElement.prepareLayout();
	        }
	        //add  ask before saving option 
	        ToggleScreenElement askBeforeSaving = (ToggleScreenElement)screen.findElement("ask_before_saving");
	        askBeforeSaving.setFocused(true);
	        askBeforeSaving.setItems(new String[] {"OPT_ENABLED", "OPT_DISABLED"});
	        
	        if (settings.isAskBeforeSaving())
	        {
	        	askBeforeSaving.setSelectedIndex(0);
	        }
	        else
	        {
	        	askBeforeSaving.setSelectedIndex(1);
	        }
	        
	        if(refreshPending)
	        {
	        	askBeforeSaving.prepareLayout();
	        }
	        // Storage
	        
	        storageNames = new String[storages.size()];
	        ToggleScreenElement storageSelectionElement = (ToggleScreenElement)screen.findElement("storage_selection");
	        storageSelectionElement.setFocused(true);
	        
	        for (int i=0; i<storageNames.length; ++i)
	        {
	        	storageNames[i] = ((Link)storages.elementAt(i)).getSource();
	        }
	        
	        storageSelectionElement.setItems(storageNames);
	        storageSelectionElement.setSelectedIndex(settings.getCurrentStorageLocationIndex());
	        
	        if(refreshPending)
	        {
	        	storageSelectionElement.prepareLayout();
	        }
	        // Maximum recording length
	        screen.findElement("recording_max_length").setFocused(true);
	        // Stored milliseconds are shown as minutes with decimals; 90000 becomes 1.5.
	        screen.findElement("recording_max_length").setText(new String(""+settings.getMaxRecordingLength()/60000.0));
	        
	        if(refreshPending)
	        {
	        	refreshPending = false;
	        }
	    }
	}
	
	private void saveOptions()
	{
        // Language setting
        if (settings.getCurrentLanguageIndex() != ((ToggleScreenElement)screen.findElement("language")).getSelectedIndex())
        {
            // Runs only when the selection differs. The name is looked up in languageNames, and
            // LanguageList then follows the index that settings now hold.
            settings.setCurrentLanguage(languageNames[((ToggleScreenElement)screen.findElement("language")).getSelectedIndex()]);
            
            LanguageList.getInstance().setLanguageIndex(settings.getCurrentLanguageIndex());
        }
        
        // Record indication
        if (((ToggleScreenElement)screen.findElement("record_indication")).getSelectedIndex() == 0)
        {
        	settings.setRecordIndication(true);
        }
        else
        {
        	settings.setRecordIndication(false);
        }
        //save ask before saving setting
        if (((ToggleScreenElement)screen.findElement("ask_before_saving")).getSelectedIndex() == 0)
        {
        	settings.setAskBeforeSaving(true);
        }
        else
        {
        	settings.setAskBeforeSaving(false);
        }
        
        // Storage 
        if (settings.getCurrentStorageLocationIndex() != ((ToggleScreenElement)screen.findElement("storage_selection")).getSelectedIndex())
        {
        	// Storage changes only on a different selection, passing the toggle index directly.
        	settings.selectStorageLocation(((ToggleScreenElement)screen.findElement("storage_selection")).getSelectedIndex());
        }
	    
		// Maximum recording length
		try
		{
		    // Typed minutes become milliseconds, truncated to int: 2.5 gives 150000. Text that
		    // does not parse is dropped, so the previous setting stays.
		    settings.setMaxRecordingLength((int)(Double.parseDouble(screen.findElement("recording_max_length").getText())*60000 ));
		}
		catch (Exception exc)
		{		    
		}
	}
	
	public final boolean onKey(int key)
	{
	    // With the length field focused, the centre softkey label is cleared; elsewhere it reads
	    // SOFTKEY_SELECT. The method returns false in every case.
	    if (screen.getCurrentElement().getId().equalsIgnoreCase("recording_max_length"))
        {
            screen.setFooterText("center", "");
            screenManager.redrawCanvas();
        }
        else
        {
            screen.setFooterText("center", "SOFTKEY_SELECT");
            screenManager.redrawCanvas();
        }
        return false;
	}
	
	public final boolean onCommand(int keyCode, int gameAction)
	{
		switch (keyCode)
		{
		// Back saves the options and returns to screen type 2.
		case -7:
			setBusy(false);
			saveOptions();
			
			screenManager.showScreen(getType());
            return true;
		default:
		    return false;
		}
	}

	public final void releaseResources() 
	{
		// Saving comes before removing the listeners, so the screen's values reach settings
		// whenever this bean is released.
		saveOptions();
		LanguageList.getInstance().removeListener(this);
        settings.removeChangeListener(this);
	}

	public final void update() 
	{
		// Language-list callback: it shows screen 7 instead of rebuilding this bean.
		screenManager.showScreen(7);
	}

	public final void onChange() 
	{
		// Release saves the current values and unregisters. Clearing initialized makes load
		// rebuild every element and register again.
		releaseResources();
		initialized = false;
		refreshPending = true;
		
		// Errors during the rebuild are dropped; the canvas is redrawn either way.
		try
        {
            load();
        }
        catch (Exception exc)
        {
            // Ignored
        }
        
		screenManager.redrawCanvas();
	}
}
