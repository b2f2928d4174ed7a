/*
 * Sends a natural LIMS query over a view with a hit limit, and runs it on the receiving side
 * through LimsTableManager.naturalQuery. The query travels as its pretty-printed text and is
 * parsed back on arrival, so a query must print to text that LimsQueryParser accepts.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.lims.LimsTableManager;
import org.pelretra.labnote.client.lims.objects.LimsView;
import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryParser;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;

public class MessageLimsNaturalQueryRequest extends Message {
	private LimsView view;
	public LimsQuery query;
	int maxhits;
	
	public void setMessage(LimsView view,LimsQuery query,int maxhits) {
		this.view = view;
		this.query = query;
		this.maxhits = maxhits;
	}
	
	@Override
	public void serializeMessage(DataOutputStream dos) throws IOException {
		dos.writeInt(maxhits);
		
		view.toStream(dos);
		// A null query is sent as the empty string, which unserializeMessage turns back into null.
		if(query == null)
			LabnoteUtil.writeString(dos, "");
		else
			LabnoteUtil.writeString(dos, query.prettyPrint());
	}
	
	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		maxhits = is.readInt();
		
		view = new LimsView();
		view.fromStream(is);
		
		try {
			String s = LabnoteUtil.readStringN(is, 10000);
			if(s.equals(""))
				query = null;
			else
				query = LimsQueryParser.parse(s);
		} catch (LimsQueryParser.QueryParseError e) {
			e.printStackTrace();
			throw new IOException("Unable to unserialize query message");
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageLimsNaturalQueryRequest o = (MessageLimsNaturalQueryRequest)msg;
		// Queries are compared by their printed text, so two query objects that print the same
		// count as equal.
		return view.equals(o.view) && maxhits == o.maxhits
				&& (query == null ? "" : query.prettyPrint()).equals(o.query == null ? "" : o.query.prettyPrint());
	}
	
	public LimsResultSet query(LimsTableManager limsManager) throws IOException {
		return limsManager.naturalQuery(view, query, maxhits);
	}

	@Override
	public void randomContent() throws IOException {
		view = LimsView.randomInstance();
		query = LimsQuery.randomInstance();
	}
	
}
