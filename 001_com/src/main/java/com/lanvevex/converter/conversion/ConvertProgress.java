/*
 * Shows a modal dialog that follows a ConvertQueue while it runs and then reports the result. A
 * 500 ms QTimer drives updateUI, which copies the queue's progress, errors and converted list into
 * two progress bars, an error tab and a results tab. Once the queue reports it has finished, the
 * timer stops, the result buttons appear and prepareResult sums file sizes into a ConvertResult.
 * In init mode the dialog instead closes itself as soon as the queue's init task finishes. closeMe
 * and closeEvent share the isAborting flag, which also switches updateUI to a waiting display
 * during an abort.
 */
package com.lanvevex.converter.conversion;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.parameters.EmailParameters;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.queue.ConvertQueue;
import com.lanvevex.converter.email.MailTool;
import com.lanvevex.converter.error.ConvertError;
import com.lanvevex.converter.error.ErrorView;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTabWidget;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dialog that shows the progress of the conversion with a progress bar,
 * informs the user about the result, errors...
 */
public class ConvertProgress extends QDialog {

	private QProgressBar totalProgress, currentProgress;
	/**
	 * Caches the byte length of each path from queue.oks(), so prepareResult reads each file's
	 * length only once; a cached length is never refreshed.
	 */
	private Map<String, Long> hmOksSizes = new HashMap<String, Long>();
	/**
	 * Same cache for output paths; for an output that does not exist it holds the summed size of
	 * its sequence files, which can be 0.
	 */
	private Map<String, Long> hmConvertedSizes = new HashMap<String, Long>();
	
	// possibilites :
	private QPushButton deleteOriginalsButton;
	private QPushButton openFolderButton;
	private QPushButton closeButton;

	// conversion results :
	private ConvertWidget parent;
	private QLabel lblNbConverted;
	private QLabel lblFinalSize;
	private QLabel lblSizeBefore;
	private QLabel lblCompFactor;
	private ConvertQueue queue;
	private ErrorView errorview;
	/**
	 * Number of tasks the queue started with; updateUI subtracts the queue's remaining size from
	 * it to count finished tasks.
	 */
	private Integer nbTotalTasks;
	private QTimer timer;
	private QGroupBox groupboxProgress;
	private QLabel lblTotal;
	private QLabel lblCurrent;
	/**
	 * True when this dialog only covers the queue's init task; updateUI then closes it once that
	 * task has finished.
	 */
	private boolean modeInitTasks;
	private QPushButton openAlbumButton;
	private ConvertParameters parameters;
	/**
	 * Set by closeMe; makes updateUI show the abort-wait display and keeps closeEvent from
	 * starting a second abort.
	 */
	boolean isAborting = false;

