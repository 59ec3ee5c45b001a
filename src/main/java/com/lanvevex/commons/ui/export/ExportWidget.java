package com.lanvevex.commons.ui.export;

import com.lanvevex.commons.parameters.PageLayoutParameters;
import com.lanvevex.commons.parameters.SummarizeParameters;
import com.lanvevex.commons.ui.CommonDialogUI;
import com.lanvevex.commons.util.TextUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QScrollArea;
import com.trolltech.qt.gui.QStackedWidget;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;

/**
 * Common Widget used to export a video summary to different formats.
 * Includes options to provide a proper layout, export format, and if
 * multiple exports can be done, where to put them. The PageLayoutWidget
 * is used in this widget.
 */
@SuppressWarnings({"nls", "static-access"})
public class ExportWidget extends QDialog {

	/**
	 * Array for displaying formats to the user.
	 */
	public final String [] arrFormatAppearance = new String[] {"PDF", "JPEG", "PNG", "BMP"};// they will appear one by one
	/**
	 * Formats that are available to export to.
	 */
	public final String [] arrFormat = new String [] {"pdf", "jpg", "png", "bmp"};
	// Combo position indexes both arrFormatAppearance and arrFormat, so the two arrays must stay
	// the same length and order.
	private QComboBox cmbFormat;  
	private QLineEdit editPrefix;
	private QLineEdit editDirectory;
	private QPushButton butDirectory;
	private QPushButton butFilename;
	private QLineEdit editFilename;
	private QPushButton startButton;
	private QPushButton closeButton;
	private QRadioButton radioManyImages;
	private QRadioButton radioOneLargeImage;
	private QButtonGroup groupManyOrOne;	
	private QStackedWidget stackLayout;
	private QStackedWidget stackOutputFilename;
	private PageLayoutWidget pageLayoutWidget; 
	private ImageLayoutWidget imageLayoutWidget;
	private QLabel previewRenaming;
	private QFileDialog saveFileDialog;
	private QWidget oneOrManyWidget;

	/**
	 * Creates a new widget.
	 * @param title to be given for export.
	 * @param butOkText the buttons text.
	 * @param doShowPreview should a preview be displayed when setting parameters?
	 */
	public ExportWidget(String title, String butOkText, boolean doShowPreview) {
		this.setWindowTitle(title);
		this.setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
		
		QHBoxLayout layoutConvert = new QHBoxLayout ();
		
		// Order matters: getFormatGroupBox creates cmbFormat and the radio buttons that
		// getLayoutGroupBox connects to. Reversing these calls would throw a NullPointerException.
		layoutConvert.addWidget(getFormatGroupBox());
		layoutConvert.addWidget(getLayoutGroupBox(doShowPreview, false));
		
		startButton = new QPushButton(tr(butOkText));
		startButton.setIcon(new QIcon ("classpath:iconshock/48/ok_48.png"));
		closeButton = new QPushButton(tr("Cancel"));
		closeButton.setIcon(new QIcon ("classpath:close.bmp"));
		QHBoxLayout buttonsLayout = new QHBoxLayout();
		buttonsLayout.addStretch(1);
		buttonsLayout.addWidget(startButton);
		buttonsLayout.addWidget(closeButton);

		QVBoxLayout mainlayout = new QVBoxLayout();
		mainlayout.addLayout(layoutConvert);
		mainlayout.addStretch();
		mainlayout.addLayout(buttonsLayout);
		this.setLayout(mainlayout);
		
		startButton.clicked.connect(this, "accept()");
		closeButton.clicked.connect(this, "reject()");

		// Brings the stacked pages and radio visibility in line with the default format (PDF,
		// index 0) before the dialog is shown.
		formatChanged();
	}
	
