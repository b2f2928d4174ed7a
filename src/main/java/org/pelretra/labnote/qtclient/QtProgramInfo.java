package org.pelretra.labnote.qtclient;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.net.URI;

import org.pelretra.labnote.client.ClientInfo;

/**
 * Name, version, license text and help pages of the program. Free of Qt, since the server and
 * the connection use it too.
 */
public class QtProgramInfo {
	public static final String programName = "Labstory";
	public static final int versionMajor = 1;
	public static final int versionMinor = 0;

	public static final String licenseText = ClientInfo.clientLicenseText;

	private static final String helpBaseURL = "http://www.vendor.example/labstory/help/";

	public static String getVersionString() {
		return versionMajor + "." + versionMinor;
	}

	/**
	 * Open the help page of a topic in the desktop's browser, or print its address when there is
	 * no browser to open
	 */
	public static void openHelpURL(String topic) {
		String url = helpBaseURL + topic + ".html";
		try {
			if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
					&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Help: " + url);
	}
}
