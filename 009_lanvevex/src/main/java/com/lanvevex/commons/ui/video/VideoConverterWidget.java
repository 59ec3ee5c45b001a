/*
 * Runs a two-page wizard that picks a video preset and starts a conversion through a
 * VideoConvertable. On the first page, choosing a category fills the second list with that
 * category's presets, kept to one extension once setFormat has run; the second page shows a busy
 * bar. convert resets the wizard and opens it. Next then asks for an output file and starts the
 * conversion, and when pressed again it aborts; done closes the window.
 */
package com.lanvevex.commons.ui.video;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.api.VideoPresets;
import com.lanvevex.commons.ui.CommonDialogUI;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStackedWidget;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.List;

public class VideoConverterWidget extends QWidget {
	private List<VideoPresets> listPresets;
	private QListWidget listCategory;
	private QListWidget listChoice;
	/**
	 * Presets in the same order as listChoice's rows, so a row number indexes this list.
	 */
	private List<VideoPresets> lCurrentPresets;
	private QPushButton butNext;
	private VideoConvertable convertable;
	/**
	 * Lowercased extension set by setFormat; while null, presets are not filtered.
	 */
	private String format;
	/**
	 * 0 on the selection page and 1 while converting; next switches on it.
	 */
	int step = 0;
	
	/**
	 * Folder offered in the save dialog: the input's folder at first, then the folder of the last
	 * output.
	 */
	String directory;
	private QStackedWidget stack;
	private QLabel lblConversion;
	private QProgressBar progressBar;
	private String pathIn;

	public VideoConverterWidget(VideoConvertable convertable) {
		this.convertable = convertable;
		String str_next = T.tr("Next");
		QGroupBox groupVideoFormat = createVideoFormatPanel();
		QGroupBox groupConversion = createConversionPanel();
		
		stack = new QStackedWidget();
		stack.addWidget(groupVideoFormat);
		stack.addWidget(groupConversion);
		
		butNext = new QPushButton();
		butNext.setText(str_next);
		butNext.setIcon(new QIcon("classpath:iconshock/48/next_48.png"));
		butNext.setMaximumWidth(120);
		butNext.clicked.connect(this, "next()");
		
		QHBoxLayout buttonLayout = new QHBoxLayout();
		buttonLayout.addStretch();
		buttonLayout.addWidget(butNext);
		
		QVBoxLayout vbox = new QVBoxLayout();
		vbox.addWidget(stack);
		vbox.addLayout(buttonLayout);
		setLayout(vbox);
		// The presets must be loaded before setupLists builds the categories from them.
		listPresets = VideoPresets.getAll();
		setupLists();
		setWindowTitle("Export video");
		setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
		listCategory.currentRowChanged.connect(this, "rowChanged(int)");
	}

	private QGroupBox createConversionPanel() {
		lblConversion = new QLabel();
		progressBar = new QProgressBar();
		QGroupBox group = new QGroupBox("Processing video...");
		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(lblConversion);
		layout.addWidget(progressBar);
		group.setLayout(layout);
		return group;
	}

	private QGroupBox createVideoFormatPanel() {
		// Selection boxes
		QGroupBox group = new QGroupBox("Select the video options");
		listCategory = new QListWidget();
		listChoice = new QListWidget();
		QHBoxLayout hbox = new QHBoxLayout();
		hbox.addWidget(listCategory);
		hbox.addWidget(listChoice);
		group.setLayout(hbox);
		return group;
	}
	
	public void rowChanged(int row) {
		// A negative row comes when the category list has no current row, as after it is cleared.
		if (row < 0) {
			resetListChoice();
			return;
		}
		
		resetListChoice();
		String category = listCategory.item(row).text();
		lCurrentPresets = VideoAPI.getPresetsForCategory(category, listPresets);
		if (format != null) {
			List<VideoPresets> lFiltered = new ArrayList<VideoPresets>();
			for (VideoPresets p : lCurrentPresets) {
				// Exact match against the lowercased format.
				if (format.equals(p.extension))
					lFiltered.add(p);
			}
			lCurrentPresets = lFiltered;
		}
		for (VideoPresets p : lCurrentPresets) {
			new QListWidgetItem(p.label, listChoice);
		}
		butNext.setEnabled(true);
	}


	private void resetListChoice() {
		if (listChoice.model() != null)
			listChoice.model().removeRows(0, listChoice.model().rowCount());
	}

	
	private void resetListCategory() {
		if (listCategory.model() != null)
			listCategory.model().removeRows(0, listCategory.model().rowCount());
	}
	
	private void setupLists() {
		List<String> lCategories = VideoAPI.getCategories(listPresets);
		
		for (String cat : lCategories) {
			new QListWidgetItem(cat, listCategory);
		}
	}

	public VideoPresets getSelectedPreset() {
		int row = listChoice.currentRow();
		// Null when no category has been chosen yet or no preset row is current.
		if (lCurrentPresets == null || row < 0) return null;
		return lCurrentPresets.get(row);
	}

	public void setFormat(String format) {
		// A null format throws here. The lowercased value also filters presets in rowChanged.
		this.format = format.toLowerCase();
		resetListCategory();
		resetListChoice();
		List<String> lCategories = VideoAPI.getCategoriesForFormat(listPresets, this.format);
		for (String cat : lCategories) {
			new QListWidgetItem(cat, listCategory);
		}
	}
	

	public void previous() {
	}

	public void next() {
		switch (step) {
		case 0:
			VideoPresets preset = getSelectedPreset();
			if (preset == null) {
				return;
			}
			if (directory == null) {
				directory = FileUtil.getPath(pathIn);
			}
			String pathOut = CommonDialogUI.selectFilenameToSave(null,directory, preset.extension, "Choose a filename for your converted video");
			// Cancelling, or an empty name, closes the window without converting.
			if (pathOut == null || pathOut.length() == 0) {
				close();
				return;
			}
			directory = FileUtil.getPath(pathOut);
			
			stack.setCurrentIndex(1);
			lblConversion.setText("Converting "+pathIn+" to "+pathOut+" in the format "+ preset.label);
			// A 0..0 range makes QProgressBar show a busy indicator instead of a percentage.
			progressBar.setRange(0, 0);
			convertable.convertVideo(pathIn,pathOut,preset.params);
			butNext.setText("Abort");
			// From now on Next aborts the conversion.
			step ++;
			break;
		case 1:
			convertable.abortVideoConversion();
			close();
			break;
		default: break;
		}
	}

	public void done() {
		// A 1..1 range with value 1 ends the busy indicator and shows a full bar.
		progressBar.setValue(1);
		progressBar.setRange(1, 1);
		butNext.setText("Done");
		close();
	}

	public void convert(String in) {
		// Resets to the first page and step 0, so one widget can serve each conversion.
		step = 0;
		stack.setCurrentIndex(0);
		pathIn = in;
		butNext.setText("Next");
		show();
	}

	public static void main(String[] args) {
		QApplication.initialize(args);
		MockupVideoConverter vc = new MockupVideoConverter();
		VideoConverterWidget w = new VideoConverterWidget(vc);
		// Demo with a mock converter and a sample input path.
		w.convert("c:\\demo\\Shakira - La Tortura (ft. Alejandro Sanz).avi");
		QApplication.exec();
	}
	
}
