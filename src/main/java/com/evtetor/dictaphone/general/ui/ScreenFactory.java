package com.evtetor.dictaphone.general.ui;

import javax.microedition.lcdui.Font;

import app.core.DebugLog;
import com.evtetor.dictaphone.general.beans.BeanFactory;
import com.evtetor.dictaphone.general.beans.RenameClipBean;
import i18n.LanguageList;
import ui.input.Screen;

/**
 * Factory for the screens in the application.
 * <p/>
 * This class is used to convert the {@link ElementStyle styles} loaded from the XML files to {@link ScreenView views}.
 */
public final class ScreenFactory {
    
    /** The image cache with all the resources. */
    private ImageCache resources;
    
    /** The screen canvas that will host the screens. */
    private ui.input.ScreenCanvas canvas;
    
    /** The default font.
     * <p/>
     * This font is set on the default style of every screen.
     */
    private FontWrapper defaultFont;
    
    /** The default value set as the body background colour of every style. */
    private int textColor;
    
    /** The layout loader.
     * <p/>
     * This loader is used to interpret the XML layout descriptions of the {@link Screen}s for the MIDlet.
     */
    private ScreenLoader layoutLoader;
    
    /**
     * The default alignment to use for ScreenElements.
     */
	private int alignment = -1;
    
    /**
     * Creates a new screen factory.
     * <p/>
     * This method creates any required resources.
     * 
     * @param parent - the screen canvas to use
     */
    public ScreenFactory(ui.input.ScreenCanvas parent) {
        // The canvas is handed to every ScreenView this factory creates.
        canvas = parent;
        resources = ImageCache.getInstance();
        
        // create the font wrapper
        defaultFont = new FontWrapper(Font.getDefaultFont());
        
        // This value is what the default style receives as its body background colour.
        textColor = 0xFF0000;
        alignment = 0;  
        
        // create the layout loader
        layoutLoader = new ScreenLoader(resources);
    }
    
    /**
     * Creates a screen, knowing it's identifier.
     * 
     * @param which - the identifier of the screen to create
     * 
     * @return a new screen with the specified <code>which</code> identifier, or <code>null</code> if the screen could not be created
     */
    public Screen createScreen(int which) {
        // Identifiers outside 0 to 15 leave the path null, and buildScreen receives it as is.
        String layoutAbsolutePath = null;

        // The identifiers are the indexes given to UIController.showScreen, and each one maps to
        // one layout resource.
        switch (which) {
            case 0:
                layoutAbsolutePath = new String("/splashScreen.xml");
                break;
            case 1:
                layoutAbsolutePath = new String("/mainScreen.xml");
                break;
            case 2:
                layoutAbsolutePath = new String("/menuScreen.xml");
                break;
            case 3:
                layoutAbsolutePath = new String("/helpScreen.xml");
                break;
            case 4:
                layoutAbsolutePath = new String("/sortByScreen.xml");
                break;
            case 5:
                // Identifier 5 is built as a native form further down.
                layoutAbsolutePath = new String("/renameClipScreen.xml");
                break;
            case 6:
                layoutAbsolutePath = new String("/confirmationScreen.xml");
                break;
            case 7:
                layoutAbsolutePath = new String("/optionsScreen.xml");
                break;
            case 8:
                layoutAbsolutePath = new String("/recordScreen.xml");
                break;
            case 9:
                layoutAbsolutePath = new String("/mergeScreen.xml");
                break;
            case 10:
                layoutAbsolutePath = new String("/selectionScreen.xml");
                break;
            case 11:
                layoutAbsolutePath = new String("/informationScreen.xml");
                break;
            case 12:
            	layoutAbsolutePath = new String("/playScreen.xml");
            	break;
            case 13:
            	layoutAbsolutePath = new String("/progressScreen.xml");
            	break;
            case 14:
            	layoutAbsolutePath = new String("/editMediaScreen.xml");
            	break;
            case 15:
            	layoutAbsolutePath = new String("/languageSelectionScreen.xml");
            	break;
            default:
                break;
        }
        
        // the default style carries the default font and background colour
        ElementStyle defaultStyle = new ElementStyle();
        defaultStyle.setFont(defaultFont);
        // Every screen layout starts from this default style with the default font and background colour.
        defaultStyle.setBgColor(textColor);
        
        // build the style of the screen from its XML layout
         ElementStyle screenLayout = layoutLoader.buildScreen(layoutAbsolutePath, defaultStyle);
        
        // the rename screen is shown as a native form instead of a canvas screen
        if (which == 5) {
            // the bean named by the layout title handles the form
            BeanFactory factory = BeanFactory.getInstance();
            // The layout title names the bean, and that bean must be a RenameClipBean for this
            // cast.
            RenameClipBean screenBean = (RenameClipBean)factory.getBean(screenLayout.getTitle());
            
            // create the form
            FormScreen form = new FormScreen(LanguageList.translate("TITLE_RENAME"));
            // set the form in the screen bean
            screenBean.setScreen(form);
            // layout the form with the needed items and add the commands
            try {
                // The bean already holds the form before load runs, so it keeps the form even if
                // load fails.
                screenBean.load();
                // set the command listener in the form
                form.setCommandListener(screenBean);
                // return the form
                return form;
            } catch (Exception ex) {
                // debug
                DebugLog.getInstance().log(getClass().getName(), "Exception while creating the form " + which + ": " + ex);
                // When load fails the failure is logged and null is returned instead of the form.
                return null;
            }
        } else {
            // put together the screen and all its elements
            ScreenView ret;
            try{
                // Any exception from building the view is logged, and the caller gets null.
                ret = new ScreenView(canvas, which, screenLayout);
            } catch(Exception ex) {
                // return null when the screen cannot be created
                ret = null;
                // debug
                DebugLog.getInstance().log(getClass().getName(), "Exception while creating the screen " + which + ": " + ex);
            }
            
            return ret;
        }
    }
}
