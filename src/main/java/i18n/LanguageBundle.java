package i18n;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Singleton zu Sprachverwaltung
 */
public final class LanguageBundle
{
	// =========================================================================
	// ---------- Public methods
	// =========================================================================
	/**
	 * Get the instance
	 * 
	 * @param baseName
	 *            The base file name
	 * @param aLocale
	 *            The locale code
	 * @return Instance
	 */
	public static LanguageBundle getInstance(String baseName, String aLocale)
	{
		// Only one bundle is cached, and a different base name or locale replaces it. A failed
		// load throws before instance is assigned, so the previous bundle stays.
		if (instance == null || LanguageBundle.baseName == null
				|| LanguageBundle.localeCode == null
				|| !LanguageBundle.baseName.equals(baseName)
				|| !LanguageBundle.localeCode.equals(aLocale))
		{
			instance = new LanguageBundle(baseName, aLocale);
		}
		
		return instance;
	}

	/**
	 * Returns the String for the given ID.
	 * 
	 * @param id
	 *            The identification for the String
	 * @return The String belongig to the ID
	 */
	public final String getString(String id)
	{
		if (text == null)
			return null;

		// A key matches only right after a "\r" and up to the "=", so a key that is a prefix or
		// suffix of another does not match.
		int idIndex = text.indexOf("\r" + id + separator);
		if (idIndex == -1)
			return null;

		// Skips the "\r". The value runs from the first "=" to the next "\r", so it may itself
		// contain "=". For example, text "\rok=Yes\r" with id "ok" gives substring(4, 7) = "Yes".
		idIndex += 1;
		int valuePos = text.indexOf(separator, idIndex);
		return text.substring(valuePos + separator.length(), text.indexOf(
				"\r", idIndex));
	}

	// =========================================================================
	// ---------- Instanzvariablen
	// =========================================================================

	/**
	 * The internal text
	 */
	private String text;

	// =========================================================================
	// ---------- Klassenvariablen
	// =========================================================================
	
	/**
	 * The singleton instance
	 */
	private static LanguageBundle instance;
	
	/** The language file */
	private static String baseName;

	/**
	 * The locale code
	 */
	private static String localeCode;

	/** Separate The Left-Side from The Right-Side of a String.  */
	private static String separator = "=";

	// =========================================================================
	// ---------- Konstruktoren
	// =========================================================================
	/**
	 * Creates a new LanguageBundle instance
	 * 
	 * @param baseName
	 *            The base file name
	 * @param aLocale
	 *            The locale code
	 */
	private LanguageBundle(String baseName, String aLocale)
	{
		load(baseName, aLocale);
	}

	// =========================================================================
	// ---------- Interne Methoden
	// =========================================================================
	/**
	 * Loads the language file into memory
	 * 
	 * @param baseName
	 *            The base file name
	 * @param locale
	 *            The locale code
	 * @throws IllegalArgumentException
	 *             Thrown in case anything goes wrong.
	 */
	private void load(String baseName, String locale)
	{
		InputStream in = null;

		ByteArrayOutputStream bas = new ByteArrayOutputStream();

		int i = 0;
		int oldchar = 0;

		try
		{
			in = getClass().getResourceAsStream(
					baseName + "_" + locale + ".txt");
			// The resource name is e.g. "/language_en.txt". A missing resource makes
			// getResourceAsStream return null, and the NullPointerException from read is wrapped
			// below.
			i = in.read();
			// The text starts with "\r" as every later line does, so the first line's key is found too.
			bas.write('\r');
			while (i != -1)
			{

				// The escape "\n" becomes a newline inside a value, while a backslash before other
				// characters is kept.
				if (oldchar == '\\')
				{ // escape sequence

					if (i == 'n')
					{
						bas.write('\n');
					}
					else
					{
						bas.write(oldchar);

						if (i == '\n')
						{
							bas.write('\r');
						}
						else if (i != '\\')
						{
							bas.write(i);
						}
					}

				}
				else
					if (i == '\n' && oldchar != '\r')
					{ // line break, stored as carriage return
						// Every line end becomes "\r", with "\r\n" collapsed to one, which is the
						// delimiter getString searches for.
						bas.write('\r');
					}
					else
						if (i != '\\' && i != '\n')
						{
							bas.write(i);
						}
				oldchar = i;
				i = in.read();
			}

			// Terminates the last value so getString always finds a closing "\r".
			bas.write('\r');

			try
			{
				// Decoding happens after all bytes are collected, so multi-byte UTF-8 characters
				// pass through the byte-wise escape handling whole.
				text = new String(bas.toByteArray(), "utf-8");
			}
			catch (UnsupportedEncodingException e)
			{
				text = new String(bas.toByteArray(), "UTF-8");
			}

			// These are set only after a successful read, so getInstance compares against the last
			// file actually loaded.
			LanguageBundle.baseName = baseName;
			LanguageBundle.localeCode = locale;
		}
		catch (Exception e)
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("Could not load resource bundle '").append(baseName).append("' for locale '")
					.append(locale).append("'");
			buffer.append("[").append(e.getClass()).append("] ")
					.append(e.getMessage());
			// Every failure, including a missing file, surfaces as IllegalArgumentException naming
			// base name and locale.
			throw new IllegalArgumentException(buffer.toString());
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException x)
				{
				}
			}
		}
		System.gc();
	}
}
