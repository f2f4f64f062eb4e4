package i18n;

/**
 * Listener der LanguageList, benachrichtigt nach einem Sprachwechsel
 */
public interface LanguageListener
{
	// =========================================================================
	// ---------- Public methods
	// =========================================================================
	/**
	 * Called after the current language has changed
	 */
	void update();
}
