/*
 * Identifies a project by its owner's name and email plus a project name, in the text form "name
 * <email> project". Equality, hashing and ordering use all three fields, and ordering compares
 * name, then email, then project.
 */
package org.pelretra.labnote.client.document;

import java.io.Serializable;

import org.pelretra.labnote.client.favourite.FavouriteObject;

public class ProjectID implements Serializable, Comparable<ProjectID>, FavouriteObject<ProjectID>{
	public static final int maxLength=500;
	
	private String name;
	private String email;
	private String project;
	
	public ProjectID(String name, String email, String project) {
		this.name=name;
		this.email=email;
		this.project=project;	
	}

	public ProjectID(AuthorID author, String project) {
		this.name=author.getName();
		this.email=author.getEmail();
		this.project=project;	
	}
	
	
	public String toString() {
		return name+" <"+email+"> "+project;
	}
	
	public boolean equals(Object obj) {
		if(obj instanceof ProjectID) {
			ProjectID o=(ProjectID)obj;
			if(name.equals(o.name) && email.equals(o.email) && project.equals(o.project))
				return true;
			else
				return false;
		} else
			return false;
	}
	
	public int hashCode() {
		return name.hashCode() + email.hashCode() + project.hashCode();
	}

	public int compareTo(ProjectID o) {
		int compName=name.compareTo(o.name);
		if(compName==0) {
			int compEmail=email.compareTo(o.email);
			if(compEmail==0) {
				return project.compareTo(o.project);
			} else
				return compEmail;
		}else
			return compName;
	}


	//parser
	public static ProjectID parseID(String text) {
		int index=text.lastIndexOf("<");
		int index2=text.lastIndexOf(">");
		if(text.charAt(index-1)!=' ')
			throw new RuntimeException("Parse error: No space before <");
		
		String name=text.substring(0, index-1);
		String email=text.substring(index+1, index2);
		String group=text.substring(index2+2);
		return new ProjectID(name, email, group);
	}


	public String getName() {
		return name;
	}


	public String getEmail() {
		return email;
	}
	
	public static void main(String[] args) {
		System.out.println(parseID("jane <janedoe> Foo"));
	}


	public String getProject() {
		return project;
	}
}
