/*
 * Shows the list of files chosen for conversion, as a table of file name, type and size, next to
 * an explanation text and a Next button wired to MainUI. It implements the AddDelete callbacks
 * that the embedded AddDeleteWidget drives. Files to add are first filtered through
 * MainUI.checkForAddition and then put into the view, with a lazily built progress dialog and a
 * cancel flag running alongside. Changing the current row loads a preview in MainUI.
 * createPathListForPage cuts out the page of paths that holds the current row. The register-mode
 * methods rewire the Next button to a different MainUI slot.
 */
package com.lanvevex.converter.selection;

import com.lanvevex.commons.T;
import com.lanvevex.commons.ui.select.AddDelete;
import com.lanvevex.commons.ui.select.AddDeleteWidget;
import com.lanvevex.commons.ui.select.SelectionTableModel;
import com.lanvevex.commons.ui.select.SelectionView;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.MainUI;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QProgressDialog;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SelectWidget extends QWidget implements AddDelete {
	private static final Logger logger = Logger.getLogger(SelectWidget.class);
	private QTextBrowser textBrowser;
	private MainUI converter;
	private QPushButton butConvert;
	/**
	 * Set to false on each showProgress and to true by cancel or on_butCancelScanning_triggered;
	 * it is read back through isCanceled().
	 */
	private boolean isCanceled;
	private AddDeleteWidget addDelWidget;
	private SelectionView thumbnails;

	/**
	 * Built on the first showProgress and reused afterwards; both cancel and addToSelection close
	 * it.
	 */
	private QProgressDialog pd;

	public SelectWidget(MainUI converter) {
		super(converter);
		String next = T.tr("Next");
		String title = T.tr("Drop");
		this.converter = converter;
		textBrowser = new QTextBrowser();
		// The explanation text depends on whether Main.info.tinyurl contains "video" anywhere.
		if (Main.info.tinyurl.indexOf("video") < 0) {
			textBrowser.setText(T
					.tr("EXPLANATION_SELECTION"));
		} else {
			textBrowser.setText(T
					.tr("EXPLANATION_SELECTION_VIDEO"));

		}
		textBrowser.setMaximumHeight(48);


		List<SelectionTableModel.COLUMNS> columns = new ArrayList<SelectionTableModel.COLUMNS>();
		columns.add(SelectionTableModel.COLUMNS.FILENAME);
		columns.add(SelectionTableModel.COLUMNS.FILETYPE);
		columns.add(SelectionTableModel.COLUMNS.FILESIZE);
		
		
		thumbnails = new SelectionView(this,columns);

		butConvert = new QPushButton(next);
		butConvert.setIcon(new QIcon("classpath:iconshock/48/next_48.png"));
		butConvert.setMinimumHeight(48);
		butConvert.setIconSize(new QSize(48, 48));

		QGroupBox drawer = new QGroupBox(title);
		QVBoxLayout droppedLayout = new QVBoxLayout();
		droppedLayout.addWidget(thumbnails);
		drawer.setLayout(droppedLayout);

		QHBoxLayout QHBoxLayout = new QHBoxLayout();
		QHBoxLayout.addWidget(textBrowser);
		QHBoxLayout.addWidget(butConvert);

		addDelWidget = new AddDeleteWidget(this);

		QVBoxLayout addDelLayout = new QVBoxLayout();
		addDelLayout.addWidget(addDelWidget);
		addDelLayout.addWidget(drawer);
		addDelLayout.addLayout(QHBoxLayout);
		this.setLayout(addDelLayout);

		// The Next button calls MainUI directly; setOnlyRegisterMode and removeOnlyRegisterMode
		// swap this connection.
		butConvert.clicked.connect(converter, "on_butConvert_clicked()");

		// Only changes of the current row trigger a preview; onSelectionChanged ignores both index
		// arguments.
		thumbnails.selectionModel().currentChanged
				.connect(this, "onSelectionChanged(QModelIndex, QModelIndex)");

		// Lets Qt connect the on_..._clicked and on_..._triggered methods to child objects whose
		// object names match.
		connectSlotsByName();

	}

	/**
	 * The flag is reset before every show, so a cancel from an earlier run does not stop the next
	 * one. A 0..0 range makes Qt show a busy indicator rather than a percentage.
	 */
	private void showProgress() {
		isCanceled = false;
		if (pd == null) {
			pd = new QProgressDialog(T.tr("operation_in_progress"),
					T.tr("Cancel"), 0, 0);
			pd.setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
			pd.setWindowTitle(Main.info.name());
			// The connection is made only when the dialog is created, so cancel() is never
			// connected twice.
			pd.canceled.connect(this, "cancel()");

		}
		pd.show();
	}

	void cancel() {
		isCanceled = true;
		if (pd != null) {
			pd.close();
		}

	}

	@SuppressWarnings("unused")
	public void on_previous_clicked() {
		thumbnails.selectPrevious();
	}

	@SuppressWarnings("unused")
	public void on_next_clicked() {
		thumbnails.selectNext();
	}

	public void onSelectionChanged(QModelIndex current, QModelIndex previous) {
		String path = thumbnails.getCurrentPath();
		// A null path means there is nothing to preview, and the current preview is left as it is.
		if (path == null) {
			return;
		}
		converter.loadPreview(path);

	}

	@Override
	public void clearPreview() {
		converter.clearPreview();
	}

	@Override
	public void addToSelection(final List<String> list) {
		// Closes the progress dialog before the check, so it is no longer visible while MainUI
		// filters the list.
		if (pd != null) {
			pd.close();
		}
		logger.debug("SelectWidget.addToSelection check");

		List<String> checkedList = converter.checkForAddition(list);

		logger.debug("SelectWidget.addToSelection");
		thumbnails.addSelection(checkedList);
		

	}

	@Override
	public void initProgress() {
		showProgress();
	}

	@Override
	public void initProgressIndefinite() {
		showProgress();
	}

	@Override
	public void endAddToSelection(final List<String> list) {
		// Defers showSizeSelection until the Qt event loop runs the posted runnable, instead of
		// calling it within this callback.
		QApplication.invokeLater(new Runnable() {
			@Override
			public void run() {
		 
				converter.showSizeSelection(list);

			}

		});
	}

	@Override
	public String buildFilters() {
		return Main.info.buildFilters();
	}

	@Override
	public boolean isAccepted(String filename) {
		return Main.info.isAccepted(filename);
	}

	@Override
	public void deleteSelection() {
		thumbnails.deleteSelection();

	}

	@Override
	public void clearSelection() {
		// Clearing is done by selecting every row and then reusing the normal delete path.
		thumbnails.selectAll();
		deleteSelection();
	}

	@SuppressWarnings("unused")
	public void on_butCancelScanning_triggered() {
		isCanceled = true;

	}

	/**
	 * check if scanning is canceled
	 * 
	 * @return true if scanning was canceled
	 */
	@Override
	public boolean isCanceled() {
		return isCanceled;
	}

	@Override
	public void updateProgress(int i) {
		// The value i is ignored; pumping events keeps the window and the dialog's Cancel button
		// responsive during long scans.
		QApplication.processEvents();

	}

	// delegate add & delete to addDelWidget
	public void addFiles(List<String> list) {
		addDelWidget.addFiles(list);
	}

	public void addFolder(List<String> list, boolean subFolders) {
		addDelWidget.addFolder(list, subFolders);
	}

	public List<String> selection() {
		return thumbnails.selection();
	}

	@Override
	public String[] getTexts() {
		String[] texts = new String[] { T.tr("Add_photos"),
				T.tr("Add_one_or_many2"), T.tr("Add_one_or_many"),
				T.tr("Pick_folder"), T.tr("Add_folder"),
				T.tr("Pick_folder_subfolders"), T.tr("Add_folder_subfolders"),
				T.tr("Remove"), T.tr("Remove_from_selection"),
				T.tr("Remove_from_selection"), T.tr("Clear_all"),
				T.tr("Clear_all_selection") };
		// Only when tinyurl equals this exact value are the first three texts replaced with video
		// wording.
		if ("contenta-videoconverter.com".equals(Main.info.tinyurl)) {

			texts[0] = T.tr("Add_videos");
			texts[1] = T.tr("Add_one_or_many_videos2");
			texts[2] = T.tr("Add_one_or_many_videos");
		}
		return texts;
	}

	public List<String> createPathListForPage(ConvertParameters cp) {
		List<String> pathList2 = thumbnails.selection();
		int index = thumbnails.currentIndex().row();
		// Rounds the current row down to a page boundary: with row 7 and 4 images per page, 7 % 4
		// = 3, so the page starts at 4.
		int start2 = index - (index % cp.layoutParams.nbImagesPerPage);
		// page starts with index start2 (Java 0 base)
		// never start before the first element
		if (start2 < 0) {
			start2 = 0;
		}
		List<String> pathList3 = new ArrayList<String>();
		// Stops at the end of the page or the end of the selection: with 6 paths, start 4 and 4
		// per page, only paths 4 and 5 are returned.
		for (int i = start2; i < start2 + cp.layoutParams.nbImagesPerPage
				&& i < pathList2.size(); i++) {
			pathList3.add(pathList2.get(i));
		}
		return pathList3;
	}

	@Override
	public void moveDown() {
		thumbnails.moveDown();

	}

	@Override
	public void moveUp() {
		thumbnails.moveUp();

	}

	public void setOnlyRegisterMode() {
		// disconnect() with no arguments drops every receiver of clicked, so only the newly
		// connected slot fires afterwards.
		butConvert.clicked.disconnect();
		butConvert.clicked.connect(converter, "showEndTrialPeriod()");
	}

	public void removeOnlyRegisterMode() {
		butConvert.clicked.disconnect();
		butConvert.clicked.connect(converter, "on_butConvert_clicked()");

	}


	public void shareFacebook() {
	}

	public void shareTwitter() {
	}

}
