package i18n;

import java.util.Enumeration;

/**
 * Thread zum Benachrichtigen der Listener
 */
final class NotifyThread extends Thread
{
	// =========================================================================
	// ---------- Instanzvariablen
	// =========================================================================
	/** Owner */
	private final LanguageList owner;

	// =========================================================================
	// ---------- Konstruktoren
	// =========================================================================
	/**
	 * Creates a new NotifyThread instance
	 * 
	 * @param owner
	 *            The LanguageList whose Listeners are notified
	 */
	NotifyThread(LanguageList owner)
	{
		this.owner = owner;
	}

	// =========================================================================
	// ---------- Overriding public methods
	// =========================================================================
	/**
	 * Benachrichtigt alle registrierten Listener
	 */
	public final void run()
	{
		// Runs on its own thread and calls update in registration order. An exception from one
		// listener ends the thread, and the remaining listeners are not called.
		if (LanguageList.getListeners(owner) != null)
		{
			Enumeration listeners = LanguageList.getListeners(owner).elements();
			while (listeners.hasMoreElements())
			{
				((LanguageListener) listeners.nextElement()).update();
			}
		}
	}

}
