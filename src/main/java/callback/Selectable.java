/*
 * A Listener subtype that reports an int index and whether it is enabled.
 */
package callback;

public interface Selectable extends Listener
{
// =========================================================================
// ---------- Public methods
// =========================================================================
    int getIndex();
    boolean isEnabled();
}
