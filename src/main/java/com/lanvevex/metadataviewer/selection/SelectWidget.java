/*
 * Hosts the file-selection panel: an add/remove toolbar, a file table showing name, type and size,
 * and a short explanation text. It acts as the AddDelete callback for AddDeleteWidget, which adds
 * files through addToSelection, the progress methods and isCanceled. Each incoming list is first
 * filtered by MainUI.checkForAddition. Moving the current row, by click or by the previous/next
 * slots, makes MainUI load the preview and then the metadata for that file.
 */
package com.lanvevex.metadataviewer.selection;

import com.lanvevex.commons.T;
import com.lanvevex.commons.ui.select.AddDelete;
import com.lanvevex.commons.ui.select.AddDeleteWidget;
import com.lanvevex.commons.ui.select.SelectionTableModel.COLUMNS;
import com.lanvevex.commons.ui.select.SelectionView;
import com.lanvevex.metadataviewer.Main;
import com.lanvevex.metadataviewer.MainUI;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QProgressDialog;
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
	/**
	 * Cleared each time progress is shown, and set by the dialog's Cancel or by the
	 * scanning-cancel slot; it is reported through isCanceled().
	 */
	private boolean isCanceled;

	private AddDeleteWidget addDelWidget;
	private SelectionView fileList;
	/**
	 * Created on first use and reused for later scans, so its Cancel signal is connected only
	 * once.
	 */
	private QProgressDialog pd;

	public SelectWidget(MainUI converter) {
		super(converter);
		T.tr("Next");
		String str_Drop = T.tr("Drop");

		this.converter = converter;
		textBrowser = new QTextBrowser();
		textBrowser.setText(T.tr("EXPLANATION_METADATAVIEWER"));
		textBrowser.setMaximumHeight(48);

		List<COLUMNS> lColumns = new ArrayList<COLUMNS>();
		lColumns.add(COLUMNS.FILENAME);
		lColumns.add(COLUMNS.FILETYPE);
		lColumns.add(COLUMNS.FILESIZE);

		fileList = new SelectionView(this, lColumns);

		QGroupBox groupboxSelection = new QGroupBox(str_Drop);
		QVBoxLayout layoutSelection = new QVBoxLayout();
		layoutSelection.addWidget(fileList);
		groupboxSelection.setLayout(layoutSelection);

		QHBoxLayout hlayout2 = new QHBoxLayout();

		hlayout2.addWidget(textBrowser);

		addDelWidget = new AddDeleteWidget(this);
		addDelWidget.refreshRecentFolders();

		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(addDelWidget);
		layout.addWidget(groupboxSelection);
		layout.addLayout(hlayout2);

		setLayout(layout);

		// Follows changes of the current row, not of the multi-row selection, so the preview
		// tracks the one focused file.
		fileList.selectionModel().currentChanged
				.connect(this, "onSelectionChanged(QModelIndex, QModelIndex)");
		// Connects methods named on_<objectName>_<signal> to matching child objects;
		// on_butCancelScanning_triggered follows this naming.
		this.connectSlotsByName();
	}

	private void showProgress() {
		isCanceled = false;
		if (pd == null) {
			// Setting both minimum and maximum to 0 makes Qt show a busy indicator instead of a
			// percentage, which suits both initProgress and initProgressIndefinite.
			pd = new QProgressDialog(T.tr("operation_in_progress"),
					T.tr("Cancel"), 0, 0);
			pd.setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
			pd.setWindowTitle(Main.info.name());
			pd.canceled.connect(this, "cancel()");
		}
		pd.show();
	}

	/**
	 * Slot for the dialog's Cancel button; a running scan sees this flag through isCanceled().
	 */
	void cancel() {
		isCanceled = true;
		if (pd != null)
			pd.close();
	}

	/**
	 * These are the targets of ImagePreviewToolbar's Previous/Next buttons. Moving the current row
	 * fires onSelectionChanged, which loads the new file.
	 */
	public void on_previous_clicked() {
		fileList.selectPrevious();
	}

	public void on_next_clicked() {
		fileList.selectNext();
	}

	public void onSelectionChanged(QModelIndex current, QModelIndex previous) {
		String path = fileList.getCurrentPath();
		// With no current file, for example after the list is emptied, the preview and metadata
		// stay as they were.
		if (path == null)
			return;
		// The preview is requested before the metadata for the same path.
		converter.loadPreview(path);
		converter.loadMetadata(path);
	}

	public void clearPreview() {
		converter.clearPreview();
	}

	@Override
	public void addToSelection(List<String> fileNames, boolean updateText) {
		// The dialog is closed before checking the final batch, so it is not left open over the
		// result. Closing it cancels, so a batch handed over mid-scan leaves it open.
		if (pd != null && updateText)
			pd.close();

		logger.debug("SelectWidget.addToSelection check");
		// Only the names that MainUI returns from checkForAddition reach the table.
		List<String> lList = converter.checkForAddition(fileNames);
		logger.debug("SelectWidget.addToSelection");
		fileList.addSelection(lList, true);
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
	public void endAddToSelection(List<String> list) {
		addDelWidget.refreshRecentFolders();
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
		fileList.deleteSelection();
	}

	@Override
	public void clearSelection() {
		// Clearing is done as select-all followed by the normal delete, so both go through the
		// same removal path.
		fileList.selectAll();
		deleteSelection();
	}

	public void on_butCancelScanning_triggered() {
		isCanceled = true;
	}

	@Override
	public boolean isCanceled() {
		return isCanceled;
	}

	@Override
	public void updateProgress(String text) {
		// Pumping events keeps the UI live and lets a Cancel click reach cancel() mid-scan. The
		// text is not used.
		QApplication.processEvents();
	}

	public void addFiles(List<String> listArgs) {
		addDelWidget.addFiles(listArgs);
	}

	public void addFolder(List<String> listArgs, boolean isRecursive) {
		addDelWidget.addFolder(listArgs, isRecursive);
	}

	public List<String> selection() {
		return fileList.selection();
	}

	@Override
	public String[] getTexts() {
		// The strings are returned as a positional array of twelve translated entries, so their
		// order is part of the contract with whoever reads them. "Remove_from_selection" appears
		// twice.
		String[] arrText = { T.tr("Add_photos"), T.tr("Add_one_or_many2"),
				T.tr("Add_one_or_many"), T.tr("Pick_folder"),
				T.tr("Add_folder"), T.tr("Pick_folder_subfolders"),
				T.tr("Add_folder_subfolders"), T.tr("Remove"),
				T.tr("Remove_from_selection"), T.tr("Remove_from_selection"),
				T.tr("Clear_all"), T.tr("Clear_all_selection") };
		return arrText;
	}

	@Override
	public void moveDown() {
		fileList.moveDown();
	}

	@Override
	public void moveUp() {
		fileList.moveUp();
	}

	@Override
	public void setProgressRange(int i, int nb) {
	}

	@Override
	public void buy() {
		converter.buy();
	}

	@Override
	public void register() {
		converter.register();
	}

}
