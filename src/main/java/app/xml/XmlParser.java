package app.xml;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class XmlParser {
    /*---------------------*
     * attributes
     *---------------------*/
    private XmlElement root;
    /**
     * The currently open element. It is null before the root opens and again once the root closes;
     * any further tag after that is rejected.
     */
    private XmlElement parent;
    private InputStreamReader reader;
    private StringBuffer attrName = new StringBuffer();
    private StringBuffer attrValue = new StringBuffer();
    private StringBuffer tagText = new StringBuffer();
    private StringBuffer tagName = new StringBuffer();
    private StringBuffer elementText = new StringBuffer();
    private StringBuffer endTagName = new StringBuffer();
    private boolean started = false;
    private char lastChar = '0';
    /**
     * Shared by every parser instance. Each throw overwrites its message, and its stack trace
     * stays the one from the first creation.
     */
    private static XmlFormatException sharedError;


    /*---------------------*
     * constructors
     *---------------------*/

    /**
     * default constructor
     */
    public XmlParser() {
    }

    /**
     * constructor with given InputStream sets source
     *
     * @param inputStream InputStream
     */
    public XmlParser(InputStream inputStream) {
        // No charset is given, so the platform default encoding decodes the stream.
        this.reader = new InputStreamReader(inputStream);
        this.started = false;
    }

    /**
     * After close, reader is null, so setInput must be called before parse again. The buffers are
     * emptied rather than replaced so the instance can be reused.
     */
    public final void close() {
        this.root = null;
        this.parent = null;
        if (null != this.reader) {
            try {
                this.reader.close();
            } catch (Throwable t) {
            }
        }
        this.reader = null;
        try {
            if (null != this.attrName) {
                this.attrName.setLength(0);
            }
            if (null != this.attrValue) {
                this.attrValue.setLength(0);
            }
            if (null != this.tagText) {
                this.tagText.setLength(0);
            }
            if (null != this.tagName) {
                this.tagName.setLength(0);
            }
            if (null != this.elementText) {
                this.elementText.setLength(0);
            }
            if (null != this.endTagName) {
                this.endTagName.setLength(0);
            }
        } catch (Exception ex) {
            System.out.println("Ex8:" + ex);
        }
        // Only a request to the VM; collection is not guaranteed.
        System.gc();
    }

    /**
     * sets the InputStream as new source for reading the xml data.
     * If there was an input set before, the input will be closed
     * and values will be reset.
     *
     * @param new_source new input stream that shall be parsed
     */
    public final void setInput(final InputStream new_source) {
        // Wrapping first means a null stream fails here, before the old reader is closed.
        InputStreamReader newReader = new InputStreamReader(new_source);
        // close the old reader
        if (null != this.reader) {
            try {
                this.reader.close();
            } catch (Throwable t) {
            }
        }
        // set reader to new value
        this.reader = newReader;
        // reset values from last usage
        this.root = null;
        // A new document must start with no root and no open element, or it would be rejected or
        // attached to the old tree.
        this.parent = null;
        this.tagText.delete(0, this.tagText.length());
        this.tagName.delete(0, this.tagText.length());
        this.endTagName.delete(0, this.tagText.length());
        this.attrName.delete(0, this.tagText.length());
        this.attrValue.delete(0, this.tagText.length());
        this.elementText.delete(0, this.tagText.length());
        this.lastChar = '0';
    }

    /**
     * parses the whole input and builds the element tree
     *
     * @return the root element
     * @throws XmlFormatException if the input is no valid xml
     * @throws IOException        if reading the input fails
     */
    public final XmlElement parse() throws XmlFormatException, IOException {
        int ch = -1;
        try {
            do {
                // read tag content in tagText until char 60 (<) is reached i.e. beginning of next tag
                tagText.delete(0, tagText.length());
                // The '<' (60) is consumed and dropped, so each chunk is "tag>following text".
                // Example: <a x="1">hi<b/></a> gives the chunks "", a x="1">hi, b/> and /a>.
                while ((ch = this.reader.read()) != -1 && ch != 60) {
                    tagText.append((char) ch);
                }
                int consecutiveSpaces = 0;
                StringBuffer tText = tagText;
                int length = tText.length();
                // Turns \n, \r and \t into spaces and collapses runs of spaces, including those
                // inside attribute values. Example: "a\n\t b" becomes "a b".
                for (int i = 0; i < length; i++) {
                    lastChar = tText.charAt(i);
                    if (lastChar == '\n' || lastChar == '\r' || lastChar == '\t') {
                        tText.setCharAt(i, ' ');
                    }
                    lastChar = tText.charAt(i);
                    // we will reduce all multiple space to single space, line breaks will all have been converted to spaces
                    if (lastChar == ' ' && consecutiveSpaces == 0) {
                        consecutiveSpaces = 1;
                    } else if (lastChar == ' ' && consecutiveSpaces != 0) {
                        // delete character
                        tText.deleteCharAt(i);
                        // rewind for loop counter
                        i--;
                        length = tText.length();
                    } else {
                        consecutiveSpaces = 0;
                    }
                }
                // no trim function in StringBuffer, I have to do this myself
                trim(tText);
                // if tText is empty ignore it
                if (tText.length() == 0) {
                    // In a do-while, continue jumps to the ch != -1 test, so a blank chunk at end
                    // of input still ends the loop.
                    continue;
                }
                // Once the root has closed, any further non-blank chunk is an error, including a
                // trailing <?...?>.
                if (root != null && parent == null) {
                    // no valid xml
                    throwShared("");
                }
                // ignore tText starting with question mark
                if (tText.length() == 0 || tText.charAt(0) == '?') {
                    // Skips processing instructions such as the <?xml ...?> declaration.
                    continue;
                }
                // find tag name (read until '>')
                int position = 0;
                length = tText.length();
                tagName.delete(0, tagName.length());
                char tagChar = '0';
                // Collects up to the first '>', so tagName also holds the attributes, e.g. a
                // x="1". If there is no '>', the whole chunk becomes tagName.
                do {
                    if (position < length && (tagChar = tText.charAt(position++)) != '>') {
                        tagName.append(tagChar);
                    }
                } while (tagChar != '>' && position < length);
                // fill rest of tText in elementText
                elementText.delete(0, elementText.length());
                // Everything after '>' is the element text, e.g. "hi".
                while (position < length) {
                    elementText.append(tText.charAt(position++));
                }
                // is tag name an end tag?
                if (tagName.charAt(0) == (char) 47) {
                    if (parent == null) {
                        // no valid xml, probably too many closed tags or one before the root
                        throwShared("");
                    }
                    if (tagName.toString().substring(1, tagName.length()).compareTo(parent.getName()) != 0) {
                        throwShared("Found end tag " + tagName.toString().substring(1, tagName.length()) + " and expected name " + parent.getName());
                    }
                    parent = parent.getParent();
                    // Text after an end tag (mixed content such as </b>tail) is rejected.
                    if (hasContent(elementText)) {
                        // no valid xml, found text after a closing tag
                        throwShared("");
                    }
                    continue;
                }
                // if last character of tagName is a (char)47 (/), it is tag without a content, no children, etc.
                // example: <attr /> - so it is closed implicitly
                else if (tagName.charAt(tagName.length() - 1) == '/') {
                    endTagName.delete(0, endTagName.length());
                    endTagName.append(tagName.toString().substring(0, tagName.length() - 1));
                    XmlElement element = new XmlElement(parent,
                            readName(endTagName),
                            parseAttributes(endTagName),
                            (String) null);
                    // a self-closing first tag is the root and the whole document
                    if (null == root) {
                        root = element;
                    }
                    continue;
                } // end of else
                // Only the text of opening tags is trimmed; an element keeps just the text before
                // its first child or end tag.
                trim(elementText);
                // the first opened tag is the root node of the xml
                if (null == root) {
                    root = new XmlElement(null,
                            readName(tagName),
                            parseAttributes(tagName),
                            unescape(elementText));
                    parent = root;
                    continue;
                }
                // else construct a new node
                XmlElement newNode = new XmlElement(
                        parent,
                        readName(tagName),
                        parseAttributes(tagName),
                        unescape(elementText));
                // The constructor has already appended newNode to parent's children; here it
                // becomes the open element.
                parent = newNode;
            }
            while (ch != -1);
            // Ending the normal path with EOFException shares the return below with an
            // EOFException from the reader. Unclosed elements are not reported; the tree built so
            // far is returned.
            throw new EOFException();
        } catch (EOFException ex) {
            if (root == null) {
                // Empty input, or input holding only blank text and <?...?> chunks, produces no
                // root.
                throwShared("no valid xml");
            }
            return root;
        }
    }

    /**
     * An attribute starts after a single space. Its name runs to '=' (61), then index + 2 skips
     * '=' and the opening quote, and the value runs to '"' (34). So only name="value", with no
     * spaces around '=', is read. Example: a x="1" y="2" gives {x=1, y=2}. For a duplicate name
     * the last value wins.
     */
    private Hashtable parseAttributes(final StringBuffer text) throws XmlFormatException {
        int index = 0;
        int length = 0;
        Hashtable hash = new Hashtable();
        char ch = '0';
        length = text.length();
        while (index < length) {
            if (text.charAt(index) == ' ' && index + 1 < length) {
                // it is no attribute if the tag ends with ' />'
                if (text.charAt(index + 1) == ' ') {
                    index++;
                    continue;
                } else if (text.charAt(index + 1) == '/') {
                    index++;
                    continue;
                }
                index++;
                attrName.delete(0, attrName.length());
                while (index < text.length() && (ch = text.charAt(index)) != 61) {
                    attrName.append(text.charAt(index++));
                }
                index = index + 2;
                attrValue.delete(0, attrValue.length());
                while (index < text.length() && (ch = text.charAt(index)) != 34) {
                    attrValue.append(text.charAt(index++));
                }
                // Rejects an empty name, as in a ="1".
                if (attrName.length() <= 0 || attrValue.length() < 0) {
                    // no valid xml, a name has a length of 0
                    throwShared("");
                }
                hash.put(attrName.toString(), attrValue.toString());
            }
            index++;
        }
        return hash;
    }

    /**
     * Returns the characters up to the first space, e.g. "a x=\"1\"" gives "a".
     */
    private static String readName(final StringBuffer text) {
        int index = 0;
        int length = 0;
        StringBuffer name = new StringBuffer();
        length = text.length();
        while (index < length) {
            if (text.charAt(index) != ' ') {
                name.append(text.charAt(index++));
            } else {
                break;
            }
        }
        return name.toString();
    }

    /**
     * Reads &lt; and &amp; in an element text back as < and &, as XmlElement.toString writes them.
     */
    private static String unescape(final StringBuffer buffer) {
        String value = buffer.toString();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            if (value.startsWith("&lt;", i)) {
                text.append('<');
                i += 3;
            } else if (value.startsWith("&amp;", i)) {
                text.append('&');
                i += 4;
            } else {
                text.append(value.charAt(i));
            }
        }
        return text.toString();
    }

    /**
     * Checks if the given buffer has some kind of content (length>spaces)
     *
     * @param buffer
     * @return true if buffer has content
     */
    private static boolean hasContent(final StringBuffer buffer) {
        int length = buffer.length();
        char ch = '0';
        for (int i = 0; i < length; i++) {
            if ((ch = buffer.charAt(i)) > ' ') {
                return true;
            }
        }
        return false;
    } // end of hasContent

    /**
     * Trims the string in buffer
     *
     * @param buffer to be trimmed
     */
    private static void trim(final StringBuffer buffer) {
        int length = buffer.length();
        // search for ending white space
        int position = length - 1;
        while (position >= 0 && buffer.charAt(position) == ' ') {
            buffer.deleteCharAt(position--);
        }
        // search for beginning white space
        position = 0;
        length = buffer.length();
        while (position < length && buffer.charAt(position) == ' ') {
            position++;
        }
        if (position > 0) {
            buffer.delete(0, position);
        }
    } // end of trim

    /**
     * throws a shared FormatException with the given message. A new exception will only be created once<br>
     * and reused after that.
     *
     * @param message given message for the exception
     * @throws XmlFormatException in every case
     */
    private void throwShared(final String message) throws XmlFormatException {
        if (null != sharedError) {
            sharedError.setMessage(message);
        } else {
            sharedError = new XmlFormatException(message);
        }
        throw sharedError;
    }
} // end of class
// EOF