	/**
	 * Process an event when file format changed. Non-PDF formats exported
	 * as many small images use the output folder and prefix, others use
	 * a filename output.
	 */
	public void formatChanged () {
		String f = cmbFormat.currentText();
		// The column count only applies when exporting one large image.
		imageLayoutWidget.showColumns(radioOneLargeImage.isChecked());
		layoutChanged();
		// Compares the display text, not the arrFormat value.
		if ("PDF".equals(f)) {
			stackLayout.setCurrentIndex(0);
			oneOrManyWidget.setVisible(false);
			stackOutputFilename.setCurrentIndex(0);
		} else {
			stackLayout.setCurrentIndex(1);
			oneOrManyWidget.setVisible(true);
			if (radioOneLargeImage.isChecked()) {
				stackOutputFilename.setCurrentIndex(0);
			} else {
				// Only many small images use the folder-and-prefix page (index 1); every other
				// case uses the filename page (index 0).
				stackOutputFilename.setCurrentIndex(1);						
			}
		}
	}
	
	/**
	 * Called when the layout of the page changed.
	 */
	public void layoutChanged() {
		pageLayoutWidget.layoutChanged();
		imageLayoutWidget.layoutChanged();
	}
	
	/**
	 * Sets the output directory.
	 * @param directory for output.
	 */
	public void setDirectory(String directory) {
		editDirectory.setText(directory);
	}
	private void setFilename(String filename) {
		editFilename.setText(filename);
	}
	
	/**
	 * Returns a set of parameters where some of them are set.
	 * Completes with the single parameters pagelayoutwidget and
	 * imageLayoutWidget.
	 * @return SummarizeParameters set of parameters.
	 */
	public SummarizeParameters getParameters () {
		SummarizeParameters param = new SummarizeParameters();
		
		// Throws if the combo has no selection (index -1).
		param.format = arrFormat[cmbFormat.currentIndex()];
		param.outputdir = editDirectory.displayText();
		// Thumbnail size is fixed at 400x400 here. The width and height chosen by the user travel
		// separately in imageLayoutParams.
		param.widthThumbnail = 400;
		param.heightThumbnail = 400;
		param.outputType = "PDF".equals(cmbFormat.currentText()) ? 2 : radioOneLargeImage.isChecked() ? 0 : 1;
		param.destPrefix = editPrefix.text();
		param.destImage = param.outputType == 1 ? param.outputdir + "/" + param.destPrefix : editFilename.text();
		param.pagesLayoutParams = pageLayoutWidget.getLayoutParameters(); 
		param.imageLayoutParams = imageLayoutWidget.getLayoutParameters(); 

		return param;
	}
	
	/**
	 * Sets the parameters in the widget.
	 * @param param parameters.
	 */
	public void setParameters (SummarizeParameters param) {
		String format = param.format;
		String directory = param.outputdir;
		int indexOf = 0;
		// A null or unknown format falls back to index 0 (PDF). Each mismatch advances i, and a
		// match breaks with i at its position.
		int i = 0;
		if (format != null) {
			for (String app : arrFormat) {
				if (format.equals(app)) {
					indexOf = i;
					break;
				} else {
					i++;
				}
			}		
		}
		cmbFormat.setCurrentIndex(indexOf);
		editDirectory.setText(directory);
	}
	
	/**
	 * Opens a directory selection dialog.
	 */
	public void selectDirectory() {
		String directory = getParameters().outputdir;
		if (directory == null) {
			directory = QDir.rootPath();
		} else {
			File f = new File(directory);
			if (!f.exists()) {
				// mkdir creates only the last path element.
				f.mkdir();
			}
		}
		String dir = QFileDialog.getExistingDirectory(this, tr("Choose a directory:"), directory);
		// Cancelling the dialog returns an empty string, so the current directory is kept.
		if (dir != null && dir.length() > 0) {
			this.setDirectory(dir);
		}
	}
	
	/**
	 * Opens a file selection dialog.
	 */
	public void selectFilename() {
		String filename = CommonDialogUI.selectFilenameToSave(this, 
				getParameters().outputdir, 
				cmbFormat.currentText(),
				"Export");
		// Null means the user cancelled; the current filename is kept.
		if (filename != null) {
			this.setFilename(filename);
		}
	}

