/*
 * Holds a document's metadata and converts it to and from a "documentinfo" tuple. The metadata is
 * its id, title, author, creation time, groups, projects, tags, attributes, template flag, last
 * edit time and revision status. toTuple writes one child tuple per scalar field and one per set
 * member or attribute entry. fromTuple dispatches on each child's first element and adds to the
 * sets already present rather than replacing them. equals compares the descriptive fields but
 * leaves out dateLastEdit and revstatus.
 */
package org.pelretra.labnote.client.document;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.revgraph.CompressedRevisionGraph;

public class DocumentInfo implements Serializable {
	public static int maxTitleLength = 1000;
	public static int maxAttributeValueLength = 1000;

	/**
	 * Placeholder id and author values stay in place until a parsed tuple or the caller sets real
	 * ones.
	 */
	public DocumentID documentID = new DocumentID("<no document id>");
	public String title = "";
	public AuthorID author = new AuthorID("no author", "no author email");
	public long dateCreate = System.currentTimeMillis();
	public Set<GroupID> group = new HashSet<GroupID>();
	public Set<ProjectID> projects = new TreeSet<ProjectID>();
	public Set<TagID> tags = new TreeSet<TagID>();
	public Map<AttributeID, String> attributes = new HashMap<AttributeID, String>();

	/** this is the last edit of this working copy */
	public long dateLastEdit = 0;

	/**
	 * A fresh info starts at revision BlobID.ZERO with empty lists and an empty revision graph.
	 */
	public RevisionStatus revstatus = new RevisionStatus(BlobID.ZERO, true, new LinkedList(),
			new CompressedRevisionGraph(), new LinkedList());

	// if true then it is a template
	public boolean isTemplate;

	public DocumentInfo() {
	}

	/** make a copy; the id, author and revision status are shared */
	public DocumentInfo(DocumentInfo info) {
		// The sets and the attribute map are copied into this object's own collections, so adding
		// a tag to the copy leaves the source unchanged; documentID, author and revstatus are the
		// same references.
		documentID = info.documentID;
		title = info.title;
		author = info.author;
		dateCreate = info.dateCreate;
		group.addAll(info.group);
		projects.addAll(info.projects);
		tags.addAll(info.tags);
		attributes.putAll(info.attributes);
		isTemplate = info.isTemplate;
		dateLastEdit = info.dateLastEdit;
		revstatus = info.revstatus;
	}

	/**
	 * Two copies of one document edited at different times still compare equal, because
	 * dateLastEdit and revstatus are not checked.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof DocumentInfo) {
			DocumentInfo o = (DocumentInfo) obj;
			if (!documentID.equals(o.documentID))
				return false;
			if (!title.equals(o.title))
				return false;
			if (!author.equals(o.author))
				return false;
			if (dateCreate != o.dateCreate)
				return false;
			if (!group.equals(o.group))
				return false;
			if (!projects.equals(o.projects))
				return false;
			if (!tags.equals(o.tags))
				return false;
			if (!attributes.equals(o.attributes))
				return false;
			if (isTemplate != o.isTemplate)
				return false;
			return true;
		}
		return false;
	}

	public static DocumentInfo randomInstance() {
		DocumentInfo di = new DocumentInfo();
		di.author = AuthorID.randomInstance();
		di.documentID = DocumentID.randomInstance();
		return di;
	}

	/**
	 * dateLastEdit and revstatus are not written, so they keep their defaults after a round trip
	 * through fromTuple. Each attribute becomes a three-element tuple such as ("attribute", key,
	 * value).
	 */
	public TupleFormat toTuple() {
		TupleFormat roote = new TupleFormat("documentinfo");
		roote.addElement(new TupleFormat("documentID", documentID.toString()));
		roote.addElement(new TupleFormat("author", author.toString()));
		roote.addElement(new TupleFormat("title", title));
		roote.addElement(new TupleFormat("dateCreate", dateCreate));
		// write out template data
		roote.addElement(new TupleFormat("isTemplate", isTemplate));
		for (GroupID pid : group)
			roote.addElement(new TupleFormat("group", pid.toString()));
		for (ProjectID pid : projects)
			roote.addElement(new TupleFormat("project", pid.toString()));
		for (TagID tag : tags)
			roote.addElement(new TupleFormat("tag", tag.toString()));
		for (AttributeID key : attributes.keySet()) {
			roote.addElement(new TupleFormat("attribute", key.toString(), attributes.get(key)));
		}
		return roote;
	}

	/**
	 * Unrecognised child names are skipped and absent ones leave the current value. Calling this
	 * on an info that already has tags, groups, projects or attributes merges the parsed ones into
	 * them.
	 */
	public void fromTuple(TupleFormat roote) {
		for (TupleFormat tf : roote.iterator(TupleFormat.class)) {

			String ename = tf.getString(0);

			if (ename.equals("documentID")) {
				documentID = new DocumentID(tf.getString(1));
				continue;
			}

			if (ename.equals("author")) {
				author = AuthorID.parseID(tf.getString(1));
				continue;
			}

			if (ename.equals("title")) {
				title = tf.getString(1);
				continue;
			}

			if (ename.equals("dateCreate")) {
				dateCreate = tf.getLong(1);
				continue;
			}

			if (ename.equals("group")) {
				group.add(GroupID.parseID(tf.getString(1)));
				continue;
			}

			if (ename.equals("project")) {
				projects.add(ProjectID.parseID(tf.getString(1)));
				continue;
			}

			if (ename.equals("tag")) {
				tags.add(new TagID(tf.getString(1)));
				continue;
			}

			if (ename.equals("attribute")) {
				attributes.put(AttributeID.parseID(tf.getString(1)), tf.getString(2));
				continue;
			}
			if (ename.equals("isTemplate")) {
				isTemplate = tf.getBoolean(1);
				continue;
			}

		}
	}

	/**
	 * The new info comes from the profile, and only groups, projects, attributes and tags are
	 * carried over from the template; its title and isTemplate flag are not copied.
	 */
	public static DocumentInfo newFromTemplate(AuthorProfile ai, DocumentInfo oldinfo) {
		DocumentInfo info = ai.createNewDocumentInfo();

		info.group.addAll(oldinfo.group);
		info.projects.addAll(oldinfo.projects);
		info.attributes.putAll(oldinfo.attributes);
		info.tags.addAll(oldinfo.tags);

		return info;
	}
}
