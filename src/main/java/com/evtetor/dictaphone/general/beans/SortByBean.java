/*
 * Screen logic for choosing the sort order of the recordings. load marks the option that matches
 * the stored sort option. FIRE on the focused option stores that option, re-sorts the media files
 * and shows the screen with id getId(). The back key returns to the screen given by getType().
 */
package com.evtetor.dictaphone.general.beans;

import com.evtetor.dictaphone.general.data.DictaphoneSettings;

import javax.microedition.lcdui.Canvas;

public class SortByBean extends UiBean {

   /**
    * All three options are made focusable. If the stored option matches none of the keys, none is
    * selected.
    */
   public final void load() {
      super.screen.findElement("sort_by_name").setFocused(true);
      super.screen.findElement("sort_by_length").setFocused(true);
      super.screen.findElement("sort_by_date").setFocused(true);
      /* select the option matching the current sort order */
      if (super.settings.getSortOption().equalsIgnoreCase(DictaphoneSettings.FILE_NAME_KEY)) {
         super.screen.findElement("sort_by_name").setSelected(true);
      } else if (super.settings.getSortOption().equalsIgnoreCase(DictaphoneSettings.FILE_LENGTH_KEY)) {
         super.screen.findElement("sort_by_length").setSelected(true);
      } else if (super.settings.getSortOption().equalsIgnoreCase(DictaphoneSettings.FILE_DATE_KEY)) {
         super.screen.findElement("sort_by_date").setSelected(true);
      }
   }

   public final boolean onCommand(int keyCode, int gameAction) {
      switch (keyCode) {
         case -7:
            /* back - just paint the previous screen again */
            super.screenManager.showScreen(super.getType());
            return true;
         default:
            break;
      }
      switch (gameAction) {
         case Canvas.FIRE:
            // The choice follows the element holding focus, not the selected flag set in load. An
            // element with any other id changes nothing but still leads on to the next screen.
            if (super.screen.getCurrentElement().getId().equalsIgnoreCase("sort_by_name")) {
               // For the name option, sorting runs before the option is stored; the other two
               // options store it first.
               super.settings.sortMediaFiles(DictaphoneSettings.FILE_NAME_KEY);
               super.settings.setSortOption(DictaphoneSettings.FILE_NAME_KEY);
            } else if (super.screen.getCurrentElement().getId().equalsIgnoreCase(
                  "sort_by_length")) {
               super.settings.setSortOption(DictaphoneSettings.FILE_LENGTH_KEY);
               super.settings.sortMediaFiles(DictaphoneSettings.FILE_LENGTH_KEY);
            } else if (super.screen.getCurrentElement().getId().equalsIgnoreCase("sort_by_date")) {
               super.settings.setSortOption(DictaphoneSettings.FILE_DATE_KEY);
               super.settings.sortMediaFiles(DictaphoneSettings.FILE_DATE_KEY);
            }
            /* show the next screen */
            super.screenManager.showScreen(super.getId());
            return true;
         default:
            break;
      }
      // Returning false reports the key as not handled by this bean.
      return false;
   }

   public final boolean onKey(int keyCode) {
      return false;
   }
}
