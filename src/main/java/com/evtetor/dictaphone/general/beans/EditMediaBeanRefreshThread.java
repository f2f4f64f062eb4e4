/*
 * Runs EditMediaBean.convertMedia on a separate thread for the bean passed at construction, once
 * started.
 */
package com.evtetor.dictaphone.general.beans;

final class EditMediaBeanRefreshThread extends Thread {

	private final EditMediaBean	editMediaBean;

	EditMediaBeanRefreshThread(EditMediaBean editMediaBean) {
		this.editMediaBean = editMediaBean;
	}

	public final void run() {
		EditMediaBean.convertMedia(editMediaBean);
	}

}
