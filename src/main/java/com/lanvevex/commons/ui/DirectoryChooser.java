/*
 * A directory picker: a path field beside a narrow "..." button that opens Qt's existing-directory
 * dialog. Every new path goes through setDirectory, which normalises it with
 * FileUtil.makePathForOS, shows it and fires changed when the text differs.
 */
package com.lanvevex.commons.ui;

import com.lanvevex.commons.T;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QWidget;

import java.io.File;

/**
 * Widget for directory selection
 *
 */
public class DirectoryChooser extends QWidget {
  /**
   * Emitted by setDirectory with the previous text first and the new, normalised path second.
   */
  public Signal2<String, String> changed = new Signal2<String, String>();

  
  private QLineEdit editDirectory   = new QLineEdit();

  /** open dialog */
  private QPushButton butDirectory;

  /**
   * The path can only be changed through the dialog.
   */
  public DirectoryChooser() {
    this(false);
  }

  /**
   * When isEditEnabled is false the field is disabled, so the path changes only through the button
   * or setDirectory.
   */
  public DirectoryChooser(boolean isEditEnabled) {
    super();

    editDirectory.setEnabled(isEditEnabled);
    butDirectory = new QPushButton("...");
    butDirectory.setMaximumWidth(24);

    QHBoxLayout layoutDirectory = new QHBoxLayout();
    layoutDirectory.addWidget(editDirectory);
    layoutDirectory.addWidget(butDirectory);
    this.setLayout(layoutDirectory);

    butDirectory.clicked.connect(this, "selectDirectory()");
  }


  public void setDirectory(String directory) {
    String previous = editDirectory.text();
    if (directory == null) {
      directory = "";
    }
    boolean emit = false;
    // The test uses the value before makePathForOS is applied; because null has become an empty
    // string, clearing a filled field still emits.
    if (!directory.equals(editDirectory.text())) {
      emit = true;
    }
    directory = FileUtil.makePathForOS(directory);
    editDirectory.setText(directory);
    if (emit) {
      QApplication.processEvents();
      changed.emit(previous, directory);
    }
  }


  public void selectDirectory() {
    String dir = editDirectory.displayText();
    // An empty field starts the dialog at the file-system root, which is also stored and announced
    // through setDirectory.
    if (dir == null || dir.length() == 0) {
      dir = QDir.rootPath();
      setDirectory(dir);
    } else {
      File f = new File(dir);
      // A typed directory that is missing is created with mkdir, which makes only the last path
      // element and whose result is ignored.
      if (!f.exists()) {
        f.mkdir();
      }
    }
    if (Util.isMac()) {
      dir = QFileDialog.getExistingDirectory(this, T.tr("Choose_a_directory"), dir,
              QFileDialog.Option.DontUseNativeDialog);
    } else {
      dir = QFileDialog.getExistingDirectory(this, T.tr("Choose_a_directory"), dir);
    }
    // A cancelled dialog returns an empty string, which leaves the current path untouched.
    if ((dir != null) && (dir.length() > 0)) {
      setDirectory(dir);
    }
  }
  
  
  public String directory() {
    return editDirectory.displayText();
  }
  
  
  public void setCannotChangeFolder() {
    butDirectory.setVisible(false);
  }

}
