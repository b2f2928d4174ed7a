package org.pelretra.labnote.client;

import java.io.File;

/**
 * Where the program keeps its configuration and its data. Both default to a directory in the
 * user's home; each can be set on its own (server -config/-data) or both at once (client
 * -datadir). The directories are created on first use.
 */
public class LocalConfigDir {
	private static File configDir;
	private static File dataDir;

	private static File getDefaultDir() {
		return new File(System.getProperty("user.home"), ".labstory");
	}

	public static File getConfigDir() {
		File dir = configDir != null ? configDir : getDefaultDir();
		dir.mkdirs();
		return dir;
	}

	/**
	 * Defaults to the "data" directory inside the default config dir
	 */
	public static File getDataDir() {
		File dir = dataDir != null ? dataDir : new File(getDefaultDir(), "data");
		dir.mkdirs();
		return dir;
	}

	public static void setConfigDir(File dir) {
		configDir = dir;
	}

	public static void setDataDir(File dir) {
		dataDir = dir;
	}

	/**
	 * Use one directory for both configuration and data
	 */
	public static void setGlobalConfigDir(File dir) {
		configDir = dir;
		dataDir = dir;
	}

	/**
	 * True when running on Android (Dalvik/ART), where the SpongyCastle crypto is used
	 */
	public static boolean isAndroid() {
		String vm = System.getProperty("java.vm.vendor", "") + " " + System.getProperty("java.vm.name", "");
		return vm.toLowerCase().contains("android") || vm.toLowerCase().contains("dalvik");
	}
}