	/**
	 * Creates a standard layout for all the widgets to use.
	 * @param doShowPreview should a preview of the layout be visible?
	 * @param isSandis passed on to the page layout widget.
	 * @return QGroupBox to be used in widgets.
	 */
	public QGroupBox getLayoutGroupBox(boolean doShowPreview, boolean isSandis) {
		pageLayoutWidget = new PageLayoutWidget(doShowPreview, isSandis);	
		imageLayoutWidget = new ImageLayoutWidget(doShowPreview);

		stackLayout = new QStackedWidget();
		// Page 0 is the PDF page layout and page 1 is the image layout; formatChanged() selects
		// pages by these indices.
		stackLayout.addWidget(pageLayoutWidget);
		stackLayout.addWidget(imageLayoutWidget);

		QGroupBox groupboxLayout = new QGroupBox( "Layout:");
		QHBoxLayout layoutStack = new QHBoxLayout();
		layoutStack.addWidget(stackLayout);
		groupboxLayout.setLayout(layoutStack);

		// cmbFormat and both radio buttons must already exist, so getFormatGroupBox() has to run
		// first.
		radioOneLargeImage.clicked.connect(this, "formatChanged()");
		radioManyImages.clicked.connect(this, "formatChanged()");
		cmbFormat.currentIndexChanged.connect(this, "formatChanged()");

		return groupboxLayout;
	}
	
	/**
	 * Add two new widgets in stacked widget.
	 * One for a single output file and another for multiple output files.
	 * @return QGroupBox to be used in widgets.
	 */
	public QGroupBox getFormatGroupBox() {
		cmbFormat = new QComboBox();
		
		for (String app : arrFormatAppearance) {
			cmbFormat.addItem(app);
		}

		// Must be built before any formatChanged() call, which toggles this widget's visibility.
		oneOrManyWidget = getNotPagedFormat();
		stackOutputFilename = new QStackedWidget();
		// Page 0 is the single-filename output and page 1 is folder plus prefix, matching the
		// indices used in formatChanged().
		stackOutputFilename.addWidget(getFilenameOutput());
		stackOutputFilename.addWidget(getFolderPrefixOutput());

		QGroupBox groupboxFormat = new QGroupBox( "Output:");
		
		QGridLayout layoutFormat = new QGridLayout();	
		layoutFormat.addWidget(new QLabel("Format:"), 0, 0);
		layoutFormat.addWidget(cmbFormat, 0, 1);
		QVBoxLayout vLayoutFormat = new QVBoxLayout();
		vLayoutFormat.addLayout(layoutFormat);
		vLayoutFormat.addWidget(oneOrManyWidget);
		vLayoutFormat.addWidget(stackOutputFilename);
		vLayoutFormat.addStretch();
		
		groupboxFormat.setLayout(vLayoutFormat);
		return groupboxFormat;
	}
	
	/**
	 * Creates a widget for one image and multiple images export options.
	 * @return QWidget to be displayed in widgets.
	 */
	public QWidget getNotPagedFormat() {
		radioOneLargeImage = new QRadioButton("as one large image");
		radioManyImages = new QRadioButton ("as many small thumbnails");
		groupManyOrOne = new QButtonGroup();
		// Button ids: 0 is many images, 1 is one large image.
		groupManyOrOne.addButton(radioManyImages, 0);
		groupManyOrOne.addButton(radioOneLargeImage, 1);
		radioOneLargeImage.setChecked(true);
		QHBoxLayout layoutFormat = new QHBoxLayout();
		layoutFormat.addWidget(radioOneLargeImage);
		layoutFormat.addWidget(radioManyImages);
		QWidget w = new QWidget();
		w.setLayout(layoutFormat);
		return w;
	}
	
	private QWidget getFilenameOutput() {
		editFilename = new QLineEdit();
		editFilename.setEnabled(true);
		butFilename = new QPushButton ("...");
		butFilename.setMaximumWidth(24);
		QLabel label = new QLabel("Select output filename");
		
		QHBoxLayout layoutDirectory = new QHBoxLayout();	
		layoutDirectory.addWidget(editFilename);
		layoutDirectory.addWidget(butFilename);
		QVBoxLayout layoutOutput = new QVBoxLayout();
		layoutOutput.addWidget(label);
		layoutOutput.addLayout(layoutDirectory);
		layoutOutput.addStretch();
		butFilename.clicked.connect(this, "selectFilename()");

		QWidget w = new QWidget();
		w.setLayout(layoutOutput);
		return w;
	}
	
