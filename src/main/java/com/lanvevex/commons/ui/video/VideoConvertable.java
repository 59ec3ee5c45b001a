/*
 * Converts a video into pathOut with a parameter string, or aborts conversion.
 */
package com.lanvevex.commons.ui.video;

public interface VideoConvertable 
{
	public void convertVideo(String pathIn, String pathOut, String params);
	public void abortVideoConversion();
}
