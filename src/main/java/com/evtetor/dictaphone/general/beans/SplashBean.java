package com.evtetor.dictaphone.general.beans;

import com.evtetor.dictaphone.general.ui.UIController;

public class SplashBean extends UiBean {

   /**
    * Exits when the key code or the game action maps to "END_DICTAPHONE" in the settings, or on
    * key -7.
    */
   public final boolean onCommand(int keyCode, int gameAction) {
      String requestedCommand;
      /* first check whether we have a softkey and an associated command */
      if ((requestedCommand = super.settings.getSettingsValue(keyCode)) != null  && requestedCommand.equals(
            "END_DICTAPHONE")) {
         UIController.exit();
         return true;
      }
      /* check whether we have a game actions mapper and an associated command */
      if ((requestedCommand = super.settings.getSettingsValue(
            gameAction)) != null  && requestedCommand.equals("END_DICTAPHONE")) {
         UIController.exit();
         return true;
      } else if (keyCode == -7) {
         /* the back key exits as well */
         UIController.exit();
         return true;
      }
      return false;
   }

   public final boolean onKey(int keyCode) {
      return false;
   }
}
