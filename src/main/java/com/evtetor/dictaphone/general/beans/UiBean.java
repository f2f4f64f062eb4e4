package com.evtetor.dictaphone.general.beans;

import callback.Listener;
import com.evtetor.dictaphone.general.data.Bean;
import com.evtetor.dictaphone.general.data.DictaphoneSettings;
import com.evtetor.dictaphone.general.ui.ScreenView;
import com.evtetor.dictaphone.general.ui.UIController;
import app.core.SettingsManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base for all screen beans. Each instance takes the shared controller and settings when it is
 * created. Id is the screen shown after the action; type is the screen to return to.
 */
public abstract class UiBean implements Bean {

   /**
    * Applications components to invoke UI functions.
    */
   protected UIController screenManager = UIController.getInstance();

   /**
    * The persistent data of the application.
    */
   protected DictaphoneSettings settings = SettingsManager.getInstance()
      .getSettingsData();

   /**
    * The ScreenElements and attributes of the screen associated to this bean.
    */
   protected ScreenView screen;

   /**
    * The parameters of the bean.
    */
   protected Hashtable values;

   /**
    * The objects that are interested in bean specific notifications (events).
    */
   protected Vector listeners = new Vector();

   /**
    * The id of the screen shown when the bean's action is completed.
    */
   private int id;

   /**
    * The id of the screen to return to.
    */
   private int type;

   /**
    * Flag indicating that the bean is in use.
    */
   private boolean busy;

   /*********************************************************************************************
    * Loads new content into the screen associated to this bean.
    *********************************************************************************************/
   public void load() throws Exception {
      /* do nothing, may be overridden */
   }

   /**
    * @return -1 by default, may be overridden
    */
   public int getRowCount(String control) {
      return -1;
   }

   /**
    * @param keyCode the key code of the pressed key
    * @param gameAction the game action corresponding to the key code
    * @return true if the command has been processed by the bean.
    */
   public abstract boolean onCommand(int keyCode, int gameAction);

   /**
    * Called when a key is pressed.
    *
    * @param keyCode the key that is pressed
    * @return true if the command has been processed by the bean.
    */
   public abstract boolean onKey(int keyCode);

   /**
    * Sets the object that keeps the widgets displayed by the bean.
    * @param aScreen the object that holds references to the widgets displayed
    */
   public final void setScreen(ScreenView aScreen) {
      this.screen = aScreen;
   }

   /**
    * Releases the resources held by the bean.
    */
   public void releaseResources() {
      /* do nothing, may be overridden */
   }

   /**
    * @return the id of the screen shown when the bean's action is completed
    */
   public final int getId() {
      return this.id;
   }

   /**
    * @param anId the id of the screen shown when the bean's action is completed
    */
   public final void setId(int anId) {
      this.id = anId;
   }

   /**
    * @return the id of the screen to return to
    */
   public final int getType() {
      return this.type;
   }

   /**
    * @param aType the id of the screen to return to
    */
   public final void setType(int aType) {
      this.type = aType;
   }

   /**
    * @param values the values to set
    */
   public final void setValues(Hashtable values) {
      // The table is kept as given, not copied; callers build a new Hashtable for each call.
      this.values = values;
   }

   public final void addListener(Listener listener) {
      // Accepts any Listener; SelectionBean notifies only the MergeBean ones.
      this.listeners.addElement(listener);
   }

   /********************************************************************************************
    * Notifies the bean that the screen associated to it is being hidden.
    *********************************************************************************************/
   public void onHide() {
      /* do nothing, may be overridden */
   }

   /********************************************************************************************
    * Notifies the bean that the screen associated to it is being shown.
    *********************************************************************************************/
   public void onShow() {
      /* do nothing, may be overriden */
   }

   /**
    * @return true if the bean is currently in use
    */
   public final boolean isBusy() {
      return this.busy;
   }

   /**
    * @param busy the state of the current instance (busy or not)
    */
   public final void setBusy(boolean busy) {
      this.busy = busy;
   }

   /**
    * @param key the key of the setting
    * @param value the value of the setting
    */
   public void onSetting(String key, Object value) {
      /* keep empty, stub method */
   }

   /*********************************************************************************************
    * Default implementation of the parsing of decimal values from String to int.
    * @param key the identifier of the property to set (for error descriptions)
    * @param value the value to be parsed
    * @return the int value set for the key
    *********************************************************************************************/
   protected static int parseDecimalValue(String key, String value) {
      try {
         // Integer.parseInt rejects null and non-numeric text alike, and both become
         // IllegalArgumentException naming the key.
         return Integer.parseInt(value);
      } catch (NumberFormatException ex) {
         throw new IllegalArgumentException("no valid numeric value for key " + key);
      }
   }

   /*********************************************************************************************
    * Default implementation of the parsing of hexadecimal values from String
    * to int.
    * @param key the identifier of the property to set (for error descriptions)
    * @param value the value to be parsed
    * @param defaultValue not used
    * @return the int value set for the key
    *********************************************************************************************/
   protected static int parseHexValue(String key, String value, int defaultValue) {
      try {
         // Base 16, e.g. "ff" gives 255. defaultValue is ignored: invalid input throws instead.
         return Integer.parseInt(value, 16);
      } catch (NumberFormatException ex) {
         throw new IllegalArgumentException("no valid numeric value for key " + key);
      }
   }
}
