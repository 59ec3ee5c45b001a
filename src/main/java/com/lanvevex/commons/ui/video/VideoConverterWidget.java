/*
 * Walks the user through converting one input video. Page one picks a category and then a preset,
 * and page two shows a busy progress bar while the VideoConvertable does the work. convert(in)
 * must be called first: it stores the input path, returns to page one and shows the window. The
 * single button drives a two-step sequence in next, where step 0 asks for an output file and
 * starts the conversion and step 1 aborts it. done marks the bar complete and closes the window.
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

/**
 * The video conversion process is managed by any class that implements
 * <code>VideoConvertable</code>.
 */
public class VideoConverterWidget extends QWidget {


	private List<VideoPresets> listPresets; 

	private QListWidget listCategory; 
	private QListWidget listChoice;
	/**
	 * Presets shown in listChoice, in the same order as its rows, so a row index selects the
	 * preset.
	 */
	private List<VideoPresets> lCurrentPresets;
	private QPushButton butNext;

	private VideoConvertable convertable;

	private String format;

	/**
	 * 0 while a preset is being chosen, 1 once conversion has started and the button reads Abort.
	 */
	int step=0;
	/**
	 * Folder offered in the save dialog. It starts as the input file's folder and then follows the
	 * last chosen output folder.
	 */
	String directory;

	private QStackedWidget stack; 
	private QLabel lblConversion;
	private QProgressBar progressBar;

	private String pathIn;
	
	public VideoConverterWidget(VideoConvertable convertable) { 
		this.convertable = convertable;

		String nextText = T.tr("Next");

		QGroupBox groupVideoFormat = createVideoFormatPanel();
		QGroupBox groupConversion = createConversionPanel();

		stack = new QStackedWidget();

		stack.addWidget(groupVideoFormat);
		stack.addWidget(groupConversion);

		butNext = new QPushButton();
		butNext.setText(nextText);
		butNext.setIcon(new QIcon("classpath:iconshock/48/next_48.png"));
		butNext.setMaximumWidth(120);
		
		butNext.clicked.connect(this, "next()");
		
		QHBoxLayout buttonLayout = new QHBoxLayout();
		buttonLayout.addStretch(); 
		buttonLayout.addWidget(butNext); 

		QVBoxLayout vbox = new QVBoxLayout();
		vbox.addWidget(stack);
		vbox.addLayout(buttonLayout);

		this.setLayout(vbox);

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
		QGroupBox group = new QGroupBox("Select the video options");
		
		listCategory = new QListWidget();

		listChoice =  new QListWidget();

		QHBoxLayout hbox = new QHBoxLayout();
		hbox.addWidget(listCategory);
		hbox.addWidget(listChoice);

		group.setLayout(hbox);

		return group;
	}

	public void rowChanged(int row) {
		// A negative row means no category is selected, so the preset list is only emptied.
		if(row<0) {
			resetListChoice();
			return;
		}

		resetListChoice();

		String category = listCategory.item(row).text();
		lCurrentPresets = VideoAPI.getPresetsForCategory(category, listPresets);
		// When setFormat has been called, only presets whose extension equals the lower-cased
		// format exactly are kept.
		if(format!=null) {
			List<VideoPresets> lFiltered = new ArrayList<VideoPresets>();
			for(VideoPresets p : lCurrentPresets) {
				if(format.equals(p.extension))
					lFiltered.add(p);
			}
			lCurrentPresets = lFiltered;
		}

		for(VideoPresets p : lCurrentPresets) {
			new QListWidgetItem(p.label, listChoice);
		}

		butNext.setEnabled(true);
	} 

	private void resetListChoice() {
		if(listChoice.model()!=null) 
			listChoice.model().removeRows(0, listChoice.model().rowCount());
	}

	private void resetListCategory() {
		if(listCategory.model()!=null) 
			listCategory.model().removeRows(0, listCategory.model().rowCount()); 
	}


	private void setupLists() {
		List<String> lCategories = VideoAPI.getCategories(listPresets);
		for(String cat : lCategories) {
			new QListWidgetItem(cat, listCategory);
		}
	}

	public VideoPresets getSelectedPreset() {
		if(lCurrentPresets==null)
			return null;
		
		int currentRow = listChoice.currentRow();
		if(currentRow<0)
			return null;
		
		return lCurrentPresets.get(currentRow);
	}

	/**
	 * Set the new target format, this resets the form.
	 */
	public void setFormat(String format) {
		this.format = format.toLowerCase();

		resetListCategory();
		// The preset list stays empty until a category row is chosen, which fills it through
		// rowChanged.
		resetListChoice();

		List<String> lCategories = VideoAPI.getCategoriesForFormat(listPresets, this.format);
		for(String cat : lCategories) {
			new QListWidgetItem(cat, listCategory);
		}
	}
	
	public void previous() {
	}
	
	public void next() {
		switch(step){
		case 0: //Format and size step
			VideoPresets preset = getSelectedPreset();
			// Without a selected preset the click does nothing, and the step stays 0.
			if(preset==null) {
				return;
			}
			
			if(directory==null) {
				directory = FileUtil.getPath(pathIn);
			}
			String pathOut = CommonDialogUI.selectFilenameToSave(null,directory,preset.extension, "Choose a filename for your converted video");
			
			// Cancelling the save dialog, which gives null or an empty name, closes the whole
			// window instead of returning to the choice.
			if(pathOut==null || pathOut.length()==0) {
				close();
				return;
			}
			
			directory = FileUtil.getPath(pathOut);
			
			stack.setCurrentIndex(1);
			
			lblConversion.setText("Converting " + pathIn + " to " + pathOut + 
					" in the format " + preset.label);
			// A 0..0 range makes Qt show an indeterminate busy bar, because no progress value is
			// reported.
			progressBar.setRange(0, 0);
			// The Abort label and step 1 only take effect after convertVideo returns.
			convertable.convertVideo(pathIn, pathOut, preset.params);
			butNext.setText("Abort");
			step++;
			break;
		case 1:
			// In step 1 the button reads Abort, so a click asks the converter to stop and then
			// closes the window.
			convertable.abortVideoConversion();
			
			close();
		}
	}
	
	public void done() {
		progressBar.setValue(1);
		// Range 1..1 with value 1 turns the busy bar into a full bar before the window closes.
		progressBar.setRange(1,1);
		butNext.setText("Done");
		close();
	}
	
	public void convert(String in) {
		// Resetting the step and page lets the same widget be reused for another input file.
		// directory is kept from earlier runs.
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
		w.convert("c:\\demo\\Shakira - La Tortura (ft. Alejandro Sanz).avi");

		QApplication.exec();
	}

}
