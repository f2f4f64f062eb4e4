package callback;

/**
 * Marker for every listener a bean accepts; receivers test for the concrete type.
 */
public interface Listener
{
}
