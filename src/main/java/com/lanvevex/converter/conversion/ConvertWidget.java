/*
 * ConvertWidget is the conversion settings screen. It keeps its own copy of the selected paths,
 * builds default basic settings from ConverterConfig, and runs size estimates on estimateQueue,
 * whose progress a one-second timer reports to the parent. On Start, accept checks the input, asks
 * for any album, multipage or slideshow filename, and queues an InitTasks on convertQueue.
 * checkAndQueueTasks then checks overwrites, queues the tasks and shows a modal progress dialog.
 * Run state is shared through the ComputationControl singleton: started, stopped, estimation
 * paused, definitive and the overwrite "to all" answers. setSelection must run before accept,
 * which reads lpaths.size().
 */
package com.lanvevex.converter.conversion;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.parameters.PageLayoutParameters;
import com.lanvevex.commons.ui.CommonDialogUI;
import com.lanvevex.commons.ui.commonpages.ConvertInterface;
import com.lanvevex.commons.ui.options.GhostscriptConfigurator;
import com.lanvevex.commons.util.ComputationControl;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.QUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.ConverterConfig;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.MainUI;
import com.lanvevex.converter.conversion.page.AdvancedPage2;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.queue.ConvertQueue;
import com.lanvevex.converter.conversion.queue.ConvertSizeEstimatorQueue;
import com.lanvevex.converter.conversion.task.ConvertSizeEstimator;
import com.lanvevex.converter.conversion.task.ConvertTask;
import com.lanvevex.converter.conversion.task.InitTasks;
import com.lanvevex.converter.error.ConvertError;
import com.lanvevex.converter.previewsize.SizePreviewToolbar;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ConvertWidget extends QWidget implements ConvertInterface {
	private static final Logger logger = Logger.getLogger(ConvertWidget.class);

	/** The kinds of settings page that PageHolder.currentPage tells apart. */
	public enum Page {Share, PDFAlbum, Slideshow, Other}

	/**
	 * Help text shown in textBrowser; setExplanation replaces it and shows it at once.
	 */
	public String EXPLANATION;

	private QTextBrowser textBrowser;

	/**
	 * Private copy of the selection, null until setSelection is called.
	 */
	private List<String> lpaths;

	private ConvertSizeEstimatorQueue estimateQueue;

	private ConvertQueue convertQueue;

	/**
	 * Started by init and stopped by stopAll; each timeout pushes the current estimate to the
	 * parent.
	 */
	private QTimer timer = new QTimer();

	/**
	 * Cached total length of the selected files. Zero means "not computed yet", so a selection
	 * totalling 0 bytes is summed again on every call; init resets it to 0 for a new selection.
	 */
	private long sizeOriginal;

	private QPushButton convertButton;

	private QPushButton previousButton;

	/**
	 * Per-file lengths in the same order as lpaths, rebuilt each time the original size is
	 * computed.
	 */
	private ArrayList<Long> lSizes;

	MainUI parent;
	
	PageHolder pageHolder;

	private SizePreviewToolbar sizePreviewToolbar;

	/**
	 * Modal progress dialog of the current run; any earlier one is closed before a new one opens.
	 */
	private ConvertProgress progressView;

	/**
	 * Constructor and initialization.
	 * @param widget parent widget
	 */
	public ConvertWidget(MainUI widget) {
		super(widget);
		
		parent = widget;

		EXPLANATION = T.tr("EXPLANATION_CONVERT");

		logger.debug("ConvertSizeEstimatorQueue");
		// The queues must exist before estimateFilesSize runs at the end of the constructor.
		estimateQueue = new ConvertSizeEstimatorQueue();
		logger.debug("ConvertQueue");
		convertQueue = new ConvertQueue(this);

		// Creates pageHolder and the buttons, so the connections and the pageHolder calls below
		// must come after it.
		setupUi(this);

		previousButton.clicked.connect(this, "previous()");
		convertButton.clicked.connect(this, "accept()");

		pageHolder.setBasicParams(createParams());
		pageHolder.hideOrShowDependingFormat();

		// The interval is only set here; the timer does not run until init starts it.
		timer.setInterval(1000);
		timer.timeout.connect(this, "showEstimatedFilesSize()");

		textBrowser.setText(EXPLANATION);
		// Overrides the height of 48 set in setupUi.
		textBrowser.setMaximumHeight(80);
		if(Util.isMac())
			textBrowser.setFontPointSize(textBrowser.fontPointSize()-4);

		logger.debug("estimateFilesSize");
		// No selection can exist yet at this point, so the original size is 0 and the estimator
		// gets a null path list.
		estimateFilesSize();
	}
	
	public void setPreviewToolbar(SizePreviewToolbar sizePreviewToolbar){
		this.sizePreviewToolbar = sizePreviewToolbar;
	}

	/**
	 * Each numeric setting that fails to parse keeps its default: width 1024, height 768, quality
	 * 75, gamma 1. For example, a width of "abc" gives 1024.
	 */
	private BasicParameters createParams() {
		logger.debug("createParams");
		int defaultw = 1024;
		try{
			// Integer.valueOf also throws NumberFormatException for a null string, so a missing
			// width falls back to 1024 as well.
			defaultw = Integer.valueOf(ConverterConfig.getInstance().getWidth());
		}catch(NumberFormatException e){}

		int defaulth = 768;
		try{
			defaulth = Integer.valueOf(ConverterConfig.getInstance().getHeight());
		}catch(NumberFormatException e){}

		String defaultFormat = ConverterConfig.getInstance().getFormat();
		boolean doConvert = true;
		// Conversion is on unless the setting is exactly "false". Reduce and preserve below are
		// off unless exactly "true", so a value like "yes" leaves them off.
		if("false".equals(ConverterConfig.getInstance().doConvert())){
			doConvert = false;
		}
		boolean doReduce = false;
		if("true".equals(ConverterConfig.getInstance().doReduce())){
			doReduce = true;
		}
		boolean doPreserve = false;
		if("true".equals(ConverterConfig.getInstance().doPreserve())){
			doPreserve = true;
		}
		String defaultDir = ConverterConfig.getInstance().getOuputDir();
		String defaultQuality = ConverterConfig.getInstance().getQuality();
		int quality = 75;
		if(defaultQuality!=null)
			try{quality = Integer.valueOf(defaultQuality);}catch(NumberFormatException e){}

		String defaultGamma = ConverterConfig.getInstance().getGamma();
		float gamma = 1f;
		// The null check is needed because Float.valueOf(null) throws NullPointerException, not
		// NumberFormatException, and the catch would miss it.
		if(defaultGamma!=null)
			try{gamma = Float.valueOf(defaultGamma);}catch(NumberFormatException e){}

		BasicParameters basicParams = new BasicParameters();
		basicParams.doConvert = doConvert;
		basicParams.format = defaultFormat;
		basicParams.directory = defaultDir;
		basicParams.doReduce = doReduce;
		basicParams.width = defaultw;
		basicParams.height = defaulth;
		basicParams.quality = quality;
		basicParams.gamma = gamma;
		basicParams.doPreserveMetadata = doPreserve;
		logger.debug("createParams done.");
		return basicParams;
	}

	/**
	 * Setup UI.
	 * @param dialog parent dialog/widget.
	 */
	private void setupUi(QWidget dialog) {

		String str_Start = T.tr("Start");
		String str_Return_to_selection = T.tr("Return_selection");


		textBrowser = new QTextBrowser();
		textBrowser.setMaximumHeight(48);
		// Lets the help link added by setHelpMessage(str, url) open outside the application.
		textBrowser.setOpenExternalLinks(true);

		pageHolder = new PageHolder(this);
		pageHolder.addPages();

		previousButton = new QPushButton(str_Return_to_selection);
		previousButton.setObjectName("previousButton");
		previousButton.setIcon(new QIcon("classpath:iconshock/48/back_48.png"));
		previousButton.setMinimumHeight(48);
		previousButton.setIconSize(new QSize(48, 48));

		convertButton = new QPushButton(str_Start);
		convertButton.setIcon(new QIcon("classpath:iconshock/48/ok_48.png"));
		convertButton.setMinimumHeight(48);
		convertButton.setIconSize(new QSize(48, 48));

		// The help text, the back button and the start button share one row under the pages.
		QHBoxLayout buttonsLayout = new QHBoxLayout();
		buttonsLayout.addWidget(textBrowser);
		buttonsLayout.addWidget(previousButton); 
		buttonsLayout.addWidget(convertButton); 

		QVBoxLayout mainlayout = new QVBoxLayout();
		mainlayout.addWidget(pageHolder);
		mainlayout.addLayout(buttonsLayout);
		setLayout(mainlayout);

	}


	/**
	 * Computes original files size.
	 * @return files size in bytes
	 */
	public long estimateOriginalFilesSize() {
		// File.length returns 0 for a path that does not exist, so such a path adds nothing but
		// still gets an entry in lSizes. For example, files of 1000 and 2500 bytes give 3500 and
		// lSizes [1000, 2500].
		long size = 0; 
		lSizes = new ArrayList<Long>(); 
		if(lpaths != null) {
			for(String path : lpaths) {
				File f = new File(path);
				long length = f.length();
				size += length;
				lSizes.add(length);
			}
			return size;
		} 
		else {
			return size; 
		}		
	}


	/**
	 * Updates size estimation.
	 */
	public void showEstimatedFilesSize() {
		// Runs once per timer tick. It only forwards what the queue has computed so far and starts
		// no new estimate.
		if(sizeOriginal==0) sizeOriginal = estimateOriginalFilesSize();
		parent.setSizeEstimationValues(sizeOriginal,estimateQueue.estimatedSize(),estimateQueue.percentDone(),estimateQueue.getErrors());
	}

	/**
	 * Estimates converted sizes.
	 */
	public void estimateFilesSize() {
		// Does nothing before setupUi has created the page holder.
		if(pageHolder==null) 
			return; 
		if(sizeOriginal==0) sizeOriginal = estimateOriginalFilesSize();
		// Shows the original size with a zero estimate until the new estimator reports progress.
		parent.setSizeEstimationValues(sizeOriginal,0,0,null);
		ConvertParameters params = pageHolder.getParams();
		// The estimator is created in the queue's current suspended state, so a paused estimation
		// stays paused for the new job.
		ConvertSizeEstimator estimator = new ConvertSizeEstimator(lpaths, params,sizeOriginal,lSizes, estimateQueue.isSuspended());
		estimateQueue.add(estimator);
		logger.debug("ConvertWidget.estimateFilesSize.estimateQueue.add()");
	}

	/**
	 * Format is changed, we update extension format.
	 * @param format format indicator
	 */
	public void formatChanged(String format) {
		// The format argument is a display name. It is mapped to the extension at the same index
		// of ConvertAPI.formatExt; for example, a match at index 3 of formatAppearance stores
		// formatExt[3].
		BasicParameters params = pageHolder.getParams().basicParams;
		String previousFormat = params.format;
		// Returns early when the stored format equals the argument.
		if (previousFormat != null && previousFormat.equals(format)) 
			return;

		boolean isFound = false; 

		int counter = 0; 
		for (String app : ConvertAPI.formatAppearance) {
			if (app.equals(format)) { 
				params.format = ConvertAPI.formatExt[counter]; 
				pageHolder.setBasicParams(params);
				isFound = true;
				break;
			} 
			counter++;
		}

		if (isFound)
			estimateFilesSize();
		else {
			// An unknown name leaves the parameters unchanged and starts no new estimate.
			System.out.println("Error ConvertDialog.formatChanged()");
			logger.debug("Error ConvertDialog.formatChanged()");
		}
	}

	/**
	 *  Launching pause or resume.
	 */
	public void pauseOrResumeEstimation() {
		if(!estimateQueue.isSuspended()) {
			pauseEstimation();
			// The user's choice is recorded so that stopConvert can tell a user pause from the
			// pause made by startConvert.
			ComputationControl.getInstance().setEstimationPaused(true);
		}
		else {
			resumeEstimation();
			ComputationControl.getInstance().setEstimationPaused(false);
		}
	}

	/**
	 * Suspends estimate queue. 
	 */
	public void pauseEstimation() {
		estimateQueue.suspend();
		// The toolbar update is posted to the Qt event loop, and sizePreviewToolbar must have been
		// set through setPreviewToolbar by then.
		QCoreApplication.invokeLater(new Runnable(){
			public void run() {
				sizePreviewToolbar.updateUI(false);
			}
		});
	}

	/**
	 * Resumes estimate queue. 
	 */
	public void resumeEstimation() {
		estimateQueue.resume();
		QCoreApplication.invokeLater(new Runnable(){
			public void run() {
				sizePreviewToolbar.updateUI(true);
			}
		});
	}


	private void startConvert() {
		// Estimation pauses while converting but the user flag is not touched, so stopConvert
		// resumes it unless the user had paused it.
		pauseEstimation();
	}

	/**
	 * Stops conversion.
	 */
	public void stopConvert() {
		ComputationControl.getInstance().setStarted(false);
		ComputationControl.getInstance().setStopped(true);
		// Estimation resumes only if the user had not paused it.
		if(!ComputationControl.getInstance().isEstimationPaused())
			resumeEstimation();
		// The button is re-enabled through the event loop; accept disabled it.
		QApplication.invokeLater(new Runnable(){
			public void run() {
				convertButton.setEnabled(true);
			};
		});
	}

	/**
	 * Starts conversion. 
	 */
	public void accept() {
		// Disabled first. Every early return below goes through stopConvert, which enables it
		// again.
		convertButton.setEnabled(false);
		
		String str_Nothing_to_do = T.tr("Nothing_to_do");
		String str_output_dir_does_not_exists = T.tr("output_dir_does_not_exists");
		String str_output_dir_could_not_be_created = T.tr("output_dir_could_not_be_created");
		String str_output_directory_undefined = T.tr("output_directory_undefined");
		String str_No_images_to_convert = T.tr("No_images_to_convert");
		String str_could_not_overwrite_file = T.tr("could_not_overwrite_file");

		logger.debug("ConvertWidget.accept");

		// While a run is started, the same button acts as a stop.
		if(ComputationControl.getInstance().isStarted()) {
			stopConvert();
		}
		else {
			logger.debug("ConvertWidget.lpaths");

			ConvertParameters params;
			// Control if images to convert.
			if (lpaths.size() <= 0) {
				QMessageBox.warning(this, Main.info.name(), str_No_images_to_convert, QMessageBox.StandardButton.Ok, QMessageBox.StandardButton.Ok);
				stopConvert();
				return;
			}

			logger.debug("ConvertWidget.getConvertParameters");
			params = getConvertParameters();
			logger.debug("ConvertWidget.doSomething");
			if(!params.basicParams.doConvert && 
					!params.renameParams.doRename && 
					!params.subfoldersParams.doSubfolders && 
					!params.pdfParams.doPDFAlbum &&
					!params.slideshowParams.doSlideshow
					) {
				QMessageBox.warning(this, Main.info.name(), str_Nothing_to_do, QMessageBox.StandardButton.Ok, QMessageBox.StandardButton.Ok);
				stopConvert();
				return;
			}

			logger.debug("ConvertWidget.directory");
			String directory = params.basicParams.directory; // The output directory. 

			// This product always writes to the home directory, so the directory setting is
			// skipped.
			if(Main.info.name.equals("Contenta Images2PDF")) {
				directory = QDir.homePath();
			}
			else if(directory==null || directory.length()==0){
				QMessageBox.warning(this, Main.info.name(), str_output_directory_undefined, QMessageBox.StandardButton.Ok, QMessageBox.StandardButton.Ok);
				stopConvert();
				return;
			}
			else {
				File f = new File(directory);
				if(!f.exists()) {
					// Yes creates the folder and No cancels. Any other answer continues without
					// creating the folder.
					QUtil.StandardAnswer answer = QUtil.questionYesNo(null, Main.info.name(), str_output_dir_does_not_exists);
					if(QUtil.StandardAnswer.Yes.equals(answer)) {
						if (!f.mkdirs()) {
							QMessageBox.warning(this, Main.info.name(), str_output_dir_could_not_be_created, QMessageBox.StandardButton.Ok, QMessageBox.StandardButton.Ok);
							stopConvert();
							return;
						}
					}
					else if(QUtil.StandardAnswer.No.equals(answer)) {
						stopConvert();
						return;
					}
				}	
			}

			logger.debug("ConvertWidget.startConvert");
			startConvert();

			// Cleared so that the overwrite check asks about each existing output file.
			ComputationControl.getInstance().setDefinitive(false);

			// Fresh result lists for each run; the queue fills them as tasks finish.
			Vector<ConvertError> lErrors  = new Vector<ConvertError>();
			Vector<String> lOks         = new Vector<String>();
			Vector<String> lConverteds  = new Vector<String>();

			convertQueue.setErrors(lErrors);
			convertQueue.setOks(lOks);
			convertQueue.setConverteds(lConverteds);

			ComputationControl.getInstance().setStarted(true);
			ComputationControl.getInstance().setStopped(false);
			// The "to all" answers from an earlier run are cleared so they cannot apply to this
			// one.
			ComputationControl.getInstance().setOverwriteNoToAll(false);
			ComputationControl.getInstance().setOverwriteYesToAll(false);

			logger.debug("ConvertWidget.countTasks");
			// Counts one task for the album, one for the slideshow, and one per path if
			// converting, renaming or sorting into subfolders. For example, 10 paths with an album
			// and conversion give 11 tasks, and a slideshow alone gives 1.
			int nbTasks = countTasks(params);

			logger.debug("ConvertWidget.isGhostScriptInstalled");
			// Conversion continues whether the user configures Ghostscript or aborts the dialog.
			checkIfGhostscriptInstalled();

			// Ask for the album and multipage output filenames if needed.
			logger.debug("ConvertWidget.if doCreateMultipage");
			String strOutPDFAlbum = null;
			if(params.pdfParams.doPDFAlbum) {

				strOutPDFAlbum = CommonDialogUI.selectFilenameToSave(null, directory, params.pdfParams.format, T.tr("Choose_album_filename"));
				if(strOutPDFAlbum==null || strOutPDFAlbum.length()==0) {
					stopConvert();
					return;
				}

				// Remove if exists
				File pdfAlbumFile = new File(strOutPDFAlbum);
				// An existing album file is deleted up front; if that fails, the run stops before
				// anything is queued.
				if(pdfAlbumFile.exists()) {
					boolean res = FileUtil.deleteFile(strOutPDFAlbum);
					if(!res) {
						QMessageBox.critical(this, Main.info.name(),  str_could_not_overwrite_file+strOutPDFAlbum);
						stopConvert();
						return;
					}
				}
			}

			String strOutMultipage = null;
			// A single multipage file and an animation both need one output name.
			if(params.basicParams.doSingleMultipage || params.basicParams.isAnimated) {
				strOutMultipage = CommonDialogUI.selectFilenameToSave(null, directory, params.basicParams.format, T.tr("Choose_multipage_filename"));
				if(strOutMultipage==null || strOutMultipage.length()==0) {
					stopConvert();
					return;
				}

				// Remove if exists
				File multipageFile = new File(strOutMultipage);
				if(multipageFile.exists()) {
					boolean res = FileUtil.deleteFile(strOutMultipage);
					if(!res) {
						QMessageBox.critical(this, Main.info.name(),  str_could_not_overwrite_file+strOutMultipage);
						stopConvert();
						return;
					}

				}
			}
			String strOutSlideshow = null;
			if(params.slideshowParams.doSlideshow) {
				strOutSlideshow = CommonDialogUI.selectFilenameToSave(null, directory, params.slideshowParams.format, T.tr("Slideshow"));
				if(strOutSlideshow==null || strOutSlideshow.length()==0) {
					stopConvert();
					return;
				}
			}
			logger.debug("ConvertWidget.InitTasks to start.");
			InitTasks init = new InitTasks(this, lpaths, params, nbTasks, strOutPDFAlbum, strOutMultipage, strOutSlideshow);
			// The output paths are stored in the parameters after InitTasks has received them as
			// arguments.
			params.pdfParams.output = strOutPDFAlbum;
			params.slideshowParams.output = strOutSlideshow;
			convertQueue.add(init);

			// For rename or subfolder runs, a progress dialog counting one task opens here, and
			// exec blocks until it closes.
			if(params.renameParams.doRename || params.subfoldersParams.doSubfolders) {
				if(progressView!=null)
					progressView.close();
				progressView = new ConvertProgress(this, convertQueue, 1, params);
				progressView.setModal(true);
				progressView.exec();
			}
		}		
	}

	/**
	 * Takes the built task list, marks or rejects outputs, queues the tasks and blocks on a modal
	 * progress dialog. stopConvert then resets the run state once the dialog closes.
	 */
	public void checkAndQueueTasks(List<ConvertTask> listTasks, ConvertParameters params) {
		Util.tic();
		int res = checkOverwriteAndCreatesSubdirsAndPathOuts(listTasks);
		// A failed folder creation calls stopConvert, which sets the stopped flag, so this check
		// also catches the -1 result.
		if(ComputationControl.getInstance().isStopped()) {
			stopConvert();
			return;
		}
		Util.toc("checkOverwriteAndCreatesSubdirsAndPathOuts");

		Util.tic();
		// Declined tasks are still queued; they are only marked with setAction(false).
		if(res == 0) {
			for(ConvertTask task : listTasks) {
				convertQueue.add(task);
			}
		}
		Util.toc("convertQueue.add");

		Util.tic();
		if(progressView!=null)
			progressView.close();
		progressView = new ConvertProgress(this, convertQueue, listTasks.size(), params);
		progressView.setModal(true);
		Util.toc("progressView");
		progressView.exec();

		stopConvert();
	}

	/**
	 * Returns 0 after visiting every task, or -1 as soon as an output folder cannot be created.
	 */
	private int checkOverwriteAndCreatesSubdirsAndPathOuts(List<ConvertTask> listTasks) {
		for(ConvertTask task : listTasks) {
			boolean action = true; 
			String strOut = task.outputFilename();
			// Metadata reads have no output.
			if(strOut == null)
				continue;

			// Don't forget to create new subdirs...
			String pathOut2 = FileUtil.getPath(strOut);
			// Missing parent folders of each output are created here, before any task runs.
			File fpath = new File(pathOut2); // !!! CREATES PATHS HERE!!!
			if(!fpath.exists()) {
				boolean succes = fpath.mkdirs();
				if (!succes) {
					QMessageBox.critical(this, Main.info.name(), ConvertAPI.ErrorCode.COULD_NOT_CREATE_DIR.toString()+" "+pathOut2);
					stopConvert();
					return -1;
				}
			}

			// Open overwrite popup.
			File outputFile = new File(strOut);
			if (outputFile.exists()) {
				// The user is asked only when the run is not definitive; askIfOverwrite may set
				// the "to all" answers.
				if(!ComputationControl.getInstance().isDefinitive())
					action = QUtil.askIfOverwrite(FileUtil.getName(strOut));

				if (ComputationControl.getInstance().isOverwriteNoToAll()) {
					action = false;     
				}
				// Checked after "no to all", so "yes to all" wins if both are set.
				if (ComputationControl.getInstance().isOverwriteYesToAll()) {
					action = true;      
				}
			}
			if(!action) {
				task.setAction(false);
			}					
		}
		return 0;
	}

	private void checkIfGhostscriptInstalled() {
		String str_ghostscript_not_installed = T.tr("ghostscript_not_installed");
		// Control if ghostscript is installed.
		logger.debug("Error ConvertWidget.checkIfGhostscriptInstalled()");
		boolean isGhostScriptRequired = false;
		if(lpaths!=null) {
			for(String path : lpaths) {
				if(ImageAPI.isPS(path)) {
					isGhostScriptRequired = true;
					break;
				}
			}
		}
		if(isGhostScriptRequired) {
			if(!ExternalAPI.isGhostScriptInstalled()) {

				QMessageBox.StandardButton res = QMessageBox.information( null, Main.info.name(),str_ghostscript_not_installed,QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.Abort);
				// Abort skips the configurator only; the caller still goes on with the conversion.
				if(QMessageBox.StandardButton.Abort.value()==res.value())
					return;

				GhostscriptConfigurator c = new GhostscriptConfigurator(null);
				c.exec();
			}
		}
		logger.debug("Error ConvertWidget.checkIfGhostscriptInstalled done");
	}

	private int countTasks(ConvertParameters params) {
		int task  = 0 ;
		// Returns 0 when there is no selection.
		if(lpaths != null){
			if(params.pdfParams.doPDFAlbum)
				task++; 
			if(params.slideshowParams.doSlideshow)
				task++;
			if(params.basicParams.doConvert || params.renameParams.doRename  || params.subfoldersParams.doSubfolders)
				task += lpaths.size();
		}
		return task;
	}

	public void reject() { 
		String str_are_you_sure_stop_conversion = T.tr("are_you_sure_stop_conversion");

		// Confirmation is asked only while a run is started, and the default button is No.
		if(ComputationControl.getInstance().isStarted()) {
			QMessageBox.StandardButtons buttons = new QMessageBox.StandardButtons();  
			buttons.set(QMessageBox.StandardButton.Yes);  
			buttons.set(QMessageBox.StandardButton.No);  
			QMessageBox.StandardButton but = QMessageBox.warning(this, Main.info.name(), str_are_you_sure_stop_conversion, buttons, QMessageBox.StandardButton.No);  
			if(but.value() == QMessageBox.StandardButton.Yes.value()) {
				stopAll();
			}
		}
		else { 
			stopAll();
		}
	}

	private void stopAll() {
		ComputationControl.getInstance().setStopped(true);
		// The estimation queue and timer stay stopped until init restarts them.
		estimateQueue.setStopped(true);
		timer.stop(); 
		if(parent!=null) 
			parent.backToSimplifyOrSelection();
	}

	public void previous() { 
		reject(); 
	}

	public void setSelection(List<String> lpath) { 
		// Copies the list, so later changes to the caller's list do not affect this widget.
		lpaths = new ArrayList<String>(); 
		lpaths.addAll(lpath);
	}

	/**
	 * Sets the output directory of the pages.
	 * @param directory directory to start with . 
	 */
	public void setDirectory(String directory) {
		pageHolder.setDirectory(directory);
	}

	public void setExplanation(String expl) {
		EXPLANATION = expl;
		textBrowser.setText(EXPLANATION);
	}


	/**
	 * Restarts the size estimation and initializes the pages.
	 */
	public void init() {
		// The stopped flags are cleared before the estimation thread starts, so the new thread
		// does not begin in a stopped state.
		ComputationControl.getInstance().setStopped(false); 
		estimateQueue.setStopped(false);  
		estimateQueue.initThread(); 
		// Forces the original size to be summed again for the current selection.
		sizeOriginal = 0; 
		// Guarded so a second init does not restart a running timer.
		if(!timer.isActive()) 
			timer.start(); 
		pageHolder.init();
		estimateFilesSize();
	}

	public ConvertParameters getConvertParameters(){
		return pageHolder.getParams();
	}

	public void setHelpMessage(String str) {
		textBrowser.setText(str);
	}

	/**
	 * Shows the page's help text, followed by a link to its web help when it has one.
	 */
	public void setHelpMessage(String str, String url) {
		// For example, a url u appends a link to u whose text is the translated "help".
		if(url != null)
			str += " <a href=\""+url+"\">"+T.tr("help")+"</a>";
		setHelpMessage(str);
	}

	/**
	 * 1 for the audio converter, 2 for the video converter, 0 (photo) for every other product.
	 */
	public int getMode() {
		if(Main.isContentaAudioConverter())
			return 1;
		if(Main.isContentaVideoConverter())
			return 2;
		return 0;
	}

	public AdvancedPage2 getAdvancedPage() {
		return pageHolder.getAdvancedPage();
	}

	public void registrationIsOK() {
		parent.registrationIsOK();
	}

	/**
	 * Runs the conversion again with the current selection and settings.
	 */
	public void restartJob() {
		// If a run is still started, accept stops it instead of starting a new one.
		accept();
	}

	/**
	 * Options › Predefined configs: lets the user load one of the presets of the install folder.
	 */
	public void configurationManager() {
		PresetsSelectionManager manager = new PresetsSelectionManager(this);
		manager.updatePreview();
		manager.exec();
	}

	/**
	 * Options › Reset everything to defaults: the basic settings come back from the saved
	 * configuration, every other page to its defaults.
	 */
	public void resetConfig() {
		ConvertParameters params = new ConvertParameters();
		params.basicParams = createParams();
		// Replaces the settings on every page through the page holder.
		setConvertParameters(params);
	}

	public List<String> getPaths() {
		return lpaths;
	}

	public void setConvertParameters(ConvertParameters params) {
		// Passes the parameters straight to the page holder, which owns them; getConvertParameters
		// reads them back from it.
		pageHolder.setParams(params);
	}

	public void loadPreviewSelected() {
		parent.loadPreviewSelected();
	}

	public void showMyPreview() {
		parent.showMyPreview();
	}

	public boolean isPDFActive() {
		return pageHolder.isPDFActive();
	}

	public void updatePageSizeInfo(PageLayoutParameters layout) {
		pageHolder.updatePageSizeInfo(layout);
	}

	public void setTask(String task) {
		pageHolder.setTask(task);
	}

	public String getCurrentPreviewFilename() {
		return parent.getCurrentPreviewFilename();
	}

	public int getPreviewWidth() {
		return parent.getPreviewWidth();
	}

	public void previewSelectionChanged() {
		pageHolder.previewSelectionChanged();
	}

}
