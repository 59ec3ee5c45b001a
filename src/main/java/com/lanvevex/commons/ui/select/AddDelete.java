package com.lanvevex.commons.ui.select;

import java.util.List;

/**
 * Callbacks the add/delete toolbar invokes on its host. getTexts must return at least twelve
 * strings, indexed 0 to 11.
 */
public interface AddDelete {

  void initProgress();

  void addToSelection(List<String> accepted, boolean updateText);

  /**
   * Files handed over in one piece (e.g. dropped on a view) make a final batch.
   */
  default void addToSelection(List<String> accepted) {
    addToSelection(accepted, true);
  }

  void initProgressIndefinite();

  void clearSelection();

  void deleteSelection();

  boolean isAccepted(String filePath);

  boolean isCanceled();

  void setProgressRange(int i, int nb);

  void updateProgress(String text);

  String buildFilters();

  void endAddToSelection(List<String> accepted);

  void clearPreview();

  String[] getTexts();

  void moveUp();

  void moveDown();

  void buy();

  void register();
}
