/*
 * Clips a video between begin and end into pathOut, or aborts clipping.
 */
package com.lanvevex.commons.ui.video;

public interface VideoClipable 
{
	public void clipVideo(String pathIn, String pathOut, int begin, int end);
	public void abortVideoClipping();
}
