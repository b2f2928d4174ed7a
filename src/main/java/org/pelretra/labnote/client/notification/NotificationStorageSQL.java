/*
 * Stores notifications in one table, labstory_notification1, through the Client's database
 * connection. The ID is the primary key; the sender, recipient, timestamp and deleted flag are
 * columns, and the serialized notification tuple is kept as text. loadDatabase creates the table
 * when it is absent and has to run before any other call. Deletion is soft: the row stays,
 * flagged, with its data emptied, while storeNotification replaces a row by deleting and then
 * inserting. Most methods turn SQLException into RuntimeException, while deleteNotification,
 * isDeleted, loadDatabase and storeNotification throw IOException.
 */
package org.pelretra.labnote.client.notification;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;

public class NotificationStorageSQL implements NotificationStorage
{
	/**
	 * Supplies the connection, client.db, used by every method.
	 */
	private Client client;

	public NotificationStorageSQL(Client client)
	{
		this.client=client;
	}
	
	@Override
	public void deleteNotification(NotificationID id) throws IOException
	{
		try
		{
			// Clears the stored data but keeps the row, so getAllIDs and getNotificationInfo still
			// report the ID while getLiveIDs leaves it out. An unknown ID updates no row and
			// raises nothing.
			PreparedStatement st = client.db.prepareStatement("UPDATE labstory_notification1 SET notificationDeleted=TRUE,notificationData='' WHERE notificationid=?;");
			st.setString(1,id.toString());
			st.execute();
			st.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public Notification getNotification(NotificationID id) throws IOException
	{
		try
		{
			PreparedStatement st=client.db.prepareStatement("SELECT * FROM labstory_notification1 WHERE notificationid=?");
			try
			{
				st.setString(1,id.toString());
				ResultSet rs=st.executeQuery();
				Notification n=null;
				// The ID is the primary key, so at most one row matches; with none, n stays null
				// and null is returned.
				while (rs.next())
				{
					String data = rs.getString("notificationdata");
					TupleFormat tf = TupleFormat.parseString(data);
					n=Notification.fromTuple(tf);
				}
				rs.close();
				return n;
			}
			finally
			{
				// Closing the statement also closes its result set.
				st.close();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public Map<NotificationID, NotificationInfo> getNotificationInfoMap()
	{
		HashMap<NotificationID,NotificationInfo> map=new HashMap<NotificationID, NotificationInfo>();
		try
		{
			// Reads every row, deleted ones included, into a fresh map, so changes to the returned
			// map do not reach the table.
			PreparedStatement st=client.db.prepareStatement("SELECT * FROM labstory_notification1");
			ResultSet rs=st.executeQuery();
			while (rs.next())
			{
				NotificationID id = NotificationID.parse(rs.getString("notificationid"));
				NotificationInfo n = readNotificationInfo(rs);
				map.put(id,n);
			}
			rs.close();
			st.close();
			return map;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Expects the cursor on a row selected with all these columns; the stored data column is not
	 * read.
	 */
	private NotificationInfo readNotificationInfo(ResultSet rs) throws SQLException
	{
		NotificationInfo n=new NotificationInfo();
		n.from=AuthorID.parseID(rs.getString("notificationFrom"));
		n.to=AuthorID.parseID(rs.getString("notificationTo"));
		n.timestamp=rs.getLong("notificationTimestamp");
		n.deleted=rs.getBoolean("notificationDeleted");
		return n;
	}

	@Override
	public NotificationInfo getNotificationInfo(NotificationID id)
	{
		try
		{
			PreparedStatement st=client.db.prepareStatement("SELECT * FROM labstory_notification1 WHERE notificationid=?");
			st.setString(1,id.toString());
			ResultSet rs=st.executeQuery();
			NotificationInfo n=null;
			// Returns null when no row has this ID.
			while (rs.next())
				n=readNotificationInfo(rs);
			rs.close();
			st.close();
			return n;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public boolean isDeleted(NotificationID id) throws IOException
	{
		try
		{
			PreparedStatement st=client.db.prepareStatement("SELECT notificationid, notificationDeleted FROM labstory_notification1 WHERE notificationid=?;");
			st.setString(1,id.toString());
			ResultSet rs=st.executeQuery();
			// An ID with no row counts as not deleted.
			boolean f=false;
			while (rs.next())
				f=rs.getBoolean("notificationDeleted");
			rs.close();
			st.close();
			return f;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public Set<NotificationID> getNotificationsTo(AuthorID author)
	{
		try
		{
			HashSet<NotificationID> set=new HashSet<NotificationID>();
			// Matches the recipient by its string form, the same form storeNotification writes,
			// and includes deleted notifications.
			PreparedStatement st=client.db.prepareStatement("SELECT notificationid FROM labstory_notification1 WHERE notificationTo=?;");
			st.setString(1,author.toString());
			ResultSet rs=st.executeQuery();
			while (rs.next())
				set.add(new NotificationID(rs.getString("notificationid")));
			rs.close();
			st.close();
			return set;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public void loadDatabase() throws IOException
	{
		if (!client.db.tableExists("labstory_notification1"))
		{
			try
			{
				// Each text column holds up to 32768 characters, which bounds the serialized
				// notification stored in notificationData.
				client.db.execOneStatement(
						"CREATE TABLE labstory_notification1 ("+
								"notificationid        VARCHAR(32768) PRIMARY KEY,"+
								"notificationFrom      VARCHAR(32768) NOT NULL,"+
								"notificationTo        VARCHAR(32768) NOT NULL,"+
								"notificationTimestamp BIGINT         NOT NULL,"+
								"notificationDeleted   BOOLEAN        NOT NULL,"+
								"notificationData      VARCHAR(32768) NOT NULL);");
			}
			catch (SQLException e)
			{
				System.out.println("Could not create table labstory_notification1");
				throw new IOException(e.getMessage());
			}
		}
	}

	@Override
	public void storeNotification(Notification notification) throws IOException
	{
		// The ID hashes the full tuple including any signature, so the same content signed and
		// unsigned is stored under two IDs.
		NotificationID id=new NotificationID(notification);
		try
		{
			// A stored copy is replaced: the soft delete keeps its row, so the row is removed here
			PreparedStatement del = client.db.prepareStatement("DELETE FROM labstory_notification1 WHERE notificationid=?;");
			del.setString(1,id.toString());
			del.execute();
			del.close();
			PreparedStatement st = client.db.prepareStatement("INSERT INTO labstory_notification1 VALUES (?,?,?,?,?,?);");
			st.setString(1,id.toString());
			st.setString(2,notification.getFrom().toString());
			st.setString(3,notification.getTo().toString());
			st.setLong(4,notification.getDate());
			// A stored notification always starts live, even if an earlier copy under this ID was
			// deleted.
			st.setBoolean(5, false);
			st.setString(6,notification.toTuple().toString());
			st.execute();
			st.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public Collection<NotificationID> getAllIDs()
	{
		try
		{
			HashSet<NotificationID> set=new HashSet<NotificationID>();
			PreparedStatement st=client.db.prepareStatement("SELECT notificationid FROM labstory_notification1;");
			// Returns every stored ID, deleted ones included.
			ResultSet rs=st.executeQuery();
			while (rs.next())
				set.add(new NotificationID(rs.getString("notificationid")));
			rs.close();
			st.close();
			return set;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	@Override
	public Collection<NotificationID> getLiveIDs()
	{
		try
		{
			HashSet<NotificationID> set=new HashSet<NotificationID>();
			// Leaves out soft-deleted rows, whose IDs still appear in getAllIDs.
			PreparedStatement st=client.db.prepareStatement("SELECT notificationid FROM labstory_notification1 WHERE NOT notificationDeleted;");
			ResultSet rs=st.executeQuery();
			while (rs.next())
				set.add(new NotificationID(rs.getString("notificationid")));
			rs.close();
			st.close();
			return set;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
}
