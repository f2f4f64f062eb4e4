package app.xml;

/**
 * XmlMissingValueException will be thrown if a key does not exist in the hashtable.
 */
public final class XmlMissingValueException extends Exception {
    /*---------------------*
     * attributes
     *---------------------*/
    private String message;
    /*---------------------*
     * constructors
     *---------------------*/

    /**
     * default constructor
     */
    public XmlMissingValueException() {
        // Default to an empty string so getMessage never returns null for this constructor; the
        // Throwable message itself is never set.
        this.message = "";
    }

    /**
     * constructor with param message. The given message will be set as exception message
     *
     * @param message
     */
    public XmlMissingValueException(final String message) {
        this.message = message;
    }

    /**
     * Lets one instance be reused for many throws; each call replaces the text seen by earlier
     * catchers.
     */
    public final void setMessage(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return this.message;
    }

    /**
     * Prints only the class name and message, with no stack frames.
     */
    public final void printStackTrace() {
        System.err.println(this.toString());
    }
} // end of class
// EOF
