/*
 * Shows a path in a read-only field beside a "..." button and reports each change through the
 * changed signal. The button runs selectDirectory, which opens the platform folder dialog at the
 * current path and stores the chosen folder through setDirectory. setDirectory is the only method
 * here that writes the field and the only one that emits changed.
 */
package com.lanvevex.commons.ui;

import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QWidget;

import java.io.File;

public class DirectoryChooser extends QWidget
{
	public Signal0	changed	= new Signal0();
	// Configuration
	private QLineEdit	editDirectory	= new QLineEdit();
	private QPushButton	butDirectory;

	public DirectoryChooser()
	{
		// The field is disabled, so the user cannot type a path, and the text changes only through
		// setDirectory or the button.
		editDirectory.setEnabled(false);
		butDirectory = new QPushButton("...");
		butDirectory.setMaximumWidth(24);
		QHBoxLayout layoutDirectory = new QHBoxLayout();
		layoutDirectory.addWidget(editDirectory);
		layoutDirectory.addWidget(butDirectory);
		this.setLayout(layoutDirectory);

		// ///////////////////////
		// Signals / Slots
		// ///////////////////////
		butDirectory.clicked.connect(this, "selectDirectory()");

	}

	public void setDirectory(String directory)
	{
		if (directory == null)
			directory = "";
		boolean emit = false;
		if (!directory.equals(editDirectory.text()))
			emit = true;
		directory = FileUtil.makePathForOS(directory);
		editDirectory.setText(directory);
		if (emit)
		{
			// Pending events, such as the repaint of the new text, run before the listeners of
			// changed start their work.
			QApplication.processEvents();
			changed.emit();
		}
	}

	public void selectDirectory()
	{
		String dir = editDirectory.displayText();
		// When the field is empty, the dialog starts at the file system root, and that root is
		// stored first, so changed fires even if the dialog is then cancelled.
		if (dir == null || dir.length() == 0)
		{
			dir = QDir.rootPath();
			setDirectory(dir);
		}
		else
		{
			File f = new File(dir);
			// A typed folder that does not exist is created before the dialog opens at it.
			if (!f.exists())
				f.mkdir();
		}
		dir =
				QFileDialog.getExistingDirectory(this, com.lanvevex.commons.T.tr("Choose_a_directory"),
						dir);
		if ( (dir != null) && (dir.length() > 0))
			setDirectory(dir);
	}

	public String directory()
	{
		return editDirectory.displayText();
	}

	public void setCannotChangeFolder()
	{
		butDirectory.setVisible(false);
	}
}
