package com.lanvevex.commons.ui.commonpages;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.tagging.TaggingAPI;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This dialog is used to let the user choose the renaming of the batch files.
 * It displays a small help dialog with text or numbers that can be inserted
 * by pushing on a button.
 */
public class TagsChooser extends QWidget {
	private static final Logger logger = Logger.getLogger(TagsChooser.class);
	
	/**
	 * Number of files to parse for reading Metadatas.
	 */
	public static final int NB_FOR_PREVIEW = 15;
	private QSpinBox spinNbNumbers;
	private QSpinBox spinStartNum;
	private QComboBox cmbPatternsToUse;
	private QLineEdit helpPatternsFriendly;
	private QGroupBox groupboxCounterOptions;
	private QTextEdit previewValue;
	private final PreviewUpdater parent;
	private QWidget widgetTags;
	/**
	 * The first tags of FileUtil.generatePatterns (name, extension, counter and date) hold for
	 * every file; the others are read from photo metadata.
	 */
	private static final int NB_FILE_TAGS = 9;

	/**
	 * Shared by every TagsChooser. This class only ever adds to it, so a path is sent for tag
	 * reading at most once per run.
	 */
	private static List<String> myPreviousPaths = new ArrayList<String>();

	/**
	 * Constructor, nothing much to see here.
	 * @param parent to notify changes to.
	 */
	public TagsChooser(PreviewUpdater parent) {
		this(parent, FileUtil.FileType.Photo);
	}

	/**
	 * @param parent to notify changes to.
	 * @param filetype files renamed: the photo tags are offered for photos only.
	 */
	public TagsChooser(PreviewUpdater parent, FileUtil.FileType filetype) {
		String strNumberDigits = T.tr("NumberDigits");
		String strStartValue = T.tr("StartValue");
		String strCounterOptions = T.tr("CounterOptions");
		String strTagsAvailable = T.tr("TagsAvailable") ;
		String HELP_TEXT = T.tr("HELP_TEXT");
		String DETECTED_VALUES = T.tr("DETECTED_VALUES");
		String str_Insert = T.tr("Insert");
		String str_Remove = T.tr("Remove");
		this.parent = parent;
		
		List<String> listPatternsToUse = new ArrayList<String>();
		for (String str : FileUtil.generatePatternsDescription()) {
			if (!FileUtil.FileType.Photo.equals(filetype) && listPatternsToUse.size() == NB_FILE_TAGS)
				break;
			listPatternsToUse.add(str);
		}
		
		QPushButton butInsertTag = new QPushButton(str_Insert);
		QPushButton butRemoveTag = new QPushButton(str_Remove);
		
		previewValue = new QTextEdit();
		previewValue.setEnabled(false);
		previewValue.setMaximumHeight(26);

		QLabel lblTitleHelp = new QLabel(strTagsAvailable);
		helpPatternsFriendly = new QLineEdit();

		cmbPatternsToUse = new QComboBox();
		cmbPatternsToUse.setEditable(false);
		cmbPatternsToUse.addItems(listPatternsToUse);
		// Index 0 matches the combo's initial selection. generatePatterns() and
		// generatePatternsDescription() must list tags in the same order, because updateHelp()
		// maps combo position to tag.
		helpPatternsFriendly.setText(FileUtil.generatePatterns()[0]);

		QHBoxLayout layoutTag = new QHBoxLayout();
		layoutTag.addWidget(helpPatternsFriendly);
		layoutTag.addWidget(butInsertTag);
		layoutTag.addWidget(butRemoveTag);

		QVBoxLayout layoutHelp = new QVBoxLayout();
		layoutHelp.addWidget(lblTitleHelp);
		layoutHelp.addWidget(cmbPatternsToUse);
		layoutHelp.addLayout(layoutTag);
		layoutHelp.addWidget(new QLabel(HELP_TEXT));
		layoutHelp.addWidget(new QLabel(DETECTED_VALUES));
		layoutHelp.addWidget(previewValue);

		QLabel lblNbNumbers = new QLabel(strNumberDigits);
		spinNbNumbers = new QSpinBox();
		spinNbNumbers.setMinimum(1);
		spinNbNumbers.setMaximum(8);

		QLabel lblStartNum = new QLabel(strStartValue);
		spinStartNum = new QSpinBox();
		spinStartNum.setMinimum(0);
		spinStartNum.setMaximum(100000);
		spinStartNum.setValue(1);

		groupboxCounterOptions = new QGroupBox(strCounterOptions);
		QGridLayout layoutOptionsNum = new QGridLayout();
		layoutOptionsNum.addWidget(lblNbNumbers, 0, 0);
		layoutOptionsNum.addWidget(spinNbNumbers, 0, 1);
		layoutOptionsNum.addWidget(lblStartNum, 1, 0);
		layoutOptionsNum.addWidget(spinStartNum, 1, 1);		
		groupboxCounterOptions.setLayout(layoutOptionsNum);

		widgetTags = new QWidget();
		widgetTags.setLayout(layoutHelp);

		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(widgetTags);
		layout.addWidget(groupboxCounterOptions);
		layout.addStretch();

		this.setLayout(layout);

		butInsertTag.clicked.connect(this, "insertTag()");
		butRemoveTag.clicked.connect(this, "removeTag()");
		// Counter spin boxes notify the parent directly; this widget keeps no counter state of its
		// own.
		spinStartNum.valueChanged.connect(parent, "updatePreview()");
		spinNbNumbers.valueChanged.connect(parent, "updatePreview()");
		cmbPatternsToUse.currentIndexChanged.connect(this, "updateHelp()");

	}
	
