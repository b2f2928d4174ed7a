/*
 * Stores content-addressed objects in one append-only random-access file and keeps an in-memory
 * map from BlobID to object offset. The file starts with a 4-byte magic, a version byte and, at
 * offset 5, an 8-byte pointer to the first entry-list block. Blocks form a chain, each holding
 * magic, next pointer, count and pairs of 22-byte ID and 8-byte offset. An object record is magic,
 * 4-byte length, a zero byte, then content. Writing appends the object and then a one-entry block
 * linked from the previous tail. Deleting writes one full block from the map and points the header
 * at it. Revisions are parsed on demand and cached.
 */
package org.pelretra.labnote.client.revfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeSet;

public class RevisionFile extends RevisionFileView {
	private RandomAccessible ra;
	private int fileVersion;
	private final static byte[] magicForHeader={0x45,0x21,0x66,0x45};
	private final static int magicForEntrylist=0x11223344;
	private final static int magicForObject=0x44332211;
	private final static int CURRENT_VERSION=0;
	/**
	 * Offset of the tail block of the entry-list chain, 0 while the chain is empty. addIdToIndex
	 * patches its next pointer.
	 */
	private long pointerToLastEntrylistblock=0;
	private Map<BlobID,Long> mapIdPos = new HashMap<BlobID,Long>();
	private Map<BlobID,Revision> mapIdRevision = new HashMap<BlobID, Revision>();
	
	private void writeObjectID(BlobID id) throws IOException {
		id.toStream(ra.getOutputStream());
	}
	
	/**
	 * An empty store gets a 13-byte header: 4 magic bytes, 1 version byte and an 8-byte pointer of
	 * 0. Otherwise the magic is checked and the index chain loaded.
	 */
	public RevisionFile(RandomAccessible ra) throws IOException {
		this.ra = ra;
		boolean isNew = ra.length()==0L;
		if (isNew) {
			ra.seek(0);
			ra.write(magicForHeader);
			ra.writeByte(CURRENT_VERSION);
			fileVersion=CURRENT_VERSION;
			ra.writeLong(0);
			pointerToLastEntrylistblock=0;
		} else {
			ra.seek(0);
			byte[] compareMagic = new byte[magicForHeader.length];
			ra.read(compareMagic);
			if (!Arrays.equals(compareMagic, magicForHeader))
				throw new IOException("Magic number failed - not a revfile");
			fileVersion=ra.readByte();
			long posToObList = ra.readLong();
			readListOfObjects(posToObList);
		}
	}
	
	/**
	 * Magic 4byte
	 * Pos of next entrylist 8 byte
	 * LEN 4 byte
	 * { ...Entries..}
	 * 
	 * @param pos
	 */
	private void readListOfObjects(long pos) throws IOException {
		while (pos!=0) {
		// Each visited block becomes the tail, so after the loop this points at the last block,
		// where new entries are linked.
		pointerToLastEntrylistblock=pos;
		ra.seek(pos);
		int magicForEntrylist = ra.readInt();
		if (magicForEntrylist!=RevisionFile.magicForEntrylist)
			throw new IOException("Bad magic for entrylist object: " + magicForEntrylist);
		long posContinued = ra.readLong();
		int numEntry = ra.readInt();
		for (int i=0; i<numEntry;i++) {
			BlobID id = BlobID.fromStream(ra.getInputStream());
			long epos = ra.readLong();
			mapIdPos.put(id, epos);
		}
		pos=posContinued;
		}
	}
	
	private void seekEnd() throws IOException {
		ra.seek(ra.length());
	}
	private long getPos() throws IOException {
		return ra.getFilePointer();
	}
	
	/**
	 * Returns a stream limited to the object's content. It throws if the ID is unknown or the
	 * record magic doesn't match.
	 */
	private InputStream getInputStreamForObject(BlobID id) throws IOException {
		Long pos = mapIdPos.get(id);
		if (pos==null)
			throw new IOException("No such revision: " + id);
		ra.seek(pos);

		int  magicEntry = ra.readInt();
		if (magicEntry!=magicForObject)
			throw new IOException("Object magic mismatch: " + magicEntry);
		final int length= ra.readInt();
		ra.readByte();
		// Content begins 9 bytes in, after the 4-byte magic, 4-byte length and 1 byte. An object
		// at 1000 with length 50 has content from 1009 and endpos 1059.
		final long contentPos=pos+9;
		final long endpos=contentPos+length;
		
		return new InputStream() {
			long curpos=contentPos;

			@Override
			public int read() throws IOException {
				if (curpos<endpos) {
					// Seeks before every read because other calls on the shared store may move the
					// pointer between reads.
					ra.seek(curpos);
					curpos++;
					return ra.read();
				} else
					return -1;
			}
			
			@Override
			public int read(byte b[], int off, int len) throws IOException {
				if (len==0)
					return 0;
				long lenLeft = (endpos-curpos);
				if (lenLeft == 0)
					return -1;
				// Clamps the request so a read never runs past this object into the next record.
				if (len>lenLeft)
					len = (int)lenLeft;
				ra.seek(curpos);
				int moved = ra.read(b,off,len);
				curpos+=moved;
				return moved;
			}
		};
	}
	
