/*
 * Runs EditMediaBean.resizeMedia on its own thread for the bean given to the constructor.
 */
package com.evtetor.dictaphone.general.beans;

final class EditMediaBeanInitThread extends Thread {

	private final EditMediaBean	editMediaBean;

	EditMediaBeanInitThread(EditMediaBean editMediaBean) {
		this.editMediaBean = editMediaBean;
	}

	public final void run() {
		EditMediaBean.resizeMedia(editMediaBean);
	}

}
