package app.core;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import com.evtetor.dictaphone.general.data.DictaphoneSettings;
import com.evtetor.dictaphone.general.data.Recording;

public class RecordSorterTest {

	private static Vector recordings() {
		// name, length (timestamp) and date (size) are each in another order
		String[] names = { "delta.wav", "Bravo.wav", "echo.wav", "alpha.wav", "Charlie.wav" };
		long[] lengths = { 3000, 5000, 1000, 4000, 2000 };
		long[] dates = { 20, 40, 50, 10, 30 };
		Vector v = new Vector();
		for (int i = 0; i < names.length; i++) {
			Recording r = new Recording();
			r.setPath(names[i]);
			r.setTimestamp(lengths[i]);
			r.setSize(dates[i]);
			v.addElement(r);
		}
		return v;
	}

	private static String order(String sortBy, String[] more) {
		Vector v = recordings();
		for (int i = 0; i < more.length; i++) {
			Recording r = new Recording();
			r.setPath(more[i]);
			v.addElement(r);
		}
		RecordSorter.sortRecords(v, 0, v.size() - 1, sortBy);
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < v.size(); i++) {
			b.append(((Recording) v.elementAt(i)).getBaseName()).append(' ');
		}
		return b.toString().substring(0, b.length() - 1);
	}

	/** Ascending by base name ignoring case, by length and by date. */
	@Test
	public void sortsByNameLengthAndDate() {
		assertEquals("alpha Bravo Charlie delta echo", order(DictaphoneSettings.FILE_NAME_KEY, new String[0]));
		assertEquals("echo Charlie delta alpha Bravo", order(DictaphoneSettings.FILE_LENGTH_KEY, new String[0]));
		assertEquals("alpha delta Charlie Bravo echo", order(DictaphoneSettings.FILE_DATE_KEY, new String[0]));
	}

	/** A clip whose name before the extension is empty sorts first by name, also beside another one. */
	@Test
	public void emptyNamesSortFirst() {
		assertEquals("  alpha Bravo Charlie delta echo", order(DictaphoneSettings.FILE_NAME_KEY, new String[] { ".wav", ".wav" }));
	}
}
