/*
 * Single-column Qt model over ImageLoaderData rows for thumbnail views. Each row's decoration is
 * its LazyPixmap thumbnail, and its text is the file name, with the distance to the query appended
 * when it is nonzero. Rows read "loading..." until the thumbnail exists, and updateRow emits
 * dataChanged so views refresh once it loads. Thumbnail width and height come from the setters and
 * are 0 until they are set.
 */
package com.lanvevex.commons.imageloading;

import com.trolltech.qt.core.QAbstractItemModel;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

import org.apache.log4j.Logger;

/**
 * Model which gives the thumbnail filenames corresponding to the rows.
 */
public final class ThumbModel extends QAbstractItemModel implements ImageLoaderModel {
    private static final String END_OF_LINE = "\n";

    private static final Logger logger = Logger.getLogger(ThumbModel.class);

    private ImageLoaderData data;
    
    public static final int PIXMAP_COL = 0;
    public static final int NAME_COL = 1;
    public static final int DIMENSION_COL = 2;
    public static final int SIZE_COL = 3;

    private int intThumbsW;
    private int intThumbsH;

    public ThumbModel(ImageLoaderData data) {
        this.data = data;
    }

    /**
     * 
     * @see com.trolltech.qt.core.QAbstractItemModel#columnCount(com.trolltech.qt.core.QModelIndex)
     * @param parent
     */
    public int columnCount(QModelIndex parent) {
        // Only one column is reported, though headerData names four.
        return 1;
    }

    public QModelIndex parent(QModelIndex child) {
        return null;
    }

    /**
     * 
     * @see com.trolltech.qt.core.QAbstractItemModel#data(com.trolltech.qt.core.QModelIndex, int)
     * @param index
     * @param role
     */
    public Object data(QModelIndex index, int role) {
        final int row = index.row();

        // Rows at or beyond data.size() get no value.
        if (row >= data.size())
            return null;

        LazyPixmap lazyPixmap = data.pixmap(row);

        if (role == Qt.ItemDataRole.DisplayRole) {
            if (!lazyPixmap.isValid())
                return "loading...";

            String string = lazyPixmap.filename();
            double distance = lazyPixmap.getDistanceToQuery();
            // A distance of 0 adds nothing; otherwise e.g. "a.jpg" with distance 0.25 becomes
            // "a.jpg - 0.25".
            if (distance != 0)
                string += " - " + distance;
            
            return string;
        }
        else if (role == Qt.ItemDataRole.DecorationRole) {
            // thumbnail(w, h) reloads the image when its stored size differs from the requested
            // one.
            if (lazyPixmap != null && lazyPixmap.isValid())
                return lazyPixmap.thumbnail(intThumbsW, intThumbsH);

        }
        else if (role == Qt.ItemDataRole.SizeHintRole) {
            // The hint is 16 pixels taller than the thumbnail, e.g. 128x96 thumbnails give 128x112
            // cells.
            return new QSize(intThumbsW, intThumbsH + 16);
        }

        return null;
    }

    /**
     * 
     * @see com.trolltech.qt.core.QAbstractItemModel#rowCount(com.trolltech.qt.core.QModelIndex)
     * @param index
     */
    public int rowCount(QModelIndex index) {
        return data.size();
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
        if (Qt.Orientation.Horizontal.equals(orientation)) {
            if (role == Qt.ItemDataRole.DisplayRole || role == Qt.ItemDataRole.EditRole) {
                // Sections outside the four named columns fall through to the base class.
                switch (section) {
                    case PIXMAP_COL:
                        return "Preview";
                    case NAME_COL:
                        return "Name";
                    case DIMENSION_COL:
                        return "Dimension";
                    case SIZE_COL:
                        return "Size";
                }
            }
        }
        return super.headerData(section, orientation, role);
    }

    /**
     * Insert or update thumbnail for the given row
     * 
     * @param i the row number
     */
    public void updateRow(int i) {
        // Only column 0 exists, so the changed range is that single cell.
        dataChanged.emit(index(i, 0), index(i, 0));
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

    /**
     * Returns an itemflags for the given index
     * 
     * @param index model index
     */
    public Qt.ItemFlags flags(QModelIndex index) {
        // Starts from the base class flags and adds enabled and selectable.
        Qt.ItemFlags flags = super.flags(index);
        flags.set(Qt.ItemFlag.ItemIsEnabled);
        flags.set(Qt.ItemFlag.ItemIsSelectable);
        return flags;
    }

    public void resetIt() {
        super.reset();
    }
}
