/*
 * Greedy word wrapper that splits text into lines no wider than maxWidth, as measured by a
 * FontWrapper. It appends the lines to a caller's Vector and returns how many were added. Lines
 * break at spaces, at explicit newlines and inside over-long words; Chinese text carries the rest
 * of such a word to the next line, and other text truncates it with a dot.
 */
package app.core;

import com.evtetor.dictaphone.general.ui.FontWrapper;

import java.util.Vector;

public final class LineBreaker {
	/**
	 * Returns 0 without touching lines for null or empty text, or when even the first character
	 * plus a dot does not fit; the Vector is only appended to.
	 */
	public static synchronized int wrapText(String text, Vector lines,
			int maxWidth, FontWrapper fontWrapper, String language) {
		int i = 0;
		int start = 0;
		// start is where the current line begins and lastSpace the end of the last word that
		// fitted; flag drops to 0 once the final word is reached.
		int lastSpace = -1;
		int flag = 1;

		if ((text == null) || (text.length() == 0))
			return 0;
		if ((text.length() > 1)
				&& (maxWidth < fontWrapper.getStringWidth(new StringBuffer()
						.append(text.charAt(0)).append(".").toString())))
			return 0;
		if (text.length() == 1) {
			lines.addElement(text);
			return 1;
		}
		while (flag != 0) {
			int wordEnd = text.indexOf(' ', lastSpace + 1);

			if (wordEnd == -1) {
				wordEnd = text.length();
				flag = 0;
			}

			int lineBreak = text.indexOf('\n', start);
			if ((lineBreak != -1)
					&& (lineBreak < wordEnd)
					&& ((fontWrapper.getSubstringWidth(text, start, lineBreak - start) <= maxWidth) || (lastSpace <= start))) {
				flag = 1;

				lines.addElement(text.substring(start, lineBreak));
				i++;
				// consecutive line breaks produce empty lines
				while ((lineBreak + 1 < text.length()) && (text.charAt(lineBreak + 1) == '\n')) {
					lines.addElement("");
					i++;
					lineBreak++;
					if (text.length() - 1 <= lineBreak) {
						break;
					}
				}
				start = lastSpace = lineBreak + 1;
				if (text.length() <= start) {
					return i;
				}
			} else if (fontWrapper.getSubstringWidth(text, start, wordEnd - start) > maxWidth) {
				String str;
				// A single word wider than the line: other languages cut it with a dot, so abcdef
				// becomes abcd., abc., ab. until it fits, and the rest of the word is dropped.
				// Chinese trims one character at a time and keeps the remainder.
				if (lastSpace <= start) {
					str = text.substring(start, wordEnd);

					while (fontWrapper.getStringWidth(str) > maxWidth) {
						if ("chinese".equals(language)) {
							str = str.substring(0, str.length() - 1);
							wordEnd--;

							continue;
						}
						str = new StringBuffer().append(
								str.substring(0, str.length() - 2)).append(".")
								.toString();
					}

					// Chinese text keeps its remainder for the next line; a trailing Latin-1 run
					// moves down with it when Latin-1 follows the cut, unless the line holds
					// nothing else.
					if ("chinese".equals(language)) {
						if ((wordEnd < text.length()) && (text.charAt(wordEnd) > ' ')
								&& (text.charAt(wordEnd) <= 'ÿ')) {
							String cut = str;
							int cutEnd = wordEnd;

							while ((str.length() > 0) && (str.charAt(str.length() - 1) >= ' ')
									&& (str.charAt(str.length() - 1) <= 'ÿ')) {
								str = str.substring(0, str.length() - 1);
								wordEnd--;
							}
							if (str.length() == 0) {
								str = cut;
								wordEnd = cutEnd;
							}

						}

						// Moves back one so that start, set to wordEnd + 1 below, lands on the
						// first character left off this line.
						wordEnd--;
					}
					if (wordEnd != text.length()) {
						start = lastSpace = wordEnd + 1;
					} else {
						lastSpace = wordEnd;
						start = wordEnd;
					}
				} else {
					// The current word overflows but earlier words fit, so the line ends at the
					// last space and the space itself is skipped.
					str = text.substring(start, lastSpace);
					start = lastSpace + 1;
				}

				lines.addElement(str);
				i++;
				flag = 1;
			} else {
				lastSpace = wordEnd;
				if ((flag == 0) && (start < text.length())) {
					lines.addElement(text.substring(start));
					i++;
				}
			}
		}
		return i;
	}
}
