package app.core;

import com.evtetor.dictaphone.general.data.DictaphoneSettings;
import com.evtetor.dictaphone.general.data.Recording;

import java.util.Vector;

public final class RecordSorter {
	/**
	 * Quicksort of the inclusive range minIndex..maxIndex, ascending, with the first element as
	 * pivot; an already sorted list recurses once per element. An unknown sortBy leaves the order
	 * unchanged.
	 */
	public static void sortRecords(Vector vector, int minIndex, int maxIndex, String sortBy) {
		int i = 0;
		if (maxIndex <= minIndex) {
			return;
		}
		i = minIndex;
		if (sortBy.equalsIgnoreCase(DictaphoneSettings.FILE_NAME_KEY)) {
			String pivotName = ((Recording) vector.elementAt(minIndex))
					.getBaseName().toLowerCase();
			for (int j = minIndex + 1; j <= maxIndex; j++) {
				String name = ((Recording) vector.elementAt(j))
						.getBaseName().toLowerCase();
				// Subtracting 48 from both cancels out, so this is a case-insensitive comparison
				// of base names; e.g. b2 against a9 gives 1, moving a9 before the pivot. An empty
				// base name, as of a clip renamed to "", counts as -49, below every character, so it
				// sorts first.
				int ch1 = (pivotName.length() > 0) ? pivotName.charAt(0) - 48 : -49;
				int ch2 = (name.length() > 0) ? name.charAt(0) - 48 : -49;
				int result = 0;
				if (ch1 != ch2) {
					result = ch1 - ch2;
				} else if (ch1 != -49) {
					result = pivotName.substring(1).compareTo(name.substring(1));
				}
				if (result > 0) {
					i++;
					swapElements(vector, i, j);
				}
			}

		} else if (sortBy.equalsIgnoreCase(DictaphoneSettings.FILE_LENGTH_KEY)) {
			long pivotLength = ((Recording) vector.elementAt(minIndex))
					.getTimestamp();
			for (int j = minIndex + 1; j <= maxIndex; j++) {
				if (compareLongs(pivotLength,
						((Recording) vector.elementAt(j))
								.getTimestamp()) > 0) {
					i++;
					swapElements(vector, i, j);
				}
			}

		} else if (sortBy.equalsIgnoreCase(DictaphoneSettings.FILE_DATE_KEY)) {
			long pivotDate = ((Recording) vector.elementAt(minIndex))
					.getSize();
			for (int j = minIndex + 1; j <= maxIndex; j++) {
				if (compareLongs(pivotDate,
						((Recording) vector.elementAt(j)).getSize()) > 0) {
					i++;
					swapElements(vector, i, j);
				}
			}

		}
		swapElements(vector, minIndex, i);
		sortRecords(vector, minIndex, i - 1, sortBy);
		sortRecords(vector, i + 1, maxIndex, sortBy);
	}

	private static int compareLongs(long first, long second) {
		if (first == second)
			return 0;
		if (first > second)
			return 1;
		return -1;
	}

	private static void swapElements(Vector vector, int i, int j) {
		Object obj = vector.elementAt(i);
		vector.setElementAt(vector.elementAt(j), i);
		vector.setElementAt(obj, j);
	}
}
