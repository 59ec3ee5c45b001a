/*
 * Presents the rows of an ImageLoaderData as a Qt table. Column 0 holds the thumbnail, or a
 * loading text until the LazyPixmap has one. Each further column shows one metadata value, taken
 * from the key list of the current group. The constructor loads the per-group key lists from the
 * cache, but only a preview column exists until updateGenericMetadataKeyList picks the list for
 * CommonConfig's group id and resets the model. Thumbnail width and height are 0 until setThumbsW
 * and setThumbsH run. updateRow and updateRows emit dataChanged so views repaint after images
 * load.
 */
package com.lanvevex.commons.imageloading;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.IndexingAPI;
import com.lanvevex.commons.metadata.Metadata;
import com.lanvevex.commons.metadata.MetadataMap;
import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public final class ImageTableModel extends QAbstractItemModel implements ImageLoaderModel {
    private static final Logger logger = Logger.getLogger(ImageTableModel.class);

    private ImageLoaderData data;

    public static final int PIXMAP_COL = 0;
    public static final int NAME_COL = 1;
    public static final int DIMENSION_COL = 2;
    public static final int SIZE_COL = 3;

    private int intThumbsW;
    private int intThumbsH;

    /**
     * Number of metadata columns after the preview column; it matches the size of
     * vGenericMetadataKeyList, or is 0 when the group has no list.
     */
    private int intMetadataKeySetSize = 0;

    /**
     * Key list of the current group: element 0 of each array is the metadata key, used both as the
     * header and for the cell lookup, and element 1 marks the column editable when it is "true".
     */
    private List<String[]> vGenericMetadataKeyList = null;
    private Map<String, List<String[]>> hmMetadataKeys = new HashMap<String, List<String[]>>();

    public ImageTableModel(ImageLoaderData data) {
        this.data = data;
        reloadMetadataKeys();
    }

    @Override
    public int columnCount(QModelIndex parent) {
        // One preview column plus one per metadata key, e.g. 3 keys give 4 columns.
        return 1 + intMetadataKeySetSize;
    }

    @Override
    public QModelIndex parent(QModelIndex child) {
        // The model is a flat table, so no index has a parent.
        return null;
    }

    /**
     * 
     * @see com.trolltech.qt.core.QAbstractItemModel#data(com.trolltech.qt.core.QModelIndex, int)
     * @param index
     * @param role
     */
    @Override
    public Object data(QModelIndex index, int role) {
        int row = index.row();

        // Rows at or beyond data.size() get no value.
        if (row >= data.size())
            return null;

        int col = index.column();

        LazyPixmap lazyPixmap = data.pixmap(row);

        if (role == Qt.ItemDataRole.DisplayRole) {
            if (col == 0) {
                // Once the thumbnail exists, the text is null so that only the decoration shows.
                return lazyPixmap.isValid() ? null : tr("loading");
            }
            else if (vGenericMetadataKeyList != null && col <= intMetadataKeySetSize) {
                // Column c reads key entry c-1, e.g. column 2 shows the second key; the earlier
                // bound check keeps c-1 inside the list.
                String key = vGenericMetadataKeyList.get(col - 1)[0];
                return lazyPixmap.isValid() ? showMetadata(lazyPixmap, key) : null;
            }
            else {
                return null;
            }
        }
        else if (role == Qt.ItemDataRole.DecorationRole) {
            // thumbnail(w, h) reloads the image when its stored size differs from the requested
            // one.
            if (col == 0)
                return lazyPixmap.isValid() ? lazyPixmap.thumbnail(intThumbsW, intThumbsH) : null;
        }
        else if (role == Qt.ItemDataRole.SizeHintRole) {
            // Every cell, in any column, gets the thumbnail size as its hint.
            return new QSize(intThumbsW, intThumbsH);
        }

        return null;
    }

    /**
     * Render the metadata for the given key
     * @param lazyPixmap
     * @param key
     * @return
     */
    private String showMetadata(LazyPixmap lazyPixmap, String key) {
        String value = "";
        MetadataMap prop = lazyPixmap.getMetadata();

        if (prop == null)
            return "loading";

        // Matches on each entry's own key field rather than on the map key, and stops at the first
        // match. An empty string means no entry matched.
        for (Iterator iter = prop.keySet().iterator(); iter.hasNext();) {
            String k = (String) iter.next();
            Metadata metadata = prop.get(k);
            if (key != null && key.equals(metadata.key)) {
                value = metadata.value;
                break;
            }
        }

        return value;
    }

    /**
     * 
     * @see com.trolltech.qt.core.QAbstractItemModel#rowCount(com.trolltech.qt.core.QModelIndex)
     * @param index
     */
    @Override
    public int rowCount(QModelIndex index) {
        return data.size();
    }

    protected boolean edit(QModelIndex index, QAbstractItemView.EditTrigger trigger, QEvent event) {
        // Editing is allowed only when the second element of entry column-1 is exactly "true".
        if ("true".equals(vGenericMetadataKeyList.get(index.column() - 1)[1]))
            return true;

        return false;
    }

    /**
     * 
     * @see com.trolltech.qt.core.QAbstractItemModel#headerData(int,
     *      com.trolltech.qt.core.Qt.Orientation, int)
     * @param section
     * @param orientation
     * @param role
     */
    @Override
    public Object headerData(int section, Qt.Orientation orientation, int role) {
        if (orientation.equals(Qt.Orientation.Horizontal)) {
            if (role == Qt.ItemDataRole.DisplayRole || role == Qt.ItemDataRole.EditRole) {
                String header = "";

                // Sections past the key count get an empty header.
                if (section == 0)
                    header = "Preview";
                else if (vGenericMetadataKeyList != null && section <= intMetadataKeySetSize)
                    header = vGenericMetadataKeyList.get(section - 1)[0];
                return header;
            }
        }

        return super.headerData(section, orientation, role);
    }

    /**
     * Notify the views that all rows have changed
     */
    public void updateRows() {
        // Spans from the first cell to the last row and column, so every visible cell refreshes.
        dataChanged.emit(index(0, 0), index(rowCount() - 1, columnCount() - 1));
    }

    /**
     * Insert or update thumbnail for the given row
     * 
     * @param i the row where thumbnail must be inserted or updated
     */
    public void updateRow(int i) {
        dataChanged.emit(index(i, 0), index(i, columnCount() - 1));
    }

    /**
     * Returns an index to view the given item
     * 
     * @param column the column number
     * @param row the row number
     * @return the model index
     */
    public QModelIndex index(int row, int column, QModelIndex parent) {
        // Only top-level indexes are created; any parent yields null.
        if (parent == null)
            return createIndex(row, column);

        return null;
    }

    /**
     * Returns an itemflags for the given index
     * 
     * @param parent model index
     */
    public Qt.ItemFlags flags(QModelIndex parent) {
        // Every cell is only selectable and enabled.
        Qt.ItemFlags cellflags = new Qt.ItemFlags();
        cellflags.set(Qt.ItemFlag.ItemIsSelectable);
        cellflags.set(Qt.ItemFlag.ItemIsEnabled);
        return cellflags;
    }

    /**
     * Update the list of metadata keys to display when the group changes
     */
    public void updateGenericMetadataKeyList() {
        String strGroupId = CommonConfig.instance().getGroupId();

        if (hmMetadataKeys == null)
            return;

        vGenericMetadataKeyList = hmMetadataKeys.get(strGroupId);

        // With no keys for the group, only the preview column remains.
        if (vGenericMetadataKeyList == null) {
            intMetadataKeySetSize = 0;
            // Resets before returning so views drop the previous group's metadata columns.
            reset();
            return;
        }

        intMetadataKeySetSize = vGenericMetadataKeyList.size();
        // The reset comes after the count update so views re-read columnCount; the header signal
        // and row refresh then follow for the new columns.
        reset();

        headerDataChanged.emit(Qt.Orientation.Horizontal, 0, intMetadataKeySetSize);
        updateRows();
    }

    public int getThumbsW() {
        return intThumbsW;
    }

    public void setThumbsW(int intThumbsW) {
        this.intThumbsW = intThumbsW;
    }

    public int getThumbsH() {
        return intThumbsH;
    }

    public void setThumbsH(int intThumbsH) {
        this.intThumbsH = intThumbsH;
    }

    public void resetIt() {
        super.reset();
    }

    public void reloadMetadataKeys() {
        // Replaces every group's key list, but the shown columns change only on the next
        // updateGenericMetadataKeyList.
        hmMetadataKeys = IndexingAPI.loadMetadataKeysFromCache();
    }
}
