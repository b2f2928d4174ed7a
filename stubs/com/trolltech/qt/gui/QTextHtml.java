/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.trolltech.qt.gui.QTextDocument.BlockInfo;
import com.trolltech.qt.gui.QTextDocument.Cell;

/** Reads and writes the HTML of a QTextDocument. */
final class QTextHtml {
	private QTextHtml() {
	}

	private static final List<String> BLOCK_TAGS = java.util.Arrays.asList("p", "div", "h1", "h2", "h3", "h4", "h5",
			"h6", "ul", "ol", "table", "tr", "td", "th", "caption", "blockquote", "pre", "center", "dl", "dt", "dd", "hr");
	private static final List<String> SKIP_TAGS = java.util.Arrays.asList("head", "style", "script", "title");
	private static final List<String> VOID_TAGS = java.util.Arrays.asList("br", "img", "meta", "hr", "input", "link");

	/** Parser state. */
	private static final class Parser {
		final List<Cell> cells = new ArrayList<Cell>();
		final Deque<String> tags = new ArrayDeque<String>();
		final Deque<QTextCharFormat> formats = new ArrayDeque<QTextCharFormat>();
		final Deque<QTextList> lists = new ArrayDeque<QTextList>();
		final QTextDocument doc;
		BlockInfo block = new BlockInfo();
		boolean hasContent, isItem, needBreak;
		int skip;

		Parser(QTextDocument doc) {
			this.doc = doc;
			formats.push(new QTextCharFormat());
		}

		void finishBlock() {
			cells.add(new Cell(block));
			block = new BlockInfo();
			hasContent = false;
			isItem = false;
		}

		void ensureBlock() {
			if (needBreak && hasContent)
				finishBlock();
			needBreak = false;
		}

		void text(String s) {
			if (skip > 0)
				return;
			String t = s.replaceAll("[ \t\n\r\f]+", " ");
			boolean atStart = !hasContent || needBreak || (!cells.isEmpty() && lastChar() == '\u2028')
					|| (!cells.isEmpty() && lastChar() == ' ');
			if (atStart && t.startsWith(" "))
				t = t.substring(1);
			if (t.isEmpty())
				return;
			ensureBlock();
			for (int i = 0; i < t.length(); i++)
				cells.add(new Cell(t.charAt(i), new QTextCharFormat(formats.peek())));
			hasContent = true;
		}

		char lastChar() {
			return cells.get(cells.size() - 1).c;
		}

