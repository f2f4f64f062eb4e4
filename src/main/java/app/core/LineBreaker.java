package app.core;

import com.evtetor.dictaphone.general.ui.FontWrapper;

import java.util.Vector;

public final class LineBreaker {
	/**
	 * Returns the number of lines appended; 0 for null or empty text or if maxWidth cannot fit the
	 * first character plus a dot.
	 */
	public static synchronized int wrapText(String text, Vector lines,
			int maxWidth, FontWrapper fontWrapper, String language) {
		int i = 0;
		int start = 0;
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
			int cp = text.indexOf(' ', lastSpace + 1);

			if (cp == -1) {
				cp = text.length();
				flag = 0;
			}

			int pr = text.indexOf('\n', start);
			if ((pr != -1)
					&& (pr < cp)
					&& ((fontWrapper.getSubstringWidth(text, start, pr - start) <= maxWidth) || (lastSpace <= start))) {
				flag = 1;

				lines.addElement(text.substring(start, pr));
				i++;
				// consecutive line breaks produce empty lines
				while ((pr + 1 < text.length()) && (text.charAt(pr + 1) == '\n')) {
					lines.addElement("");
					i++;
					pr++;
					if (text.length() - 1 <= pr) {
						break;
					}
				}
				start = lastSpace = pr + 1;
				if (text.length() <= start) {
					return i;
				}
			} else if (fontWrapper.getSubstringWidth(text, start, cp - start) > maxWidth) {
				String str;
				if (lastSpace <= start) {
					str = text.substring(start, cp);

					// Outside Chinese an overlong word is cut to fit and ends in a dot, and its
					// remainder is dropped.
					while (fontWrapper.getStringWidth(str) > maxWidth) {
						if ("chinese".equals(language)) {
							str = str.substring(0, str.length() - 1);
							cp--;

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
						if ((cp < text.length()) && (text.charAt(cp) > ' ')
								&& (text.charAt(cp) <= 'ÿ')) {
							String cut = str;
							int cutEnd = cp;

							while ((str.length() > 0) && (str.charAt(str.length() - 1) >= ' ')
									&& (str.charAt(str.length() - 1) <= 'ÿ')) {
								str = str.substring(0, str.length() - 1);
								cp--;
							}
							if (str.length() == 0) {
								str = cut;
								cp = cutEnd;
							}

						}

						cp--;
					}
					if (cp != text.length()) {
						start = lastSpace = cp + 1;
					} else {
						lastSpace = cp;
						start = cp;
					}
				} else {
					str = text.substring(start, lastSpace);
					start = lastSpace + 1;
				}

				lines.addElement(str);
				i++;
				flag = 1;
			} else {
				lastSpace = cp;
				if ((flag == 0) && (start < text.length())) {
					lines.addElement(text.substring(start));
					i++;
				}
			}
		}
		return i;
	}
}
