package i18n;

/**
 * A language entry of the LanguageList: its name, locale code and line wrap mode.
 */
public final class Region
{
	// =========================================================================
	// ---------- Instanzvariablen
	// =========================================================================
	/** Position of the entry in the stored language list */
	private final int index;

	/** Name of the language */
	private final String name;

	/** Locale code, also the suffix of the language file */
	private final String code;

	/** Wrap mode passed to the LineBreaker */
	private final String wrapMode;

	// =========================================================================
	// ---------- Konstruktoren
	// =========================================================================
	/**
	 * Creates a new Region instance
	 * 
	 * @param index
	 *            Position of the entry in the stored language list
	 * @param name
	 *            Name of the language
	 * @param code
	 *            Locale code of the language
	 * @param wrapMode
	 *            Wrap mode of the language
	 */
	public Region(int index, String name, String code, String wrapMode)
	{
		this.index = index;
		this.name = name;
		this.code = code;
		this.wrapMode = wrapMode;
	}

	// =========================================================================
	// ---------- Public methods
	// =========================================================================
	/**
	 * Returns the name of the language
	 * 
	 * @return The name
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * Returns the locale code of the language
	 * 
	 * @return The locale code
	 */
	public final String getCode()
	{
		return code;
	}

	/**
	 * Returns the wrap mode of the language
	 * 
	 * @return The wrap mode
	 */
	public final String getWrapMode()
	{
		return wrapMode;
	}

	/**
	 * Two entries are equal when code and name are equal, so LanguageList
	 * does not add a language twice.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public final boolean equals(Object o)
	{
		if (!(o instanceof Region))
		{
			return false;
		}
		Region other = (Region) o;
		return code.equals(other.code) && name.equals(other.name);
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public final int hashCode()
	{
		return code.hashCode();
	}
}
