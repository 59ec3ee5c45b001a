package com.lanvevex.commons.collection;

/**
 * A keyframe of a video: the Doc of one extracted thumbnail, whose timestamps give its place in
 * the video.
 */
public class VideoSegment extends Doc {

	private static final long serialVersionUID = 1L;

	/**
	 * Neither the colour histogram nor the metadata are loaded here; the histogram is read on the
	 * first getColorHisto().
	 */
	public static VideoSegment create(String path) {
		VideoSegment segment = new VideoSegment();
		segment.path = path;
		return segment;
	}
}
