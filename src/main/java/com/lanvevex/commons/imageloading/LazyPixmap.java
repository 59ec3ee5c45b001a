package com.lanvevex.commons.imageloading;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.IndexingAPI;
import com.lanvevex.commons.api.MusicAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.collection.Bookmark;
import com.lanvevex.commons.collection.Group;
import com.lanvevex.commons.metadata.Metadata;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;

import java.security.InvalidParameterException;

/**
 * Row entry whose thumbnail and metadata are filled in later; backed by a file path, a bookmark or
 * a group, tried in that order.
 */
public final class LazyPixmap extends QObject implements Comparable<LazyPixmap> {
    private static final String END_OF_LINE = "\n";

    // Loaded path
    private String strPath;

    // Signal emitted when an image is loaded up
    private QSignalEmitter.Signal0 loaded = new QSignalEmitter.Signal0(this);

    // Image loaded and converted
    private QImage thumbnail;
    // Image dimensions
    private QSize size;

    /**
     * Makes the loaded signal fire at most once per instance, whether through loading or copying.
     */
    private volatile boolean hasEmitted = false;

    private MetadataMap hmMeta = new MetadataMap();

    private String strName;

    // Priority aka first files to be loaded up
    private int prio = 0;
    private int intRow;

    // For similarity search, useful to display the distance to the query
    private double distanceToQuery;

    // Group, useful for grouping
    private Group group;

    // For timeline display
    private long timestamp;

    // For bookmarks
    private Bookmark bookmark;

    enum Mode {
        SIMILARITY, SUMMARY, DOCUMENTS
    };

    private Mode currentMode;

    public LazyPixmap(String fullpath, int i) {
        strPath = fullpath;
        intRow = i;
    }

    public LazyPixmap(Group group, int intRow) {
        this.group = group;
        this.intRow = intRow;
    }

    public LazyPixmap(Bookmark bookmark, int intRow) {
        this.bookmark = bookmark;
        this.intRow = intRow;
    }

    public QSignalEmitter.Signal0 getSignalLoaded() {
        return loaded;
    }

    /**
     * Create the thumbnail or retrieves it from disk or redo it if the dimension have changed
     * 
     * @param tw Width of the thumbnail
     * @param th Height of the thumbnail
     */
    public void loadThumbNail(int tw, int th) {

        // An instance with no path, bookmark or group leaves the thumbnail unset, so isValid stays
        // false.
        if (strPath != null) {
            QImage img = null;

            try {
                img = ImageAPI.loadThumbnail(strPath, true);
            }
            catch (InvalidParameterException e) {
                System.out.println(strPath + "is invalid");
            }

            // Fallbacks when the file gives no image: a PDF icon for PostScript, a video icon,
            // music metadata drawn on a blank image, otherwise a "Could not read" image.
            if (img != null) {
                paintThumbnail(tw, th, img);
            }
            else if (ImageAPI.isPS(strPath)) {
                paintThumbnail(tw, th, new QImage("classpath:pdf.png"));
            }
            else if (VideoAPI.isVideo(strPath)) {
                paintThumbnail(tw, th, new QImage("classpath:iconshock/48/video_48.png"));
            }
            else if (MusicAPI.isMusic(strPath)) {
                // Blank image first, because the music metadata is painted onto it.
                thumbnail = new QImage(tw, th, QImage.Format.Format_ARGB32_Premultiplied);
                showMusicMetadatas();
            }
            else {
                thumbnail = new QImage(tw, th, QImage.Format.Format_ARGB32_Premultiplied);
                showUnknown();
            }
        }
        else if (bookmark != null) {
            QImage img = null;

            try {
                img = ImageAPI.loadThumbnail(bookmark.getThumbnail(), false);
            }
            catch (InvalidParameterException e) {
                System.out.println(bookmark.getThumbnail() + "is invalid");
            }

            if (img != null) {
                paintThumbnail(tw, th, img);
            }
            else {
                thumbnail = new QImage(tw, th, QImage.Format.Format_ARGB32_Premultiplied);
            }
        }
        else if (group != null) {
            paintThumbnail(tw, th, group);
        }

        // Emits only while the native Qt object exists (nativeId not 0); the lock keeps concurrent
        // loads from emitting twice.
        synchronized (this) {
            if (!hasEmitted && this.nativeId() != 0) {
                loaded.emit();
                this.hasEmitted = true;
            }

        }
    }

    /**
     * Used when an pixmap is invalid
     */
    private void showUnknown() {
        QPainter painter = new QPainter(thumbnail);

        painter.fillRect(thumbnail.rect(), QColor.white);

        // The three words are stacked 12 pixels apart, roughly centred on the middle of the
        // thumbnail.
        painter.drawText(thumbnail.rect().width() / 2 - 20, thumbnail.rect().height() / 2 - 12, "Could");
        painter.drawText(thumbnail.rect().width() / 2 - 12, thumbnail.rect().height() / 2, "not");
        painter.drawText(thumbnail.rect().width() / 2 - 16, thumbnail.rect().height() / 2 + 12, "read");

        painter.end();
    }

