/*
 * Holds a script's text with its last output and run time as a document object. Only the script
 * text is written to and read from tuples, compared in equals and randomized for tests, so output
 * starts empty after loading. The search text takes in both the script and the output.
 */
package org.pelretra.labnote.client.docobject.script;

import java.io.IOException;
import java.util.Set;

import org.pelretra.labnote.client.document.DocumentObject;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.merging.DocumentObjectMerger;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.testing.LabstoryTestUtil;

public class DocumentObjectScript extends DocumentObject {
	private static final long serialVersionUID = 1L;
	
	/**
	 * A new object starts with this sample script, which draws a scatter plot of two random
	 * series.
	 */
	public String script="x<-rnorm(10000)\ny<-rnorm(10000)\ng<-lplot.new()\nlplot.points(g,x,y+0.5*x)\nlplot.show(g)";
	public String output="";
	public long executionDate;

	@Override
	public void fromTuple(TupleFormat tf) {
		// Only the script element is read, so output and executionDate keep their field defaults.
		script = tf.findTuple("script").getString(1);
	}

	@Override
	public void toTuple(TupleFormat tf) {
		tf.addElement(new TupleFormat("script", script));
	}
	
	
	@Override
	public void getBlobReferences(Set<BlobID> refs) {
	}
	
	@Override
	public void getSearchFullText(StringBuilder sb) {
		sb.append(script);
		sb.append("\n");
		sb.append(output);
	}
	
	@Override
	public DocumentObjectMerger<? extends DocumentObject> getMerger() {
		return null;
	}

	@Override
	public void randomContent(LabstoryDocument document) throws IOException {
		script = LabstoryTestUtil.randomString(1000);
	}

	/**
	 * Compares what is stored: the script text
	 */
	@Override
	public boolean equals(Object obj) {
		if (documentObjectEquals(obj))
			return script.equals(((DocumentObjectScript) obj).script);
		return false;
	}

}
