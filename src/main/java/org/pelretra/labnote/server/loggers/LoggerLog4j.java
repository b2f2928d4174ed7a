/*
 * Sends the formatted log lines to a log4j logger, each prefixed with the client's address. The
 * constructor sets the logger to INFO; initLogger then optionally loads a log4j properties file,
 * either one named in the "configfile" child of the config section or log4j.properties in the
 * local config directory.
 */
package org.pelretra.labnote.server.loggers;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Element;

public class LoggerLog4j extends LoggerFormattedText {
	
	private Logger logger;
	
	public LoggerLog4j() {
		logger = Logger.getLogger("org.pelretra.labstory");
		
		// Set before initLogger reads any properties file, so the INFO level is in effect even
		// when no file is found.
		logger.setLevel(Level.INFO);
	}
	
	@Override
	public void initLogger(Server server, Element configSection) {
		super.initLogger(server, configSection);
		// maybe a filename is given there.
		String configFileFromXML = configSection.getChildText("configfile");
		
		if (configFileFromXML == null) {
			File configFile = new File(LocalConfigDir.getConfigDir(), "log4j.properties");
			if (configFile.exists()) {
				System.out.println("Found log4j config file: "+configFile);
				PropertyConfigurator.configure(configFile.getAbsolutePath());
			}
		} else {
			// config file name was set explicitely.
			System.out.println("Found log4j config file: "+configFileFromXML);
			PropertyConfigurator.configure(configFileFromXML);
		}

	}

	@Override
	protected void println(ServerToClientConnection conn, String text) {
		// Every event line becomes one INFO message of the form "address - text".
		logger.info((conn.getSessionInfo().address+" - "+text));
	}

}
