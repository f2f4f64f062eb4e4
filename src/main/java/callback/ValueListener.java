/*
 * A Listener subtype whose one callback, onValue, receives a value as a String.
 */
package callback;

public interface ValueListener extends Listener
{
// =========================================================================
// ---------- Public methods
// =========================================================================
    void onValue(String value);
}
