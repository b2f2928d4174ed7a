package org.pelretra.labnote.client.document.query;

import java.util.HashSet;
import java.util.Set;

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.document.GroupID;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;

/**
 * Utility class for getting a set of the AuthorID's, GroupID's, ProjectID's, TagID's
 */
public class DocumentQueryRanges {
	public Set<AuthorID> authors=new HashSet<AuthorID>();
	public Set<GroupID> groups=new HashSet<GroupID>();
	public Set<ProjectID> projects=new HashSet<ProjectID>();
	public Set<TagID> tags=new HashSet<TagID>();
	
	/**
	 * Add the search IDs from a document info record
	 */
	public void add(DocumentInfo di) {
		// A record adds one author but possibly several groups, projects and tags; the sets drop
		// entries equal to ones already added.
		authors.add(di.author);
		groups.addAll(di.group);
		projects.addAll(di.projects);
		tags.addAll(di.tags);
	}
	
	public String toString() {
		return "Range {authors:"+authors+" groups:"+groups+" projects:"+projects+" tags:"+tags+"}";
	}

	
}
