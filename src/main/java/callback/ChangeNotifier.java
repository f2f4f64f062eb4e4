/*
 * A Listener subtype whose one callback, onChange, takes no arguments and returns nothing.
 */
package callback;

public interface ChangeNotifier extends Listener
{
// =========================================================================
// ---------- Public methods
// =========================================================================
    void onChange();
}