	public InputStream getInputStreamForObjectFile(BlobID id) throws IOException {
		return getInputStreamForObject(id);
	}

	public Revision getRevision(BlobID id) throws IOException {
		Revision rev = mapIdRevision.get(id);
		if (rev==null) {
			rev = new Revision(id, getInputStreamForObject(id));
			mapIdRevision.put(id, rev);
		}
		return rev;
	}

	public boolean writeObject(BlobID id, long length, InputStream is) throws IOException {
		// The length is stored as a 4-byte int, so it must fit in one.
		if (length>=Integer.MAX_VALUE)
			throw new IOException("File size too large");
		// Objects are content addressed. For an ID already indexed, the stream is not read and
		// false is returned.
		if (!mapIdPos.containsKey(id)) {
			seekEnd();
			long objectPos = getPos();
			ra.writeInt(magicForObject);
			ra.writeInt((int)length);
			ra.writeByte(0);
			byte[] buf = new byte[16*1024];
			int totread=0;
			while (true) {
				int maxlen = buf.length;
				long len = length-totread;
				if (len < maxlen)
					maxlen = (int)len;
				if (maxlen==0)
					break;
				int num = is.read(buf, 0, maxlen);
				if (num == -1)
					break;
				ra.write(buf, 0, num);
				totread+=num;
			}
			// If the stream ends early, the length field at objectPos+4 is rewritten with the real
			// count. For example, a declared 100 with 60 bytes read stores 60.
			if (totread<length) {
				ra.seek(objectPos+4);
				ra.writeInt(totread);
			}
			addIdToIndex(id, objectPos);
			flush();
			return true;
		} else
			return false;
	}
	
	private void addIdToIndex(BlobID id, long pos) throws IOException {
		mapIdPos.put(id, pos);
		seekEnd();
		final long entrylistPos = getPos();
		ra.writeInt(magicForEntrylist);
		ra.writeLong(0L);//continue pos unknown
		ra.writeInt(1); //only one entry
		writeObjectID(id);
		ra.writeLong(pos);

		// With no blocks yet, the link goes into the header pointer at offset 5, after the magic
		// and version byte. Otherwise it goes into the tail block's next-pointer field, which
		// follows the 4-byte magic just read.
		if (pointerToLastEntrylistblock==0) {
			ra.seek(5);
		} else { 
			ra.seek(pointerToLastEntrylistblock);
			int magic=ra.readInt();
			if (magic!=magicForEntrylist)
				throw new IOException("entrylist magic mismatch");
		}
		ra.writeLong(entrylistPos);
		pointerToLastEntrylistblock=entrylistPos;
	}
		
	/**
	 * After this the header points straight at the new block, so the older blocks are no longer
	 * reached. Object bytes remain in the file.
	 */
	private void writeNewIndex() throws IOException {
		seekEnd();
		final long entrylistPos = getPos();
		ra.writeInt(magicForEntrylist);
		ra.writeLong(0L);//continue pos unknown
		ra.writeInt(mapIdPos.size()); 
		for (BlobID id : mapIdPos.keySet()) {
			writeObjectID(id);
			ra.writeLong(mapIdPos.get(id));
		}

		ra.seek(5);
		ra.writeLong(entrylistPos);
		pointerToLastEntrylistblock=entrylistPos;
	}
	
	/**
	 * Removes the ID from the index and the cache only; the object's bytes stay in the file.
	 */
	public void deleteObject(BlobID id) throws IOException {
		mapIdPos.remove(id);
		mapIdRevision.remove(id);
		writeNewIndex();
		flush();
	}

	/**
	 * Clearing ra makes a second close do nothing.
	 */
	public void close() throws IOException {
		if (ra!=null) {
			ra.close(); ra=null;
		}
	}

	public void flush() throws IOException {
		ra.flush();
	}
	
	public void sync() throws IOException {
		ra.sync();
	}
	
	public Collection<BlobID> getAllObjectIDs() throws IOException {
		return new LinkedList<BlobID>(mapIdPos.keySet());
	}
	
	public int getRevisionFileFormatVersion() {
		return fileVersion;
	}

	/**
	 * A head is a revision that no other revision lists in its derives. Results are ordered by
	 * BlobID text.
	 */
	public Collection<BlobID> getHeads() throws IOException {
		TreeSet<BlobID> allRevisions = new TreeSet<BlobID>(getRevisionIDs());
		for (BlobID id : getRevisionIDs()) {
			Revision rev = getRevision(id);
			for(BlobID d : rev.getDerives()) {
				allRevisions.remove(d);
			}
		}
		return allRevisions;
	}

	@Override
	public boolean hasObject(BlobID blobID) {
		return mapIdPos.containsKey(blobID);
	}

}
