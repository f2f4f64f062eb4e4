/*
 * Stand-in part of JSR-135 players (MicroEmulator 2.0.4 has none that works here): the
 * states, the listeners and the event thread shared by WavPlayer and CapturePlayer. Events
 * go to the listeners in order on a thread of their own, as on phones; nothing is posted on
 * or after close.
 */
package javax.microedition.media;

import java.util.Vector;

import org.microemu.MIDletBridge;

abstract class BasePlayer implements Player {

	protected int state = UNREALIZED;
	private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
	private final Vector<Object[]> events = new Vector<Object[]>();
	private boolean dispatching;

	BasePlayer() {
		// The emulator closes the players it knows of when the MIDlet ends.
		MIDletBridge.addMediaPlayer(this);
	}

	/** The control this player serves, and its short JSR-135 name. */
	abstract Control control();

	abstract String controlName();

	/** Stops what runs while STARTED; the state is then PREFETCHED. */
	abstract void halt();

	/** Releases what the player holds when it is closed. */
	abstract void release();

	final void checkClosed() {
		if (state == CLOSED) {
			throw new IllegalStateException("Player is closed");
		}
	}

	final void checkRealized() {
		checkClosed();
		if (state == UNREALIZED) {
			throw new IllegalStateException("Player is not realized");
		}
	}

	public synchronized void realize() throws MediaException {
		checkClosed();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public synchronized void stop() throws MediaException {
		checkClosed();
		if (state == STARTED) {
			halt();
			state = PREFETCHED;
		}
	}

	public synchronized void deallocate() {
		checkClosed();
		if (state == STARTED) {
			halt();
		}
		if (state > REALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void close() {
		if (state == CLOSED) {
			return;
		}
		if (state == STARTED) {
			halt();
		}
		release();
		state = CLOSED;
		listeners.removeAllElements();
		events.removeAllElements();
		notifyAll();
		MIDletBridge.removeMediaPlayer(this);
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized String getContentType() {
		checkRealized();
		return "audio/x-wav";
	}

	public synchronized void setLoopCount(int count) {
		checkClosed();
		if (count != 1) {
			throw new IllegalArgumentException("This player plays once only");
		}
	}

	public synchronized void addPlayerListener(PlayerListener listener) {
		checkClosed();
		if (listener != null && !listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public synchronized void removePlayerListener(PlayerListener listener) {
		checkClosed();
		listeners.removeElement(listener);
	}

	public synchronized Control[] getControls() {
		checkRealized();
		return new Control[] { control() };
	}

	public synchronized Control getControl(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name is null");
		}
		checkRealized();
		if (name.equals(controlName()) || name.equals("javax.microedition.media.control." + controlName())) {
			return control();
		}
		return null;
	}

	/** Queues an event for the listeners; the event thread delivers it without this lock. */
	final synchronized void post(String event, Object data) {
		if (state == CLOSED || listeners.isEmpty()) {
			return;
		}
		events.addElement(new Object[] { event, data });
		if (!dispatching) {
			dispatching = true;
			Thread t = new Thread(new Runnable() {
				public void run() {
					dispatch();
				}
			}, "PlayerListener events");
			t.setDaemon(true);
			t.start();
		}
	}

	private void dispatch() {
		while (true) {
			Object[] event;
			PlayerListener[] targets;
			synchronized (this) {
				if (events.isEmpty() || state == CLOSED) {
					events.removeAllElements();
					dispatching = false;
					return;
				}
				event = events.elementAt(0);
				events.removeElementAt(0);
				targets = new PlayerListener[listeners.size()];
				listeners.copyInto(targets);
			}
			for (int i = 0; i < targets.length && getState() != CLOSED; i++) {
				try {
					targets[i].playerUpdate(this, (String) event[0], event[1]);
				} catch (RuntimeException e) {
					// A failing listener must not stop the others or later events.
					e.printStackTrace();
				}
			}
		}
	}
}
