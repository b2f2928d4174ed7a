/*
 * A filler program in a separate JVM declares and fills a table through the server, then prints
 * its id. A second client connects as guest, finds the table among the remote declarations and
 * queries one column.
 */
package org.pelretra.labnote.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.TestClients;
import org.pelretra.labnote.client.lims.LimsCacheTest;
import org.pelretra.labnote.client.lims.LimsTableManagerBase;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.resultset.LimsResultSet;

/**
 * A table declared and filled by one client is listed and column-queried by another through
 * the server (natural query and cache: LimsCacheTest)
 */
public class LimsServerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tableListAndColumnQuery() throws Exception {
		ServerProcess server = new ServerProcess(tmp, null, null, null).start();
		try {
			// The filler's output contains a line "table <id>" before "done".
			Process p = TestClients.startJava(LimsCacheTest.Filler.class, tmp.newFolder().getPath(), "" + server.port);
			String out = TestClients.readUntil(p, "done");
			int at = out.indexOf("\ntable ");
			assertTrue(out, at >= 0);
			// at+7 skips "\ntable ", which is seven characters, and the id runs to the end of that
			// line.
			LimsTableReference ref = LimsTableReference.parseID(out.substring(at + 7, out.indexOf('\n', at + 1)));

			Client client = TestClients.start(tmp.newFolder());
			assertNull(ServerProcess.connect(client, server.port, "guest", "guest"));
			LimsTableManagerBase lims = LimsTableManagerBase.getBaseInstance(client);
			assertTrue(lims.getRemoteTableDeclarations().get(ref).getAttributeList().contains(new LimsAttributeID("conc")));
			LimsResultSet rs = lims.columnQuery(ref, new LimsAttributeID("name"));
			rs.performQuery();
			TreeSet<String> names = new TreeSet<String>();
			// A TreeSet sorts the values and drops duplicates, so the result is compared as one
			// fixed string.
			while (rs.next())
				names.add("" + rs.getValue(0));
			rs.close();
			assertEquals("[A, C]", names.toString());
		} finally {
			server.stop();
		}
	}
}
