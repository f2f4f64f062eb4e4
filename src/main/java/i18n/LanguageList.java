package i18n;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Singleton list of Region entries that also holds the current Region, its bundle and the
 * listeners told about language changes.
 */
public final class LanguageList extends Vector
{
	// =========================================================================
	// ---------- Public methods
	// =========================================================================
	/**
	 * Selects the desired Language
	 * 
	 * @param index
	 *            The index of the desired Language. If there is no Language at
	 *            this index, the Language with the specified code will be
	 *            selected.
	 * @param langCode
	 *            The code of the desired Language if index is out of range
	 */
	public final void selectLanguage(int index, String langCode)
	{
		// An index out of range throws from elementAt and falls back to a match by code. With no
		// match, an earlier current Region is kept, and only when none exists is element 0 taken,
		// which throws on an empty list. Listeners are not notified here.
		try
		{
			current = (Region) elementAt(index);
		}
		catch (Exception e)
		{
			if (langCode != null)
			{
				Enumeration en = elements();
				while (en.hasMoreElements())
				{
					Region region = (Region) en.nextElement();
					if (region.getCode().equals(langCode))
					{
						current = region;
						break;
					}
				}
			}
		}

		if (current == null)
		{
			current = (Region) elementAt(0);
		}

		/*
		 * Language bundle of the current Region
		 */
		bundle = LanguageBundle.getInstance("/language", current.getCode());
	}

	/**
	 * Sets the given language as the new one.
	 * 
	 * @param index
	 *            Index of the new language in the List
	 * @return Success of the Operation.
	 */
	public final boolean setLanguageIndex(int index)
	{
		try
		{
			Region newLanguage = (Region) elementAt(index);

			if (newLanguage.equals(current))
			{
				return false;
			}

			// The bundle is loaded before current changes, so a load failure returns false and
			// leaves the current Region as it was.
			bundle = LanguageBundle.getInstance("/language", newLanguage
					.getCode());
			current = newLanguage;

			// Listeners run on a separate thread, so this returns before they are updated.
			new NotifyThread(this).start();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Adds the specified languageList entry to the vector. Protects against
	 * adding a non Region object or a duplicate.
	 * 
	 * @param o
	 *            The Region to add
	 */
	public final void addElement(Object o)
	{
		// Non-Region objects and entries equal to one already held are ignored without notice.
		if (o instanceof Region)
		{
			if (!contains(o))
			{
				super.addElement(o);
			}
		}
	}

	/**
	 * Translates the String using the language file.
	 * 
	 * @param langString
	 *            The key to translate
	 * @return The translation, or the given String if there is none
	 */
	public static String translate(String langString)
	{
		// A missing bundle or key returns the key itself, so a non-null key always yields a
		// non-null string.
		if (instance != null && instance.bundle != null
				&& instance.bundle.getString(langString) != null)
		{
			return instance.bundle.getString(langString);
		}
		return langString;
	}

	/**
	 * Adds a registered Listener
	 * 
	 * @param l
	 *            Listener to register
	 */
	public final void addListener(LanguageListener l)
	{
		listeners.addElement(l);
	}

	/**
	 * Removes a registered Listener
	 * 
	 * @param l
	 *            Listener to remove
	 */
	public final void removeListener(LanguageListener l)
	{
		listeners.removeElement(l);
	}
	
	/**
	 * Returns the current selected Region
	 * 
	 * @return the current selected Region
	 */
	public final Region getCurrent()
	{
		return current;
	}

	// =========================================================================
	// ---------- Instanzvariablen
	// =========================================================================
	/**
	 * Language bundle for translations
	 */
	private LanguageBundle bundle;
	
	/**
	 * The current selected Region
	 */
	private Region current;
	// =========================================================================
	// ---------- Klassenvariablen
	// =========================================================================
	/**
	 * The singleton instance
	 */
	private static LanguageList instance = new LanguageList();

	/** Listeners */
	private Vector listeners = new Vector();

	// =========================================================================
	// ---------- Konstruktoren
	// =========================================================================
	/**
	 * Creates a new LanguageList instance
	 */
	private LanguageList()
	{

	}

	/**
	 * Get the singleton instance
	 * 
	 * @return An instance.
	 */
	public static LanguageList getInstance()
	{
		return instance;
	}

	// =========================================================================
	// ---------- Interne Methoden
	// =========================================================================
	/**
	 * Returns the registered Listeners of the given list
	 * 
	 * @param list
	 *            The list whose Listeners are returned
	 * @return The registered Listeners
	 */
	static Vector getListeners(LanguageList list)
	{
		// Returns the live Vector, not a copy; NotifyThread reads it from here.
		return list.listeners;
	}
}
