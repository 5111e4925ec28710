package com.welmerex.kxml2.io;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The kXML 2 pull parser made lenient for page markup: it runs in relaxed mode, knows the common
 * HTML entities, drops end tags that close no open element, and next() also reports comments.
 * Text split by entities or CDATA sections comes as one TEXT event. Each event gives its range in
 * the input text as start (its first character, the '<' of a tag) and end (just past its last
 * character); an end tag implied by relaxed mode has start == end.
 */
public class KXmlParser extends org.kxml2.io.KXmlParser {

	/** Offset of the current event's first character in the input. */
	public int start;

	/** Offset just past the current event's last character. */
	public int end;

	private static final String[] HTML_ENTITIES = { "nbsp", "\u00a0", "copy", "\u00a9", "reg",
			"\u00ae", "middot", "\u00b7", "laquo", "\u00ab", "raquo", "\u00bb", "ldquo", "\u201c",
			"rdquo", "\u201d", "mdash", "\u2014", "hellip", "\u2026", "yen", "\u00a5", "times",
			"\u00d7" };

	private String input_ = "";

	// offset of the first character of each line, as kXML counts lines: a line ends at LF, CR
	// or CR LF
	private int[] lineStarts_ = { 0 };

	private int type_ = START_DOCUMENT;

	// joined text of the current TEXT event
	private String text_;

	public KXmlParser() {
		try {
			setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
		} catch (XmlPullParserException e) {
		}
	}

	/**
	 * Reads the whole input first, so that event positions can be turned into offsets.
	 */
	public void setInput(Reader reader) throws XmlPullParserException {
		if (reader == null) {
			super.setInput(null);
			return;
		}
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		try {
			int n;
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			throw new XmlPullParserException("cannot read input", this, e);
		}
		input_ = sb.toString();
		int[] starts = new int[16];
		int lines = 1;
		for (int i = 0; i < input_.length(); i++) {
			char c = input_.charAt(i);
			if (c == '\n' || (c == '\r' && !input_.startsWith("\n", i + 1))) {
				if (lines == starts.length) {
					starts = Arrays.copyOf(starts, lines * 2);
				}
				starts[lines++] = i + 1;
			}
		}
		lineStarts_ = starts;
		type_ = START_DOCUMENT;
		text_ = null;
		start = end = 0;
		super.setInput(new StringReader(input_));
		for (int i = 0; i < HTML_ENTITIES.length; i += 2) {
			defineEntityReplacementText(HTML_ENTITIES[i], HTML_ENTITIES[i + 1]);
		}
	}

	/**
	 * Like XmlPullParser.next(), but comments are reported as COMMENT events.
	 */
	public int next() throws XmlPullParserException, IOException {
		text_ = null;
		try {
			while (true) {
				int from = offset();
				int type = super.nextToken();
				int to = offset();
				switch (type) {
					case TEXT:
					case ENTITY_REF:
					case CDSECT:
					case IGNORABLE_WHITESPACE:
						StringBuilder sb = new StringBuilder();
						appendText(sb, from, to);
						// the run goes on up to the next markup that is not a CDATA section
						while (to < input_.length()
								&& (input_.charAt(to) != '<' || input_.startsWith("<![CDATA[", to))) {
							int at = to;
							int t = super.nextToken();
							to = offset();
							if (t == TEXT || t == ENTITY_REF || t == CDSECT || t == IGNORABLE_WHITESPACE) {
								appendText(sb, at, to);
							}
						}
						text_ = sb.toString();
						type = (getDepth() == 0 && text_.trim().length() == 0) ? IGNORABLE_WHITESPACE
								: TEXT;
						return event(type, from, to);
					case COMMENT:
						// relaxed mode reports its errors, and end tags that close no open element,
						// as comments: both are skipped
						if (input_.startsWith("<!--", from)) {
							return event(type, from, to);
						}
						break;
					case START_TAG:
					case END_TAG:
					case END_DOCUMENT:
						if (input_.startsWith("<?", from)) {
							// the xml declaration is read with the following tag
							from = input_.indexOf("?>", from) + 2;
						}
						return event(type, from, to);
					default:
						// processing instructions and the doctype are skipped, as next() does
						break;
				}
			}
		} catch (RuntimeException e) {
			// a bad character reference such as "&#x;"
			throw new XmlPullParserException(e.toString(), this, e);
		}
	}

	public int getEventType() throws XmlPullParserException {
		return type_;
	}

	public String getText() {
		return text_ != null ? text_ : super.getText();
	}

	private int event(int type, int from, int to) {
		type_ = type;
		start = from;
		end = to;
		return type;
	}

	// adds the text of the token just read; an entity kXML cannot resolve is kept as written
	private void appendText(StringBuilder sb, int from, int to) {
		String s = super.getText();
		if (s == null) {
			s = input_.substring(from, to);
			// after an unknown entity kXML also reports character references as unresolved
			if (s.startsWith("&#") && s.endsWith(";")) {
				boolean hex = s.charAt(2) == 'x';
				s = new String(Character.toChars(Integer.parseInt(s.substring(hex ? 3 : 2, s.length() - 1), hex ? 16 : 10)));
			}
		}
		sb.append(s);
	}

	// the offset of the next character kXML will read, from its line and column
	private int offset() {
		int line = getLineNumber();
		int column = getColumnNumber();
		// kXML starts at column 0 on the first line and at column 1 after each line break
		int pos = lineStarts_[line - 1] + (line == 1 ? column : column - 1);
		return Math.min(pos, input_.length());
	}
}
