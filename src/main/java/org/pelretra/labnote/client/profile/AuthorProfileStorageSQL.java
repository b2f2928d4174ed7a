/*
 * Stores profiles in one table reached through client.db, one row per author: the AuthorID string
 * as primary key and the profile's full tuple text in authorraw. loadDatabase creates the table
 * when it is missing, then imports any profiles left in the XML folder through
 * AuthorProfileStorageInMemory. Reads parse authorraw through TupleFormat.parseString and
 * AuthorProfile.fromTuple, so each lookup builds a new profile object. Storing deletes the row and
 * then inserts it; read failures surface as RuntimeException and write failures as IOException.
 */
package org.pelretra.labnote.client.profile;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;

public class AuthorProfileStorageSQL extends AuthorProfileStorage {

    /**
     * Supplies the db handle that every statement here runs on.
     */
    private Client client;

    public AuthorProfileStorageSQL(Client client) {
        this.client=client;
    }
	
	/**
	 * Load database
	 */
    //FIXME: fire updates here
	@Override
	public void loadDatabase() throws IOException {
	    if(!client.db.tableExists("labstory_authorprofile1")) {
	        try {
                String cstr="CREATE TABLE labstory_authorprofile1 (authorid VARCHAR(32768) PRIMARY KEY,authorraw VARCHAR(32768));";
                client.db.execOneStatement(cstr);
            } catch (SQLException e) {
                System.out.println("Could not create table");
                // The SQLException becomes an IOException carrying only its message.
                throw new IOException(e.getMessage());
            }
	    }
	    
	    //Import all author profiles from old DB, if there is one
	    AuthorProfileStorageInMemory inmem=new AuthorProfileStorageInMemory();
	    // Reads the legacy XML folder if present and renames it, so this import happens once.
	    inmem.loadDatabase();
	    //Then just write to DB again
	    for(AuthorProfile p:inmem.getAllAuthorProfiles()) {
	        // storeProfile replaces any existing row, so an imported profile overwrites a database
	        // row for the same author.
	        storeProfile(p);
	    }
	}

	/**
	 * Get all author profiles
	 * 
	 * This information is not secured! all the profiles will be found here
	 */
	@Override
	public Collection<AuthorProfile> getAllAuthorProfiles() {
	    try {
	        Collection<AuthorProfile> col=new LinkedList<AuthorProfile>();
	        PreparedStatement st=client.db.prepareStatement("SELECT authorraw FROM labstory_authorprofile1");
	        ResultSet rs=st.executeQuery();
	        while(rs.next()) {
	            TupleFormat tf=TupleFormat.parseString(rs.getString("authorraw"));
	            AuthorProfile p=new AuthorProfile();
	            // fromTuple can throw IOException; the catch below turns any such failure into a
	            // RuntimeException that aborts the whole listing.
	            p.fromTuple(tf);
	            col.add(p);
	        }
	        rs.close();
	        st.close();
	        return col;
	    } catch (Exception e) {
	        e.printStackTrace();
	        throw new RuntimeException(e.getMessage());
	    }
	}

	@Override
	public void deleteProfile(AuthorID ai) throws IOException {
	    try {
	        PreparedStatement st=client.db.prepareStatement("DELETE FROM labstory_authorprofile1 WHERE authorid=?;");
	        // Matches on AuthorID.toString, the same form storeProfile writes; deleting an author
	        // with no row simply affects nothing.
	        st.setString(1, ai.toString());
	        st.execute();
	        st.close();
	    } catch (SQLException e) {
	        e.printStackTrace();
	        throw new IOException(e.getMessage());
	    }
	}

	@Override
	public void storeProfile(AuthorProfile ai) throws IOException {
	    try {
            // Removing the old row first keeps the insert from clashing with the authorid primary
            // key.
            deleteProfile(ai.authorID);

            PreparedStatement st=client.db.prepareStatement("INSERT INTO labstory_authorprofile1 VALUES (?,?);");
            st.setString(1, ai.authorID.toString());
            // Serialized with includeSecretKey set to true.
            st.setString(2, ai.toTuple(true).toString());
            st.execute();
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
	}

	@Override
	public AuthorProfile getProfile(AuthorID ai) {
	    try {
            PreparedStatement st=client.db.prepareStatement("SELECT * FROM labstory_authorprofile1 WHERE authorid=?;");
            st.setString(1, ai.toString());
            ResultSet rs=st.executeQuery();
            // authorid is the primary key, so there is at most one row; none means null is
            // returned.
            if(rs.next()) {
                AuthorProfile p=new AuthorProfile();
                p.fromTuple(TupleFormat.parseString(rs.getString("authorraw")));
                rs.close();
                st.close();
                return p;
            } else {
                rs.close();
                st.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
	}

	@Override
	public Collection<AuthorID> getAuthorIDs() {
	    try {
	        Collection<AuthorID> col=new LinkedList<AuthorID>();
	        PreparedStatement st=client.db.prepareStatement("SELECT authorid FROM labstory_authorprofile1");
	        ResultSet rs=st.executeQuery();
	        while(rs.next()) {
	            // Parses back the AuthorID.toString form stored by storeProfile.
	            col.add(AuthorID.parseID(rs.getString("authorid")));
	        }
	        rs.close();
	        st.close();
	        return col;
	    } catch (Exception e) {
	        e.printStackTrace();
	        throw new RuntimeException(e.getMessage());
	    }
	}
}
