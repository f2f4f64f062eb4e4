package com.evtetor.dictaphone.general.beans;

import com.evtetor.dictaphone.general.data.Recording;
import com.evtetor.dictaphone.general.ui.TableScreenElement;
import app.util.DateFormatter;
import app.util.DurationFormatter;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Lets the user pick a recording from the sorted list and passes the selected row to the merge
 * bean.
 */
public class SelectionBean extends UiBean {

   public final boolean onCommand(int keyCode, int gameAction) {
      switch (keyCode) {
         case -7:
            /* back - show the previous screen */
            super.screenManager.showScreen(super.getType());
            return true;
         default:
            break;
      }
      switch (gameAction) {
         case Canvas.FIRE:
            TableScreenElement selectionScreenControl = (TableScreenElement)super.screen.findElement(
                "entries");
            /* inform the merge bean about the selection */
            for (int i = 0; i < super.listeners.size(); i++) {
               // Only MergeBean listeners receive the selected row; other listeners are skipped.
               if (super.listeners.elementAt(i) instanceof MergeBean) {
                  ((MergeBean)super.listeners.elementAt(i)).setClipIndex(
                      selectionScreenControl.getSelectedRow());
               }
            }
            /* show the next screen */
            super.screenManager.showScreen(super.getId());
            return true;
         default:
            break;
      }
      return false;
   }

   public final boolean onKey(int keyCode) {
      return false;
   }

   /*********************************************************************************************
    * Updates the rows of the selection table with the names of the sorted media files.
    *********************************************************************************************/
   public final void load() {
      /* first make sure that the selection table has focus */
      TableScreenElement _table = (TableScreenElement)super.screen.findElement("entries");
      _table.setFocused(true);
      /* get all media files from the settings bean */
      Vector tempTableData = new Vector();
      Vector tempDetails = new Vector();
      Vector tempMedia = super.settings.getSortedMediaFiles();
      DateFormatter dateFormatter = new DateFormatter(0);
      for (int i = 0; i < tempMedia.size(); i++) {
         Recording tempRecording = (Recording)tempMedia.elementAt(i);
         /* set the first column of the table with the name of the recording */
         tempTableData.addElement(tempRecording.getBaseName());
         /* prepare the details of the recording to be shown in the screen */
         long tempTime = tempRecording.getTimestamp();
         // Rounds to whole seconds with halves going down: 2500 gives ceil(2.0) = 2000, and 2501
         // gives ceil(2.001) = 3000.
         long duration = ((long)Math.ceil((tempTime / (double)1000) - (double).5)) * 1000;
         // Two detail entries per row, in order: the creation date (stored in size) and then the
         // duration.
         tempDetails.addElement(dateFormatter.formatDate(new Date(tempRecording.getSize())));
         tempDetails.addElement(DurationFormatter.formatDuration(duration * 1000));
      }
      /* populate the table with the new values and set parameters */
      _table.setRowData(tempTableData);
      _table.setDetailValues(tempDetails);
      // The row count follows the names list, so an empty media list yields an empty table.
      _table.setRowCount(tempTableData.size());
   }
}