	/**
	 * Removes the current selected tag from the patterns.
	 */
	public void removeTag () {
		String tag = helpPatternsFriendly.text();
		parent.removeTag(tag);
	}
	
	/**
	 * Appends the current selected tag to the patterns.
	 */
	public void insertTag () {
		String tag = helpPatternsFriendly.text();
		parent.insertTag(tag);
	}

	public void updateHelp() {
		// update help contents
		int index = cmbPatternsToUse.currentIndex();
		// currentIndex() is -1 on an empty combo, which would throw here.
		String tag = FileUtil.generatePatterns()[index];
		helpPatternsFriendly.setText(tag);
		helpPatternsFriendly.selectAll();
		helpPatternsFriendly.setFocus();
		setPossibleValues(tag);
	}

	/**
	 * @return int number of digits for counter.
	 */
	public int getNbNumbers() {
		return spinNbNumbers.value();	
	}

	/**
	 * @return int the starting value for counter.
	 */
	public int getStartNumValue() {
		return spinStartNum.value();	
	}

	public void setNumOptionsVisible(boolean b) {
		groupboxCounterOptions.setVisible(b);
	}
	
	public void setStartNumValue(int startNum) {
		spinStartNum.setValue(startNum);
	}
	
	public void setNbNumbers(int nbDigits) {
		spinNbNumbers.setValue(nbDigits);
	}
	public void showCounter(boolean b) {
		groupboxCounterOptions.setVisible(b);
	}

	/**
	 * Shows or hides the tags that can be inserted, not the counter options.
	 */
	public void setTagsVisible(boolean b) {
		widgetTags.setVisible(b);
	}
	
	private void setPossibleValues(String tag) {
		List<String> lValues = new ArrayList<String>();
		List<String> paths = getPaths();
		for (String path : paths) {

			MetadataMap map = DynamicConfig.instance().getMetadatas(path);
			String value = FileUtil.interpretPattern(tag, map);
			// Null results are dropped and each value is shown once, in order of first appearance.
			if (value != null && (!lValues.contains(value))) {
				lValues.add(value);
			}
		}
		StringBuffer buffer = new StringBuffer();
		for (String str : lValues) {
			buffer.append("  " + str);
		}
		previewValue.setText(buffer.toString());
	}

	public List<String> getPaths() {
		List<String> selectionPaths = DynamicConfig.instance().getPaths();
		List<String> myListPaths = new ArrayList<String>();
		boolean doTag = false;
		// Only the first NB_FOR_PREVIEW (15) selected paths are sampled, or fewer if the selection
		// is shorter.
		for (int i = 0; i < NB_FOR_PREVIEW; i++) {
			if (i < selectionPaths.size()) {
				String path = selectionPaths.get(i);
				myListPaths.add(path);
				
				// check if we need to read tag too
				MetadataMap map = DynamicConfig.instance().getMetadatas(path);
				// One path without metadata is enough to trigger readTags for the whole sample;
				// readTags then skips paths already requested.
				if (map == null) {
					doTag = true;
				}
			}		
		}	

		// check if we read tags too
		if (doTag) {
			// Returns before the tags are read, so the caller may still see null metadata on this
			// pass. The background thread refreshes the preview later.
			readTags(myListPaths);
		}
		return myListPaths;
	}	
	
	private void readTags(final List<String> myListPaths) {
		List<String> pathToGetTagFrom = new ArrayList<String>();
		for (String path : myListPaths) {
			// A path already requested is never requested again, even if its metadata is still
			// null.
			if (!myPreviousPaths.contains(path)) {
				pathToGetTagFrom.add(path);
			}
		}
		// check the list of those that changed
		// start a new thread and get metadatas
		if (pathToGetTagFrom.size() > 0) {
			startTagThread(pathToGetTagFrom);
		}
		// put the new list to the cache
		myPreviousPaths.addAll(myListPaths);
	}
	
	
	/**
	 * Tags are read off the GUI thread. The preview refresh is posted back with invokeLater
	 * because Qt widgets may only be touched from the GUI thread.
	 */
	private void startTagThread(final List<String> myListPaths) {
		Thread t = new Thread (new Runnable() {
			public void run() {
				try {
					TaggingAPI.readAllTag(myListPaths);
				} catch (Throwable t) {
					logger.error("Reading metadata failed", t);
				}
				QApplication.invokeLater(new Runnable () {
					public void run () {
						parent.updatePreview();
					}
				});
			}
		});
		t.start();
	}


}