	private QWidget getFolderPrefixOutput() {
		editDirectory = new QLineEdit();
		// Disabled, so the directory changes only through selectDirectory() or setDirectory().
		editDirectory.setEnabled(false);
		butDirectory = new QPushButton ("...");
		butDirectory.setMaximumWidth(24);
		editPrefix = new QLineEdit ();
		previewRenaming = new QLabel();
		QScrollArea scrollArea1 = new QScrollArea();
		scrollArea1.setWidget(this.previewRenaming);

		QHBoxLayout layoutDirectory = new QHBoxLayout();	
		layoutDirectory.addWidget(new QLabel("Output folder:"));
		layoutDirectory.addWidget(editDirectory);
		layoutDirectory.addWidget(butDirectory);
		QVBoxLayout layoutOutput = new QVBoxLayout();
		layoutOutput.addLayout(layoutDirectory);
		layoutOutput.addWidget(new QLabel("File name prefix:"));
		layoutOutput.addWidget(editPrefix);
		layoutOutput.addWidget(new QLabel("Preview filenames:"));
		layoutOutput.addWidget(scrollArea1);
		layoutOutput.addStretch();

		butDirectory.clicked.connect(this, "selectDirectory()");		
		editPrefix.textChanged.connect(this, "updateNamePreview()");
		editDirectory.textChanged.connect(this, "updateNamePreview()");
		cmbFormat.currentIndexChanged.connect(this, "updateNamePreview()");

		QWidget w = new QWidget();
		w.setLayout(layoutOutput);
		return w;
	}
	
	/**
	 * Sets a preview of the file names of the export, built as
	 * folder/prefixxxxxxx.format, where xxxxxx represents the numbers
	 * from the first image to the 5th, as ExportAPI.makeSequenceImages names them.
	 */
	public void updateNamePreview() {
		String str = "<html>";
		String dir = editDirectory.text();
		String prefix = editPrefix.text();
		String format = arrFormat[cmbFormat.currentIndex()]; 
		
		// Shows counters 0 to 4, each formatted by toStringWithDigits with 6 digits, followed by
		// an ellipsis.
		for (int counter = 0; counter < 5; counter++) {
			String path = dir + "/" + prefix + TextUtil.toStringWithDigits(counter, 6) + "." + format;
			if (Util.isWindows()) {
				// In the regex, "\\\\" matches one backslash, and as a replacement it writes one
				// literal backslash. Each separator becomes a single backslash on Windows and a
				// single slash elsewhere.
				path = path.replaceAll("/", "\\\\");
			} else {
				path = path.replaceAll("\\\\", "/");
			}
			str += path + "<br>";
		}
		str += "...<br></html>";
		previewRenaming.setText(str);
		// The label sits inside a scroll area, so it has to be resized to fit the new text.
		previewRenaming.adjustSize();
	}
	
	/**
	 * Set the layout parameters to the page layout widget.
	 * @param params layout parameters to be used.
	 */
	public void setLayoutParameters(PageLayoutParameters params) {
		pageLayoutWidget.setLayoutParameters(params);
	}
	
	/**
	 * Returns signal that is called when the widget layout changes.
	 * Includes number of columns, number of pages, the size of pages, etc.
	 * @return signal0 when the value is changed.
	 */
	public QSignalEmitter.Signal0 layoutSignalChanged() {
		return pageLayoutWidget.layoutChanged;
	}
	
	/**
	 * Displays the export dialog.
	 * @param args ignored.
	 */
	public static void main (String [] args) {
		QApplication.initialize(args);
		ExportWidget w = new ExportWidget("Export video summary", "&Export", true);
		w.show();
		QApplication.exec();
	}

}