    /**
     * Paint informations on a music sound thumbnail
     */
    private void showMusicMetadatas() {
        MusicAPI.showMusicMetadatas(this.hmMeta, thumbnail);
    }

    /**
     * Paint the specified image on a thumbnail
     * 
     * @param tw width of the thumbnail
     * @param th height of the thumbnail
     * @param img the image
     */
    private void paintThumbnail(int tw, int th, QImage img) {
        if (img == null) {
            size = new QSize(tw, th);
            return;
        }
        synchronized (img) {
            // size records the requested box even when the image is empty, so thumbnail(tw, th)
            // does not reload for the same size.
            size = new QSize(tw, th);

            if (img == null || img.isNull())
                return;

            img = img.convertToFormat(QImage.Format.Format_ARGB32_Premultiplied);

            // Only shrinks; smaller images keep their size and are centred.
            if (img.width() > size.width() || img.height() > size.height())
                img = img.scaled(size, Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);

            // Centring offset: a 100x60 image in a 120x120 box is drawn at (10, 30).
            int x = (size().width() - img.width()) / 2;
            int y = (size().height() - img.height()) / 2;

            thumbnail = new QImage(size.width(), size.height(), QImage.Format.Format_ARGB32_Premultiplied);
            // Fully transparent background (alpha 0), so the margins around the image stay
            // invisible.
            thumbnail.fill(0x00FFFFFF);

            QPainter painter = new QPainter(thumbnail);
            painter.drawImage(x, y, img);
            painter.end();
            // Frees the native memory of the working copy made by convertToFormat or scaled.
            img.dispose();
        }
    }

    /**
     * Paint the group on a thumbnail
     * 
     * @param tw width of the thumbnail
     * @param th height of the thumbnail
     * @param group the group
     */
    private void paintThumbnail(int tw, int th, Group group) {
        QImage img = ImageAPI.loadThumbnail(group.getCentroidPath(), false);
        paintThumbnail(tw, th, img);
    }

    private void loadMetadata() {
        hmMeta = IndexingAPI.loadMetadataFromCache(strPath);
    }

    public MetadataMap getMetadata(String strGroupId) {
        if (hmMeta != null)
            return hmMeta.cloneForGroupId(strGroupId);
        else
            return new MetadataMap();
    }

    public MetadataMap getMetadata() {
        return this.hmMeta;
    }

    public QImage originalImage() {
        QImage img = ImageAPI.loadImage(strPath, false);
        if (img == null)
            return new QImage();

        img = img.convertToFormat(QImage.Format.Format_ARGB32_Premultiplied);
        return img;
    }

    public QSize size() {
        return size;
    }

    /**
     * Return thumbnail with the specified dimension
     * 
     * @param tw width of the thumbnail
     * @param th height of the thumbnail
     * @return the QImage
     */
    public QImage thumbnail(int tw, int th) {
        // Rebuilds only when a size is known and differs; before any load size is null and the
        // current thumbnail, possibly null, is returned.
        if (size != null && (size.width() != tw || size.height() != th))
            loadThumbNail(tw, th);

        return thumbnail;
    }

    /**
     * Return thumbnail with the global application dimension
     * 
     * @return the QImage
     */
    public QImage thumbnail() {
        int tw = CommonConfig.instance().getThumbW();
        int th = CommonConfig.instance().getThumbH();

        return thumbnail(tw, th);
    }

    public boolean isValid() {
        if (thumbnail != null)
            return true;
        return false;
    }

    public QImage currentThumbnail() {
        return thumbnail;
    }

    /**
     * 
     * @return the full path for an image, if the LazyPixmap corresponds to a group, return the group
     *         centroid and if it corresponds to a bookmark, return its name
     */
    public String fullpath() {

        if (strPath != null)
            return strPath;
        else if (group != null)
            return group.getCentroidPath();
        else if (bookmark != null)
            return bookmark.getTitle();
        else
            return Util.generateUniqueId();
    }

    /**
     * Takes an implicitly shared copy of the cached thumbnail, shares the size and metadata objects
     * of the cached instance, then emits loaded as a finished load would.
     */
    public void copy(LazyPixmap cachedlp) {
        thumbnail = cachedlp.thumbnail == null ? null : new QImage(cachedlp.thumbnail);
        size = cachedlp.size;

        hmMeta = cachedlp.hmMeta;

        prio = cachedlp.priority();
        intRow = cachedlp.row();

        synchronized (this) {
            if (!hasEmitted && this.nativeId() != 0) {
                loaded.emit();
                this.hasEmitted = true;
            }
        }
    }

