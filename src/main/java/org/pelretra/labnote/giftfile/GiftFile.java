/*
 * Reads and writes gift files in this order: a magic number, a version byte, the sending and
 * optional receiving author IDs, a flag byte, then a body of typed objects. The body is either
 * copied plainly or encrypted with the sender's key. Each object is written after its registry
 * type name, and the list ends with an empty name. Reading rebuilds the objects from that body
 * through the same registry.
 */
package org.pelretra.labnote.giftfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.profile.AuthorProfile;

public class GiftFile
{
  /**
   * These names are what the file stores: createObjectInstance maps a name to a class, and
   * getObjectType maps an object back to its name, so a new GiftObject class must be registered
   * here before it can be written or read.
   */
  public static Map<String,Class<? extends GiftObject>> mapTypes=new HashMap<String,Class<? extends GiftObject>>();
  
  static
  {
    mapTypes.put("document", GiftObjectDocument.class);
    mapTypes.put("favourite", GiftObjectFavourite.class);
    mapTypes.put("notification", GiftObjectNotification.class);
    mapTypes.put("author", GiftObjectAuthor.class);
  }
  public GiftFile()
  {
    
  }
  
  public LinkedList<GiftObject> objects=new LinkedList<GiftObject>();  
  public AuthorID fromAuthor, toAuthor;
  
  public static final String extension = "labgift";
  private static final int magicNum = 0x5B34;
  
  /**
   * Clears the object list and overwrites fromAuthor and toAuthor from the header; the stream is
   * closed even when reading fails.
   */
  public void readFile(File f, AuthorProfile receiver) throws IOException
  {
    objects.clear();
    DataInputStream dis = new DataInputStream( new FileInputStream(f));
    try {
    int magic = dis.readInt();
    if (magic != magicNum)
    {
      throw new IOException("Bad magic number");
    }
    dis.readByte(); //version number
    
    fromAuthor = AuthorID.parseID(LabnoteUtil.readStringN(dis,1000));
    String toString = LabnoteUtil.readStringN(dis,1000);
    // An empty string is what writeFile stores when there is no receiver profile.
    if (toString.equals(""))
      toAuthor = null;
    else
      toAuthor = AuthorID.parseID(toString);
    // Objects are parsed only when the flag is not 1, the value writeFile uses for an encrypted
    // body.
    int compressed = dis.readByte();
    if (compressed != 1)
      readInnerstream(dis);
    } finally {
      dis.close();
    }
  }
  
  private void readInnerstream(DataInputStream dis) throws IOException
  {
    
    // Stops at the empty type name that getInnerStream writes after the last object.
    while(true)
    {
      String type = LabnoteUtil.readStringN(dis,1000);
      if (type.equals(""))
        break;
      GiftObject ob = createObjectInstance(type);
      ob.fromStream(dis);
      objects.add(ob);
    }
  }
  
  public void writeFile(File outf, AuthorProfile fromProf, AuthorProfile toProf, boolean encrypt) throws IOException
  {
    DataOutputStream dos = new DataOutputStream(new FileOutputStream(outf));
    // done becomes true only after a successful close, so any failure before that closes the
    // stream and deletes the partly written file.
    boolean done = false;
    try {
    dos.writeInt(magicNum); //Magic number
    dos.writeByte(0); //version number
    
    //write header
    { //header 
      String fromAuthor = fromProf.authorID.toString();
      LabnoteUtil.writeString(dos, fromAuthor);
      String toAuthor = "";
      if (toProf != null)
        toAuthor = toProf.authorID.toString();
      LabnoteUtil.writeString(dos, toAuthor);
    }
    
    InputStream innerStream = getInnerStream();
    if (encrypt)
    {
      dos.writeByte(1);//is encrypted
      fromProf.key.encrypt(innerStream, dos); 
    }
    else
    {      
      dos.writeByte(0);//not encrypted
      LabnoteUtil.streamToStream(innerStream, dos);
    }
    dos.close();
    done = true;
    } finally {
      if (!done)
      {
        dos.close();
        outf.delete();
      }
    }
  }
  
  /**
   * Buffers the whole serialised object list in memory so the same bytes can either be encrypted
   * or be copied verbatim.
   */
  private InputStream getInnerStream() throws IOException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    for(GiftObject ob : objects)
    {
      LabnoteUtil.writeString(dos, getObjectType(ob));
      ob.toStream(dos);
    }
    LabnoteUtil.writeString(dos, "");
    dos.flush();
    return new ByteArrayInputStream(bos.toByteArray());
  } 
  
  /**
   * Returns the first registered name whose class accepts the object; an object of an unregistered
   * class raises IOException, which aborts writeFile.
   */
  public static String getObjectType(GiftObject ob) throws IOException
  {
    for(String s : mapTypes.keySet())
    {
      if(mapTypes.get(s).isInstance(ob))
        return s;
    }
    throw new IOException("Unknown type of object");
  }
  
  public GiftObject createObjectInstance(String type) throws IOException
  {
    try
    {
      // An unknown name makes get return null; that NullPointerException and any instantiation
      // failure are both rethrown as IOException.
      GiftObject ob = mapTypes.get(type).newInstance();
      return ob;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new IOException(e.getMessage());
    }
  }

  public void addObject(GiftObject gob)
  {
    objects.add(gob);
  }

  public void removeObject(GiftObject ob)
  {
    objects.remove(ob);
  }
}
