/*
 * Command-line tool that opens the file named by the first argument as a RevisionFile and runs the
 * command named by the second. "ids" lists stored object IDs, "revs" prints each revision's
 * fields, and "newfile" hashes a local file under a type and stores it. "extract" prints an
 * object's bytes as text, "remove" drops an ID from the index, and "newrev" builds a revision from
 * keyword arguments and stores it. readFileRaw loads a whole file into memory so it can be hashed
 * and written from the same bytes.
 */
package org.pelretra.labnote.client.revfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class RevisionFileUtil {

	/**
	 * Copies the file in 1 KB chunks until read returns -1.
	 */
	public static byte[] readFileRaw(File file) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		FileInputStream is = new FileInputStream(file);
		byte[] buf = new byte[1024];
		int ret;
		while ((ret=is.read(buf))!=-1) {
			os.write(buf,0,ret);			
		}
		is.close();
		return os.toByteArray();	
	}
	
	public static void main(String[] args) {
		try {
			if (args.length==0) {
				System.out.println("PROGRAM file COMMAND ...");
				System.exit(0);
			}
	
			File f = new File(args[0]);
			RevisionFile revfile = new RevisionFile(new RandomAccessibleFile(f,"rw"));
	
			// With only a file argument, reaching here means the header magic check passed.
			if (args.length==1) {
				System.out.println("File can be opened");
				System.exit(0);
			}
	
			String cmd = args[1];
			
			if (cmd.equals("ids")) {
				System.out.println("-------IDs----------------------------");
				for(BlobID id : revfile.getAllObjectIDs()) {
					System.out.println(id);
				}
				System.out.println("-----------------------------");
			} else if (cmd.equals("revs")) {
				System.out.println("-------Revisions----------------------------");
				for(BlobID id : revfile.getRevisionIDs()) {
					System.out.println(id);
					Revision rev = revfile.getRevision(id);
					System.out.println("   committer: " + rev.getCommitter());
					System.out.println("   device:    " + rev.getDevice());
					System.out.println("   derives:   " + rev.getDerives());
					System.out.println("   files:     " + rev.getFiles());
				}
				System.out.println("-----------------------------");
					
			} else if (cmd.equals("newfile")) {
				// Expects the type in args[2], of which the first two characters are used, and a
				// path in args[3].
				String type = args[2];
				File fnew = new File(args[3]);
				byte[] b = readFileRaw(fnew);
				BlobID id = BlobID.computeFromData(type, b);
				// The ID is printed even when writeObject finds it already stored and writes
				// nothing.
				System.out.println("Inserted with ID: " + id);
				revfile.writeObject(id, b.length, new ByteArrayInputStream(b));
			} else if (cmd.equals("extract")) {
				try {
					InputStream is = revfile.getInputStreamForObjectFile(new BlobID(args[2]));
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int b; 
					while ((b=is.read())!=-1)
						bos.write(b);
					is.close();
					// Decodes the bytes with the platform default charset.
					String str = new String(bos.toByteArray());
					System.out.println(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (cmd.equals("remove")) {
				try {
					revfile.deleteObject(new BlobID(args[2]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (cmd.equals("newrev")) {
				LinkedList<BlobID> files = new LinkedList<BlobID>();
				LinkedList<BlobID> derives = new LinkedList<BlobID>();
				long timestamp = System.currentTimeMillis();
				String comitter = "anonymous";
				String device = "localhost";
				// A keyword consumes the next argument through ++i. For example, "file X derives
				// Y" gives files [X] and derives [Y].
				for (int i=2; i<args.length; i++) {
					if (args[i].equals("file")) 
						files.add(new BlobID(args[++i]));
					if (args[i].equals("derives")) 
						derives.add(new BlobID(args[++i]));
					if (args[i].equals("committer")) 
						comitter = args[++i];
					if (args[i].equals("device")) 
						device = args[++i];
				}
				// A null ID makes Revision compute its ID from its own serialized content.
				Revision rev = new Revision(null, timestamp, comitter, device, files, derives);
				revfile.writeRevision(rev);
	    } else if (cmd.equals("help")) {
				System.out.println("PROGRAM file COMMAND ...");
				System.out.println("ids       Show all IDs");
				System.out.println("revs      Show all revisions");
				System.out.println("newfile   Insert a new file");
				System.out.println("extract   Extract a file");
				System.out.println("remove    Remove an object");
				System.out.println("newrev    Create a new revision");
				System.out.println("  file       TYPE FILE");
				System.out.println("  derives    ID");
				System.out.println("  committer  NAME");
				System.out.println("  device     NAME");
				System.out.println();
				System.exit(0);
			} else {
				System.out.println("Unknown flag: " + cmd);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
