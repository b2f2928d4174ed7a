package org.pelretra.labnote.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Static helpers shared by the client, the server and the R interpreter
 */
public class LabnoteUtil {

	private static final Pattern emailPattern = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");

	/**
	 * Read a whole stream as UTF-8 text
	 */
	public static String readStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = is.read(buf)) != -1)
			bos.write(buf, 0, len);
		return bos.toString("UTF-8");
	}

	/**
	 * Read a whole stream into an array. The stream is not closed
	 */
	public static byte[] readStreamToArray(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		streamToStream(is, bos);
		return bos.toByteArray();
	}

	/**
	 * Read a whole file as UTF-8 text
	 */
	public static String readFileToString(File f) throws IOException {
		FileInputStream fis = new FileInputStream(f);
		try {
			return readStreamToString(fis);
		} finally {
			fis.close();
		}
	}

	/**
	 * Write text to a file as UTF-8, replacing its content
	 */
	public static void writeStringToFile(File f, String s) throws IOException {
		FileOutputStream fos = new FileOutputStream(f);
		try {
			fos.write(s.getBytes(StandardCharsets.UTF_8));
		} finally {
			fos.close();
		}
	}

	public static String arrayToUTF8string(byte[] arr) {
		return new String(arr, StandardCharsets.UTF_8);
	}

	/**
	 * Copy everything from is to os. Neither stream is closed
	 */
	public static void streamToStream(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[16*1024];
		int len;
		while ((len = is.read(buf)) != -1)
			os.write(buf, 0, len);
	}

	/**
	 * Copy exactly length bytes from is to os. Neither stream is closed
	 */
	public static void streamToStream(InputStream is, OutputStream os, long length) throws IOException {
		byte[] buf = new byte[16*1024];
		long left = length;
		while (left > 0) {
			int len = is.read(buf, 0, (int)Math.min(buf.length, left));
			if (len == -1)
				throw new EOFException("Stream ended " + left + " bytes early");
			os.write(buf, 0, len);
			left -= len;
		}
	}

	/**
	 * Copy a whole stream into a file, replacing its content. The input stream is not closed
	 */
	public static void streamToFile(InputStream is, File f) throws IOException {
		FileOutputStream fos = new FileOutputStream(f);
		try {
			streamToStream(is, fos);
		} finally {
			fos.close();
		}
	}

	/**
	 * Delete a file, or a directory with everything in it. A symbolic link is removed, not followed
	 */
	public static void deleteRecursive(File f) throws IOException {
		File[] children = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
		if (children != null)
			for (File c : children)
				deleteRecursive(c);
		if ((f.exists() || Files.isSymbolicLink(f.toPath())) && !f.delete())
			throw new IOException("Could not delete " + f);
	}

	/**
	 * Write a string: the UTF-8 byte count as int, then the bytes. null is written as count -1
	 */
	public static void writeString(DataOutputStream os, String s) throws IOException {
		if (s == null) {
			os.writeInt(-1);
			return;
		}
		byte[] arr = s.getBytes(StandardCharsets.UTF_8);
		os.writeInt(arr.length);
		os.write(arr);
	}

	/**
	 * Write a string that the reader accepts only up to maxLength characters
	 */
	public static void writeStringN(DataOutputStream os, String s, int maxLength) throws IOException {
		if (s != null && s.length() > maxLength)
			throw new IOException("String longer than " + maxLength + " characters");
		writeString(os, s);
	}

	/**
	 * Read a string written by writeString, of any length
	 */
	public static String readString(DataInputStream is) throws IOException {
		return readStringLimited(is, Integer.MAX_VALUE);
	}

	/**
	 * Read a string written by writeString. A string longer than maxLength characters is an error,
	 * so a broken or hostile stream cannot make us allocate without bound
	 */
	public static String readStringN(DataInputStream is, int maxLength) throws IOException {
		String s = readStringLimited(is, maxLength);
		if (s != null && s.length() > maxLength)
			throw new IOException("String longer than " + maxLength + " characters");
		return s;
	}

	private static String readStringLimited(DataInputStream is, int maxLength) throws IOException {
		int len = is.readInt();
		if (len == -1)
			return null;
		// a UTF-8 encoded char takes at most 3 bytes
		if (len < 0 || len / 3 > maxLength)
			throw new IOException("Bad string length " + len);
		byte[] arr = new byte[len];
		is.readFully(arr);
		return new String(arr, StandardCharsets.UTF_8);
	}

	/**
	 * Write the count, then the text form of each element
	 */
	public static void writeCollection(DataOutputStream os, Collection<?> c) throws IOException {
		os.writeInt(c.size());
		for (Object o : c)
			writeString(os, o.toString());
	}

	/**
	 * Read the strings written by writeCollection, each of at most maxLength characters
	 */
	public static List<String> readCollection(DataInputStream is, int maxLength) throws IOException {
		int num = is.readInt();
		if (num < 0)
			throw new IOException("Bad collection size " + num);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < num; i++)
			list.add(readStringN(is, maxLength));
		return list;
	}

	/**
	 * equals that also accepts null: two nulls are equal
	 */
	public static boolean equalsNull(Object a, Object b) {
		if (a == null)
			return b == null;
		return a.equals(b);
	}

	/**
	 * True if both maps have the same keys and equal values for each key
	 */
	public static <K,V> boolean deepMapEquals(Map<K,V> a, Map<K,V> b) {
		if (a.size() != b.size())
			return false;
		for (K key : a.keySet()) {
			if (!b.containsKey(key))
				return false;
			if (!equalsNull(a.get(key), b.get(key)))
				return false;
		}
		return true;
	}

	/**
	 * For display: "a, b, c", or "none" for an empty collection
	 */
	public static String commaSeparateOrNone(Collection<?> c) {
		if (c.isEmpty())
			return "none";
		StringBuilder sb = new StringBuilder();
		for (Iterator<?> it = c.iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext())
				sb.append(", ");
		}
		return sb.toString();
	}

	/**
	 * For storage: "a,b,c", or "" for an empty collection
	 */
	public static String commaSeparateLowlevel(Collection<?> c) {
		StringBuilder sb = new StringBuilder();
		for (Iterator<?> it = c.iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext())
				sb.append(",");
		}
		return sb.toString();
	}

	/**
	 * Parse an XML file
	 */
	public static Document readXML(File f) throws IOException, JDOMException {
		SAXBuilder builder = new SAXBuilder();
		return builder.build(f);
	}

	/**
	 * Write an XML document to a file, indented
	 */
	public static void writeXmlData(Document doc, File f) throws IOException {
		XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
		FileOutputStream fos = new FileOutputStream(f);
		try {
			out.output(doc, fos);
		} finally {
			fos.close();
		}
	}

	/**
	 * An element holding the given text. A null value gives an empty element
	 */
	public static Element elementWithValue(String name, String value) {
		Element e = new Element(name);
		if (value != null)
			e.setText(value);
		return e;
	}

	/**
	 * Human readable size, such as "512 B" or "1.5 MB"
	 */
	public static String formatFileSize(long size) {
		if (size < 1024)
			return size + " B";
		String[] units = {"kB", "MB", "GB", "TB", "PB", "EB"};
		double s = size;
		int unit = -1;
		while (s >= 1024 && unit < units.length - 1) {
			s /= 1024;
			unit++;
		}
		return String.format("%.1f %s", s, units[unit]);
	}

	/**
	 * A duration in milliseconds as h:mm:ss, with .SSS added when there are milliseconds
	 */
	public static String formatDuration(long duration) {
		String sign = "";
		if (duration < 0) {
			sign = "-";
			duration = -duration;
		}
		long hours = duration / (1000*60*60);
		long min = (duration / (1000*60)) % 60;
		long sec = (duration / 1000) % 60;
		long msec = duration % 1000;
		String s = String.format("%s%d:%02d:%02d", sign, hours, min, sec);
		if (msec != 0)
			s += String.format(".%03d", msec);
		return s;
	}

	/**
	 * Rough check that the text looks like an email address: name@domain.tld
	 */
	public static boolean isEmailValid(String email) {
		return email != null && emailPattern.matcher(email).matches();
	}

	/**
	 * The extension of a file name including the dot, such as ".mp4", or "" if there is none
	 */
	public static String getFileExt(File f) {
		String name = f.getName();
		int i = name.lastIndexOf('.');
		if (i <= 0)
			return "";
		return name.substring(i);
	}

	/**
	 * Bubble sort: only swaps neighbours, so it also works with comparators that are not total
	 * orders (elements the comparator calls equal never pass each other)
	 */
	public static <T> void bubbleSort(List<T> list, Comparator<? super T> comp) {
		boolean swapped = true;
		for (int end = list.size() - 1; swapped && end > 0; end--) {
			swapped = false;
			for (int i = 0; i < end; i++) {
				T a = list.get(i);
				T b = list.get(i + 1);
				if (comp.compare(a, b) > 0) {
					list.set(i, b);
					list.set(i + 1, a);
					swapped = true;
				}
			}
		}
	}

}
