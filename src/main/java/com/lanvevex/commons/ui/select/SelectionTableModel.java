/*
 * Keeps the rows of a file table as lists of strings in lSelection, with a parallel lChecked list
 * of check flags. Every method that adds, removes or moves rows updates both at the same index, so
 * the two stay the same length. Columns and header text follow the COLUMNS list given at
 * construction, and column 0 carries the checkbox. Only the display and check-state roles return
 * data. Most mutating methods end with reset(), so attached views reload everything rather than
 * following fine-grained change signals.
 */
package com.lanvevex.commons.ui.select;

import com.lanvevex.commons.T;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QAbstractTableModel;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QItemSelectionModel;

import java.util.ArrayList;
import java.util.List;

public final class SelectionTableModel extends QAbstractTableModel {
  public static final String WAITING = "Waiting...";
  public static final String COMPUTING = "Computing...";
  /**
   * Column order of the table, stored as given; a column's position here is its index in each row.
   */
  private List<COLUMNS> lColumns;
  /**
   * One list per row, index-aligned with lChecked; a row may hold fewer cells than there are
   * columns, for example just the filename.
   */
  private List<List<String>> lSelection = new ArrayList<List<String>>();
  private List<Boolean> lChecked = new ArrayList<Boolean>();

  /**
   * Each constant's toString returns its translated header label, which headerData shows.
   */
  public enum COLUMNS {
    FILENAME {
      public String toString() {
        return T.tr("FileName");
      }
    },
    DURATION {
      public String toString() {
        return T.tr("Duration");
      }
    },
    WIDTH {
      public String toString() {
        return T.tr("Width");
      }
    },
    HEIGHT {
      public String toString() {
        return T.tr("Height");
      }
    },
    FILESIZE {
      public String toString() {
        return T.tr("FileSize");
      }
    },
    FILETYPE {
      public String toString() {
        return T.tr("FileType");
      }
    },
    SUMMARY_STATUS {
      public String toString() {
        return T.tr("Status");
      }
    },
    SUMMARY_ACTION {
      public String toString() {
        return T.tr("Action");
      }
    },
  }

  /**
   * Out-of-range rows or columns are ignored rather than growing the row. A row made by
   * addFilenamesSelection has one cell, so setMyData(r, 1, "x") on it does nothing. No change
   * signal is emitted here; updateRow or updateRows can announce it.
   */
  public void setMyData(int row, int col, String val) {
    if (lSelection == null || row < 0 || row >= lSelection.size()) {
      return;
    }
    List<String> list = lSelection.get(row);
    if (list == null) {
      return;
    }
    if (col < 0 || col >= list.size()) {
      return;
    }
    list.set(col, val);
  }

  public SelectionTableModel(List<COLUMNS> lColumns) {
    this.lColumns = lColumns;
  }

  @Override
  public int columnCount(QModelIndex row) {
    return lColumns.size();
  }

  @Override
  public int rowCount(QModelIndex row) {
    return lSelection.size();
  }

  @Override
  public Object headerData(int section, Qt.Orientation orientation, int role) {
    // Roles 0 and 2 are Qt's display and edit roles; other roles and vertical headers go to the
    // base class.
    if (orientation.equals(Qt.Orientation.Horizontal) && (role == 0 || role == 2)) {
      return lColumns.get(section).toString();
    } else {
      return super.headerData(section, orientation, role);
    }
  }

  @Override
  public Qt.ItemFlags flags(QModelIndex rIndex) {
    Qt.ItemFlags flags = new Qt.ItemFlags();
    flags.set(Qt.ItemFlag.ItemIsEnabled);
    flags.set(Qt.ItemFlag.ItemIsSelectable);
    if (rIndex != null) {
      int col = rIndex.column();
      // rIndex's column must lie within lColumns, since it is looked up there next.
      if (col == 0) {
        flags.set(Qt.ItemFlag.ItemIsUserCheckable);
      }
      COLUMNS field = lColumns.get(col);
      // to be able to double-click on item and get the editor
      if (COLUMNS.SUMMARY_ACTION.equals(field)) {
        flags.set(Qt.ItemFlag.ItemIsEditable);
      }
    }
    return flags;
  }

  public void resetIt() {
    super.reset();
  }

