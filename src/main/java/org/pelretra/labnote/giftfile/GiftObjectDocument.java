/*
 * Carries a stored document in a gift as its title, ID and a revision file holding every blob.
 * setObject fills the revision file from local storage, and toStream writes its backing array as a
 * length-prefixed block. fromStream rebuilds the array and the revision file from that block.
 * copyGift recreates the document blob by blob in the recipient's storage, and giftExistsLocally
 * checks whether every blob is already there.
 */
package org.pelretra.labnote.giftfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentInfo;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.client.revfile.RandomAccessibleArray;
import org.pelretra.labnote.client.revfile.RevisionFile;

public class GiftObjectDocument implements GiftObject {
    /**
     * Backing bytes of revFile; the two must stay paired, because toStream writes ra directly
     * while blobs are added and read through revFile.
     */
    private RandomAccessibleArray ra=new RandomAccessibleArray();
    private RevisionFile revFile;
    private String title;
    private DocumentID documentID;
    
    public GiftObjectDocument() {
        
    }

    public String getTitle() {
        return title;
    }
    
    public DocumentID getDocumentID() {
      return documentID;
    }

    @Override
    public void fromStream(DataInputStream dis) throws IOException {
        title=LabnoteUtil.readString(dis);
        documentID=DocumentID.parse(LabnoteUtil.readString(dis));
        long length = dis.readLong();
        byte[] arr = readBytes(dis, length);
        ra=new RandomAccessibleArray(arr);
        revFile=new RevisionFile(ra);
        
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192: for example, 20000 bytes arrive as
     * 8192, 8192 and 3616, or in smaller pieces if read returns fewer. Negative lengths and
     * lengths above Integer.MAX_VALUE - 8 are rejected before anything is read.
     */
    private static byte[] readBytes(DataInputStream dis, long length) throws IOException {
        if (length < 0 || length > Integer.MAX_VALUE - 8)
            throw new IOException("Invalid document length " + length);
        // The initial capacity is capped so that a large declared length does not reserve memory
        // before the data has actually arrived.
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int)Math.min(length, 8192));
        byte[] buf = new byte[8192];
        long remaining = length;
        while (remaining > 0) {
            int n = dis.read(buf, 0, (int)Math.min(buf.length, remaining));
            if (n < 0)
                throw new EOFException("Unexpected end of document data");
            bos.write(buf, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

    @Override
    public void toStream(DataOutputStream dos) throws IOException {
        LabnoteUtil.writeString(dos, title);
        LabnoteUtil.writeString(dos, documentID.toString());
        byte[] arr = ra.getLowlevelArray();
        // The count comes from ra.length() rather than the low-level array's size, and it is the
        // value fromStream reads back as the block length.
        dos.writeLong(ra.length());
        dos.write(arr, 0, (int)ra.length());
    }

    /**
     * Set the document that we are gifting.  Right now this only
     * works for locally stored documents.
     * @param client
     * @param id
     */
    public void setObject(Client client, DocumentID id) throws IOException
    {
        if(client.storage.documentExists(id))
        {
            revFile=new RevisionFile(ra);
            Collection<BlobID> blobList = client.storage.getBlobIDs(id);
            DocumentInfo info=client.storage.getDocumentInfo(id);
            System.out.println("Blob ids: " + blobList);
            // Each blob is read fully into memory, then written into the revision file under the
            // same blob ID.
            for (BlobID blobID : blobList)
            {
                InputStream is = client.storage.getBlobInputStream(id, blobID);
                byte[] arr = LabnoteUtil.readStreamToArray(is);
                is.close();
                ByteArrayInputStream bis= new ByteArrayInputStream(arr);
                revFile.writeObject(blobID, arr.length, bis);
                bis.close();
            }           
            title=info.title;
            documentID=id;
            return;
        }
        else if (client.isConnected())  //remote documents are not retrieved
        {
            // Remote documents are not fetched, so a connected client without a local copy fails
            // here rather than with the not-found error below.
            throw new IOException("Not implemented");           
        }
        else
        {
            throw new IOException("Could not find document");
        }
    }

    public RevisionFile getObject() {
        return revFile;
    }
    
    @Override
    public boolean giftExistsLocally(Client client) throws IOException
    {
      RevisionFile revFile = getObject();
      if(revFile != null) {
          try {
              HashSet<BlobID> blobsLeft
                =new HashSet<BlobID>(revFile.getAllObjectIDs());
              // True only when removing the locally stored blob IDs leaves none: a gift holding
              // {A, B} against local {A} leaves {B} and gives false. A storage error also yields
              // false.
              blobsLeft.removeAll(client.storage.getBlobIDs(getDocumentID()));
              return blobsLeft.isEmpty();
          } catch(IOException ie) {
              ie.printStackTrace();
          }
      }
      return false;
    }
    
    public void copyGift(Client client) throws IOException
    {
      RevisionFile revFile = getObject();
      if(revFile != null) {
          // The document is created before any blob is stored, and reindexing runs only after
          // every blob is written; a null revision file makes the whole method do nothing.
          client.storage.createDocument(documentID);
          for (BlobID blobID : revFile.getAllObjectIDs())
          {
            InputStream is = revFile.getInputStreamForObjectFile(blobID);
            byte[] arr = LabnoteUtil.readStreamToArray(is);
            is.close();
            ByteArrayInputStream bis= new ByteArrayInputStream(arr);
            client.storage.storeBlob(getDocumentID(), blobID, arr.length, bis);
            bis.close();
          }
          client.reindexDocument(getDocumentID());
        }           
    }
}
