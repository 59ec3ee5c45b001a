package com.lanvevex.commons;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Loads a properties file that sits on the classpath, e.g. "contenta.properties" packed next to the
 * classes.
 */
public class PropertyLoader {

	private static final Logger logger = Logger.getLogger(PropertyLoader.class);

	/**
	 * The name is a resource name relative to the classpath root ("contenta.properties"). The file
	 * is read as UTF-8.
	 *
	 * @return the properties, or null when the resource is absent or cannot be read
	 */
	public static Properties loadProperties(String name) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = PropertyLoader.class.getClassLoader();
		}
		InputStream in = loader.getResourceAsStream(name);
		if (in == null) {
			logger.debug("no properties file " + name + " on the classpath");
			return null;
		}
		try {
			Properties props = new Properties();
			props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			return props;
		} catch (IOException e) {
			logger.error("cannot read properties file " + name, e);
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
