/*
 * A two-way map between style numbers (0 for plain text, 1 to 3 for headings) and font point
 * sizes, with fixed screen and printer presets.
 */
package org.pelretra.labnote.qtclient.docsection.text;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Mapping between text style indices and pointsize
 */
public class TextDocumentPointSize {
	private Map<Integer, Double> mapStylePointsize=new HashMap<Integer, Double>();
	/**
	 * Reverse lookup uses exact double equality, so a parsed size must equal a preset value
	 * exactly.
	 */
	private Map<Double,Integer> mapPointsizeStyle=new HashMap<Double, Integer>();
	
	public void addPointSize(int style, double pointsize) {
		mapStylePointsize.put(style, pointsize);
		mapPointsizeStyle.put(pointsize, style);
	}
	
	/**
	 * Private, so instances come only from the presets.
	 */
	private TextDocumentPointSize() { }
	
	public static TextDocumentPointSize getScreenInstance() {
		TextDocumentPointSize ps=new TextDocumentPointSize();
		ps.addPointSize(1, 22);
		ps.addPointSize(2, 18);
		ps.addPointSize(3, 15);
		ps.addPointSize(0, 11);
		return ps;
	}

	public static TextDocumentPointSize getPrinterInstance() {
		TextDocumentPointSize ps=new TextDocumentPointSize();
		ps.addPointSize(1, 15);
		ps.addPointSize(2, 13);
		ps.addPointSize(3, 10);
		ps.addPointSize(0, 8);
		return ps;
	}

	public Double getPointsizeForStyle(int style) {
		return mapStylePointsize.get(style);
	}

	public Integer getStyleForPointsize(double d) {
		return mapPointsizeStyle.get(d);
	}
	
	public Collection<Integer> getStyles() {
		// A live key-set view of the style map; the HTML reader checks parsed styles against it.
		return mapStylePointsize.keySet();
	}

	
}
