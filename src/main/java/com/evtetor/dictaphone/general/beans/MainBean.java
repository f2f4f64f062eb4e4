/*
 * Main list screen. load fills the mediaItems table from the sorted recordings, with a name and
 * two detail strings per row. It selects the row in selectedIndex, or the recording passed under
 * newMediaItemKey. Key -6 opens the menu (screen 2) and FIRE opens the player (screen 12); both
 * pass the selected row under mediaItemIndexKey. Key -8 asks for delete confirmation (screen 6)
 * and -7 exits. While shown, the bean listens to settings changes, so a delete confirmed in
 * onValue reloads the table.
 */
package com.evtetor.dictaphone.general.beans;

import com.evtetor.dictaphone.general.data.Recording;
import com.evtetor.dictaphone.general.ui.TableScreenElement;
import com.evtetor.dictaphone.general.ui.UIController;

import app.core.DebugLog;

import app.util.DateFormatter;
import app.util.DurationFormatter;

import callback.ChangeNotifier;
import callback.ValueListener;

import fileio.FileUtil;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public class MainBean extends UiBean implements ChangeNotifier, ValueListener {
	/**
	 * The key under which an Integer row index into getSortedMediaFiles() is passed to the menu
	 * and play beans.
	 */
	public static final String mediaItemIndexKey = new String("media_item_index");
	public static final String newMediaItemKey = new String("new_media_item");
	
	private final String mediaItemsElementName = new String("mediaItems");
	
	/**
	 * Persists across loads: load reselects this row, and onValue uses it to find the clip to
	 * delete.
	 */
	private int selectedIndex = 0;
	
	public final boolean onCommand(int keyCode, int gameAction) {
		switch(keyCode) {
			case -8:
				{
					// get mediaItems table screen element and store index
					TableScreenElement mediaItems = (TableScreenElement) screen.findElement(mediaItemsElementName);
					
					if(mediaItems.getRowCount() == 0) {
						return false;
					}

					try {
						selectedIndex = mediaItems.getSelectedRow();

						UiBean bean = (UiBean) BeanFactory.getInstance().getBean("confirmationBean");
						// Both confirmation outcomes lead back to screen 1, because
						// ConfirmationBean returns via getType() for the right button and via
						// getId() for the centre one.
						bean.setType(1);
						bean.setId(1);
						
						Hashtable confirmationValues = new Hashtable();
						confirmationValues.put("message","MSG_DELETE_CONFIRM");
						confirmationValues.put("center_button","SOFTKEY_YES");
						confirmationValues.put("right_button","SOFTKEY_NO");
						bean.setValues(confirmationValues);
						
						bean.addListener(this);
						screenManager.showScreen(6);
					} catch(Exception e) {
						DebugLog.getInstance().log(getClass().getName(), "Unexpected exception has been thrown while trying to create the rename clip bean: "+e);
					}
					
					return true;
				}
				
			case -7:
				// Breaks out of the switch to reach UIController.exit() below.
				break;

			case -6:
				try {
					// Clearing the values stops a later load from reselecting a newly recorded
					// item.
					setValues((Hashtable) null);

					UiBean bean = (UiBean) BeanFactory.getInstance().getBean("menuBean");
					bean.setType(1);

					Hashtable menuScreenValues = new Hashtable();

					// get mediaItems table screen element and store index
					TableScreenElement mediaItems = (TableScreenElement) screen.findElement(mediaItemsElementName);
					// With an empty table no index is passed, so the menu's clip actions return
					// false.
					if(mediaItems.getRowCount() != 0) {
						selectedIndex = mediaItems.getSelectedRow();
						menuScreenValues.put(mediaItemIndexKey, new Integer(mediaItems.getSelectedRow()));
					}
					
					bean.setValues(menuScreenValues);
					screenManager.showScreen(2);

					return true;
				} catch (Exception e) {
					DebugLog.getInstance().log(getClass().getName(), "Unexpected exception has been thrown while trying to create the menu bean: "+e);
				}

				return false;

			default:
				switch (gameAction) {
					case Canvas.FIRE:
						setValues((Hashtable) null);

						TableScreenElement mediaItems = (TableScreenElement) screen.findElement(mediaItemsElementName);

						if (mediaItems.getRowCount() == 0) {
							return false;
						}

						try {
							UiBean bean = (UiBean) BeanFactory.getInstance().getBean("playBean");
							Hashtable playScreenValues = new Hashtable();
							selectedIndex = mediaItems.getSelectedRow();
							playScreenValues.put(mediaItemIndexKey, new Integer(mediaItems.getSelectedRow()));
							bean.setValues(playScreenValues);
							screenManager.showScreen(12);

							return true;
						} catch (Exception e) {
							DebugLog.getInstance().log(getClass().getName(), "Unexpected exception has been thrown while trying to create the play bean: "+e);
						}

						break;

					default:
						break;
				}

				return false;
		}

		UIController.exit();

		return true;
	}

	public final void load() {
		Vector recordings = settings.getSortedMediaFiles();
		TableScreenElement mediaItems = (TableScreenElement) screen.findElement(mediaItemsElementName);
		settings.addChangeListener(this);

		mediaItems.setFocused(true);

		Vector values = new Vector();
		Vector details = new Vector();
		DateFormatter df = new DateFormatter(0);
		Recording selectedItem = null;
		
		if(this.values != null) {
			// Set when a caller passes a new recording, so that recording's row gets selected.
			selectedItem = (Recording) this.values.get(MainBean.newMediaItemKey);
		}

		// fill our data vector with the values
		for (int i = 0; i < recordings.size(); i++) {
			Recording element = (Recording) recordings.elementAt(i);
			values.addElement(element.getBaseName());
			
			long value = element.getTimestamp();
			// Rounds to whole thousands, with halves going down: 12500 gives ceil(12.0)=12, so
			// 12000, while 12501 gives ceil(12.001)=13, so 13000.
			value = ((long) Math.ceil((double) value / 1000 - 0.5)) * 1000;
			
			// Adds two detail strings per row, in this order, so details holds twice as many
			// entries as values.
			details.addElement(df.formatDate(new Date(element.getSize())));
			details.addElement(DurationFormatter.formatDuration(value * 1000));	
			
			if(element.equals(selectedItem)) {
				selectedIndex = i;
			}
		}

		// set up our table screen element
		mediaItems.setRowCount(recordings.size());
		mediaItems.setRowData(values);
		mediaItems.setDetailValues(details);

		// set selected index
		if(selectedIndex >= recordings.size()) {
			// For example, after deleting the last of five rows, index 4 is out of range for four
			// rows and falls back to 0.
			selectedIndex = 0;
		}
		mediaItems.selectRow(selectedIndex);
	}

	public final boolean onKey(int keyCode) {
		return false;
	}

	public final void onValue(String message) {
		if(message.equalsIgnoreCase("center_button")) {
			// selectedIndex was set when key -8 was pressed, and the sorted list still holds the
			// clip at that position.
			Recording clip = (Recording) settings.getSortedMediaFiles().elementAt(selectedIndex);
			
			// The file is removed first; the list entry goes only when that delete succeeds.
			if(FileUtil.deleteFile(clip.getDescription()+clip.getPath())) {
				// update the list in the settings. this will then notify us,
				// which in return will make the screenManager redraw the canvas
				settings.removeMediaFile(clip);
			} else {
				UiBean bean;
				
				try {
					bean = (UiBean) BeanFactory.getInstance().getBean("informationBean");
					// Returns to screen 1 after the failure message.
					bean.setType(1);
					
					Hashtable values = new Hashtable();
					values.put("message_0","MSG_DELETE_FAILED");
					bean.setValues(values);
					
					screenManager.showScreen(11);
				} catch(Exception e) {
					DebugLog.getInstance().log(getClass().getName(), "Unexpected exception has been thrown while trying to show an information screen: "+e);
				}
			}
		}
	}

	public final void onChange() {
		// Removing the listener first balances the addChangeListener call that load() makes again.
		releaseResources();
		
		try {
			// A failed reload is ignored, and the canvas is still redrawn.
			load();
		} catch (Exception e) {}
		
		screenManager.redrawCanvas();
	}
	
	public final void releaseResources() {
		super.releaseResources();
		
		settings.removeChangeListener(this);
	}
}