  @Override
  public boolean setData(QModelIndex rIndex, Object value, int role) {
    // Only check-state edits are stored, and the value must be an Integer; any other type fails
    // the cast and returns false. Storing a change emits no dataChanged.
    if (role == Qt.ItemDataRole.CheckStateRole) {
      if (value == null) {
        return false;
      }
      try {
        Integer checked = (Integer) value;
        int row = rIndex.row();
        if (checked == Qt.CheckState.Checked.value()) {
          lChecked.set(row, true);
        } else {
          lChecked.set(row, false);
        }
        return true;
      } catch (Throwable t) {
        return false;
      }
    }
    return false;
  }

  @Override
  public Object data(QModelIndex rIndex, int role) {
    int row = rIndex.row();
    List<String> list = lSelection.get(row);
    // Cells beyond a row's length return null, so filename-only rows show nothing in later
    // columns.
    if (list == null || list.size() == 0) {
      return null;
    }
    int col = rIndex.column();
    if (col >= list.size()) {
      return null;
    }
    if (role == Qt.ItemDataRole.CheckStateRole) {
      // Check state exists only on column 0; for other columns this role falls through and gets
      // null.
      if (rIndex.column() == 0) {
        if (true == lChecked.get(row)) {
          return Qt.CheckState.Checked;
        } else {
          return Qt.CheckState.Unchecked;
        }
      }
    }
    if (role == Qt.ItemDataRole.DisplayRole) {
      String str = list.get(col);
      COLUMNS colEnum = lColumns.get(col);
      if (COLUMNS.FILENAME.equals(colEnum)) {
        // The shown path is shortened by FileUtil.getFriendlyPath with argument 84, while the
        // stored cell keeps the full path.
        str = FileUtil.getFriendlyPath(str, 84);
      }
      return str;
    }
    return null;
  }

  protected boolean edit(QModelIndex index, QAbstractItemView.EditTrigger trigger,
          QEvent event) {
    // Column 0 accepts editing on any trigger; every other column refuses.
    if (index.column() == 0) {
      return true;
    }
    return false;
  }

  public void updateRows() {
    for (int i = 0; i < lSelection.size(); i++) {
      updateRow(i);
    }
  }

  public void updateRow(int row) {
    // Announces a change for columns 0 and 1 of the row only; later columns are refreshed only by
    // a reset.
    dataChanged.emit(this.index(row, 0), this.index(row, 1));
  }

  /**
   * Rows are appended as given and unchecked, without the duplicate check that
   * addFilenamesSelection applies.
   */
  public void addSelection(List<List<String>> rows) {
    lSelection.addAll(rows);
    for (int i = 0; i < rows.size(); i++) {
      lChecked.add(false);
    }
    super.reset();
  }

  public void addFilenamesSelection(List<String> filenames) {
    int i = 0;
    for (String filename : filenames) {
      // A filename counts as present if it equals any cell of any existing row, not only the
      // filename column. New rows are added at once, so a name repeated within filenames is still
      // added only once.
      boolean isAlreadyIn = false;
      for (int j = 0; j < lSelection.size(); j++) {
        List<String> list = lSelection.get(j);
        if (list == null) {
          continue;
        }
        if (list.contains(filename)) {
          isAlreadyIn = true;
        }
      }
      if (!isAlreadyIn) {
        List<String> lString = new ArrayList<String>();
        lString.add(filename);
        lSelection.add(lString);
        lChecked.add(false);
      }
      // keep the UI responsive on long lists
      if (i % 20 == 0) {
        // Events are processed at i = 0, 20, 40 and so on, that is on the first name and on every
        // 20th after it.
        QApplication.processEvents();
      }
      i++;
    }
    super.reset();
  }

  /**
   * checkedRows must be ascending, as checkedRows() returns them, and removing from the end keeps
   * the remaining indices valid. For example, with [1, 3] row 3 goes first, then row 1. In forward
   * order, removing row 1 would shift old row 4 to index 3, and that row would be removed instead.
   */
  public void deleteSelection(List<Integer> checkedRows) {
    for (int i = checkedRows.size() - 1; i >= 0; i--) {
      Integer row = checkedRows.get(i);
      lSelection.remove(row.intValue());
      lChecked.remove(row.intValue());
    }
    super.reset();
  }

  public void deleteSelection(int row) {
    // -1, which getRowForFilename returns when nothing matches, is ignored.
    if (row < 0) {
      return;
    }
    lSelection.remove(row);
    lChecked.remove(row);
    this.removeRow(row);
    super.reset();
  }

  /**
   * Indices come out in ascending order, which deleteSelection(List) relies on.
   */
  public List<Integer> checkedRows() {
    List<Integer> list = new ArrayList<Integer>();
    for (int i = 0; i < lSelection.size(); i++) {
      if (lChecked.get(i)) {
        list.add(i);
      }
    }
    return list;
  }

