package org.pelretra.labnote.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.pelretra.labnotePostload.LabstorySqlHsql;
import org.pelretra.labnotePostload.PostloaderQT;

/**
 * Starts a Client the way the programs do: an HSQLDB store in a data dir, then the post-loaders.
 * One Client per JVM (the LIMS indexer is one per program): a second one runs in its own JVM.
 */
public class TestClients {

	/**
	 * Starts a main class in a JVM of its own, on the test class path
	 */
	public static Process startJava(Class<?> mainClass, String... args) throws IOException {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), mainClass.getName()));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}

	/**
	 * Reads a started program's output up to a line equal to marker, or to its end for null
	 */
	public static String readUntil(Process p, String marker) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		String line;
		while ((line = r.readLine()) != null) {
			sb.append(line).append('\n');
			if (line.equals(marker))
				break;
		}
		return sb.toString();
	}

	public static Client start(File dir) throws IOException {
		LocalConfigDir.setGlobalConfigDir(dir);
		Client client = new Client(new LabstorySqlHsql().connect());
		PostloaderQT.run(client);
		return client;
	}

	/**
	 * Makes an author with a key and makes it the current user, as the new-author widget does
	 */
	public static AuthorProfile newAuthor(Client client, String name) throws Exception {
		AuthorProfile ai = new AuthorProfile();
		ai.authorID = new AuthorID(name, name.replace(' ', '.') + "@example.com");
		ai.key = KeyTypeRegistry.createKeyInstance(KeyTypeRegistry.getDefaultType());
		ai.key.generateKeyPair(ai.authorID, "secret");
		client.authorStorage.storeProfile(ai);
		client.setCurrentUserProfile(ai);
		return ai;
	}
}
