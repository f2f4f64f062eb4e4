/*
 * Background thread, started by the constructor, that calls a TimeoutListener once per interval
 * while polling. beginWaiting, pause and stop all go through setState. It ends a running poll loop
 * and wakes the thread if it is parked in waitForResume. States 0 and 2 park the thread, and 3
 * ends run.
 */
package app.core;

public final class PollingWorker implements Runnable {
	private boolean running;
	private boolean paused;
	// 0 = idle, 1 = polling, 2 = paused, 3 = stopped
	private int state;
	private final Object pauseLock;
	private boolean waiting;
	private final Object waitLock;
	private int intervalMs;
	private final TimeoutListener listener;

	public PollingWorker(TimeoutListener listener, int intervalMs) {
		pauseLock = new Object();
		waitLock = new Object();
		paused = false;
		waiting = false;
		running = true;
		this.intervalMs = 1000;

		this.listener = listener;
		this.intervalMs = intervalMs;
		this.state = 0;
		new Thread(this).start();
	}

	public final void run() {
		while (running) {
			if (this.state != 0) {
				switch (this.state) {
				case 1:
					waiting = true;
					waitLoop();
					break;
				case 2:
					waitForResume();
					break;
				case 3:
					running = false;
					wakeWaiter();
					break;
				default:
					break;
				}
			}

			if (running && this.state == 0) {
				waitForResume();
			}
		}
	}

	private void waitLoop() {
		while (waiting) {
			synchronized (waitLock) {
				try {
					waitLock.wait(intervalMs);
				} catch (Exception exception) {
				}
			}

			// setState does not notify waitLock, so a state change is seen only when the current
			// interval ends, and this check then skips the callback.
			if (waiting) {
				listener.onTimeout();
			}
		}
	}

	private synchronized void setState(int newState) {
		if (this.state == 1) {
			waiting = false;
		}
		this.state = newState;
		wakeWaiter();
	}

	public final int getState() {
		return state;
	}

	public final void beginWaiting() {
		setState(1);
	}

	public final void pause() {
		setState(2);
	}

	public final void stop() {
		setState(3);
	}

	/**
	 * Notifying waitLock ends the current wait early; since waiting is still true, onTimeout fires
	 * at once and the new interval applies from then on.
	 */
	public final void setInterval(int interval) {
		intervalMs = interval;
		synchronized (waitLock) {
			try {
				waitLock.notify();
			} catch (Exception exception) {
			}
		}
	}

	private void wakeWaiter() {
		synchronized (pauseLock) {
			if (paused) {
				pauseLock.notify();
				paused = false;
			}
		}
	}

	private void waitForResume() {
		synchronized (pauseLock) {
			paused = true;
			try {
				// A state set before this lock was taken found paused false and woke no one.
				if ((state == 0) || (state == 2)) {
					pauseLock.wait();
				}
			} catch (Exception exception) {
			}
			paused = false;
			wakeWaiter();
		}
	}
}
