/*
 * Shows a progress dialog for a running conversion queue. A 400 ms timer polls the queue for each
 * worker slot's current task and sub-progress, combines them into one overall bar and a time
 * estimate, and refreshes a side statistics panel from the sizes of inputs and outputs. When the
 * queue reports it has finished, the timer stops, usage is posted, and a stacked widget switches
 * from the progress page to a finished page that gets the same data. closeMe is the teardown path:
 * it resets the queue and waits for it before closing the dialog. Per-slot widgets are sized by
 * Main.NB_PROCESSORS, while only the first nbParallel slots show active work.
 */
package com.lanvevex.converter.conversion;

import com.lanvevex.commons.ABTesting;
import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.Icons;
import com.lanvevex.commons.T;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.Usage;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.queue.ConvertQueue;
import com.lanvevex.converter.email.MailTool;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStackedWidget;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ConvertProgress extends QDialog implements ConvertProgressInterface{

	private QProgressBar totalProgress;
	private QPushButton closeButton;
	ConvertWidget parent;
	private ConvertQueue queue;
	/**
	 * Total task count given at construction; every progress figure in updateUI is measured
	 * against it.
	 */
	private Integer nbTotalTasks;
	private QTimer timer;
	private QGroupBox groupboxProgress;
	/**
	 * One label per processor slot, holding the text of that worker's current task; lblAnim holds
	 * the indicator image shown beside it.
	 */
	private QLabel[] lblCurrent;
	private QLabel lblAnim[];
	private QPushButton openAlbumButton;

	private ConvertParameters parameters;

	/**
	 * Set by closeMe. Once true, updateUI shows the abort message instead of progress, and
	 * closeEvent no longer reacts to title-bar closes.
	 */
	boolean isAborting = false;
	
	private QStackedWidget stack;
	private FinishedProgress finishedProgress;
	
	/**
	 * Set when the queue has finished; from then on any close of the window runs closeMe.
	 */
	private boolean isReadyToClose = false;

	private QLabel textLabel;

	private QLabel lblTimeRemaining;
	/**
	 * Start time in milliseconds, taken at the end of the constructor; elapsed and remaining times
	 * are measured from it.
	 */
	private long timeBegin;

	
	private QPushButton butOpenFileLocation;

	/**
	 * One pre-scaled circle per slot, so the 400 ms refresh never reloads or rescales the image.
	 */
	private QPixmap []circles;;

	


	private QLabel lblParallel;
	private QLabel lblParallel2;
	private QComboBox comboParallel;
	
	/**
	 * Number of workers the queue runs at once; it starts at the processor count and is replaced
	 * by the combo box value in changeParallel.
	 */
	private int nbParallel=Main.NB_PROCESSORS; 
	
	private CouponSkyscraper statsWidget;
	/**
	 * File sizes cached by path, so each refresh reads each file's size only once. When reading
	 * fails, 0 is stored, so that file is never read again.
	 */
	private Map<String,Long> hmOksSizes = new HashMap<String,Long>();
	private Map<String,Long> hmConvertedSizes = new HashMap<String,Long>();

	public ConvertProgress(ConvertWidget parent, ConvertQueue queue, int nbTasks, ConvertParameters parameters) {
		super(parent);

		String strAbort = T.tr("Abort");
		String strProgress = T.tr("Progress");
		String strProgressReport=T.tr("progress_report");
		
		
		String futureClient = getTextFutureCustomer();
		
		if(Main.isContentaImages2PDF()){
			String strOpenAlbum = T.tr("Open_Album");
			openAlbumButton = new QPushButton(strOpenAlbum);
			openAlbumButton.setIcon(new QIcon("classpath:pdf.png"));
		}


		this.queue = queue;
		this.nbTotalTasks = nbTasks;
		this.parameters = parameters;
		this.parent = parent;
		
		int circleSize = 28;
		circles=new QPixmap[Main.NB_PROCESSORS];
		
		for (int i=0;i<Main.NB_PROCESSORS;++i){
		circles[i] = new QPixmap("classpath:circle_green.png").scaledToHeight(circleSize, Qt.TransformationMode.SmoothTransformation);
		}

		closeButton = new QPushButton(strAbort);
		closeButton.setShortcut("ESC");
		closeButton.setIcon(new QIcon("classpath:close.png"));
		closeButton.setIconSize(new QSize(33,25));
	
		
		totalProgress = new QProgressBar();
		// A range of (0,0) makes the bar a busy indicator until updateUI has real figures.
		totalProgress.setRange(0,0);
		totalProgress.setValue(0);
		totalProgress.setMinimumHeight(48);
		totalProgress.setAlignment(Qt.AlignmentFlag.AlignHCenter);

		lblCurrent = new QLabel[Main.NB_PROCESSORS];
		lblAnim = new QLabel[Main.NB_PROCESSORS];
		
		QFont font = new QFont();


		font.setPointSize(font.pointSize()+4);
		QLabel lblParams = new QLabel(parameters.toString());
		lblParams.setFont(font);
		lblParams.setWordWrap(true);

		for (int i = 0;i<Main.NB_PROCESSORS;++i){
			lblAnim[i] = new QLabel();
			lblAnim[i].setMinimumHeight(32);
			lblAnim[i].setMaximumHeight(32);
			lblAnim[i].setMinimumWidth(32);
			lblAnim[i].setMaximumWidth(32);
			
			lblCurrent[i] = new QLabel("");
			lblCurrent[i].setAlignment(Qt.AlignmentFlag.AlignLeft);
			lblCurrent[i].setAlignment(Qt.AlignmentFlag.AlignVCenter);
			lblCurrent[i].setMinimumHeight(32);
			lblCurrent[i].setMaximumHeight(32);
		}
		
		QVBoxLayout vLayout = new QVBoxLayout();
		vLayout.addWidget(lblParams);
		
		// With many processors, several workers share one grid row
		QGridLayout gridPar = new QGridLayout();
		int k =0;
		// Worked example: with 8 processors each row holds two slots (row 0 takes slots 0 and 1,
		// row 1 takes 2 and 3), giving 4 rows. With 20 processors each row holds three slots,
		// giving 7 rows, because the inner steps advance i past the slots they place.
		for(int i =0;i<Main.NB_PROCESSORS;++i){
			gridPar.addWidget(lblAnim[i], k,0);
			gridPar.addWidget(lblCurrent[i], k,1);
			
			if(Main.NB_PROCESSORS>4){
				if(i+1<Main.NB_PROCESSORS){
					gridPar.addWidget(lblAnim[i+1], k,2);
					gridPar.addWidget(lblCurrent[i+1], k,3);
					i=i+1;}}
			
			if(Main.NB_PROCESSORS>16){
				if(i+1<Main.NB_PROCESSORS){
					gridPar.addWidget(lblAnim[i+1], k,4);
					gridPar.addWidget(lblCurrent[i+1], k,5);
					i=i+1;}}
			
			if(Main.NB_PROCESSORS>32){
				if(i+1<Main.NB_PROCESSORS){
					gridPar.addWidget(lblAnim[i+1], k,6);
					gridPar.addWidget(lblCurrent[i+1], k,7);
					i=i+1;}}
		k++;}
		vLayout.addLayout(gridPar);
		groupboxProgress = new QGroupBox(strProgress);
		lblTimeRemaining = new QLabel();

		QVBoxLayout vertical = new QVBoxLayout();
		vertical.addWidget(totalProgress);
		vertical.addWidget(lblTimeRemaining);
		groupboxProgress.setLayout(vertical);

		QHBoxLayout HLayout = new QHBoxLayout();
		
		butOpenFileLocation = new QPushButton(T.tr("Open_files_location"));
		butOpenFileLocation.setIcon(new QIcon("classpath:contenta.png"));
		butOpenFileLocation.setIconSize(new QSize(33,25));
		
		butOpenFileLocation.clicked.connect(this, "openFolder()");
		HLayout.addWidget(butOpenFileLocation);
		
		HLayout.addStretch();
		
		if(Main.isContentaImages2PDF()){
			HLayout.addWidget(openAlbumButton);
		}
		HLayout.addWidget(closeButton);

		comboParallel = new QComboBox();
		
			// Offers every count up to 8, the even counts 10 to 16, and multiples of 4 above 16.
			// For example, 24 processors give 1 to 8, 10, 12, 14, 16, 20 and 24, so parseInt in
			// changeParallel always gets a number.
			for(int proc=1;proc<=Main.NB_PROCESSORS;++proc){
				if(proc>16){
					if(proc%4==0)
						comboParallel.addItem(""+proc);
				}else if(proc>8){
					if(proc%2==0)
						comboParallel.addItem(""+proc);
				}else{
					comboParallel.addItem(""+proc);		
				}
			}
		// The last item is the largest count offered. It is selected before the signal is
		// connected, so it is the final changeParallel call in the constructor that applies it.
		comboParallel.setCurrentIndex(comboParallel.count()-1);
		comboParallel.currentIndexChanged.connect(this,"changeParallel()");
		
		// Split the translated text around the %%%NBPROC%%% placeholder (12 chars) where the combo box goes
		String sBegin = "";
		String sEnd = "";
		// With a single processor both text parts stay empty, so the combo box stands alone with
		// its one choice.
		if(Main.NB_PROCESSORS > 1){
			int iPatternComboBox = T.tr("ProcessingInParallel").indexOf("%%%NBPROC%%%");
			
			sBegin = T.tr("ProcessingInParallel").substring(0,iPatternComboBox);
			sEnd = T.tr("ProcessingInParallel").substring(iPatternComboBox+12);
			
			
		}
		lblParallel = new QLabel(sBegin);
		lblParallel2 = new QLabel(sEnd);
		QHBoxLayout HLayoutPar = new QHBoxLayout();
		HLayoutPar.addStretch();
		HLayoutPar.addWidget(lblParallel);
		HLayoutPar.addWidget(comboParallel);
		HLayoutPar.addWidget(lblParallel2);
		
		

		QVBoxLayout layoutProgress = new QVBoxLayout();

		QLabel lblLogo = new QLabel();
		lblLogo.setAlignment(Qt.AlignmentFlag.AlignHCenter);
		lblLogo.setPixmap(new QPixmap("classpath:logo_transp.png"));

		layoutProgress.addWidget(lblLogo);
		layoutProgress.addLayout(vLayout);
		layoutProgress.addStretch();
		layoutProgress.addLayout(HLayoutPar);
		layoutProgress.addWidget(groupboxProgress);

		// Only unregistered installs get the notice from getTextFutureCustomer; its links open in
		// the browser.
		if(!CommonConfig.instance().isRegistered())
		{
			textLabel = new QLabel();
			textLabel.setOpenExternalLinks(true);
			textLabel.setText(futureClient);
			textLabel.setWordWrap(true);
			layoutProgress.addWidget(textLabel);
		}
		layoutProgress.addLayout(HLayout);

		QWidget widget0 = new QWidget();
		widget0.setLayout(layoutProgress);


		// Page 0 of the stack is the progress view and page 1 is the finished view, which updateUI
		// switches to once the queue ends.
		finishedProgress = new FinishedProgress(this);

		stack = new QStackedWidget();
		stack.addWidget(widget0);
		stack.addWidget(finishedProgress);
		stack.setCurrentIndex(0);
		
		QHBoxLayout layoutMain = new QHBoxLayout();
		
		statsWidget = new CouponSkyscraper();
		layoutMain.addWidget(statsWidget);
		layoutMain.addWidget(stack);

		
		
		
		this.setLayout(layoutMain);
		
		
		if(Main.isContentaImages2PDF()){
			openAlbumButton.clicked.connect(this, "openAlbum()");
		}
		
		closeButton.clicked.connect(this, "closeMe()");
		// The album button stays hidden until updateUI sees the queue finish.
		if(Main.isContentaImages2PDF())
			openAlbumButton.setVisible(false);

		setWindowTitle(Main.info.name()+" "+strProgressReport);
		setWindowIcon(new QIcon(Icons.WINDOW_ICON(Main.info.tinyurl)));

		// Each timeout polls the queue; the interval sets how often labels, bar and statistics
		// refresh.
		timer = new QTimer();
		timer.setInterval(400);
		timer.timeout.connect(this, "updateUI()");
		timer.start();

		timeBegin = System.currentTimeMillis();
		
		// The queue keeps the count of an earlier run; it takes the one the box shows.
		changeParallel();
	}



	/**
	 * Opens the buy page for the configured language.
	 */
	public void order() {
		Util.openLink(Main.info.getBuyURL(CommonConfig.instance().language()));
	}

	
	/**
	 * Reads the selected count and passes it to the queue. It then refreshes at once, so slots
	 * above the new count are cleared without waiting for the next timer tick.
	 */
	public void changeParallel(){
		
		nbParallel=Integer.parseInt(comboParallel.currentText());
		this.queue.setParallel(nbParallel);
		
		
		updateUI();
	}


	/**
	 * Builds the notice for unregistered users from translated strings. Video and audio converters
	 * get the file-limit message filled with the configured file count; other products get the
	 * photo watermark message. Images2PDF gets the album watermark message instead. URL
	 * placeholders become the buy page for the configured language.
	 */
	public static String getTextFutureCustomer(){
		String thankForUsing = T.tr("Thank_you_for_using");
		String thankForTestingOut = T.tr("Thank_you_for_trying_out");
		String commercialOffered = T.tr("freeware_offered_in");
		String resultWatermarked =  T.tr("output_images_watermarked");
		String fileLimit = T.tr("limit_files_progress");
		String resultWatermarkedPDF =  T.tr("output_album_watermarked");

		String finalText;

		if(Main.isContentaVideoConverter()){
			finalText = fileLimit.replaceAll("%%%NB_FILES%%%", ""+CommonConfig.instance().nbFiles());
		}else if(Main.isContentaAudioConverter()){
			finalText = fileLimit.replaceAll("%%%NB_FILES%%%", ""+CommonConfig.instance().nbFiles());
		}else{
			finalText = resultWatermarked.replaceAll("%%%TYPE%%%", T.tr("photo"));
		}

		commercialOffered.replaceAll("URL", Main.info.getComparisonURL(CommonConfig.instance().language()));
		finalText = finalText.replaceAll("URL", Main.info.getBuyURL(CommonConfig.instance().language()));

		resultWatermarkedPDF = resultWatermarkedPDF.replaceAll("URL", Main.info.getBuyURL(CommonConfig.instance().language()));

		String productName = Main.info.name();
		// Drops the last character of the product name before it is put into the text.
		String strProduct = productName.substring(0,productName.length()-1);

		String output = "";
		if(Main.isContentaImages2PDF())
		{
			
			// If the translation has a %%%PRODUCT%%% placeholder, the product is put there;
			// otherwise the product is appended after the text.
			if(thankForTestingOut.indexOf("%%%PRODUCT%%%")>=0){
				output = thankForTestingOut.replaceAll("%%%PRODUCT%%%", strProduct)+". "+resultWatermarkedPDF;
			}else{
				output = thankForTestingOut+" "+strProduct+". "+resultWatermarkedPDF;
			}
		}else{
			
			if(thankForTestingOut.indexOf("%%%PRODUCT%%%")>=0){
				output = thankForUsing.replaceAll("%%%PRODUCT%%%", strProduct)+". "+finalText;
			}else{
				output = thankForTestingOut+" "+strProduct+". "+finalText;
			}
			
		}
		return  output;
	}


	/**
	 * Once the queue has finished, closing the window runs closeMe's cleanup. Before that, only the
	 * user's close from the title bar does, which aborts the running queue unless an abort is
	 * already under way. A dialog already closed is left alone: the next run closes it again
	 * after queueing its own tasks.
	 */
	@Override
	protected void closeEvent(QCloseEvent event) {
		if((isReadyToClose || (event.spontaneous() && !isAborting)) && isVisible())
			closeMe();
	}

	/**
	 * Order matters here. The thumbnail view is stopped and the queue reset and waited on before
	 * the preview is refreshed and temporary thumbnails are deleted. isAborting is set before the
	 * wait, so updateUI shows the abort message from then on.
	 */
	@Override
	public void closeMe(){
		finishedProgress.stopThumbview();
		
		closeButton.setEnabled(false);
		queue.reset();
		
		isAborting = true;
		queue.waitForAbort();
		
		parent.parent.updatePreview();

		Util.deleteThumbsTemp();

		close();
	}


	/**
	 * Totals the byte sizes of the successful inputs (oks) and of the outputs (converteds), using
	 * the caches. The variable size is reused, so the third argument of the result is the count of
	 * outputs.
	 */
	private ConvertResult prepareResult(){
		List oks = queue.oks();
		
		int size = oks.size();
		long okSize = 0l;
		for(int i =size-1;i>=0;--i){
			String okPath = (String) oks.get(i);
			Long okSizeTemp = hmOksSizes.get(okPath);
			if(okSizeTemp==null){
				okSizeTemp = 0l;
				try {
					okSizeTemp = Files.size(Paths.get(okPath));
				} catch (IOException e) {
					e.printStackTrace();
				}
				hmOksSizes.put(okPath, okSizeTemp);
			}
			okSize+=okSizeTemp;
		}
		List converteds = queue.converteds();
		long convertedSize = 0l;
		size = converteds.size();
		for(int i =size-1;i>=0;--i){
			final String converted = (String)converteds.get(i);
			Long convertedSizeTemp = hmConvertedSizes.get(converted);
			if(convertedSizeTemp==null){
				convertedSizeTemp = 0l;
				
				// Output missing under its own name: sum the numbered sequence files instead
				if(!new File(converted).exists()){
					// Sequence sizes are added for indexes 0 upward until the first file that
					// cannot be read, up to 200. For example, with three files present, index 3
					// fails and the sum covers those three.
					for(int index = 0;index<200;++index) {
						try{
						
							String filename = FileUtil.generateForSequence(converted,index);
							convertedSizeTemp += Files.size(Paths.get(filename));
						}catch(IOException ioe){
							ioe.printStackTrace();
							break;
						}
					}
				}else{
					try {
						convertedSizeTemp = Files.size(Paths.get(converted));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				hmConvertedSizes.put(converted, convertedSizeTemp);
			}
			convertedSize +=convertedSizeTemp;
		}
		return new ConvertResult(okSize,convertedSize, size);

	}

	/**
	 * Runs on every timer tick and directly from changeParallel.
	 */
	private void updateUI() {
			
			String strTimeElapsed = T.tr("time_elapsed");
			String strTimeRemaining = T.tr("time_remaining");
			String strTimeTotal = T.tr("time_total");
				
		// During an abort, the labels of the active slots are hidden and the bar goes back to busy
		// mode.
		if(isAborting){
			String strPlease = T.tr("strPleaseWaitAbort");
			groupboxProgress.setTitle(strPlease);
			comboParallel.setVisible(false);
			
			for(int i=0;i<nbParallel;++i){
				lblAnim[i].setVisible(false);
				lblCurrent[i].setVisible(false);
				}

			
			totalProgress.setRange(0, 0);
			totalProgress.setValue(0);
			totalProgress.setVisible(true);
		}
	else
		{	
				int totalSubTasks=0;
				int currentSubTasks=0;
				int currentPercentSum=0;
			
			for(int i=0;i<Main.NB_PROCESSORS;++i){
				int nbSubTasks = queue.currentProgressTotal(i);
				int currentSubTask = queue.currentProgressValue(i);
				
				if(i<nbParallel){
				 
				String currentTask = queue.currentProgressString(i);

				lblCurrent[i].setText("  "+currentTask);
				if(currentTask.length()>0)
				lblAnim[i].setPixmap(circles[i]);
				else
					lblAnim[i].setPixmap(new QPixmap());
				
				}else{
					lblCurrent[i].setText("");
					lblAnim[i].setPixmap(new QPixmap());
				}

				// For a single task outside the video and audio converters, the bar follows that
				// task's own sub-progress. The value is assigned, so the last slot with a non-zero
				// total wins. Otherwise each slot adds its percentage, and a slot without
				// sub-tasks adds 100/nbParallel.
				if(nbTotalTasks == 1 && !Main.isContentaVideoConverter() && !Main.isContentaAudioConverter()){
					if(nbSubTasks!=0)
					currentPercentSum = currentSubTask*100 / nbSubTasks;
				}else{
					if(nbSubTasks>0){	
					currentPercentSum+=currentSubTask*100 / nbSubTasks;
					}else{
						currentPercentSum+=100/nbParallel;		
					}
				}
			}
			
			// Tasks that are neither queued nor assumed running in the nbParallel slots are
			// counted as done. For example, 10 tasks with 4 queued and 2 parallel gives 4.
			int fileRemaining = nbTotalTasks - queue.size() - nbParallel;
			
			// Continuing the example, slots at 50% and 30% sum to 80. The total becomes 1000 and
			// the current value 480, so the bar reads 48%.
			if(currentPercentSum!=0){
				totalSubTasks = 100*nbTotalTasks;
				currentSubTasks = 100*fileRemaining + currentPercentSum;
			}else{
				totalSubTasks = nbTotalTasks;
				currentSubTasks = fileRemaining;
			}
			
			
			// Fewer than two units, or a negative count, keeps the bar busy. At the start, 10
			// tasks all queued with 2 parallel gives -2, for instance.
			if(totalSubTasks<2||currentSubTasks<0){
				totalProgress.setValue(1);
				totalProgress.setRange(0,0);
			}else{
				totalProgress.setValue(currentSubTasks);
				totalProgress.setRange(0, totalSubTasks);
				totalProgress.setTextVisible(true);
			}

			
			long elapsedMillis = System.currentTimeMillis() - this.timeBegin;

			// Formatting a duration in UTC as HH:mm:ss shows it as clock time counted from zero;
			// the hours wrap after 24.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

			
			double percentTask = currentSubTasks*100.0 / totalSubTasks;
			long remainingMillis = 0, totalMillis = 0;
			// Total time is elapsed time scaled by the share done. For example, 48% reached after
			// 60 s gives 125 s total and 65 s remaining. The remaining and total times are shown
			// only while the remainder is positive.
			if(percentTask > 0.0){
				totalMillis = (long) (elapsedMillis*100.0 / (percentTask) );
				remainingMillis = totalMillis - elapsedMillis;
			}
			
			String strElapsed = sdf.format(new Date(elapsedMillis));
			String strRemaining = sdf.format(new Date(remainingMillis));
			String strTotal = sdf.format(new Date(totalMillis));
						
			if(remainingMillis>0)
				lblTimeRemaining.setText( strTimeElapsed +": " + strElapsed + "             " + strTimeRemaining+": "+ strRemaining + "          " + strTimeTotal +": " + strTotal);
			else
				lblTimeRemaining.setText( strTimeElapsed + ": " + strElapsed);
		
			
			// Statistics are rebuilt on every tick from the same data the finished page receives.
			FinishedData data = prepareFinishedData();	
			statsWidget.updateStats(data);
			
			
			if(queue.hasFinished())
			{	
				// Stopping the timer first makes this block run once. processEvents lets the
				// hidden widgets and the full bar repaint before usage is posted.
				timer.stop();
				
				QApplication.processEvents();
				comboParallel.setVisible(false);
				lblParallel.setVisible(false);
				lblParallel2.setVisible(false);
				
				if(Main.isContentaImages2PDF()){
					openAlbumButton.setVisible(true);
				}
				totalProgress.setRange(0, 100);
				totalProgress.setValue(100);	

				
				QApplication.processEvents();

				Usage usage = new Usage(parameters, parent.getPaths(), false, false, false);
				usage.post();

				ABTesting.starts(CommonConfig.instance().language(), Main.info.registryDir);
			
				// Set before the finished page is shown, so closing the window from here on runs
				// closeMe. The dialog is also made non-modal.
				isReadyToClose = true;
				
				
				finishedProgress.setData(data);

				stack.setCurrentIndex(1);
				setModal(false);
			}

		}
	}

	/**
	 * Collects the result, errors and a list of output paths. The PDF album and slideshow outputs
	 * are removed from that list and put in their own fields, which are null when those outputs
	 * are not made.
	 */
	private FinishedData prepareFinishedData(){
		
				FinishedData data = new FinishedData();
				data.result = prepareResult();
				data.errors = queue.errors();
				// a copy: the album and slideshow are taken out of it, not out of the queue's own list
				data.listImages = new java.util.ArrayList<String>(queue.converteds());
				data.parameters = parameters;
				
				if(parameters.pdfParams.doPDFAlbum){
					data.listImages.remove(parameters.pdfParams.output);
				data.pathPDF = parameters.pdfParams.output;
				}
				else{
					data.pathPDF = null;}

				if(parameters.slideshowParams.doSlideshow)
				{
					data.listImages.remove(parameters.slideshowParams.output);
					data.pathSlideshow = parameters.slideshowParams.output;
				}
				else
					data.pathSlideshow = null;
				
				return data;
	}

	/**
	 * After a Yes answer, deletes only those of the parent's input paths that the queue lists as
	 * successful, so inputs that failed are kept.
	 */
	public void deleteOriginals(){
		QMessageBox.StandardButton answer = QMessageBox.question(this, T.tr("Delete_originals"), T.tr("Are_you_sure_delete"), new QMessageBox.StandardButtons(QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No));
		if(QMessageBox.StandardButton.Yes.equals(answer)){
			List oks = queue.oks();
			for(String path : parent.getPaths()){
				if(oks.contains(path))
					FileUtil.deleteFile(path);
			}	
		}
	}
	

	/**
	 * Mails the converted outputs with the email settings; does nothing without parameters.
	 */
	public void email() {
		if(parameters == null)
			return;
		
		MailTool.mailIt(this.queue.converteds(), parameters.emailParams);
	}

	/**
	 * For Images2PDF, opens the folder holding the PDF output; otherwise, opens the output
	 * directory.
	 */
	public void openFolder() {
		if(parameters == null)
			return;
		
		String path=null;
		
		if(Main.isContentaImages2PDF()){
			path = FileUtil.getPath(parameters.pdfParams.output);
		}else{
			path = parameters.basicParams.directory;
		}

		Util.openFolder(path);
	}

	/**
	 * Passes the PDF output path itself, not its folder, to Util.openFolder.
	 */
	public void openAlbum() {
		if(parameters == null)
			return;
		
		Util.openFolder(parameters.pdfParams.output);
	}

	
	
	/**
	 * These three interface methods hand the call on to the owning ConvertWidget.
	 */
	@Override
	public void registrationIsOK() {
		parent.registrationIsOK();
		
	}

	@Override
	public ConvertWidget getParent(){
		return this.parent;
	}



	@Override
	public void restartJob() {
		parent.restartJob();
	}



}
