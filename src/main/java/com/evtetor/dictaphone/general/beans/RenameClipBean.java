package com.evtetor.dictaphone.general.beans;

import com.evtetor.dictaphone.general.data.DictaphoneSettings;
import com.evtetor.dictaphone.general.data.Recording;
import com.evtetor.dictaphone.general.ui.FormScreen;
import app.core.DebugLog;
import fileio.FileUtil;
import i18n.LanguageList;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Edits the file name and the comment (title) of the recording chosen by index on the previous
 * screen.
 */
public class RenameClipBean extends UiBean implements CommandListener {

   private FormScreen formScreen;

   /**
    * Holds the new name for the clip.
    */
   private TextField nameField;

   /**
    * Holds the new title for the clip.
    */
   private TextField commentField;

   /**
    * The information about the clip to be renamed.
    */
   private Recording clip;

   /*********************************************************************************************
    * Constructor
    *********************************************************************************************/
   public RenameClipBean() {
      super();
      super.setType(2);
   }

   /**
    * The index refers to the sorted list, so it must come from a view in the same sort order.
    */
   public final void load() {
      /* the index of the clip is provided in the bean values */
      this.clip = (Recording)settings.getSortedMediaFiles().elementAt(
            (Integer)(values.get(MainBean.mediaItemIndexKey)));
      /* prepare the data for the form */
      this.nameField = new TextField(LanguageList.translate("LBL_NAME"),
            clip.getBaseName(), 10000, TextField.ANY);
      this.commentField = new TextField(LanguageList.translate("LBL_COMMENT"),
            clip.getTitle(),  10000, TextField.ANY);
      /* add the TextFields to the form */
      this.formScreen.append(nameField);
      this.formScreen.append(commentField);
      /* add the softkeys */
      this.formScreen.addCommand(new Command(LanguageList.translate("SOFTKEY_OK"),
            Command.OK, 0));
      this.formScreen.addCommand(new Command(LanguageList.translate("SOFTKEY_CANCEL"),
            Command.BACK, 0));
   }

   /**
    * Back returns to the screen stored by setType, which is 2.
    */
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
            try {
               // The comment is updated before renaming, so it is kept even when the rename fails.
               clip.setTitle(this.commentField.getString());
               // The old extension is always kept, and names are compared ignoring case; an equal
               // name renames nothing.
               if (clip.getPath().equalsIgnoreCase(this.nameField.getString()
                     + getExtension(clip.getPath()))) {
                  /* names match, no need to continue */
                  super.screenManager.showScreen(super.getType());
               } else if (FileUtil.renameFile(clip.getDescription() + clip.getPath(),
                     this.nameField.getString() + getExtension(clip.getPath()))) {
                  // The path changes only after the file rename succeeded. The directory stays in
                  // the description.
                  this.clip.setPath(this.nameField.getString() + getExtension(clip.getPath()));
                  // Only sorting by name depends on the file name, so other sort orders need no
                  // re-sort.
                  if (settings.getSortOption().equalsIgnoreCase(DictaphoneSettings.FILE_NAME_KEY)) {
                     /* we should re-sort the recordings in the new context */
                     settings.sortMediaFiles(settings.getSortOption());
                     this.updateMainScreen();
                  }
                  /* back - just paint the previous screen again */
                  super.screenManager.showScreen(super.getType());
               } else {
                  /* rename failed, report it to the user */
                  this.showInformation("MSG_RENAME_FAILED");
               }
            } catch (Exception ex) {
               /* report the exception to the log */
               DebugLog.getInstance().log(this.getClass().getName(),
                  "Unexpected exception has been thrown while trying to rename a file: " + ex);
               /* inform the user about the exception */
               this.showInformation("MSG_RENAME_FAILED");
            }
            // FIRE counts as handled even when the rename failed.
            return true;
         default:
            break;
      }
      return false;
   }

   /*********************************************************************************************
    * Invokes the bean that provides information screens. Loads the string with the message and
    * invokes the screen to show it.
    * @param infoText the message to be showed to the user
    *********************************************************************************************/
   private void showInformation(String infoText) {
      try {
         /* prepare data for the information screen */
         Hashtable screenProperties = new Hashtable();
         UiBean infoBean = (UiBean)BeanFactory.getInstance().getBean("informationBean");
         infoBean.setType(2);
         screenProperties.put("message_0", infoText);
         infoBean.setValues(screenProperties);
         super.screenManager.showScreen(11);
      } catch (Exception ex) {
         DebugLog.getInstance().log(this.getClass().getName(),
            "Unexpected exception has been thrown while trying "
               + "to show an information screen: " + ex);
      }
   }

   /**
    * Takes everything from the first '.', e.g. "memo.01.wav" gives ".01.wav". A name without '.'
    * throws StringIndexOutOfBoundsException.
    */
   private static String getExtension(String fileName) {
      return fileName.substring(fileName.indexOf('.'), fileName.length());
   }

   public final boolean onKey(int keyCode) {
      return false;
   }

   public final void setScreen(FormScreen screen) {
      this.formScreen = screen;
   }

   /**
    * OK is recognised by its translated label. Any other command acts as back and detaches the
    * listener.
    */
   public void commandAction(Command c, Displayable d) {
      if (c.getLabel().equals(LanguageList.translate("SOFTKEY_OK"))) {
         this.onCommand(0, Canvas.FIRE);
      } else {
         this.formScreen.setCommandListener(null);
         /* softkey back - show the previous screen */
         this.onCommand(-7, 0);
      }
   }

   private void updateMainScreen() {
      try {
         /* pass the renamed clip to the main screen */
         UiBean mainBean = (UiBean)BeanFactory.getInstance().getBean("mainBean");
         Hashtable screenProperties = new Hashtable();
         screenProperties.put(MainBean.newMediaItemKey, this.clip);
         mainBean.setValues(screenProperties);
      } catch (Exception ex) {
         DebugLog.getInstance().log(this.getClass().getName(),
            "Unexpected exception has been thrown while trying "
            + "to set elements values of the main screen: " + ex);
      }
   }
}
