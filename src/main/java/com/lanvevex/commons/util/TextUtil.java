package com.lanvevex.commons.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.List;
import java.util.Vector;

/**
 * Small text helpers: comma lists, zero-padded numbers and whole text files.
 */
public class TextUtil {

	/**
	 * "a,b,,c" gives [a, b, c]: empty items are skipped. Null gives an empty list.
	 */
	public static Vector<String> commaListToVector(String commaList) {
		Vector<String> list = new Vector<String>();
		if (commaList == null) {
			return list;
		}
		for (String item : commaList.split(",")) {
			if (item.length() > 0) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * [a, b, c] gives "a,b,c", the reverse of commaListToVector. Null gives "".
	 */
	public static String vectorToCommaList(List<String> list) {
		if (list == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String item : list) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(item);
		}
		return sb.toString();
	}

	/**
	 * Zero-pads n to the given number of digits: (7, 4) gives "0007". Longer numbers are kept
	 * whole: (12345, 2) gives "12345".
	 */
	public static String toStringWithDigits(int n, int digits) {
		StringBuilder sb = new StringBuilder(Integer.toString(Math.abs(n)));
		while (sb.length() < digits) {
			sb.insert(0, '0');
		}
		if (n < 0) {
			sb.insert(0, '-');
		}
		return sb.toString();
	}

	/**
	 * @return the whole content of the file, read as UTF-8
	 * @throws FileNotFoundException when the file does not exist
	 */
	public static String readTextFile(String filename) throws FileNotFoundException, IOException {
		try {
			return new String(Files.readAllBytes(new File(filename).toPath()), StandardCharsets.UTF_8);
		} catch (NoSuchFileException e) {
			throw new FileNotFoundException(filename);
		}
	}

	/**
	 * Writes content as the whole file (UTF-8), replacing what was there.
	 */
	public static void saveTextFile(String content, String filename) throws FileNotFoundException, IOException {
		try {
			Files.write(new File(filename).toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchFileException e) {
			throw new FileNotFoundException(filename);
		}
	}
}
