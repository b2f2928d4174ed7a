/* Stand-in for Qt Jambi 4 (not served by any registry): keeps state, dispatches signals, draws nothing. */
package com.trolltech.qt.webkit;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QUrl;

/**
 * A frame of a web page: keeps its HTML and URL and the scripts run on it. Scripts are evaluated
 * only when the JVM has a JavaScript engine (javax.script); the page's inline scripts are run
 * first. Without one, evaluateJavaScript yields null.
 */
public class QWebFrame extends QObject {
	private static final Pattern INLINE_SCRIPT = Pattern
			.compile("(?is)<script(?![^>]*\\bsrc\\s*=)[^>]*>(.*?)</script>");

	private String html = "";
	private QUrl url;
	private final List<String> scripts = new ArrayList<String>();
	private ScriptEngine engine;

	public final Signal1<Boolean> loadFinished = new Signal1<Boolean>(this);

	QWebFrame() {
	}

	public void setHtml(String html) {
		this.html = html == null ? "" : html;
		scripts.clear();
		engine = new ScriptEngineManager().getEngineByName("javascript");
		if (engine != null) {
			Matcher m = INLINE_SCRIPT.matcher(this.html);
			while (m.find())
				run(m.group(1));
		}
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

	/** Keeps the script and returns its value, null without a script engine or on a script error. */
	public Object evaluateJavaScript(String script) {
		scripts.add(script);
		return run(script);
	}

	private Object run(String script) {
		if (engine == null)
			return null;
		try {
			return engine.eval(script);
		} catch (Exception e) {
			System.err.println("Script error: " + e.getMessage());
			return null;
		}
	}

	/** The scripts run since the HTML was set. */
	public List<String> evaluatedScripts() {
		return new ArrayList<String>(scripts);
	}
}
