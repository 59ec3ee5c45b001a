/*
 * A read-only file-path field with a "..." button that opens Qt's open-file dialog, optionally
 * limited by a filter set through setFilterForFilenames. A picked file goes through setFilename,
 * which normalises it with FileUtil.makePathForOS, shows it and fires the parameterless changed
 * signal when the text differs. Listeners read the new value through filename().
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

/**
 * Widget for file selection
 *
 */
public class FileChooser extends QWidget {
  public Signal0 changed = new Signal0();
  
  private QLineEdit editFile        = new QLineEdit();

  /** open dialog */
  private QPushButton butPickFile;
  
  /** filter per filenames dialog */
  private String filter;
  

  public FileChooser() {
    super();
    editFile.setEnabled(false);
    butPickFile = new QPushButton("...");
    butPickFile.setMaximumWidth(24);
    QHBoxLayout layoutDirectory = new QHBoxLayout();
    layoutDirectory.addWidget(editFile);
    layoutDirectory.addWidget(butPickFile);
    this.setLayout(layoutDirectory);

    butPickFile.clicked.connect(this, "selectFile()");
  }
  
  
  public void setFilename(String filename) {
    if (filename == null) {
      filename = "";
    }
    boolean emit = false;
    // The comparison uses the value before makePathForOS runs; null is treated as an empty string,
    // so clearing a filled field also emits.
    if (!filename.equals(editFile.text())) {
      emit = true;
    }
    filename = FileUtil.makePathForOS(filename);
    editFile.setText(filename);
    if (emit) {
      // Pending events are processed before listeners run.
      QApplication.processEvents();
      changed.emit();
    }
  }
  
  
  public void selectFile() {
    String filename = editFile.displayText();
    String path;
    if (filename == null) {
      path = QDir.rootPath();
    }
    else {
      // The dialog opens in the folder that FileUtil.getPath derives from the current file.
      path = FileUtil.getPath(filename);
    }
    // On macOS the non-native Qt dialog is forced with DontUseNativeDialog. In both branches the
    // filter is applied only when one has been set.
    if (Util.isMac()) {
      if (filter == null) {
        filename = QFileDialog.getOpenFileName(this, T.tr("Choose_a_filename"), path, null,
                QFileDialog.Option.DontUseNativeDialog);
      } else {
        filename = QFileDialog.getOpenFileName(this, T.tr("Choose_a_filename"), path, new QFileDialog.Filter(filter),
                QFileDialog.Option.DontUseNativeDialog);
      }
    } else {
      if (filter == null) {
        filename = QFileDialog.getOpenFileName(this, T.tr("Choose_a_filename"), path);
      } else {
        filename = QFileDialog.getOpenFileName(this, T.tr("Choose_a_filename"), path, new QFileDialog.Filter(filter));
      }
    }
    // A cancelled dialog returns an empty string, so the shown file stays unchanged.
    if ((filename != null) && (filename.length() > 0)) {
      setFilename(filename);
    }
  }
  
  
  public String filename() {
    return editFile.displayText();
  }
  
  
  public void setCannotChangeFolder() {
    // Hides the button; because the field is disabled, the name can then change only through
    // setFilename.
    butPickFile.setVisible(false);
  }


	/**
	 * Takes effect on the next selectFile call; null returns to the overloads without a filter.
	 */
	public void setFilterForFilenames(String filter) {
		this.filter = filter;
	}
  
}
