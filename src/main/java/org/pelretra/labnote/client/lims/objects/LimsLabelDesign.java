package org.pelretra.labnote.client.lims.objects;

import java.util.LinkedList;

import org.pelretra.labnote.client.document.TupleFormat;

public class LimsLabelDesign {

	// Label design parameters and the label line definitions (format strings
	// with %attribute% placeholders)
	public String name = "";
	public int width;
	public int height;
	public int horizontalMargin = 0;
	public int verticalMargin = 0;
	public boolean isHorizontal = true;
	public int parallelCopies = 1;
	public LinkedList<String> lines = new LinkedList<String>();
	public int fontSize = 5;
	public int barcodeSize = 100;

	public LimsLabelDesign() {
		// Empty constructor
	}

	/**
	 * Copies by round-tripping through a tuple, so the new design gets its own lines list.
	 */
	public LimsLabelDesign(LimsLabelDesign o) {
		this.fromTuple(o.toTuple());
	}

	public void moveUp(int index) {
		if (index > 0) {
			// Removes the line and reinserts it one slot earlier. Index 0 does nothing, and an
			// index past the end throws.
			lines.add(index - 1, lines.remove(index));
		}
	}

	public void moveDown(int index) {
		// The last index does nothing, and a negative index throws.
		if (index < (lines.size() - 1)) {
			lines.add(index + 1, lines.remove(index));
		}
	}

	public String getLine(int index) {
		return lines.get(index);
	}

	public boolean equals(Object obj) {
		if (obj instanceof LimsLabelDesign) {
			LimsLabelDesign o = (LimsLabelDesign) obj;
			if (name.equals(o.name) && width == o.width
					&& height == o.height
					&& horizontalMargin == o.horizontalMargin
					&& verticalMargin == o.verticalMargin
					&& isHorizontal == o.isHorizontal
					&& parallelCopies == o.parallelCopies
					&& lines.equals(o.lines) && fontSize == o.fontSize
					&& barcodeSize == o.barcodeSize
					)
				return true;
			else
				return false;

		} else {
			return false;
		}
	}

	public TupleFormat toTuple() {
		TupleFormat tf = new TupleFormat(new TupleFormat("name", name),
				new TupleFormat("width", width), new TupleFormat("height",
						height), new TupleFormat("marginh", horizontalMargin),
				new TupleFormat("marginv", verticalMargin), new TupleFormat(
						"ishorizontal", isHorizontal), new TupleFormat(
						"pcopies", parallelCopies),
						new TupleFormat("fontsize", fontSize),
						new TupleFormat("barcodesize", barcodeSize));
		for (String s : lines) {
			tf.addElement(new TupleFormat("line", s));
		}
		return tf;
	}

	/**
	 * Fields from name to pcopies must be present. Lines are appended to the existing list without
	 * clearing it.
	 */
	public void fromTuple(TupleFormat tf) {
		name = tf.findTuple("name").getString(1);
		width = tf.findTuple("width").getInt(1);
		height = tf.findTuple("height").getInt(1);
		horizontalMargin = tf.findTuple("marginh").getInt(1);
		verticalMargin = tf.findTuple("marginv").getInt(1);
		isHorizontal = tf.findTuple("ishorizontal").getBoolean(1);
		parallelCopies = tf.findTuple("pcopies").getInt(1);
		for (TupleFormat t : tf.findTuples("line")) {
			lines.add(t.getString(1));
		}
		if(tf.findTuple("fontsize") != null){ // Optional field, keeps the default when absent
			fontSize = tf.findTuple("fontsize").getInt(1);
		}
		if(tf.findTuple("barcodesize") != null){ // Optional field, keeps the default when absent
			barcodeSize = tf.findTuple("barcodesize").getInt(1);
		}

	}

	public int lineCount() {
		return lines.size();
	}

	/**
	 * Formats a line of text and returns the formatted string
	 * @param i Number of the line to format
	 * @param src The datasource from which to take the attributes
	 * @return The formatted line, or "Missing %" if a placeholder is not closed
	 */
	public String formatLine(int i, LimsLabelDatasource src) {
		// Text between two '%' is an attribute id, and "%%" gives a literal '%'. Example: "No %n%
		// 5%%" becomes "No " + value of n + " 5%". An unclosed '%' replaces the whole line with
		// "Missing %".
		String line = lines.get(i);
		StringBuilder sbout = new StringBuilder();
		int pos = 0;
		while (pos < line.length()) {
			if (line.charAt(pos) == '%') { // field
				pos++;
				StringBuilder sbvar = new StringBuilder();
				boolean gotit = false;
				while (pos < line.length()) {
					if (line.charAt(pos) == '%') {
						gotit = true;
						break;
					} else {
						sbvar.append(line.charAt(pos));
					}
					pos++;
				}
				if (gotit) {
					// Get the value from the field
					String var = sbvar.toString();
					if (var.equals("")) {
						sbout.append('%');
					} else {
						// Appends the value's string form. Unknown ids print "VARIABLE".
						sbout.append(src.getValue(var));
					}
				} else {
					return "Missing %";
				}
			} else {
				sbout.append(line.charAt(pos));
			}
			// After a placeholder, pos is on the closing '%'. This step moves past it.
			pos++;
		}
		return sbout.toString();
	}

}
