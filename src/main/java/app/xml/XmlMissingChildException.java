package app.xml;

/**
 * XmlMissingChildException will be thrown if a child does not exist in the vector.
 */
public final class XmlMissingChildException extends Exception {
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
    public XmlMissingChildException() {
        // Default to an empty string so getMessage never returns null for this constructor.
        this.message = "";
    }

    /**
     * constructor with param message. The given message will be set as exception message
     *
     * @param message
     */
    public XmlMissingChildException(final String message) {
        this.message = message;
    }

    /**
     * Allows one shared instance to be rethrown with a new message; earlier catchers see the new
     * text.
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
