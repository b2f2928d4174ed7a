/*
 * Runs a self-test against a local HSQL-backed client. It points the config and data directories
 * at a test folder, runs the postloader and wipes every stored document. It then round-trips
 * random documents through local storage, and serializes every registered message type and reads
 * it back. Failures end up as an IOException printed by main, or as exit code 1 on a message
 * mismatch.
 */
package org.pelretra.labnote.testing;

import org.pelretra.labnote.server.ServerMain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.messages.Message;
import org.pelretra.labnote.messages.MessageRegistry;
import org.pelretra.labnotePostload.LabstorySqlHsql;
import org.pelretra.labnotePostload.PostloaderQT;

public class TestingMain
	{
	
	public static void main(String[] args)
		{
		File dir=new File("/home/exampleuser/testlabstory");
		dir.mkdirs();
		try
			{
			LocalConfigDir.setConfigDir(dir);
			LocalConfigDir.setDataDir(dir);
			
			Client client=new Client(new LabstorySqlHsql().connect());
			
			PostloaderQT.run(client);

			System.out.println("* Deleting all previous documents");
			// The IDs are copied into a new list first, so removing documents does not change the
			// collection being iterated.
			for(DocumentID id:new LinkedList<DocumentID>(client.storage.getDocumentIDs()))
				client.removeDocumentLocally(id);
			client.reindexAllDocuments();
			

			System.out.println("* Testing saving/loading");
			testLocalSavingLoadingDeleting(client);
			
			
			System.out.println("* Testing Lucene??");
			testLucene(client);
			
			
			for(int a=0;a<30;a++) testRevisionHandling();
			for(int a=0;a<30;a++) testMerging();
			for(int a=0;a<30;a++) testNotifications();
			for(int a=0;a<30;a++) testLIMS();

			
			
			System.out.println("* Test network messages");
			testNetworkMessages();
			
			for(int a=0;a<30;a++) testSignatures();
			
			client.shutdown();
			
			System.out.println("All tests done");
			}
		catch(IOException e)
			{
			e.printStackTrace();
			}
		}
	
	public static void testLocalSavingLoadingDeleting(Client client) throws IOException
		{
		// Thirty rounds, each storing a random document, reloading it by ID, comparing the two,
		// deleting it and checking that it is gone.
		for(int i=0;i<30;i++)
			{
			LabstoryDocument doc=LabstoryDocument.randomInstance();
			
			
			client.storeDocumentLocally(doc);
			LabstoryDocument docReopen=client.storage.getDocument(doc.info.documentID);
			doc.assertEquals(docReopen);

			client.removeDocumentLocally(doc.info.documentID);
			if(client.storage.documentExists(doc.info.documentID))
				throw new IOException("Failed to delete document "+doc.info.documentID);
			}
		}
	public static void serverTest()
		{
		ServerMain.main(new String[0]);
		}
	
	private static void testSignatures()
		{
		}
	
	private static void testNetworkMessages() throws IOException
		{
		for(Class<? extends Message> cl:MessageRegistry.getClasses())
			{
			for(int i=0;i<10;i++)
				{
				try
					{
					// Needs a public no-argument constructor; any failure is wrapped in an
					// IOException after the class name is printed.
					Message msg=cl.newInstance();
					msg.randomContent();
					
					ByteArrayOutputStream out=new ByteArrayOutputStream();
					DataOutputStream dos=new DataOutputStream(out);
					msg.writeMessageContent(dos);
					dos.flush();
					dos.close();
					byte[] arr=out.toByteArray();
					
					// The bytes hold only the message content, so the message type is passed in
					// from the registry lookup instead of being read from the stream.
					Message msg2=Message.readHeaderContentFromStream(new DataInputStream(new ByteArrayInputStream(arr)), MessageRegistry.getTypeForClass(msg), "", "");
					if(!msg.equalContent(msg2))
						{
						System.out.println("Messages not equal");
						
						System.out.println("Message in: "+msg);
						System.out.println("Message out: "+msg2);
						// Stops the whole run at the first mismatch, before any later test.
						System.exit(1);
						}
					}
				catch (Exception e)
					{
					System.out.println("For class: "+cl);
					throw new IOException(e);
					}
				}
			
			}
		}
	
	private static void testLIMS()
		{
		}
	
	private static void testNotifications()
		{
		
		}
	
	private static void testRevisionHandling()
		{
		}
	
	private static void testMerging()
		{
		}
	
	private static void testLucene(Client client)
		{
		
		}
	
	}
