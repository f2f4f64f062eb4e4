/*
 * Clip menu: FIRE on the focused entry opens the help, sort-by, rename, delete confirmation,
 * merge, record, edit or options screen, and key -7 returns to the screen held in getType(). The
 * clip actions need an Integer row index under MainBean.mediaItemIndexKey in values and return
 * false without one. Help and sort-by get return type 2, while the clip-specific beans receive
 * this bean's values. The delete confirmation calls back onValue, which removes the file and its
 * list entry using selectedClip.
 */
package com.evtetor.dictaphone.general.beans;

import com.evtetor.dictaphone.general.data.Recording;

import callback.ValueListener;

import app.core.DebugLog;

import audio2.CodecFactory;

import fileio.FileUtil;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public class MenuBean extends UiBean implements ValueListener {
	/** reference to the selected clip */
	private Recording selectedClip;

	public final boolean onCommand(int keyCode, int gameAction) {
		// Read before the switch, so a current element must exist even for key -7.
		String focusedElement = screen.getCurrentElement().getId();

		switch (keyCode) {
			case -7:
				screenManager.showScreen(getType());
				return true;
			default:
				switch (gameAction) {
					case Canvas.FIRE:
						if ("help".equalsIgnoreCase(focusedElement)) {
							try {
								UiBean bean = (UiBean) BeanFactory.getInstance().getBean("helpBean");
								// Help returns to screen 2 via its getType().
								bean.setType(2);
								screenManager.showScreen(3);
								return true;
							} catch (Exception e) {
								DebugLog.getInstance().log(getClass().getName(), "Unexpected exception has been thrown while trying to create the help bean: "+e);
							}
						} else if ("sort_by".equalsIgnoreCase(focusedElement)) {
							try {
								UiBean bean = (UiBean) BeanFactory.getInstance().getBean("sortByBean");
								bean.setType(2);
								bean.setId(1);
								screenManager.showScreen(4);
								return true;
							} catch (Exception e) {
								DebugLog.getInstance().log(getClass().getName(), "Unexpected exception has been thrown while trying to create the sort by bean: "+e);
							}
						} else if ("rename_clip".equalsIgnoreCase(focusedElement)) {
							// Without a row index, as after an empty list on the main screen, the
							// entry does nothing.
							if(values.get(MainBean.mediaItemIndexKey) == null) {
								return false;
							}

							// use the selected index from our values
							Vector recordings = settings.getSortedMediaFiles();
							// The row index from the main screen points into the sorted list,
							// which is the order of its table.
							selectedClip = (Recording) recordings.elementAt(((Integer) values.get(MainBean.mediaItemIndexKey)).intValue());
							
							try {
								UiBean bean = (UiBean) BeanFactory.getInstance().getBean("renameClipBean");
								
								bean.setType(1);
								bean.setId(1);
								
								// forward the clip who's menu is displayed to the rename bean
								bean.setValues(values);
								
								screenManager.showScreen(5);
								return true;
							} catch (Exception e) {
								DebugLog.getInstance().log(getClass().getName(), "Unexpected exception has been thrown while trying to create the rename clip bean: "+e);
							}
						} else if ("options".equalsIgnoreCase(focusedElement)) {
							try {
								screenManager.showScreen(7);
								return true;
							} catch (Exception e) {
								DebugLog.getInstance().log(getClass().getName(), "Unexpected exception has been thrown while trying to create the options bean: "+e);
							}
						} else if ("delete_clip".equalsIgnoreCase(focusedElement)) {
							// use the selected index from our values
							if(values.get(MainBean.mediaItemIndexKey) == null) {
								return false;
							}
							Vector recordings = settings.getSortedMediaFiles();
							selectedClip = (Recording) recordings.elementAt(((Integer) values.get(MainBean.mediaItemIndexKey)).intValue());
							
							try {
								UiBean bean = (UiBean) BeanFactory.getInstance().getBean("confirmationBean");
								// Both confirmation outcomes return to screen 1, and the
								// confirmation calls onValue before that.
								bean.setType(1);
								bean.setId(1);

								Hashtable confirmationValues = new Hashtable();
								confirmationValues.put("message","MSG_DELETE_CONFIRM");
								confirmationValues.put("center_button","SOFTKEY_YES");
								confirmationValues.put("right_button","SOFTKEY_NO");
								bean.setValues(confirmationValues);
								
								bean.addListener(this);
								screenManager.showScreen(6);
								return true;
							} catch(Exception e) {
								DebugLog.getInstance().log(getClass().getName(), "Unexpected exception has been thrown while trying to create the rename clip bean: "+e);
							}
						} else if ("merge".equalsIgnoreCase(focusedElement)) {
							if(values.get(MainBean.mediaItemIndexKey) == null) {
								return false;
							} else {
								try {
									UiBean bean = (UiBean) BeanFactory.getInstance().getBean("mergeBean");
									bean.setValues(values);
									// The merge screen gets the same values, including the row
									// index.
									screenManager.showScreen(9);
									return true;
								} catch(Exception e) {
									DebugLog.getInstance().log(getClass().getName(), "Unexpected exception has been thrown while trying to create the merge bean: "+e);
								}
							}
						} else if ("record".equalsIgnoreCase(focusedElement)) {
							// Compared below against the byte size of a full-length recording.
							long workingFileSize = FileUtil.getAvailableSize(settings.getWorkingFilePath());
							CodecFactory.createFormat("WAVE");
							// 32000 bytes per second of recording
							int maxFileSize = settings.getMaxRecordingLength() / 1000 * 32000;
							
							// if the working file size is 0 bytes or if there isn't enough space for data and
							// the 44 byte header, don't allow the screen to be shown
							if(workingFileSize <= 0 || 
							   workingFileSize < maxFileSize + 44) {
								// With a 1920000-byte limit, at least 1920044 bytes must be free.
								showInformationMessage("MSG_ERROR_RECORD_MEMORY");
								return true;
							}
							
							// When the limit works out to 0, the stored value comes from free
							// space instead: 3200000 free bytes give 100 * 1000 = 100000.
							if(maxFileSize == 0) {
								// calculate the max time by ([file size in bytes] / [data rate in bytes]) * 1000
								// to get the time in ms instead in seconds
								settings.setMediaIndex((int) (workingFileSize / 32000) * 1000);
							}
							
							// The record screen opens only after the space check passes.
							screenManager.showScreen(8);
							return true;
						} else if ("edit_media".equalsIgnoreCase(focusedElement)) {
							if(values.get(MainBean.mediaItemIndexKey) == null) {
								return false;
							}

							// use the selected index from our values
							Vector media = settings.getMediaFiles();
							selectedClip = (Recording) media.elementAt(((Integer) values.get(MainBean.mediaItemIndexKey)).intValue());
							
							try {
								UiBean bean = (UiBean) BeanFactory.getInstance().getBean("editMediaBean");
								bean.setValues(values);
								screenManager.showScreen(14);
								return true;
							} catch(Exception e) {
								DebugLog.getInstance().log(getClass().getName(), "Unexpected exception has been thrown while trying to create the edit media bean: "+e);
							}
						}
						
						break;

					default:
						break;
				}
				return false;
		}
	}

	public final void load() {
		// The start focus index comes from the sort_by element's getHeight().
		screen.setScrollStep(screen.findElement("sort_by").getHeight());
		// onCommand dispatches on the id of whichever of these entries is current.
		screen.findElement("sort_by").setFocused(true);
		screen.findElement("rename_clip").setFocused(true);
		screen.findElement("delete_clip").setFocused(true);
		screen.findElement("merge").setFocused(true);
		screen.findElement("record").setFocused(true);
		screen.findElement("edit_media").setFocused(true);
		screen.findElement("options").setFocused(true);
		screen.findElement("help").setFocused(true);
	}

	public final boolean onKey(int keyCode) {
		return false;
	}

	public final void onValue(String message) {
		if(message.equalsIgnoreCase("center_button")) {
			// Reached after the delete confirmation; selectedClip holds the clip chosen in the
			// delete_clip branch.
			if(FileUtil.deleteFile(selectedClip.getDescription()+selectedClip.getPath())) {
				// update the list in the settings
				settings.removeMediaFile(selectedClip);
				// Dropping the index disables the clip actions, since the deleted row no longer
				// exists.
				values.remove(MainBean.mediaItemIndexKey);
				// Showing another screen from here releases the confirmation's screen, so the
				// confirmation does not switch screens afterwards.
				screenManager.showScreen(getType());
			} else {
				showInformationMessage("MSG_DELETE_FAILED");
			}
		}
	}
	
	/**
	 * Shows screen 11 with the given key as message_0, and returns to screen 2 when dismissed.
	 */
	private void showInformationMessage(String message) {
		UiBean bean;
		
		try {
			bean = (UiBean) BeanFactory.getInstance().getBean("informationBean");
			bean.setType(2);
			
			Hashtable values = new Hashtable();
			values.put("message_0",message);
			bean.setValues(values);
			
			screenManager.showScreen(11);
		} catch(Exception e) {
			DebugLog.getInstance().log(getClass().getName(), "Unexpected exception has been thrown while trying to show an information screen: "+e);
		}
	}
}