		void open(String name, Map<String, String> attrs) {
			if (SKIP_TAGS.contains(name)) {
				skip++;
				tags.push(name);
				formats.push(formats.peek());
				return;
			}
			if (name.equals("br")) {
				ensureBlock();
				cells.add(new Cell('\u2028', new QTextCharFormat(formats.peek())));
				hasContent = true;
				return;
			}
			if (name.equals("li")) {
				if (hasContent || isItem)
					finishBlock();
				needBreak = false;
				isItem = true;
				block.list = lists.isEmpty() ? null : lists.peek();
			} else if (BLOCK_TAGS.contains(name))
				needBreak = true;
			if (name.equals("ul") || name.equals("ol")) {
				QTextListFormat lf = new QTextListFormat();
				lf.setStyle(name.equals("ol") ? QTextListFormat.Style.ListDecimal : QTextListFormat.Style.ListDisc);
				lf.setIndent(lists.size() + 1);
				lists.push(new QTextList(doc, lf));
			}
			if (VOID_TAGS.contains(name))
				return;
			QTextCharFormat f = new QTextCharFormat(formats.peek());
			if (name.equals("b") || name.equals("strong"))
				f.setFontWeight(QFont.Weight.Bold.value());
			else if (name.equals("i") || name.equals("em"))
				f.setFontItalic(true);
			else if (name.equals("u"))
				f.setFontUnderline(true);
			else if (name.equals("sub"))
				f.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignSubScript);
			else if (name.equals("sup"))
				f.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignSuperScript);
			else if (name.equals("a") && attrs.get("href") != null) {
				f.setAnchor(true);
				f.setAnchorHref(attrs.get("href"));
			} else if (name.matches("h[1-6]")) {
				f.setFontWeight(QFont.Weight.Bold.value());
				// Headings get fixed point sizes here, whereas Qt's HTML import gives them a size
				// adjustment relative to the base font, so changing the default font leaves these
				// sizes as they are.
				double[] sizes = { 24, 18, 14, 12, 10, 8 };
				f.setFontPointSize(sizes[name.charAt(1) - '1']);
			}
			if (attrs.get("style") != null && !name.equals("body") && !name.equals("html"))
				style(f, attrs.get("style"));
			tags.push(name);
			formats.push(f);
		}

		void close(String name) {
			if (BLOCK_TAGS.contains(name) || name.equals("li"))
				needBreak = true;
			if ((name.equals("ul") || name.equals("ol")) && !lists.isEmpty())
				lists.pop();
			if (!tags.contains(name))
				return;
			while (!tags.isEmpty()) {
				String t = tags.pop();
				formats.pop();
				if (SKIP_TAGS.contains(t))
					skip--;
				if (t.equals(name))
					break;
			}
		}
	}

	/** Applies the CSS properties of a style attribute to the format. */
	static void style(QTextCharFormat f, String css) {
		for (String decl : css.split(";")) {
			int c = decl.indexOf(':');
			if (c < 0)
				continue;
			String k = decl.substring(0, c).trim().toLowerCase(Locale.ROOT);
			String v = decl.substring(c + 1).trim();
			String lv = v.toLowerCase(Locale.ROOT);
			try {
				if (k.equals("font-size")) {
					// Pixel sizes are turned into points at 0.75 points a pixel (16px gives 12pt),
					// whereas Qt keeps a px value as the font's pixel size.
					if (lv.endsWith("pt"))
						f.setFontPointSize(Double.parseDouble(lv.substring(0, lv.length() - 2).trim()));
					else if (lv.endsWith("px"))
						f.setFontPointSize(Double.parseDouble(lv.substring(0, lv.length() - 2).trim()) * 0.75);
				} else if (k.equals("font-weight")) {
					int w = lv.equals("bold") ? 700 : lv.equals("normal") ? 400 : Integer.parseInt(lv);
					f.setFontWeight(w >= 600 ? QFont.Weight.Bold.value() : QFont.Weight.Normal.value());
				} else if (k.equals("font-style"))
					f.setFontItalic(lv.equals("italic") || lv.equals("oblique"));
				else if (k.equals("text-decoration"))
					f.setFontUnderline(lv.contains("underline"));
				else if (k.equals("vertical-align")) {
					if (lv.startsWith("sub"))
						f.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignSubScript);
					else if (lv.startsWith("super"))
						f.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignSuperScript);
					else if (lv.startsWith("middle"))
						f.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignMiddle);
					else if (lv.startsWith("top"))
						f.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignTop);
					else if (lv.startsWith("bottom"))
						f.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignBottom);
					else
						f.setVerticalAlignment(QTextCharFormat.VerticalAlignment.AlignNormal);
				} else if (k.equals("color")) {
					QColor col = new QColor(v);
					if (col.isValid())
						f.setForeground(new QBrush(col));
				} else if (k.equals("font-family"))
					f.setFontFamily(v.replace("'", "").replace("\"", "").trim());
			} catch (NumberFormatException e) {
				// a value that cannot be read is left out
			}
		}
	}

	/** Parses HTML into cells ending with a block separator. */
	static List<Cell> parse(String html, QTextDocument doc) {
		Parser p = new Parser(doc);
		String s = html == null ? "" : html;
		int i = 0, n = s.length();
		StringBuilder text = new StringBuilder();
		while (i < n) {
			char c = s.charAt(i);
			if (c != '<') {
				text.append(c);
				i++;
				continue;
			}
			if (s.startsWith("<!--", i)) {
				int e = s.indexOf("-->", i);
				i = e < 0 ? n : e + 3;
				continue;
			}
			int e = tagEnd(s, i);
			if (e < 0) {
				text.append(c);
				i++;
				continue;
			}
			if (text.length() > 0) {
				p.text(decode(text.toString()));
				text.setLength(0);
			}
			String tag = s.substring(i + 1, e).trim();
			i = e + 1;
			if (tag.startsWith("!") || tag.startsWith("?"))
				continue;
			boolean closing = tag.startsWith("/");
			if (closing)
				tag = tag.substring(1).trim();
			boolean selfClosing = tag.endsWith("/");
			if (selfClosing)
				tag = tag.substring(0, tag.length() - 1).trim();
			int sp = 0;
			while (sp < tag.length() && !Character.isWhitespace(tag.charAt(sp)))
				sp++;
			String name = tag.substring(0, sp).toLowerCase(Locale.ROOT);
			if (closing)
				p.close(name);
			else {
				p.open(name, attributes(tag.substring(sp)));
				if (selfClosing && !VOID_TAGS.contains(name))
					p.close(name);
			}
		}
		if (text.length() > 0)
			p.text(decode(text.toString()));
		p.finishBlock();
		return p.cells;
	}

	private static int tagEnd(String s, int start) {
		char quote = 0;
		for (int i = start + 1; i < s.length(); i++) {
			char c = s.charAt(i);
			if (quote != 0) {
				if (c == quote)
					quote = 0;
			} else if (c == '"' || c == '\'')
				quote = c;
			else if (c == '>')
				return i;
		}
		return -1;
	}

	private static Map<String, String> attributes(String s) {
		Map<String, String> m = new HashMap<String, String>();
		int i = 0, n = s.length();
		while (i < n) {
			while (i < n && Character.isWhitespace(s.charAt(i)))
				i++;
			int k = i;
			while (i < n && s.charAt(i) != '=' && !Character.isWhitespace(s.charAt(i)))
				i++;
			String key = s.substring(k, i).toLowerCase(Locale.ROOT);
			while (i < n && Character.isWhitespace(s.charAt(i)))
				i++;
			String val = "";
			if (i < n && s.charAt(i) == '=') {
				i++;
				while (i < n && Character.isWhitespace(s.charAt(i)))
					i++;
				if (i < n && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
					char q = s.charAt(i++);
					int v = i;
					while (i < n && s.charAt(i) != q)
						i++;
					val = s.substring(v, Math.min(i, n));
					i++;
				} else {
					int v = i;
					while (i < n && !Character.isWhitespace(s.charAt(i)))
						i++;
					val = s.substring(v, i);
				}
			}
			if (!key.isEmpty())
				m.put(key, decode(val));
		}
		return m;
	}

	/** Replaces character references and the common named entities. */
	static String decode(String s) {
		if (s.indexOf('&') < 0)
			return s;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0 || semi - i > 10) {
				sb.append(c);
				continue;
			}
			String ent = s.substring(i + 1, semi);
			String rep = null;
			try {
				if (ent.startsWith("#x") || ent.startsWith("#X"))
					rep = new String(Character.toChars(Integer.parseInt(ent.substring(2), 16)));
				else if (ent.startsWith("#"))
					rep = new String(Character.toChars(Integer.parseInt(ent.substring(1))));
			} catch (IllegalArgumentException e) {
				rep = null;
			}
			// This stub knows only these six named entities, while Qt's parser has a much larger
			// entity table; any other name, such as &copy;, is kept as written.
			if (ent.equals("lt"))
				rep = "<";
			else if (ent.equals("gt"))
				rep = ">";
			else if (ent.equals("amp"))
				rep = "&";
			else if (ent.equals("quot"))
				rep = "\"";
			else if (ent.equals("apos"))
				rep = "'";
			else if (ent.equals("nbsp"))
				rep = "\u00a0";
			if (rep == null)
				sb.append(c);
			else {
				sb.append(rep);
				i = semi;
			}
		}
		return sb.toString();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\u00a0':
				sb.append("&#160;");
				break;
			case '\u2028':
				sb.append("<br />");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String number(double d) {
		return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
	}

	/** The span styles of a format, as differences from the document's default font. */
	static String css(QTextCharFormat f, QFont def) {
		StringBuilder sb = new StringBuilder();
		if (f.hasProperty(QTextFormat.FontFamily) && !f.fontFamily().equals(def.family()))
			sb.append(" font-family:'").append(f.fontFamily()).append("';");
		if (f.fontPointSize() > 0 && f.fontPointSize() != def.pointSizeF())
			sb.append(" font-size:").append(number(f.fontPointSize())).append("pt;");
		if (f.fontWeight() != QFont.Weight.Normal.value())
			sb.append(" font-weight:").append(f.fontWeight() * 8).append(';');
		if (f.fontItalic())
			sb.append(" font-style:italic;");
		if (f.fontUnderline())
			sb.append(" text-decoration: underline;");
		switch (f.verticalAlignment()) {
		case AlignSubScript:
			sb.append(" vertical-align:sub;");
			break;
		case AlignSuperScript:
			sb.append(" vertical-align:super;");
			break;
		case AlignMiddle:
			sb.append(" vertical-align:middle;");
			break;
		case AlignTop:
			sb.append(" vertical-align:top;");
			break;
		case AlignBottom:
			sb.append(" vertical-align:bottom;");
			break;
		default:
		}
		if (f.hasProperty(QTextFormat.ForegroundBrush))
			sb.append(" color:").append(f.foreground().color().name()).append(';');
		return sb.toString();
	}

	/** Writes the document: one span per fragment, blocks separated by line breaks, lists as ul/ol. */
	static String write(QTextDocument doc) {
		// Plain blocks are joined with <br /> rather than each written as a <p> as Qt does, so
		// parsing this output turns consecutive plain blocks into one block with line separators.
		StringBuilder sb = new StringBuilder();
		QFont def = doc.defaultFont();
		sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0//EN\" \"http://www.w3.org/TR/REC-html40/strict.dtd\">\n");
		sb.append("<html><head><meta name=\"qrichtext\" content=\"1\" /><style type=\"text/css\">\n");
		sb.append("p, li { white-space: pre-wrap; }\n</style></head><body style=\" font-family:'")
				.append(def.family()).append("'; font-size:").append(number(def.pointSizeF()))
				.append("pt; font-weight:400; font-style:normal;\">");
		QTextList openList = null;
		boolean previousPlain = false;
		for (QTextBlock b = doc.firstBlock(); b.isValid(); b = b.next()) {
			QTextList list = b.textList();
			if (list != openList) {
				if (openList != null)
					sb.append(openList.format().style().ordered() ? "</ol>" : "</ul>");
				if (list != null)
					sb.append(list.format().style().ordered() ? "<ol>" : "<ul>");
				openList = list;
			}
			if (list != null) {
				sb.append("<li>");
				previousPlain = false;
			} else {
				if (previousPlain)
					sb.append("<br />");
				previousPlain = true;
			}
			for (QTextBlock_iterator it = b.begin(); !it.atEnd(); it.next()) {
				QTextFragment fr = it.fragment();
				QTextCharFormat f = fr.charFormat();
				String style = css(f, def);
				if (!f.anchorHref().isEmpty())
					sb.append("<a href=\"").append(escape(f.anchorHref())).append("\">");
				if (!style.isEmpty())
					sb.append("<span style=\"").append(style).append("\">");
				sb.append(escape(fr.text()));
				if (!style.isEmpty())
					sb.append("</span>");
				if (!f.anchorHref().isEmpty())
					sb.append("</a>");
			}
			if (list != null)
				sb.append("</li>");
		}
		if (openList != null)
			sb.append(openList.format().style().ordered() ? "</ol>" : "</ul>");
		sb.append("</body></html>");
		return sb.toString();
	}
}
