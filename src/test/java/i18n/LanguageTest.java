package i18n;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Uses src/test/resources/language_t1.txt and language_t2.txt; LanguageList is a singleton. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanguageTest {

	private static LanguageList languages() {
		LanguageList list = LanguageList.getInstance();
		list.addElement(new Region(0, "One", "t1", "latin"));
		list.addElement(new Region(1, "Two", "t2", "latin"));
		return list;
	}

	/** By index; when the index is not in the list by locale code; else the current or the first one. */
	@Test
	public void listSelectsByIndexLocaleAndFallback() {
		LanguageList list = languages();
		list.selectLanguage(-1, "zz");
		assertEquals("One", list.getCurrent().getName());
		list.selectLanguage(1, "t1");
		assertEquals("Two", list.getCurrent().getName());
		assertEquals("Hallo", LanguageList.translate("HELLO"));
		list.selectLanguage(2, "t1");
		assertEquals("One", list.getCurrent().getName());
		assertEquals("Bye", LanguageList.translate("BYE"));
		list.selectLanguage(1, null);
		list.selectLanguage(-1, "zz");
		assertEquals("Two", list.getCurrent().getName());
	}

	/** A key's value, also on the file's first line, with \n made a line break; a missing key stands for itself. */
	@Test
	public void translateLooksUpKeys() {
		languages().selectLanguage(0, null);
		assertEquals("First line", LanguageList.translate("FIRST"));
		assertEquals("Hello\nWorld", LanguageList.translate("HELLO"));
		assertEquals("MISSING_KEY", LanguageList.translate("MISSING_KEY"));
		assertEquals("HELL", LanguageList.translate("HELL"));
	}
}