    /**
     * Clone an image
     * 
     * @param cachedlp - The image to be cloned
     */
    public void cloneMe(LazyPixmap cachedlp) {
        // Unlike copy, this makes new image and size objects and emits nothing; the metadata map
        // is still shared.
        if (cachedlp == null)
            return;

        if (cachedlp.thumbnail == null)
            thumbnail = new QImage();
        else
            thumbnail = new QImage(cachedlp.thumbnail);

        if (cachedlp.size == null)
            size = new QSize(32, 32);
        else
            size = new QSize(cachedlp.size.width(), cachedlp.size.height());

        hmMeta = cachedlp.hmMeta;

        prio = cachedlp.priority();
        intRow = cachedlp.row();
    }

    /**
     * Return the file name
     * 
     * @return the filename
     */
    public String filename() {
        // Computed once and cached; stays null when no source is set.
        if (strName == null)
            if (strPath != null)
                strName = FileUtil.getName(strPath);
            else if (group != null) {
                long seconds = group.getBeginTime();
                // Group begin time in seconds as hh:mm:ss, e.g. 3725 gives 01:02:05; hours do not
                // wrap, so 90000 gives 25:00:00.
                strName = String.format("%1$02d:%2$02d:%3$02d", seconds / 3600, ((seconds / 60) % 60), seconds % 60);
            }
            else if (bookmark != null) {
                strName = bookmark.getTitle();
            }

        return strName;
    }

    public void setName(String name) {
        strName = name;
    }

    /**
     * Dispose the thumbnail
     */
    public void disposeMe() {
        if (thumbnail != null)
            thumbnail.dispose();
        thumbnail = null;
        hmMeta = null;
        super.dispose();
    }

    public double rating() {
        // -1 means no metadata is loaded.
        if (hmMeta == null)
            return -1.0;
        return hmMeta.getRating();
    }

    public boolean isMusic() {
        return MusicAPI.isMusic(strPath);
    }

    @Override
    public int compareTo(LazyPixmap lz) {
        // Higher priority sorts first: a negative result means this entry has the higher priority.
        if (lz.priority() == prio)
            return 0;

        if (lz.priority() > prio)
            return 1;
        else
            return -1;
    }

    /**
     * The higher the higher the priority is. Used for image loading
     * 
     * @return
     */
    public int priority() {
        return prio;
    }

    public void setPriority(int prio) {
        this.prio = prio;
    }

    public int row() {
        return intRow;
    }

    public String getMetadataValue(String strGroup, String strKey) {
        if (hmMeta == null)
            return "";

        Metadata meta = hmMeta.get(strGroup, strKey);
        if (meta == null)
            return "";
        return meta.value;
    }

    public String getTime() {

        return getMetadataValue("XMP", "Create Date");
    }

    public int getRating() {
        String meta = getMetadataValue("XMP", "Rating");

        try {
            // An empty or non-numeric rating counts as 0.
            return Integer.valueOf(meta);
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getKeywords() {
        return getMetadataValue("XMP", "Scene");
    }

    public void setMetadata(MetadataMap hmMetadata) {
        hmMeta = hmMetadata;
    }

    public String getPath() {
        return strPath;
    }

    /**
     * Set the distance to the query image
     * 
     * @param distanceToQuery the distance to the image query
     */
    public void setDistanceToQuery(double distanceToQuery) {
        this.distanceToQuery = distanceToQuery;

    }

    /**
     * Returns the distance to the image query
     * 
     * @return the distance to the image query
     */
    public double getDistanceToQuery() {
        return distanceToQuery;

    }

    public long getTimestamp() {
        if (group != null)
            return group.getCentroidTime();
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
        if (prop == null || prop.size() == 0) // no metadata
        {
            String strGroupId = CommonConfig.instance().getGroupId();
            bufTooltip.append("</table>");
            bufTooltip.append("No metadata for the group " + strGroupId);
            bufTooltip.append(END_OF_LINE);
            return bufTooltip.toString();
        }

        // One column per 24 entries, capped at 3: 10 entries give 1 column, 50 give 3, 80 would
        // give 4 but are capped at 3.
        int nbCols = 1 + prop.size() / 24;
        if (nbCols > 3)
            nbCols = 3;

        int i = 0;

        for (String key : prop.keySet()) {
            Metadata metadata = prop.get(key);

            // A new table row opens every nbCols cells.
            if (i % nbCols == 0)
                bufTooltip.append("<tr>");

            bufTooltip.append("<td><b>" + metadata.key + "</b>");
            bufTooltip.append("=");
            bufTooltip.append(metadata.value + "</td>");

            i++;
        }
        bufTooltip.append("</table>");

        return bufTooltip.toString();
    }

    public QPixmap getSmallThumbnail() {
        if (!isValid())
            return new QPixmap(32, 32);

        // Scaled to exactly 32x32, ignoring the aspect ratio.
        return QPixmap.fromImage(currentThumbnail().scaled(32, 32));
    }

    public String imageMetadataAsString() {
        MetadataMap metadatas = getMetadata();

        if (metadatas == null || metadatas.keySet() == null)
            return "";

        return MetadataMap.convertMapToString(metadatas);
    }
}
