/*
 * Contract for a file list that can be stepped through, extended, pruned and read back.
 */
package com.lanvevex.commons.ui.select;

import java.util.List;

public interface Selection {

  void selectPrevious();

  void selectNext();

  String getCurrentPath();

  void addSelection(List<String> filenames, boolean wait_cursor);

  void deleteSelection();

  List<String> selection();
}
