/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.webkit;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QUrl;

/**
 * A frame of a web page: keeps its HTML and URL and the scripts run on it. There is no script
 * engine: scripts are answered as the map page's functions would answer them, in the plainest
 * way. setMarker(new google.maps.LatLng(lat, lng)) moves the kept marker (at 0, 0 when the HTML
 * is set), getMarkerLatitude() and getMarkerLongitude() give its coordinates as Doubles; any
 * other script yields null.
 */
public class QWebFrame extends QObject {
	private static final Pattern SET_MARKER = Pattern
			.compile("\\s*setMarker\\(\\s*new\\s+google\\.maps\\.LatLng\\(\\s*([-+0-9.eE]+)\\s*,\\s*([-+0-9.eE]+)\\s*\\)\\s*\\)\\s*;?\\s*");

	private String html = "";
	private QUrl url;
	private final List<String> scripts = new ArrayList<String>();
	private double markerLatitude, markerLongitude;

	public final Signal1<Boolean> loadFinished = new Signal1<Boolean>(this);

	QWebFrame() {
	}

	public void setHtml(String html) {
		this.html = html == null ? "" : html;
		scripts.clear();
		markerLatitude = markerLongitude = 0;
		loadFinished.emit(true);
	}

	public void setHtml(String html, QUrl baseUrl) {
		url = baseUrl;
		setHtml(html);
	}

	public String toHtml() {
		return html;
	}

	public QUrl url() {
		return url;
	}

	public void setUrl(QUrl url) {
		this.url = url;
	}

	public QWebElement documentElement() {
		return new QWebElement(this);
	}

	/** Keeps the script and returns its value (see above). */
	public Object evaluateJavaScript(String script) {
		scripts.add(script);
		return run(script);
	}

	private Object run(String script) {
		Matcher m = SET_MARKER.matcher(script);
		if (m.matches()) {
			markerLatitude = Double.parseDouble(m.group(1));
			markerLongitude = Double.parseDouble(m.group(2));
		} else if (script.trim().startsWith("getMarkerLatitude()"))
			return markerLatitude;
		else if (script.trim().startsWith("getMarkerLongitude()"))
			return markerLongitude;
		return null;
	}

	/** The scripts run since the HTML was set. */
	public List<String> evaluatedScripts() {
		return new ArrayList<String>(scripts);
	}
}
