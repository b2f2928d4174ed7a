/*
 * Sends an optional DocumentQuery as its pretty-printed text, which the receiver parses back. An
 * empty string stands for no query.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.query.DocumentQuery;
import org.pelretra.labnote.client.document.query.DocumentQueryParseException;
import org.pelretra.labnote.client.document.query.DocumentQueryParser;

public class MessageDocumentInfoRequest extends Message {

	private DocumentQuery query;

	public MessageDocumentInfoRequest() {
	}

	public void setMessage(DocumentQuery q) {
		this.query = q;
	}

	public DocumentQuery getQuery(){
		return query;
	}
	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		if (query==null){
			// A null query is written as an empty string, and the reader turns an empty string
			// back into null, so any query that prints as empty would also arrive as null.
			LabnoteUtil.writeString(dos, "");
		} else {
			LabnoteUtil.writeString(dos, query.prettyPrint());
		}

	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		String s = LabnoteUtil.readStringN(is, 10000);
		try {
			if (s.equals("")){
				query = null;
			} else {
				query = DocumentQueryParser.parse(s);
			}
		} catch (DocumentQueryParseException e) {
			e.printStackTrace();
			// Parse failures surface as IOException, the same failure type as the rest of message
			// reading.
			throw new IOException("Unable to unserialize query message");
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageDocumentInfoRequest o = (MessageDocumentInfoRequest) msg;
		if (query==null){
			if (o.query==null){
				return true;
			}
			return false;
		}
		// Two queries count as equal when their printed forms match.
		return o.query!=null && query.prettyPrint().equals(o.query.prettyPrint());
	}

	@Override
	public void randomContent() throws IOException {
		// Leaves the query null about half the time, so round-trip tests cover both the empty and
		// the parsed case.
		if (Math.random()<0.5){
			query = DocumentQuery.randomInstance();
		}
	}

}
