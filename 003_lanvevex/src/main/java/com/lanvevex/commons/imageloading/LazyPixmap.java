package com.lanvevex.commons.imageloading;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.IndexingAPI;
import com.lanvevex.commons.api.MusicAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.collection.Doc;
import com.lanvevex.commons.collection.Group;
import com.lanvevex.commons.metadata.Metadata;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;

import java.security.InvalidParameterException;

/**
 * Wraps either a file path or a group with a lazily painted thumbnail and its metadata. The
 * natural order puts higher priority first, so sorted collections hand out the most urgent pixmaps
 * first.
 */
public final class LazyPixmap
		extends
			QObject
		implements
			Comparable<LazyPixmap> {

	static enum Mode {
		SIMILARITY,
		SUMMARY,
		DOCUMENTS
	};

	private static final String END_OF_LINE = "\n";
	private double distanceToQuery;

	private String strName;
	private String strPath;
	private Signal0 loaded = new Signal0();
	private volatile boolean hasEmitted = false;
	private QSize size;
	/** This is the thumbnail cache. */
	private QImage thumbnail;
	/** True while the thumbnail may be referenced by another pixmap through copy(). */
	private boolean thumbnailShared = false;
	/** The id returned by fullpath() when there is no path. */
	private String strId;
	private Mode currentMode;
	private int intRow;
	private MetadataMap hmMeta = new MetadataMap();
	private int prio = 0;

	/**
	 * The timestamp returned when this pixmap is not backed by a group.
	 */
	private long timestamp;
	private Group group;

	public LazyPixmap(String strFsPath, int intRow) {
		this.strPath = strFsPath;
		this.intRow = intRow;
	}

	public LazyPixmap(Group group, int intRow) {
		this.group = group;
		this.intRow = intRow;
	}

	/**
	 * Emitted once when loaded, either by
	 * {@linkplain LazyPixmap#loadThumbNail(int, int)} or by
	 * {@linkplain LazyPixmap#copy(LazyPixmap)}.
	 * 
	 * @return the signal associated to this object.
	 */
	public QSignalEmitter.Signal0 getSignalLoaded() {
		return loaded;
	}

	public void loadThumbNail(int intThumbsW, int intThumbsH) {
		QImage img = null;
		if (strPath != null) {
			try {
				img = ImageAPI.loadThumbnail(strPath);
			} catch (InvalidParameterException e) {
				// On an invalid path img stays null and a blank thumbnail is still painted below.
				System.out.println(strPath + "is invalid");
			}

			paintThumbnail(intThumbsW, intThumbsH, img);
			// For music files the metadata is painted on the thumbnail
			if (ImageAPI.isImage(strPath)
					|| VideoAPI.isVideo(strPath)
					|| MusicAPI.isMusic(strPath) 
					|| FileUtil.isFolder(strPath)) {
				// This must run after paintThumbnail, because it draws onto the thumbnail created
				// there.
				if (MusicAPI.isMusic(strPath)) {
					showMusicMetadatas();
				}
			} else {
				showUnknown();
			}
		} else if (group != null) {
			// We load the centroid and paint it
			paintThumbnail(intThumbsW, intThumbsH, group);
		}
		// Emits at most once across loadThumbNail and copy, and only while the QtJambi object
		// still has a native peer (nativeId is 0 after dispose).
		synchronized (this) {
			if (!hasEmitted && nativeId() != 0) {
				loaded.emit();
				hasEmitted = true;
			}
		}
	}

	private void showUnknown() {
		// The label is drawn at baseline y = 12 so it sits in the top strip of the thumbnail.
		String strUnknown = FileUtil.getExtension(strPath) + " unknown format";
		QPainter painter = new QPainter(thumbnail);
		if (strUnknown != null) {
			painter.drawText(0, 12, strUnknown);
		}
		painter.end();
	}

	private void showMusicMetadatas() {
		MusicAPI.showMusicMetadatas(hmMeta, thumbnail);
	}

	private void paintThumbnail(int intThumbsW, int intThumbsH, QImage img) {
		if (img == null) {
			img = new QImage();
		}
		synchronized (img) {
			if (img != null && !img.isNull()) {
				img = img.convertToFormat(QImage.Format.Format_ARGB32_Premultiplied);
			} else {
				img = new QImage();
			}
			size = new QSize(intThumbsW, intThumbsH);
			// An image shared with another pixmap through copy() is left to that pixmap and not
			// disposed here.
			if (this.thumbnail != null && !thumbnailShared) {
				thumbnail.dispose();
			}
			// scale only if needed
			if (img.width() > size.width() || img.height() > size.height()) {
				img = img.scaled(size, Qt.AspectRatioMode.KeepAspectRatio,
						Qt.TransformationMode.FastTransformation);
			}

			// Centering example: a 128x96 target with a 128x72 image gives x = 0, y = 12.
			int x = (size().width() - img.width()) / 2;
			int y = (size().height() - img.height()) / 2;

			// The thumbnail is always exactly the requested size, whatever the source aspect
			// ratio.
			this.thumbnail = new QImage(size.width(), size.height(),
					QImage.Format.Format_ARGB32_Premultiplied);
			thumbnailShared = false;
			// The background is filled first so the margins around a centered image have a defined
			// value.
			this.thumbnail.fill(16777215);
			QPainter painter = new QPainter(this.thumbnail);
			painter.drawImage(x, y, img);
			painter.end();
			img.dispose();
		}
	}

	private void paintThumbnail(int intThumbsW, int intThumbsH, Group group) {
		Doc centroid = group.getCentroid();
		// A group without a centroid leaves the thumbnail unchanged, possibly null, yet loaded is
		// still emitted.
		if (centroid != null) {
			QImage img = ImageAPI.loadThumbnail(centroid.getPath());
			paintThumbnail(intThumbsW, intThumbsH, img);
		}
	}

	/**
	 * Loads metadata from the cache. This supposes of course that the metadata
	 * has been computed.
	 */
	private void loadMetadata() {
		hmMeta = IndexingAPI.loadMetadataFromCache(strPath);
	}

	/**
	 * Returns the metadata filtered by their group id.
	 * 
	 * @param strGroupId
	 *            the group identifier.
	 * @return a map that is not null. See {@linkplain MetadataMap#cloneForGroupId(String)}
	 */
	public MetadataMap getMetadata(String strGroupId) {
		if (hmMeta != null) {
			return hmMeta.cloneForGroupId(strGroupId);
		} else {
			return new MetadataMap();
		}
	}

	/**
	 * Returns the metadata for the entire file. This might be empty.
	 */
	public MetadataMap getMetadata() {
		return hmMeta;
	}

	/**
	 * Loads it from the filesystem.
	 */
	public QImage originalImage() {
		QImage img = ImageAPI.loadImage(strPath);
		if (img == null) {
			return new QImage();
		} else {
			img = img.convertToFormat(QImage.Format.Format_ARGB32_Premultiplied);
		}
		return img;
	}

	public QSize size() {
		return size;
	}

	/**
	 * Returns the thumbnail, reloading it if a thumbnail was loaded with a
	 * different size.
	 * 
	 * @param tw
	 *            thumbnail width
	 * @param th
	 *            thumbnail height
	 * @return the thumbnail, null if none has been loaded yet
	 */
	public QImage thumbnail(int tw, int th) {
		// A null size means nothing was loaded yet, so this never starts a first load. It only
		// reloads after a load with another size.
		if (size != null && (size.width() != tw || size.height() != th)) {
			loadThumbNail(tw, th);
		}
		return thumbnail;
	}

	/**
	 * A thumbnail with the thumbnail size of {@linkplain CommonConfig}.
	 * <p>
	 * If the size has changed the thumbnail is recreated synchronously, so
	 * the caller has to wait for it.
	 * 
	 * @return the thumbnail, null if none has been loaded yet
	 */
	public QImage thumbnail() {
		int tw = CommonConfig.instance().getThumbW();
		int th = CommonConfig.instance().getThumbH();
		return thumbnail(tw, th);
	}

	/**
	 * Checks whether a thumbnail has been loaded.
	 * 
	 * @return true if it has loaded a thumbnail. If a thumbnail is being loaded
	 *         and in an async mode this returns false.
	 */
	public boolean isValid() {
		if (thumbnail != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the current thumbnail without computing it.
	 * 
	 * @return the current thumbnail, which may be null or too small.
	 * @see LazyPixmap#isValid()
	 */
	public QImage currentThumbnail() {
		return thumbnail;
	}

	/**
	 * Returns the full path of the object. If the path is null it returns a
	 * unique id (eg a group id).
	 */
	public String fullpath() {
		if (strPath != null) {
			return strPath;
		}
		// The id is generated once and kept for later calls.
		if (strId == null) {
			strId = Util.generateUniqueId();
		}
		return strId;
	}

	/**
	 * Copies the values of cachedlp into this object. Important:
	 * {@linkplain #thumbnail} is only a reference
	 * 
	 * @param cachedlp
	 *            the pixmap to copy from
	 */
	public void copy(LazyPixmap cachedlp) {
		// Thumbnail and metadata are shared by reference, not duplicated, so disposing either
		// pixmap affects the other.
		thumbnail = cachedlp.thumbnail;
		thumbnailShared = true;
		cachedlp.thumbnailShared = true;
		size = cachedlp.size;
		hmMeta = cachedlp.hmMeta;
		prio = cachedlp.priority();
		intRow = cachedlp.row();
		synchronized (this) {
			if (!hasEmitted && nativeId() != 0) {
				loaded.emit();
				hasEmitted = true;
			}
		}
	}

	/**
	 * Unlike copy, this duplicates the image and size but still shares the metadata map, and never
	 * emits loaded. A missing size defaults to 32x32.
	 */
	public void cloneMe(LazyPixmap cachedlp) {
		if (cachedlp == null)
			return;

		if (cachedlp.thumbnail == null) {
			this.thumbnail = new QImage();
		} else {
			this.thumbnail = new QImage(cachedlp.thumbnail);
		}
		if (cachedlp.size == null) {
			this.size = new QSize(32, 32);
		} else {
			this.size = new QSize(cachedlp.size.width(), cachedlp.size.height());
		}
		this.hmMeta = cachedlp.hmMeta;
		this.prio = cachedlp.priority();
		this.intRow = cachedlp.row();
	}

	/**
	 * Returns the filename of the file.
	 */
	public String filename() {
		if (strName == null) {
			if (strPath != null) {
				strName = FileUtil.getName(strPath);
			} else if (group != null) {
				// Formatted as hh:mm:ss without wrapping hours, e.g. 3725 gives 01:02:05 and 90000
				// gives 25:00:00. The name is cached after the first call.
				long seconds = group.getBeginTime();
				strName = String
						.format("%1$02d:%2$02d:%3$02d", seconds / 3600,
								(seconds / 60) % 60, seconds % 60);
			}
		}
		return strName;
	}

	public void disposeMe() {
		if (thumbnail != null) {
			thumbnail.dispose();
		}
		thumbnail = null;
		hmMeta = null;
		super.dispose();
	}

	/**
	 * Gets the rating. If there is no metadata we return -1.
	 */
	public double rating() {
		// Returns -1 so a missing map can be told apart from a missing rating, which MetadataMap
		// reports as 0.
		if (hmMeta == null) {
			return -1;
		}
		return hmMeta.getRating();
	}

	public boolean isMusic() {
		return MusicAPI.isMusic(strPath);
	}

	/**
	 * Reversed comparison: a higher priority sorts before a lower one, and equal priorities
	 * compare as 0.
	 */
	@Override
	public int compareTo(LazyPixmap lz) {
		if (lz.priority() == prio) {
			return 0;
		}
		return lz.priority() > prio ? 1 : -1;
	}

	/**
	 * This number represents this pixmap's urgency to be fetched.
	 * 
	 * @return the priority
	 */
	public int priority() {
		return prio;
	}

	/**
	 * Sets the priority of this pixmap to the specified value.
	 * 
	 * @param prio
	 *            the priority to set
	 */
	public void setPriority(int prio) {
		this.prio = prio;
	}

	/**
	 * Gives the row for the model.
	 */
	public int row() {
		return intRow;
	}

	public String getMetadataValue(String strGroup, String strKey) {
		if (hmMeta == null) {
			return "";
		}
		Metadata meta = hmMeta.get(strGroup, strKey);
		if (meta == null) {
			return "";
		}
		return meta.value;
	}

	public String getTime() {
		return getMetadataValue("XMP", "Create Date");
	}

	/**
	 * Non-integer or empty values such as "3.5" or "" yield 0.
	 */
	public int getRating() {
		String meta = getMetadataValue("XMP", "Rating");
		int rating = 0;
		try {
			rating = Integer.valueOf(meta);
		} catch (NumberFormatException e) {
		}
		return rating;
	}

	public String getKeywords() {
		return getMetadataValue("XMP", "Scene");
	}

	public void setMetadata(MetadataMap hmMetadata) {
		this.hmMeta = hmMetadata;
	}

	public String getPath() {
		return strPath;
	}

	public void setDistanceToQuery(double distanceToQuery) {
		this.distanceToQuery = distanceToQuery;
	}

	public double getDistanceToQuery() {
		return distanceToQuery;
	}

	public long getTimestamp() {
		// A group's begin time takes precedence over any timestamp set explicitly.
		if (group != null) {
			return group.getBeginTime();
		}
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Mode getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(Mode currentMode) {
		this.currentMode = currentMode;
	}

	public String getTooltip() {
		StringBuffer bufTooltip = new StringBuffer(512);
		bufTooltip.append("<table><tr><td colspan=2><center><img src='");
		bufTooltip.append(IndexingAPI.getThumbnameFromFilename(strPath));
		bufTooltip.append("'></img></center></td>");
		MetadataMap prop = hmMeta;
		// A null or empty map closes the table early and names the configured group instead.
		if (prop == null || prop.size() == 0) {

			String strGroupId = CommonConfig.instance().getGroupId();
			bufTooltip.append("</table>No metadata for the group "
					+ strGroupId);
			bufTooltip.append(END_OF_LINE);

		} else {
			// one more column for every 24 entries, at most three
			int nbCols = 1 + prop.size() / 24;
			if (nbCols > 3) {
				nbCols = 3;
			}
			int i = 0;
			for (String key : prop.keySet()) {
				Metadata metadata = prop.get(key);
				// A new row starts every nbCols cells; the order follows the map's key iteration.
				if (i % nbCols == 0) {
					bufTooltip.append("<tr>");
				}
				bufTooltip.append("<td><b>" + metadata.key + "</b>");
				bufTooltip.append("=");
				bufTooltip.append(metadata.value + "</td>");
				++i;
			}
			bufTooltip.append("</table>");
			return bufTooltip.toString();
		}
		return bufTooltip.toString();
	}

	public QPixmap getSmallThumbnail() {
		if (!isValid()) {
			return new QPixmap(32, 32);
		} else {
			// scaled(32, 32) ignores the aspect ratio, so non-square thumbnails are distorted.
			return QPixmap.fromImage(currentThumbnail().scaled(32, 32));
		}
	}

	public String imageMetadataAsString() {
		MetadataMap metadatas = getMetadata();
		if (metadatas == null || metadatas.keySet() == null) {
			return "";
		}
		return MetadataMap.convertMapToString(metadatas);
	}

}
