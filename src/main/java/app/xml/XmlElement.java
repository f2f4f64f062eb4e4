package app.xml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents a node of a parsed XML file. It contains the all informations parsed from the xml:<br>
 * its name (tag name), an optional text value, optional attributes and optional child nodes.
 */
public final class XmlElement {
    /*----------------------------*
     * attributes
     *----------------------------*/
    private String name;
    private String text;
    /**
     * Stored as passed, and may be null. getAttributes hands out this same table.
     */
    private Hashtable attributes;
    /**
     * Created lazily by getChildren; null means no children yet.
     */
    private Vector children;
    private XmlElement parent;
    // share exceptions, so do not create them every time
    private static XmlMissingChildException childError;
    /**
     * Shared by all elements. Each throw overwrites the message, and the stack trace stays the one
     * from the first creation.
     */
    private static XmlMissingValueException valueError;
    /*----------------------------*
     * constructors
     *----------------------------*/

    /**
     * constructor setting the data for this node.
     *
     * @param p_parent     parent object, may be null
     * @param p_name       name/tag name
     * @param p_attributes key value pairs of the current node, may be null
     * @param p_text       text of the current node, may be null
     */
    public XmlElement(final XmlElement p_parent, final String p_name, final Hashtable p_attributes, final String p_text) {
        // Passing a parent appends this element to that parent's children.
        this.init(p_parent, p_name, p_attributes, p_text);
    }

    /**
     * constructor setting the data for this node.
     *
     * @param pParent     parent object, may be null
     * @param pName       name / tag name
     * @param pAttributes key value pairs of the current node
     */
    public XmlElement(final XmlElement pParent, final String pName, final Hashtable pAttributes) {
        this(pParent, pName, pAttributes, (String) null);

    } // end of constructor

    /*----------------------------*
     * methods
     *----------------------------*/

    /**
     * sets the values of the element. The data of a parent is internally anchored at the parent.
     *
     * @param pp_parent     parent object (may be null)
     * @param pp_name       name / tag name
     * @param pp_attributes key value pairs of the current node
     * @param pp_text       text of the node
     */
    public final void init(final XmlElement pp_parent, final String pp_name, final Hashtable pp_attributes, final String pp_text) {
        // Clears the old vector and table in place, so any table or vector shared with a caller is
        // emptied too.
        if (null != this.children) {
            this.children.removeAllElements();
        }
        if (null != this.attributes) {
            this.attributes.clear();
        }
        // avoid adding this element twice to the parent's children
        if (null != this.parent) {
            if (null != this.parent.children) {
                this.parent.children.removeElement(this);
            }
        }
        this.parent = pp_parent;
        if (null != pp_parent) {
            // add this as child at _parent
            pp_parent.getChildren().addElement(this);
            this.parent = pp_parent;
        }
        // Null name and text become "", so getName never returns null and the name comparisons in
        // the lookups do not fail.
        this.name = null == pp_name ? "" : pp_name;
        this.attributes = pp_attributes;
        this.text = null == pp_text ? "" : pp_text;
    }

    /**
     * gets the parent of this element. The parent is null if it is a root element
     *
     * @return the parent
     */
    public final XmlElement getParent() {
        return this.parent;
    }

    /**
     * checks if there are children set for this element
     *
     * @return false if element does not have children
     */
    private boolean hasChildren() {
        return !(null == this.children || this.children.size() <= 0);
    }

    /**
     * returns all children of this element<br>
     * This method will always return a vector but it might be empty
     *
     * @return a vector of all children. Vector may be empty.
     */
    public final Vector getChildren() {
        // Returns the live vector; adding or removing entries changes the tree.
        if (null == this.children) {
            this.children = new Vector();
        }
        return this.children;
    }

    /**
     * returns a vector of children with the given name<br>
     * This method will always return a vector but it might be empty
     *
     * @param c_name child name, that will be searched
     * @return a vector of one or more children with the given name. Vector may be empty.
     */
    public final Vector getChildrenByName(final String c_name) {
        // Linear scan with an exact, case-sensitive match. A null c_name throws
        // NullPointerException when at least one child exists.
        Vector result = new Vector();
        XmlElement child = null;
        if (null != this.children) {
            Enumeration children = this.children.elements();
            while (children.hasMoreElements()) {
                child = (XmlElement) children.nextElement();
                if (child.name.compareTo(c_name) == 0) {
                    result.addElement(child);
                }
            }
        }
        return result;
    }

    /**
     * returns the first child with the given name, it is searched in the children of this element<br>
     * to get all children with this name, use getChildrenByName(String)
     *
     * @param c_name name of the child to be returned
     * @return first found child with the given name
     * @throws XmlMissingChildException will be thrown in case there is no such child with the given name
     */
    public final XmlElement getChild(final String c_name) throws XmlMissingChildException {
        XmlElement child = null;
        if (null != this.children) {
            Enumeration children = this.children.elements();
            while (children.hasMoreElements()) {
                child = (XmlElement) children.nextElement();
                if (child.name.compareTo(c_name) == 0) {
                    return child;
                }
            }
        }
        // Reuses one exception for all elements, so its message is only valid until the next
        // failed lookup.
        if (null != XmlElement.childError) {
            XmlElement.childError.setMessage("Element " + this.name + " has no child " + c_name);
        } else {
            XmlElement.childError = new XmlMissingChildException("Element " + this.name + " has no child " + c_name);
        }
        throw XmlElement.childError;
    }

