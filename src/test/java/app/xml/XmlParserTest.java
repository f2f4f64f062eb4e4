/*
 * Tests XmlParser and XmlElement together. parse turns a UTF-8 stream into an element tree that is
 * queried by name, attribute, child and text. Broken input must raise XmlFormatException, and
 * close must reach the stream. init must move an element between parents, and toString output must
 * parse back unchanged.
 */
package app.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class XmlParserTest {

	private static XmlElement parse(String xml) throws Exception {
		// Each call builds a new parser over the document's UTF-8 bytes.
		return new XmlParser(new ByteArrayInputStream(xml.getBytes("UTF-8"))).parse();
	}

	/** What layouts, beans-config and settings use: prolog, attributes, nested children, text. */
	@Test
	public void parsesPrologAttributesChildrenAndText() throws Exception {
		XmlElement root = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<screen type=\"content\" logoimage=\"/logo.png\">\n"
				+ "  <bean name=\"mainBean\"/>\n"
				+ "  <element id=\"msg\" ypos=\"+20\">\n    <font size=\"SMALL\" bold=\"bold\" />\n  </element>\n"
				+ "  <name>  Two\n\t words  </name>\n"
				+ "  <element id=\"last\"/>\n"
				+ "</screen>\n");
		assertEquals("screen", root.getName());
		assertEquals("content", root.getAttribute("type"));
		assertEquals("/logo.png", root.getAttribute("logoimage"));
		// Four children: bean, the two element tags and name; the nested font counts under msg,
		// not here.
		assertEquals(4, root.getChildren().size());
		assertEquals("mainBean", root.getChild("bean").getAttribute("name"));
		Vector elements = root.getChildrenByName("element");
		assertEquals(2, elements.size());
		XmlElement msg = (XmlElement) elements.elementAt(0);
		assertEquals("+20", msg.getAttribute("ypos"));
		assertEquals("last", ((XmlElement) elements.elementAt(1)).getAttribute("id"));
		XmlElement font = msg.getChild("font");
		assertEquals(2, font.getAttributes().size());
		assertEquals("bold", font.getAttribute("bold"));
		assertEquals(msg, font.getParent());
		// The text is trimmed, and its inner run of spaces, newline and tab collapses to one
		// space.
		assertEquals("Two words", root.getChildText("name"));
	}

	/** A broken document is refused with XmlFormatException. */
	@Test
	public void refusesBrokenDocuments() throws Exception {
		// In order: a mismatched closing tag, a second root, text after the root, a prolog with no
		// root, and a closing tag before any opening one.
		String[] broken = { "<a><b></a>", "<a></a><b/>", "<a><b/></a>text", "<?xml version=\"1.0\"?>", "</a><a></a>" };
		for (int i = 0; i < broken.length; i++) {
			try {
				parse(broken[i]);
				fail("accepted " + broken[i]);
			} catch (XmlFormatException expected) {
			}
		}
	}

	/** A self-closing tag has its own attributes alone, as the root or with text after it. */
	@Test
	public void parsesSelfClosingTags() throws Exception {
		XmlElement root = parse("<?xml version=\"1.0\"?>\n<settings id=\"1\"/>\n");
		assertEquals("settings", root.getName());
		assertEquals("1", root.getAttribute("id"));
		// Text between two self-closing siblings must not merge their attributes, so b keeps only
		// x.
		XmlElement b = parse("<a><b x=\"1\"/>two words<c/></a>").getChild("b");
		assertEquals(1, b.getAttributes().size());
	}

	/** close() closes the stream it read. */
	@Test
	public void closeClosesTheStream() throws Exception {
		final boolean[] closed = { false };
		// Overrides close to record the call, since ByteArrayInputStream.close otherwise leaves
		// nothing to observe.
		XmlParser parser = new XmlParser(new ByteArrayInputStream("<a></a>".getBytes("UTF-8")) {
			public void close() {
				closed[0] = true;
			}
		});
		parser.parse();
		parser.close();
		assertTrue(closed[0]);
	}

	/** init with another parent moves the element: the old parent lists it no more. */
	@Test
	public void initMovesElementToNewParent() throws Exception {
		XmlElement a = new XmlElement(null, "a", null);
		XmlElement b = new XmlElement(null, "b", null);
		XmlElement c = new XmlElement(a, "c", null);
		// c was created under a and is re-initialised here under b.
		c.init(b, "c", null, null);
		assertEquals(0, a.getChildren().size());
		assertEquals(c, b.getChild("c"));
	}

	/** What XmlElement.toString writes (as the settings are stored) is read back unchanged. */
	@Test
	public void toStringIsReadBack() throws Exception {
		XmlElement root = new XmlElement(null, "settings", null);
		Hashtable attributes = new Hashtable();
		attributes.put("id", "-7");
		attributes.put("operation", "END");
		new XmlElement(root, "key", attributes);
		XmlElement files = new XmlElement(root, "media_files", null);
		XmlElement file = new XmlElement(files, "media_file", null);
		new XmlElement(file, "name", null).setText("Record_001.wav");
		new XmlElement(file, "comment", null).setText("Two words");
		// Holds a raw less-than, an ampersand and an entity-like sequence, which toString must
		// escape so that they read back literally.
		new XmlElement(file, "title", null).setText("a<b & c&lt;");
		new XmlElement(root, "empty", null);

		XmlElement back = parse(root.toString());
		// Comparing the serialised forms checks the whole tree, including attribute values and the
		// empty element.
		assertEquals(root.toString(), back.toString());
		assertEquals("END", back.getChild("key").getAttribute("operation"));
		assertEquals("-7", back.getChild("key").getAttribute("id"));
		XmlElement backFile = back.getChild("media_files").getChild("media_file");
		assertEquals("Record_001.wav", backFile.getChildText("name"));
		assertEquals("Two words", backFile.getChildText("comment"));
		assertEquals("a<b & c&lt;", backFile.getChildText("title"));
		// An element written with no children or text reads back with no children.
		assertEquals(0, back.getChild("empty").getChildren().size());
	}
}
