/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.webkit;

import java.util.EnumMap;
import java.util.Map;

import com.trolltech.qt.QtEnumerator;

/** Web page settings: attributes switched on or off. */
public class QWebSettings {

	public enum WebAttribute implements QtEnumerator {
		AutoLoadImages, JavascriptEnabled, JavaEnabled, PluginsEnabled, PrivateBrowsingEnabled,
		JavascriptCanOpenWindows, JavascriptCanAccessClipboard, DeveloperExtrasEnabled, LinksIncludedInFocusChain;

		public int value() {
			return ordinal();
		}
	}

	private static final QWebSettings global = new QWebSettings();
	private final Map<WebAttribute, Boolean> attributes = new EnumMap<WebAttribute, Boolean>(WebAttribute.class);

	QWebSettings() {
	}

	public static QWebSettings globalSettings() {
		return global;
	}

	public void setAttribute(WebAttribute attribute, boolean on) {
		attributes.put(attribute, on);
	}

	/** The attribute's value; unset ones take the global value, and images and scripts are on by default. */
	public boolean testAttribute(WebAttribute attribute) {
		Boolean b = attributes.get(attribute);
		if (b != null)
			return b;
		if (this != global)
			return global.testAttribute(attribute);
		return attribute == WebAttribute.AutoLoadImages || attribute == WebAttribute.JavascriptEnabled;
	}
}
