package com.lanvevex.converter.conversion.task;

/**
 * One page (or single file) of a conversion: the image to convert and the file to write. ok and
 * converted are the paths reported as done once it succeeds; toDelete marks a temporary page file
 * to remove after its conversion.
 */
public class ImagePage {
	public String in;
	public String out;
	public String ok;
	public String converted;
	public int page;
	public boolean toDelete;
}
