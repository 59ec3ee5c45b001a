package com.lanvevex.commons.parameters;

import java.io.Serializable;

/**
 * Settings of a video summary: the size of the extracted thumbnails and how the key frames are
 * output (VideoSummarizationAPI.doOutput).
 */
public class SummarizeParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/** size of the frames extracted from the video, in pixels */
	public int widthThumbnail = 320;
	public int heightThumbnail = 240;
	/** 0: one large image, 1: a sequence of images, 2: pages (PDF) */
	public int outputType;
	/** grouping scale, 0 to 99, set by VideoSummarizationAPITest; summarize computes every scale */
	public int scale;
	/** output file, for the large image and the pages; for a sequence, folder/prefix of its files */
	public String destImage;
	/** prefix of the files of a sequence of images */
	public String destPrefix;
	/** image format (extension) of the output, "jpg" for example */
	public String format = "jpg";
	public String outputdir;
	public ImageLayoutParameters imageLayoutParams = new ImageLayoutParameters();
	public PageLayoutParameters pagesLayoutParams = new PageLayoutParameters();

}
