/*
 * Callback PollingWorker calls once per elapsed interval while polling.
 */
package app.core;

public interface TimeoutListener {
	public void onTimeout();
}