    /**
     * returns the text of the first child with the given name
     *
     * @param c_name name of the child
     * @return text of the first found child with the given name
     * @throws XmlMissingChildException will be thrown in case there is no such child with the given name
     */
    public final String getChildText(final String c_name) throws XmlMissingChildException {
        XmlElement child = null;
        if (this.children != null) {
            Enumeration children = this.children.elements();
            while (children.hasMoreElements()) {
                child = (XmlElement) children.nextElement();
                if (child.name.compareTo(c_name) == 0) {
                    // A child with no text returns "", not an exception.
                    return child.text;
                }
            }
        }
        if (null != XmlElement.childError) {
            XmlElement.childError.setMessage("Element " + this.name + " has no child " + c_name);
        } else {
            XmlElement.childError = new XmlMissingChildException("Element " + this.name + " has no child " + c_name);
        }
        throw XmlElement.childError;
    }

    /**
     * returns the name of the element, which is the tag name of the parsed xml element
     *
     * @return the name
     */
    public final String getName() {
        return this.name;
    }

    /**
     * return the text value of the parsed xml element.
     *
     * @return the text
     */
    public final String getText() {
        return this.text;
    }


    /**
     * you may set the text of the element<br>
     * *Be aware* that this might lead to different result if you output the data again!
     *
     * @param p_text text to be set.
     */
    public final void setText(final String p_text) {
        // A null text is rendered by toString as no text.
        this.text = p_text;
    }

    /**
     * returns the attributes/params of the element
     *
     * @return the attributes/params
     */
    public final Hashtable getAttributes() {
        return this.attributes;
    }

    /**
     * returns the attribute value assigned to the key-parameter<br>
     *
     * @param key the key for the value to be returned
     * @return the attribute value
     * @throws XmlMissingValueException will be thrown in case there is no value for the given key in the attributes of this element
     */
    public final String getAttribute(final String key) throws XmlMissingValueException {
        // A missing table and a missing key raise the same exception with the same message.
        if (null == this.attributes) {
            if (null != XmlElement.valueError) {
                XmlElement.valueError.setMessage("No value for key " + key);
            } else {
                XmlElement.valueError = new XmlMissingValueException("No value for key " + key);
            }
            throw XmlElement.valueError;
        }
        String value = null;
        if (null == (value = (String) this.attributes.get(key))) {
            if (null != XmlElement.valueError) {
                XmlElement.valueError.setMessage("No value for key " + key);
            } else {
                XmlElement.valueError = new XmlMissingValueException("No value for key " + key);
            }
            throw XmlElement.valueError;
        }
        return value;
    }

    /**
     * returns the XML as String that would be parsed to the current content.<br>
     * The String will be constructed each time this method is called
     *
     * @return the XML as String
     */
    public final String toString() {
        // Attributes come out in Hashtable order, not document order, and their values are not
        // escaped; in the text & and < are written as &amp; and &lt;, which XmlParser reads back.
        // An element with no text and no children is self-closing. Example: name a, attribute x=1,
        // text hi gives <a x="1">hi</a>.
        StringBuffer result = new StringBuffer("<");
        result.append(this.name);
        // create attribute name=value pairs
        if (null != this.attributes && this.attributes.size() > 0) {
            // Holding the table's lock keeps other synchronized calls from changing it while its
            // keys are enumerated.
            synchronized (this.attributes) {
                String key = null;
                Enumeration keys = this.attributes.keys();
                while (keys.hasMoreElements()) {
                    result.append(" ");
                    result.append(key = (String) keys.nextElement());
                    result.append("=\"");
                    result.append((String) this.attributes.get(key));
                    result.append("\"");
                }
            }
        }
        if (!this.hasChildren() && (null == this.text || this.text.length() == 0)) {
            result.append("/>");
            return result.toString();
        } else {
            result.append(">");
        }
        // add text content
        if (null != this.text) {
            // Text is written before all children, so text that sat between children in the source
            // is not reproduced in place.
            result.append(escape(this.text));
        }
        // construct children with recursive calls
        if (this.hasChildren()) {
            synchronized (this.children) {
                Enumeration children = this.children.elements();
                while (children.hasMoreElements()) {
                    result.append(((XmlElement) children.nextElement()).toString());
                }
            }
        }
        // add end tag
        result.append("</");
        result.append(this.name);
        result.append(">");
        return result.toString();
    }

    /**
     * Replaces & and < in the given text with &amp; and &lt;
     *
     * @param value text to be written
     * @return the escaped text
     */
    private static String escape(final String value) {
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '&') {
                escaped.append("&amp;");
            } else if (ch == '<') {
                escaped.append("&lt;");
            } else {
                escaped.append(ch);
            }
        }
        return escaped.toString();
    }

} // end of class
// EOF
