/*
 * Keeps notification metadata in a HashMap keyed by ID, and each full notification in its own file
 * under the data directory's notifications folder. storeNotification writes the file, records the
 * metadata and then rewrites the whole cache file, which loadDatabase reads back.
 * deleteNotification removes the file but keeps the map entry, flagged deleted. Queries answer
 * from the map alone; getNotification also reads the file.
 */
package org.pelretra.labnote.client.notification;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.util.Base64;

public class NotificationStorageInMemory implements NotificationStorage
{
	/**
	 * Every query reads this map. Entries stay after deletion with deleted set, until a reload
	 * drops them because their file is gone.
	 */
	private HashMap<NotificationID, NotificationInfo> map = new HashMap<NotificationID, NotificationInfo>();

	private File getCacheFile()
	{
		File maindir=LocalConfigDir.getDataDir();
		File authordir=new File(maindir,"notifications");
		authordir.mkdirs();
		File cacheFile=new File(authordir,"cache");
		return cacheFile;
	}
	
	private File getFileForID(NotificationID id)
	{
		File maindir=LocalConfigDir.getDataDir();
		File authordir=new File(maindir,"notifications");
		authordir.mkdirs();
		// Turns the Base64 ID into a decimal file name. The digest bytes are read as a signed
		// two's-complement BigInteger, so a 64-byte hash gives "not-" plus about 154 digits, with
		// a minus sign when the first byte's top bit is set.
		byte [] b = Base64.decode(id.toString());
		String intID = new BigInteger(b).toString();
		return new File(authordir,"not-"+intID);
	}
	
	/**
	 * Rewrites the cache in full from the map, including deleted entries with deleted written as
	 * 1, so every change costs a pass over all notifications.
	 */
	private void storeDatabase() throws IOException
	{
		TupleFormat dbtf = new TupleFormat("notdb");
		for(NotificationID id:map.keySet())
		{
			NotificationInfo info = map.get(id);
			TupleFormat tf = new TupleFormat("notification",
					new TupleFormat("id",id.toString()),
					new TupleFormat("from",info.getFrom().toString()),
					new TupleFormat("to",info.getTo().toString()),
					new TupleFormat("date",info.timestamp),
					new TupleFormat("deleted",info.deleted ? 1:0)
					);
			dbtf.addElement(tf);
		}
		
		File cacheFile=getCacheFile();
		LabnoteUtil.writeStringToFile(cacheFile, dbtf.toString());
	}
	
	@Override
	public void loadDatabase() throws IOException
	{
		File cacheFile=getCacheFile();
		if (!cacheFile.exists())
			return;
		String dbs = LabnoteUtil.readFileToString(cacheFile);
		TupleFormat dbtf =  TupleFormat.parseString(dbs);
		for (TupleFormat tf:dbtf.iterator(TupleFormat.class))
		{
			NotificationInfo info = new NotificationInfo();
			info.from=AuthorID.parseID(tf.findTuple("from").getString(1));
			info.to=AuthorID.parseID(tf.findTuple("to").getString(1));
			info.timestamp=tf.findTuple("date").getLong(1);
			info.deleted=tf.findTuple("deleted").getInt(1)==1;
			NotificationID id = new NotificationID(tf.findTuple("id").getString(1));
			
			File f = getFileForID(id);
			// Keeps only entries whose notification file still exists, so notifications deleted
			// before the last save are not restored.
			if (f.exists())
				map.put(id,info);
		}
	}
	
	@Override
	public void storeNotification(Notification n) throws IOException
	{
		// The ID is the content hash, so storing the same notification again overwrites the same
		// file and replaces its entry, resetting deleted to false.
		NotificationID id = n.calculateID();
		System.out.println("storing "+id);
		NotificationInfo info = new NotificationInfo(n);
		InputStream is = n.getInputStream();
		LabnoteUtil.streamToFile(is, getFileForID(id));
		is.close();
		map.put(id,info);
		storeDatabase();
	}
	
	@Override
	public void deleteNotification(NotificationID id) throws IOException
	{
		NotificationInfo i = map.get(id);
		i.deleted=true;
		File f=getFileForID(id);
		if (f.exists())
			f.delete();
		storeDatabase();
	}

	@Override
	public Notification getNotification(NotificationID id) throws IOException
	{
		if (!map.containsKey(id))
			return null;
		File f=getFileForID(id);
		if (!f.exists())
			return null;
		String s = LabnoteUtil.readFileToString(f);
		return Notification.fromTuple(TupleFormat.parseString(s));
	}
	
	@Override
	public Map<NotificationID, NotificationInfo> getNotificationInfoMap()
	{
		return Collections.unmodifiableMap(map);
	}

	@Override
	public boolean isDeleted(NotificationID id)
	{
		NotificationInfo info = map.get(id);
		if (info!=null)
			return info.deleted;
		else
			return false;
	}

	@Override
	public Set<NotificationID> getNotificationsTo(AuthorID author)
	{
		HashSet<NotificationID> set = new HashSet<NotificationID>();
		for(NotificationID id:map.keySet())
			if (map.get(id).getTo().equals(author))
				set.add(id);
		return set;
	}

	@Override
	public Collection<NotificationID> getAllIDs()
	{
		return Collections.unmodifiableSet(map.keySet());
	}

	@Override
	public Collection<NotificationID> getLiveIDs()
	{
		HashSet<NotificationID> set = new HashSet<NotificationID>();
		for(NotificationID id:getAllIDs())
		{
			if (isDeleted(id))
				continue;
			set.add(id);
		}
		return set;
	}

	@Override
	public NotificationInfo getNotificationInfo(NotificationID id)
	{
		return map.get(id);
	}

}
