package com.lanvevex.commons.api;

import com.lanvevex.commons.filter.MusicFilter;
import com.lanvevex.commons.metadata.Metadata;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

/**
 * Music files: detection, cover art and the thumbnail of a song without cover
 */
public class MusicAPI {

	private static final Logger logger = Logger.getLogger(MusicAPI.class);

	/**
	 * Accepted music formats
	 */
	private static final MusicFilter musicFilter = new MusicFilter();

	public static boolean isMusic(String filename) {
		return musicFilter.accept(null, filename);
	}

	/**
	 * @return the first cover picture stored in the tags of the song, or null when there is none
	 *         or the file cannot be read
	 */
	public static QImage extractThumbFromMusic(String filename) {
		byte[] data;
		String ext;
		try {
			AudioFile audioFile = AudioFileIO.read(new File(filename));
			Tag tag = audioFile.getTag();
			if (tag == null)
				return null;
			Artwork artwork = tag.getFirstArtwork();
			if (artwork == null || artwork.getBinaryData() == null || artwork.getBinaryData().length == 0)
				return null;
			data = artwork.getBinaryData();
			ext = "image/png".equals(artwork.getMimeType()) ? ".png" : ".jpg";
		} catch (Exception e) {
			logger.debug("MusicAPI extractThumbFromMusic " + filename + ": " + e.getMessage());
			return null;
		}

		File temp = null;
		try {
			temp = File.createTempFile("cover", ext);
			OutputStream out = new FileOutputStream(temp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			QImage img = new QImage(temp.getAbsolutePath());
			if (img.isNull())
				return null;
			return img;
		} catch (IOException e) {
			logger.debug("MusicAPI extractThumbFromMusic " + e.getMessage());
			return null;
		} finally {
			if (temp != null)
				temp.delete();
		}
	}

	/**
	 * Paint the title, artist and album of a song on a white thumbnail. The file name stands in
	 * for a missing title.
	 */
	public static void showMusicMetadatas(MetadataMap metas, QImage thumbnail) {
		QPainter painter = new QPainter(thumbnail);
		painter.fillRect(thumbnail.rect(), QColor.white);

		String title = value(metas, "Title");
		if (title.length() == 0 && metas != null && metas.path != null)
			title = FileUtil.getNameNoExtension(metas.path);
		String[] lines = { title, value(metas, "Artist"), value(metas, "Album") };

		int y = 16;
		for (String line : lines) {
			if (line.length() > 0) {
				painter.drawText(4, y, line);
				y += 14;
			}
		}
		painter.end();
	}

	private static String value(MetadataMap metas, String key) {
		if (metas == null)
			return "";
		Metadata m = metas.get("ID3", key);
		if (m == null || m.value == null)
			return "";
		return m.value;
	}
}