	public ConvertProgress(ConvertWidget parent, final ConvertQueue queue, final int nbTotalTasks, boolean modeInit, final ConvertParameters parameters) {
		super(parent);
		String str_Abort = T.tr("Abort");
		T.tr("Email");
		String str_Open_Folder = T.tr("Open_Folder");
		String str_Delete_Originals = T.tr("Delete_Originals");
		String str_Progress = T.tr("Progress");
		String str_Thank_you_for_using = T.tr("Thank_you_for_using");
		String str_Thank_you_for_trying_out = T.tr("Thank_you_for_trying_out");
		String str_Results = T.tr("Results");
		String str_Errors = T.tr("Errors");
		final String str_progress_report = T.tr("progress_report");
		String str_freeware_offered_in = T.tr("freeware_offered_in");
		String str_output_images_watermarked = T.tr("output_images_watermarked");
		final String str_Open_Album = T.tr("Open_Album");
		String str_output_album_watermarked = T.tr("output_album_watermarked");

		// Each message marks where its link goes with the token URL, which replaceAll swaps for
		// the language-specific comparison or buy address.
		str_freeware_offered_in = str_freeware_offered_in.replaceAll("URL", Main.info.getComparisonURL(CommonConfig.instance().language()));
		str_output_images_watermarked = str_output_images_watermarked.replaceAll("URL", Main.info.getBuyURL(CommonConfig.instance().language()));
		str_output_album_watermarked = str_output_album_watermarked.replaceAll("URL", Main.info.getBuyURL(CommonConfig.instance().language()));

		// Built from one of three messages: free builds thank the user and mention the freeware
		// offer, other builds warn of watermarked images, or of a watermarked album when the name
		// matches the album build. A %%%PRODUCT%%% token in the message is replaced by the product
		// name; without the token the name is appended after a space.
		final String textFutureCustomer;
		if(Main.isFree) {
			if(str_Thank_you_for_using.indexOf("%%%PRODUCT%%%") >= 0) {
				textFutureCustomer = str_Thank_you_for_using.replaceAll("%%%PRODUCT%%%", Main.info.name()) + ". " + str_freeware_offered_in;
			} else {
				textFutureCustomer = str_Thank_you_for_using + " " + Main.info.name() + ". " + str_freeware_offered_in;
			}
		} else {
			if(Main.info.name.equals("Contenta Images2PDF")) {
				// this is an album
				if(str_Thank_you_for_trying_out.indexOf("%%%PRODUCT%%%") >= 0) {
					textFutureCustomer = str_Thank_you_for_trying_out.replaceAll("%%%PRODUCT%%%", Main.info.name()) + ". " + str_output_album_watermarked;
				} else {
					textFutureCustomer = str_Thank_you_for_trying_out + " " + Main.info.name() + ". " + str_output_album_watermarked;
				}
			} else {
				if(str_Thank_you_for_trying_out.indexOf("%%%PRODUCT%%%") >= 0) {
					textFutureCustomer = str_Thank_you_for_trying_out.replaceAll("%%%PRODUCT%%%", Main.info.name()) + ". " + str_output_images_watermarked;
				} else {
					textFutureCustomer = str_Thank_you_for_trying_out + " " + Main.info.name() + ". " + str_output_images_watermarked;
				}
			}
		}

		this.queue = queue;
		this.nbTotalTasks = nbTotalTasks;
		this.modeInitTasks = modeInit;
		this.parameters = parameters;

		this.parent = parent;

		closeButton = new QPushButton(str_Abort);
		closeButton.setShortcut("ESC");
		closeButton.setIcon(new QIcon("classpath:close.bmp"));

		deleteOriginalsButton = new QPushButton(str_Delete_Originals);
		deleteOriginalsButton.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));

		openFolderButton = new QPushButton(str_Open_Folder);
		openFolderButton.setIcon(new QIcon("classpath:contenta.png"));

		// The album button exists only when this name check passes, so every later use of
		// openAlbumButton repeats the same check; otherwise the field stays null.
		if(Main.info.name.equals("Contenta Images2PDF")) {
			openAlbumButton = new QPushButton(str_Open_Album);
			openAlbumButton.setIcon(new QIcon("classpath:pdf.png"));
		}
		lblTotal = new QLabel("");
		lblCurrent = new QLabel("");
		totalProgress = new QProgressBar();

		currentProgress = new QProgressBar();

		totalProgress.setMaximumWidth(200);
		currentProgress.setMaximumWidth(200);

		lblTotal.setAlignment(Qt.AlignmentFlag.AlignLeft);
		lblCurrent.setAlignment(Qt.AlignmentFlag.AlignLeft);
		
		lblTotal.setAlignment(Qt.AlignmentFlag.AlignVCenter);
		lblCurrent.setAlignment(Qt.AlignmentFlag.AlignVCenter);

		lblTotal.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Expanding);
		lblCurrent.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Expanding);

		totalProgress.setAlignment(Qt.AlignmentFlag.AlignRight);
		currentProgress.setAlignment(Qt.AlignmentFlag.AlignRight);

		errorview = new ErrorView();

		groupboxProgress = new QGroupBox(str_Progress);

		QGridLayout layoutProgress = new QGridLayout();

		layoutProgress.addWidget(lblTotal, 0, 0, 1, 1);
		layoutProgress.addWidget(totalProgress, 0, 1, 1, 1);
		layoutProgress.addWidget(lblCurrent, 1, 0, 1, 1);
		layoutProgress.addWidget(currentProgress, 1, 1, 1, 1);

		groupboxProgress.setLayout(layoutProgress);

		QGroupBox groupboxErrors = new QGroupBox();

		QVBoxLayout vlayout = new QVBoxLayout();

		vlayout.addWidget(errorview);

		groupboxErrors.setLayout(vlayout);

		QGroupBox groupboxResults = new QGroupBox();

		groupboxResults.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Minimum);

		QVBoxLayout vlayout2 = new QVBoxLayout();

		lblSizeBefore = new QLabel("");
		lblNbConverted = new QLabel();
		lblFinalSize = new QLabel();
		lblCompFactor = new QLabel();

		vlayout2.addWidget(lblNbConverted);
		vlayout2.addWidget(lblSizeBefore);
		vlayout2.addWidget(lblFinalSize);
		vlayout2.addWidget(lblCompFactor);
		vlayout2.addStretch();

		groupboxResults.setLayout(vlayout2);

		QTabWidget tab = new QTabWidget();

		tab.addTab(groupboxResults, str_Results);
		tab.addTab(groupboxErrors, str_Errors);

		// ----------------- Buttons at the bottom
		QHBoxLayout hlayout = new QHBoxLayout();
		hlayout.addStretch();
		hlayout.addWidget(deleteOriginalsButton);
		hlayout.addWidget(openFolderButton);
		if(Main.info.name.equals("Contenta Images2PDF")) {
			hlayout.addWidget(openAlbumButton);
		}
		hlayout.addWidget(closeButton);
		

		QVBoxLayout layout = new QVBoxLayout();

		QLabel lbl = new QLabel();
		lbl.setAlignment(Qt.AlignmentFlag.AlignHCenter);
		lbl.setPixmap(new QPixmap("classpath:logo.png"));

		layout.addWidget(lbl);

		layout.addWidget(groupboxProgress);

		layout.addWidget(tab);
		// The message is shown only to unregistered users; setOpenExternalLinks lets its links
		// open in the system browser.
		if(!CommonConfig.instance().isRegistered()) {
			QTextBrowser textBrowser = new QTextBrowser();
			textBrowser.setMaximumHeight(120);
			textBrowser.setOpenExternalLinks(true);
			textBrowser.setText(textFutureCustomer);
			layout.addWidget(textBrowser);
		}
		layout.addStretch();
		layout.addLayout(hlayout);

		setLayout(layout);

		deleteOriginalsButton.clicked.connect(this, "deleteOriginals()");
		openFolderButton.clicked.connect(this, "openFolder()");
		if(Main.info.name.equals("Contenta Images2PDF")) {
			openAlbumButton.clicked.connect(this, "openAlbum()");
		}
		closeButton.clicked.connect(this, "closeMe()");

		// The result actions stay hidden until updateUI sees the queue finish.
		deleteOriginalsButton.setVisible(false);
		openFolderButton.setVisible(false);
		if(Main.info.name.equals("Contenta Images2PDF")) {
			openAlbumButton.setVisible(false);
		}
		setModal(true);
		setWindowTitle(Main.info.name() + " " + str_progress_report);
		setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
		resize(500, 400);
		setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Minimum);

		// Polls the queue every 500 ms; the direct call fills the dialog at once instead of after
		// the first tick.
		timer = new QTimer();
		timer.setInterval(500);
		timer.timeout.connect(this, "updateUI()");
		timer.start();
		updateUI();
	}

	/**
	 * Aborts the queue and closes the dialog. The button is disabled first so a second click
	 * cannot re-enter. isAborting is set before waitForAbort so updateUI switches to the waiting
	 * display. The final close() is not spontaneous, so it passes through closeEvent without
	 * calling closeMe again.
	 */
	public void closeMe() {
		closeButton.setEnabled(false);
		queue.reset();
		isAborting = true;
		queue.waitForAbort();
		close();
	}

	/**
	 * The user's close from the title bar works as the Abort/Close button, unless an abort is
	 * already under way.
	 */
	@Override
	protected void closeEvent(QCloseEvent event) {
		// Programmatic closes, such as the one ending closeMe or the init-mode close in updateUI,
		// are not spontaneous and pass straight through without aborting.
		if (event.spontaneous() && !isAborting && isVisible())
			closeMe();
	}

	/**
	 * Sums the sizes of the paths in queue.oks() and of the converted outputs into a
	 * ConvertResult. The compression factor is the integer percent of output size over input size:
	 * for example, 3,000,000 bytes in and 1,200,000 out give 40, and 0 bytes in gives 100.
	 */
	private ConvertResult prepareResult() {
		// getting the final size after compression :
		List<String> loks = this.queue.oks();
		Long finalSizeBefore = 0L;
		int okSize = loks.size();

		for(int i = okSize - 1; i >= 0; --i) {
			String ok = loks.get(i);
			Long length = hmOksSizes.get(ok);
			if(length == null) {
				File f = new File(ok);
				length = f.length();
				hmOksSizes.put(ok, length);
			}
			finalSizeBefore += length;
		}

		List<String> lConverteds = this.queue.converteds();
		long finalSize = 0;
		int convSize = lConverteds.size();
		for(int i = convSize - 1; i >= 0; --i) {
			String conv = lConverteds.get(i);
			Long length = hmConvertedSizes.get(conv);
			if(length == null) {
				File f = new File(conv);
				// An output path that does not exist is treated as a multi-file output. Its
				// sequence names for indices 0 to 199 are summed until the first missing one, so a
				// missing index 0 yields 0.
				if(!f.exists()) {
					length = 0L;
					for(int l = 0; l < 200; ++l) {
						f = new File(FileUtil.generateForSequence(conv, l));
						if(!f.exists()) {
							break;
						}
						length += f.length();
					}
				} else {
					length = f.length();
				}
				hmConvertedSizes.put(conv, length);
			}
			finalSize += length;
		}
		int compressionFactor = 100;
		if(finalSizeBefore != 0)
			compressionFactor = (int) (100 * finalSize / finalSizeBefore);

		ConvertResult result = new ConvertResult();
		result.setCompressionFactor(compressionFactor);
		result.setSizeBefore(finalSizeBefore);
		result.setFinalSize(finalSize);
		result.setNbConverted(convSize);

		return result;
	}

	/**
	 * Runs on each timer tick and renders the queue's current state; after the queue finishes it
	 * also fills in the final results.
	 */
	private void updateUI() {
		if(isAborting) {
			String strPleaseWaitAbort = T.tr("PleaseWaitAbort");
			lblTotal.setText(strPleaseWaitAbort);
			lblCurrent.setVisible(false);
			lblSizeBefore.setVisible(false);
			lblFinalSize.setVisible(false);
			lblCompFactor.setVisible(false);
			// A range of 0 to 0 makes a Qt progress bar show a busy indicator, since no progress
			// value is known during the abort.
			currentProgress.setMinimum(0);
			currentProgress.setMaximum(0);
			currentProgress.setVisible(false);
			totalProgress.setMinimum(0);
			totalProgress.setMaximum(0);
			totalProgress.setVisible(true);
			return;
		}

		String str_Total_conversion = T.tr("Total_conversion");
		String str_Nb_converted_photos = T.tr("Nb_converted_photos");
		String str_Size_before = T.tr("Size_before");
		String str_Size_after = T.tr("Size_after");
		String str_Compression_factor = T.tr("Compression_factor");
		String str_Close = T.tr("Close");
		// update the UI :
		lblTotal.setText(str_Total_conversion);
		lblCurrent.setText(queue.currentProgressString());
		lblSizeBefore.setVisible(false);
		lblFinalSize.setVisible(false);
		lblCompFactor.setVisible(false);

		// With a single task outside init mode, the current bar would duplicate the total bar, so
		// it is hidden.
		if(nbTotalTasks == 1 && modeInitTasks == false) {
			currentProgress.setVisible(false);
		} else {
			currentProgress.setVisible(true);
		}

		currentProgress.setMaximum(queue.currentProgressTotal());
		currentProgress.setValue(queue.currentProgressValue());

		// Tasks already finished: those no longer in the queue, minus the one in progress.
		int nbTasksInQueue = nbTotalTasks - queue.size() - 1;
		int totalProgressTotal, totalProgressValue;
		// When the current task reports a total, each task counts 100 units plus its own percent.
		// For example, 5 tasks with 2 still queued give 2 finished, and a current task at 30 of 60
		// gives 250 of 500. Otherwise only whole tasks are counted.
		if(queue.currentProgressTotal() != 0) {
			totalProgressTotal = 100 * nbTotalTasks;
			totalProgressValue = 100 * nbTasksInQueue + (100 * queue.currentProgressValue()) / queue.currentProgressTotal();
		} else {
			totalProgressTotal = nbTotalTasks;
			totalProgressValue = nbTasksInQueue;
		}

		if(T.tr("INITIALIZING_CONVERSION_TASKS").equals(queue.currentProgressString()) || T.tr("READING_IMAGE_METADATAS").equals(queue.currentProgressString())) {
			// then nb tasks = 0, use percent progress instead :
			totalProgressTotal = 100;
			totalProgressValue = 0;
		}

		totalProgress.setMaximum(totalProgressTotal);
		totalProgress.setValue(totalProgressValue);

		List<ConvertError> errors = queue.errors();
		this.errorview.setErrors(errors);

		List<String> lConverteds = queue.converteds();
		int convSize = lConverteds.size();
		if(convSize == 0)
			lblNbConverted.setVisible(false);
		else
			lblNbConverted.setVisible(true);
		lblNbConverted.setText(str_Nb_converted_photos + convSize);

		if(queue.hasInitTaskFinished() && modeInitTasks) {
			// the conversion starts, this was the init dialog
			// we close it.
			close();
		}

		if(queue.hasFinished()) {
			// The timer is still active only on the first call after finishing, so exactly one
			// extra update is scheduled to pick up the queue's last changes. That second call
			// finds the timer stopped and does not reschedule.
			if(timer.isActive()) {
				// finalise the update, one last time in 500 ms.
				QTimer.singleShot(500, this, "updateUI()");
			}
			timer.stop();
			// processEvents lets pending repaints run before prepareResult reads file lengths from
			// disk.
			QApplication.processEvents();

			deleteOriginalsButton.setVisible(true);
			openFolderButton.setVisible(true);
			if(Main.info.name.equals("Contenta Images2PDF")) 
				openAlbumButton.setVisible(true);
			lblSizeBefore.setVisible(true);
			lblFinalSize.setVisible(true);
			lblCompFactor.setVisible(true);

			QApplication.processEvents();

			ConvertResult result = prepareResult();

			lblSizeBefore.setText(str_Size_before + FileUtil.getSizeString(result.getSizeBefore()));
			lblFinalSize.setText(str_Size_after + FileUtil.getSizeString(result.getFinalSize()));
			lblCompFactor.setText(str_Compression_factor + result.getCompressionFactor() + "%");

			// we finised the conversion. The progress bar should be ended :
			totalProgress.setMaximum(100);
			totalProgress.setValue(100);
			// setRange also resets the minimum, since the bar may still hold the queue's last
			// total, which can be 0.
			currentProgress.setRange(0, 100);
			currentProgress.setValue(100);

			// The Abort button now reads Close, but a click still goes through closeMe.
			closeButton.setText(str_Close);
			closeButton.setFocus();
			QApplication.processEvents();
		}
	}

	/**
	 * After a Yes answer, deletes each input path from the parent widget only if it also appears
	 * in queue.oks(), so originals not listed there stay on disk.
	 */
	public void deleteOriginals() {
		// ask the user if he really wants to delete the originals.
		String str_Delete_originals = T.tr("Delete_originals");
		String str_Are_you_sure_delete = T.tr("Are_you_sure_delete");
		QMessageBox.StandardButtons buttons = new QMessageBox.StandardButtons(QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No);
		QMessageBox.StandardButton answer = QMessageBox.question(this, str_Delete_originals, str_Are_you_sure_delete, buttons);
		if(QMessageBox.StandardButton.Yes.equals(answer)) {
			List<String> lpaths = parent.getPaths();
			List<String> loks = this.queue.oks();
			for (String str : lpaths) {
				if (loks.contains(str))
					FileUtil.deleteFile(str);
			}
		}
	}

	/**
	 * Mails the converted outputs with the email settings from the parameters; does nothing when
	 * no parameters were given.
	 */
	public void email() {
		if(this.parameters == null)
			return;
		List<String> oks = queue.converteds();
		EmailParameters emailParams = parameters.emailParams;
		MailTool.mailIt(oks, emailParams);
	}

	/**
	 * In the album build, the folder opened comes from FileUtil.getPath applied to the PDF output
	 * path; otherwise the basic parameters' directory is opened. Does nothing without parameters.
	 */
	public void openFolder() {
		if(this.parameters == null)
			return;
		String directory;
		if("Contenta Images2PDF".equals(Main.info.name))
			directory = FileUtil.getPath(parameters.pdfParams.output);
		else
			directory = parameters.basicParams.directory;
		Util.openFolder(directory);
	}
	
	/**
	 * Passes the PDF output path itself to Util.openFolder, unlike openFolder, which applies
	 * FileUtil.getPath first.
	 */
	public void openAlbum() {
		if(this.parameters == null)
			return;
		String directory = parameters.pdfParams.output;
		Util.openFolder(directory);
	}

}
