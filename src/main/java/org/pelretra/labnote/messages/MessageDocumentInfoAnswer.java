/*
 * Carries a list of scored document search results as a message body. serializeMessage writes the
 * entry count, then for each entry the score, document ID, title, author, creation time, counted
 * lists of groups, projects and tags, and attribute key/value pairs. After these come the revision
 * status: the current revision blob, the compressed revision graph string and the list of signing
 * authors. unserializeMessage reads the fields back in exactly that order and bounds each string
 * by a per-field limit.
 */
package org.pelretra.labnote.messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AttributeID;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.DocumentSearchResultEntry;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.RevisionStatus;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.revgraph.CompressedRevisionGraph;

public class MessageDocumentInfoAnswer extends Message {

	/**
	 * List order is the wire order, and equalContent compares entries position by position.
	 */
	public List<DocumentSearchResultEntry> infoList = new LinkedList<DocumentSearchResultEntry>();

	@Override
	public void serializeMessage(DataOutputStream os) throws IOException {
		System.out.println("---");
		os.writeInt(infoList.size());
		for (DocumentSearchResultEntry e:infoList) {
			DocumentInfo info = e.doc;
			System.out.println(info.title);
			os.writeFloat(e.score);
			LabnoteUtil.writeString(os, info.documentID.toString());
			LabnoteUtil.writeString(os, info.title);
			LabnoteUtil.writeString(os, info.author.toString());
			os.writeLong(info.dateCreate);
			// Each collection is preceded by its int size, so the reader knows how many strings
			// follow.
			os.writeInt(info.group.size());
			for (GroupID p : info.group){
				LabnoteUtil.writeString(os, p.toString());
			}			
			os.writeInt(info.projects.size());
			for (ProjectID p : info.projects) {
				LabnoteUtil.writeString(os, p.toString());
			}
			os.writeInt(info.tags.size());
			for (TagID p : info.tags) {
				LabnoteUtil.writeString(os, p.toString());
			}
			os.writeInt(info.attributes.size());
			// Each attribute is written as a key string followed by its value string, in keySet
			// iteration order.
			for (AttributeID id: info.attributes.keySet()) {
				LabnoteUtil.writeString(os, id.toString());
				LabnoteUtil.writeString(os, info.attributes.get(id));
			}
			RevisionStatus rs = info.revstatus;
			// Because Message.writeMessageContent buffers the body, throwing here means none of
			// this message's bytes reach the outer stream.
			if (rs==null) {
				throw new IOException("Document info without revstatus");
			}
			BlobID currentRev = rs.getRevision();
			// A null revision is replaced by BlobID.ZERO so the reader always finds a blob ID.
			// After a round trip, the receiver sees ZERO instead of null.
			if (currentRev==null) {
				System.err.println("Warning: current rev is null for document with title: " + info.title);
				currentRev = BlobID.ZERO;
			}
			currentRev.toStream(os);
			LabnoteUtil.writeString(os, rs.getRevGraph().getCompressedString());
			os.writeInt(rs.getSignedBy().size());
			// Signers are written with AuthorID.write and read back with AuthorID.fromStream, each
			// after an int count.
			for (AuthorID id:rs.getSignedBy()) {
				id.write(os);
			}
		}
	}

	@Override
	public void unserializeMessage(DataInputStream is) throws IOException {
		int count = is.readInt();
		for (int i = 0; i < count; i++) {
			DocumentInfo info = new DocumentInfo();
			DocumentSearchResultEntry e = new DocumentSearchResultEntry();
			e.doc = info;
			infoList.add(e);
			e.score = is.readFloat();
			info.documentID = DocumentID.fromStream(is);
			// Title, group, project and tag strings are each bounded by the maximum length of
			// their own type.
			info.title = LabnoteUtil.readStringN(is, DocumentInfo.maxTitleLength);
			info.author= AuthorID.fromStream(is);
			info.dateCreate = is.readLong();
			int numGroup = is.readInt();
			for (int j=0; j < numGroup;j++) {
				info.group.add(GroupID.parseID(LabnoteUtil.readStringN(is, GroupID.maxLength)));
			}
			int numProj = is.readInt();
			for (int j=0; j < numProj;j++) {
				info.projects.add(ProjectID.parseID(LabnoteUtil.readStringN(is, ProjectID.maxLength)));
			}
			int numTags = is.readInt();
			for (int j=0; j < numTags;j++) {
				info.tags.add(new TagID(LabnoteUtil.readStringN(is, TagID.maxLength)));
			}
			int numAttr = is.readInt();
			for (int j=0; j < numAttr;j++) {
				// Attribute keys are limited to 100 characters and values to
				// DocumentInfo.maxAttributeValueLength.
				info.attributes.put(
						new AttributeID(LabnoteUtil.readStringN(is, 100)),
						LabnoteUtil.readStringN(is, DocumentInfo.maxAttributeValueLength)
				);
			}
			BlobID currentRevision = BlobID.fromStream(is);
			// The compressed graph string is limited to 10000 characters.
			CompressedRevisionGraph revgraph = new CompressedRevisionGraph(LabnoteUtil.readStringN(is, 10000));
			int numSignedBy = is.readInt();
			LinkedList<AuthorID> signedBy = new LinkedList<AuthorID>();
			for (int j=0;j<numSignedBy;j++){
				signedBy.add(AuthorID.fromStream(is));
			}
			// Only the revision, graph and signers travel on the wire. The boolean and list
			// arguments are always rebuilt as false and empty, whatever the sender held.
			RevisionStatus rs = new RevisionStatus(currentRevision,false,new LinkedList(),revgraph,signedBy);
			info.revstatus = rs;
		}
	}

	@Override
	public boolean equalContent(Message msg) {
		MessageDocumentInfoAnswer o = (MessageDocumentInfoAnswer) msg;
		if (this.infoList.size() != o.infoList.size()) {
			return false;
		}
		for (int i = 0; i < this.infoList.size(); i++) {
			DocumentSearchResultEntry infoA = this.infoList.get(i);
			DocumentSearchResultEntry infoB = o.infoList.get(i);
			// Scores are compared with !=, so an entry whose score is NaN never matches.
			if (!infoA.doc.equals(infoB.doc) || infoA.score!=infoB.score) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void randomContent() throws IOException{
		// Appends ten random entries to whatever the list already holds.
		for (int i=0;i<10;i++){
			infoList.add(DocumentSearchResultEntry.randomInstance());
		}
	}

}