  /**
   * Returns the filename cell of every row, checked or not, in table order.
   */
  public List<String> selection() {
    int iFilename = this.getIndexFilename();
    List<String> rt = new ArrayList<String>();
    for (int i = 0; i < lSelection.size(); i++) {
      rt.add(lSelection.get(i).get(iFilename));
    }
    return rt;
  }

  private int getIndexFilename() {
    for (int i = 0; i < lColumns.size(); i++) {
      if (lColumns.get(i).equals(COLUMNS.FILENAME)) {
        return i;
      }
    }
    // no filename column: fall back to the first one
    return 0;
  }

  public String getFilename(int row) {
    int iFilename = this.getIndexFilename();
    // -1 and rows past the end give null.
    if (row == -1 || row >= lSelection.size()) {
      return null;
    }
    return lSelection.get(row).get(iFilename);
  }

  /**
   * Returns the first row whose filename cell equals filename, or -1 if none does.
   */
  public int getRowForFilename(String filename) {
    int iFilename = this.getIndexFilename();
    for (int i = 0; i < lSelection.size(); i++) {
      if (filename.equals(lSelection.get(i).get(iFilename))) {
        return i;
      }
    }
    return -1;
  }

  public void moveDown(QItemSelectionModel selectionModel) {
    // The flags are copied first, so the indices tested come from the state before any move; rows
    // are walked from the bottom, so a moved row is not met again. The last row never moves down,
    // a row stays put when the row below is a checked row that could not move, and a moved row
    // stays checked.
    Boolean[] checkedRows = lChecked.toArray(new Boolean[] {});
    // Example: rows a,b,c,d are checked F,T,T,F. At i=2, c moves below d, giving a,b,d,c with
    // flags F,T,F,T. At i=1, row 2 is now unchecked, so b moves, giving a,d,b,c with flags
    // F,F,T,T.
    for (int i = checkedRows.length - 1; i >= 0; i--) {
      int curIndex = i;
      int newIndex = curIndex + 1;
      if (newIndex < lSelection.size() && !lChecked.get(newIndex)) {
        boolean checked = checkedRows[i];
        if (checked) {
          List<String> curRow = lSelection.get(curIndex);
          lSelection.remove(curIndex);
          lChecked.remove(curIndex);
          lSelection.add(newIndex, curRow);
          lChecked.add(newIndex, true);
        }
      }
    }
    super.reset();
  }

  public void moveUp(QItemSelectionModel selectionModel) {
    // Mirror of moveDown: the first row never moves up, nor one below a checked row that stayed.
    Boolean[] checkedRows = lChecked.toArray(new Boolean[] {});
    // Example: rows a,b,c are checked F,T,T. At i=1, b moves up, giving b,a,c with flags T,F,T. At
    // i=2, row 1 is unchecked, so c moves, giving b,c,a with flags T,T,F.
    for (int i = 0; i < checkedRows.length; i++) {
      int curIndex = i;
      int newIndex = curIndex - 1;
      if (newIndex >= 0 && !lChecked.get(newIndex)) {
        boolean checked = checkedRows[i];
        if (checked) {
          List<String> curRow = lSelection.get(curIndex);
          lSelection.remove(curIndex);
          lChecked.remove(curIndex);
          lSelection.add(newIndex, curRow);
          lChecked.add(newIndex, true);
        }
      }
    }
    super.reset();
  }

  /**
   * Reads the status from cell 1 and the filename from cell 0 by fixed position, whatever lColumns
   * holds, and returns the first match or null.
   */
  public String getFilenameWithStatus(String status) {
    for (int i = 0; i < lSelection.size(); i++) {
      if (status.equals(lSelection.get(i).get(1))) {
        return lSelection.get(i).get(0);
      }
    }
    return null;
  }

  public void clear() {
    lSelection.clear();
    lChecked.clear();
    super.reset();
  }

  public void selectNone() {
    for (int i = 0; i < lChecked.size(); i++) {
      lChecked.set(i, false);
    }
    super.reset();
  }

  public void selectAll() {
    for (int i = 0; i < lChecked.size(); i++) {
      lChecked.set(i, true);
    }
    super.reset();
  }

  /**
   * Flips every row's check flag, so F,T,F becomes T,F,T.
   */
  public void selectInvert() {
    for (int i = 0; i < lChecked.size(); i++) {
      lChecked.set(i, !lChecked.get(i).booleanValue());
    }
    super.reset();
  }
}
