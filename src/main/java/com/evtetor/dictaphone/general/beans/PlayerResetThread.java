/*
 * Reopens the play bean's player on a background thread, registers the bean as its listener again
 * and seeks back to the saved position; any exception is only logged.
 */
package com.evtetor.dictaphone.general.beans;

import app.core.DebugLog;

final class PlayerResetThread extends Thread {

	private final PlayBean	playBean;

	PlayerResetThread(PlayBean playBean) {
		super();
		this.playBean = playBean;
	}

	public final void run() {
		try {
			playBean.getPlayer().reopen();
			playBean.getPlayer().addListener(playBean);
			playBean.getPlayer().seekTo(playBean.getSavedPosition());
		} catch (Exception e) {
			DebugLog.getInstance().log(
				"Unexpeded exception has been thrown"
						+ " while trying to reset the player du to an external event:" + e);
		}
	}

}
