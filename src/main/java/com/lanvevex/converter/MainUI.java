/*
 * Main converter window: a central stacked area moves the user from the file selection page,
 * through an optional task simplifier page, to the converter page. Two docks sit beside it: one
 * shows the preview, and one switches between a metadata viewer and a size comparator. Preview
 * requests are debounced by a 50 ms single-shot timer, so only the last file asked for in a burst
 * is loaded. next() checks the selection and hands it to the converter. Menu actions either open
 * option dialogs or set a converter task by name. interpretArgs can instead run a hidden
 * conversion, with optional mailing, straight from command-line flags.
 */
package com.lanvevex.converter;

import com.lanvevex.commons.ABTesting;
import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.help.EndTrialPeriod;
import com.lanvevex.commons.help.HelpActions;
import com.lanvevex.commons.help.Registrable;
import com.lanvevex.commons.help.RegistrationUtil;
import com.lanvevex.commons.parameters.EmailParameters;
import com.lanvevex.commons.ui.metadataviewer.MetadataViewer;
import com.lanvevex.commons.ui.metadataviewer.MetadataViewerToolbar;
import com.lanvevex.commons.ui.options.GeneralOptions;
import com.lanvevex.commons.ui.options.GhostscriptConfigurator;
import com.lanvevex.commons.ui.options.TempConfigurator;
import com.lanvevex.commons.util.ErrorUtil;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.lanvevex.converter.conversion.TaskBasedSimplifier;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.email.MailTool;
import com.lanvevex.converter.error.ConvertError;
import com.lanvevex.converter.previewimage.AudioPreview;
import com.lanvevex.converter.previewimage.ImagePreview;
import com.lanvevex.converter.previewimage.ImagePreviewToolbar;
import com.lanvevex.converter.previewimage.MultimediaPreview;
import com.lanvevex.converter.previewimage.VideoPreview;
import com.lanvevex.converter.previewsize.SizeComparatorWidget;
import com.lanvevex.converter.previewsize.SizePreviewToolbar;
import com.lanvevex.converter.selection.SelectWidget;
import com.google.gson.Gson;
import com.trolltech.qt.QThread;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.QTime;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QDockWidget;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QStackedWidget;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Implements Registrable, so the registration flow can call registrationIsOK to update the title
 * and leave register-only mode.
 */
public class MainUI extends QMainWindow implements Registrable {

	/**
	 * Read only by backToSimplifyOrSelection, which opens the count-2 page when this is true.
	 */
	boolean isStackSimplifierEnabled = true;


	private HelpActions helpactions; 
	private QMenu menuPremium;	


	/**
	 * Lets the Mac move-to-origin in setSize happen on the first call only.
	 */
	private boolean isFirstResize = true;

	private QAction actionAll;

	private QAction actionConvert;

	private QAction actionConvertEffects;

	private QAction actionProcessConvertRAWs;

	private QAction actionConvertRenameOrganize;

	private QAction actionShareOnline;

	private QAction actionMakePDF;

	private QMenu menuBuy;

	private MetadataViewer metadataViewer;

	/**
	 * Index 0 holds the metadata viewer and index 1 the size comparator; metadatatoolbarStack
	 * keeps the matching toolbars at the same indices, so the two stacks are always switched
	 * together.
	 */
	private QStackedWidget metadataOrFinalSizeStack;

	private QStackedWidget metadatatoolbarStack;

	private QDockWidget dockPreview;

	private QDockWidget dockFilesize;

	private QAction actionshowPresetsConfig;

	private QAction actionresetConfig;

	/**
	 * Stays null unless ABTesting.experience(43) is true at construction; whether it exists
	 * changes the page indices of stackedWidget.
	 */
	private TaskBasedSimplifier taskSimplifier; 


	/**
	 * Widgets are built before the docks that hold them, and setActions must run before setMenu,
	 * which reads both the actions and helpactions.
	 */
	public MainUI(){
		String sizelabel= T.tr("Size_preview");
		String imagelabel= T.tr("Image_preview");


		sizecompare = new SizeComparatorWidget(this);


		converter = new ConvertWidget(this);


		metadataViewer = new MetadataViewer(this);
		MetadataViewerToolbar tool = new MetadataViewerToolbar(metadataViewer);
		metadataViewer.setToolbar(tool);
		sizetoolbar = new SizePreviewToolbar(converter);
		sizecompare.setMinimumHeight(200);
		sizecompare.setMinimumWidth(220);
		metadataOrFinalSizeStack = new QStackedWidget();
		metadataOrFinalSizeStack.addWidget(metadataViewer);
		metadataOrFinalSizeStack.addWidget(sizecompare);

		metadatatoolbarStack = new QStackedWidget();
		metadatatoolbarStack.addWidget(tool);
		metadatatoolbarStack.addWidget(sizetoolbar);

		// With the simplifier present, the central pages are selector 0, simplifier 1 and
		// converter 2; without it, selector 0 and converter 1.
		if(ABTesting.experience(43)){
			taskSimplifier = new TaskBasedSimplifier(this); 
		}

		// The image preview takes the converter's advanced page, so converter must be created
		// before this branch.
		if (Main.isContentaAudioConverter()) {
			preview = new AudioPreview(this);

		} else if (Main.isContentaVideoConverter()) {
			preview = new VideoPreview(this);
		} else {
			preview = new ImagePreview(this, converter.getAdvancedPage());

		}
		previewtoolbar = new ImagePreviewToolbar(preview);

		selector = new SelectWidget(this);
		previewtoolbar.setSelector(selector);
		converter.setPreviewToolbar(sizetoolbar);
		// The converter is always added last, which is what the count-based indices in
		// setStacksToConverter and setStacksToTaskSimplifier rely on.
		stackedWidget = new QStackedWidget(this);
		stackedWidget.addWidget(selector);
		if(taskSimplifier != null){
			stackedWidget.addWidget(taskSimplifier);
		}
		stackedWidget.addWidget(converter);

		setCentralWidget(stackedWidget);
		// Needs both small stacks filled, because it sets their indices from the metadata setting.
		setStacksToSelection();

		setObjectName("Main");
		dockPreview = new QDockWidget(this);
		dockPreview.setObjectName("dockPreview");
		// Docks can float and move but carry no close feature.
		dockPreview.setFeatures(QDockWidget.DockWidgetFeature.createQFlags(QDockWidget.DockWidgetFeature.DockWidgetFloatable, QDockWidget.DockWidgetFeature.DockWidgetMovable, QDockWidget.DockWidgetFeature.NoDockWidgetFeatures));
		dockPreview.setTitleBarWidget(previewtoolbar);

		dockPreview.setWindowTitle(imagelabel);
		dockPreview.setWidget(preview);
		addDockWidget(Qt.DockWidgetArea.resolve(1), dockPreview);
		// The video build gets no file-size dock; its stacks still exist, because the
		// stack-switching methods always touch them, and they are just hidden.
		if(Main.isContentaVideoConverter() == false){
			dockFilesize = new QDockWidget(this);
			dockFilesize.setObjectName("dockFilesize");
			dockFilesize.setFeatures(QDockWidget.DockWidgetFeature.createQFlags(QDockWidget.DockWidgetFeature.DockWidgetFloatable, QDockWidget.DockWidgetFeature.DockWidgetMovable, QDockWidget.DockWidgetFeature.NoDockWidgetFeatures));
			dockFilesize.setTitleBarWidget(metadatatoolbarStack);
			dockFilesize.setWidget(metadataOrFinalSizeStack);
			dockFilesize.setWindowTitle(sizelabel);
			addDockWidget(Qt.DockWidgetArea.resolve(1), dockFilesize);			
		}else{
			metadatatoolbarStack.setVisible(false);
			metadataOrFinalSizeStack.setVisible(false);
		}

		setActions();
		setMenu();		
		setupMetadata();

		//resize						
		setSizePolicy(new QSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Minimum));
		selector.setSizePolicy(new QSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Minimum));
		converter.setSizePolicy(new QSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Minimum));
		stackedWidget.setSizePolicy(new QSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Minimum));


		setSize();
	}




	/**
	 * processEvents runs first so pending events are handled before the desktop geometry is read.
	 */
	public void setSize(){

		QApplication.processEvents();
		int w = 0;
		int h = 0;

		// Base width is 1000, or 1050 for Russian outside the images-to-PDF and images-to-EPS
		// builds.
		if("ru".equals(CommonConfig.instance().language()) && (Main.isContentaImages2PDF() == false) && (Main.isContentaImages2EPS() == false) ){
			w = 1050;
		}else{
			w = 1000;			
		}
		h = 600;
		QRect rectDesktop = QApplication.desktop().screenGeometry();

		if(rectDesktop == null){
			System.out.println("rectDesktop is null!");
		}else{
			// Each side is trimmed only on a screen that reports a positive size. On a 1024x768
			// screen the width 1000 exceeds 924 and becomes 924, while the height 600 stays. On a
			// 1280x680 screen the height 600 exceeds 580 and becomes 680-140 = 540.
			if(rectDesktop.width() > 0 && w > rectDesktop.width() - 100){
				w = rectDesktop.width() - 100;
			}
			if(rectDesktop.height() >0 && h > rectDesktop.height() - 100){
				h = rectDesktop.height() - 140;
			}
			resize(new QSize(w, h));
			int x,y;
			x = (rectDesktop.width()-w) / 2;
			y = ((rectDesktop.height() - (100+h+50)) /2);

			if(x < 0){
				x = 0;
			}
			if(y < 0){
				y = 0;
			}



			// On Mac screens narrower than 1400 pixels, the window is moved to the top-left
			// corner, but only the first time.
			if( rectDesktop.width() < 1400 && Util.isMac()){
				if(isFirstResize){
					move(new QPoint(0, 0));
				}
			}
		}

		// Cleared even when the screen geometry was null, so later calls never move the window.
		isFirstResize = false;
	}

	/**
	 * Picks the metadata viewer (0) when metadata viewing is on, otherwise the size comparator
	 * (1).
	 */
	public void setupMetadata(){
		if(CommonConfig.instance().isViewMeta()){
			metadataOrFinalSizeStack.setCurrentIndex(0);
		}else{
			metadataOrFinalSizeStack.setCurrentIndex(1);
		}
	}

	public synchronized void loadPreviewSelected(){
		// Does nothing at all when Main.info.tinyurl contains "video".
		if(Main.info.tinyurl.indexOf("video") >= 0){
			return;
		}
		if (selector != null) {
			// Null arguments ask the selector to refresh from its current selection.
			selector.onSelectionChanged(null, null);
		}

		if (converter != null) {
			converter.previewSelectionChanged();
			// The estimate belongs to the converter page; the selection page shows its own size.
			if (stackedWidget.currentWidget() == converter)
				converter.estimateFilesSize();
		}
	}

	/**
	 * Non-null while a debounce window is open; loadPreviewTimed resets it to null when it has
	 * run.
	 */
	QTime timeFirstCall = null;

	QTimer timerChangePage;

	String pathForPreview;

	/**
	 * Only the last path stored before the timer fires is loaded. Three calls 20 ms apart give a
	 * single load of the third path about 50 ms after it, because each later call restarts the
	 * running timer.
	 */
	public void loadPreview(String path) {
		pathForPreview = path;
		if(timeFirstCall == null){
			timeFirstCall = new QTime();
			timerChangePage = new QTimer();
			timerChangePage.setSingleShot(true);
			timerChangePage.setInterval(50);
			timerChangePage.timeout.connect(this, "loadPreviewTimed()");
			timerChangePage.start();
		}else{
			// If the timer has already fired but loadPreviewTimed is still running, the new path
			// is only stored.
			if(timerChangePage.isActive()){
				timerChangePage.start();
			}
		}
	}

	/**
	 * Static key of the last loaded preview, made of the path plus the parameters as JSON. The
	 * same file with unchanged parameters is not reloaded.
	 */
	static String previousPreview = null;

	void loadPreviewTimed(){

		if (preview == null) {
			timeFirstCall = null;
			return;
		}
		// Serializing the parameters makes any parameter change alter the key; if serializing
		// throws, json stays empty and the key is just the path.
		ConvertParameters params = converter.getConvertParameters();
		String json = "";
		try{
			json = new Gson().toJson(params);
		}catch(Throwable e){
			e.printStackTrace();
		}
		String key = pathForPreview + json;
		if(key.equals(previousPreview) == false){
			preview.loadPreview(pathForPreview, params);
			previousPreview = key;
		}

		// The converter and metadata are refreshed even when the preview reload was skipped.
		if (converter != null) {
			converter.previewSelectionChanged();
		}

		loadMetadata(pathForPreview);

		// Lets the next loadPreview start a fresh timer.
		timeFirstCall = null;
	}



	public void loadMetadata(String path) {


		if (metadataViewer != null) {
			metadataViewer.showFromDynamic(path);
		}
	}

	public String getCurrentPreviewFilename() {
		if (preview == null) {
			return null;
		}
		return preview.getPath();
	}

	public void showMyPreview() {

		if (preview == null) {
			return;
		}
		preview.showMyPreview();
	}



	/**
	 * Zeroes the size comparator with an empty error list, then clears the preview and metadata
	 * and tells the converter.
	 */
	public void clearPreview() {
		if (preview == null) {
			return;
		}
		List<ConvertError> errors = new ArrayList<ConvertError>();
		setSizeEstimationValues(0, 0, 0, errors);
		preview.clearPreview();
		if (metadataViewer != null) {
			metadataViewer.clear();
		}
		if (converter != null) {
			converter.previewSelectionChanged();
		}
	}


	public ConvertParameters getConvertParameters(){
		return converter.getConvertParameters();
	}

	private ImagePreviewToolbar previewtoolbar;

	private SizePreviewToolbar sizetoolbar;



	public void setSizeEstimationValues(long selectedsize, long length,
			int imagesselected, List<ConvertError> errors) {
		sizecompare.updateValues(selectedsize, length, imagesselected, errors);
	}

	/**
	 * Unregistered: the title shows the registration time state, and TOO_LATE locks the selector
	 * into register-only mode. Registered: the title shows the license suffix.
	 */
	void checkForRegistration() {

		if (!CommonConfig.instance().isRegistered()) {
			RegistrationUtil.RegistrationTime r = RegistrationUtil.dateSinceFirstUse(Main.info);
			setWindowTitle(Main.info.name() + " - " + r.toString());
			helpactions.actionRegister.setVisible(true);
			if(RegistrationUtil.RegistrationTime.TOO_LATE.equals(r)){
				onlyRegister();
			}
		} else {
			String license =makelicenseString();
			setWindowTitle(Main.info.name() + (license));
			helpactions.actionRegister.setVisible(true);
		}
	}



	private void onlyRegister() {
		selector.setOnlyRegisterMode();
	}






	/**
	 * The dialog is shown without blocking, so next() runs at once and still warns when nothing is
	 * selected.
	 */
	public void showEndTrialPeriod() {
		new EndTrialPeriod(Main.info, this).show();
		next();
	}


	private QAction actionGeneralOptions;
	private QAction actionManageTemp;
	private QAction actionConfigureGhostscript;
	private QAction actionloadConfig;
	private QAction actionsaveConfig;
	private QAction actionQuit;



	/**
	 * Slots are bound by signature strings, so renaming an on_... handler breaks the link at run
	 * time, not at compile time. F1 to F7 each set a converter task.
	 */
	private void setActions() {

		actionloadConfig = new QAction(this);
		actionloadConfig.setObjectName("actionloadConfig");
		actionloadConfig.setShortcut("CTRL+O");

		actionloadConfig.setIcon(new QIcon("classpath:iconshock/48/gear_48.png"));
		actionloadConfig.setToolTip(T.tr("openconfig_tooltip"));
		actionloadConfig.setText(T.tr("openconfig"));

		actionsaveConfig = new QAction(this);
		actionsaveConfig.setObjectName("actionsaveConfig");
		actionsaveConfig.setShortcut("CTRL+S");

		actionsaveConfig.setIcon(new QIcon("classpath:iconshock/48/save_48.png"));
		actionsaveConfig.setToolTip(T.tr("saveconfig_tooltip"));
		actionsaveConfig.setText(T.tr("saveconfig"));

		actionshowPresetsConfig= new QAction(this);
		actionshowPresetsConfig.setObjectName("actionshowPresetsConfig");

		actionshowPresetsConfig.setIcon(new QIcon("classpath:iconshock/48/magic_ward_48.png"));
		actionshowPresetsConfig.setToolTip(T.tr("Predefined_configs"));
		actionshowPresetsConfig.setText(T.tr("Predefined_configs"));

		actionresetConfig= new QAction(this);
		actionresetConfig.setObjectName("actionresetConfig");

		actionresetConfig.setIcon(new QIcon("classpath:iconshock/48/gear_48.png"));
		actionresetConfig.setToolTip(T.tr("Reset_everything_to_defaults"));
		actionresetConfig.setText(T.tr("Reset_everything_to_defaults"));




		actionConfigureGhostscript = new QAction(this);
		actionConfigureGhostscript.setObjectName("actionConfigureGhostscript");
		actionConfigureGhostscript.setShortcut("CTRL+G");
		actionConfigureGhostscript.setIcon(new QIcon("classpath:iconshock/48/profile_48.png"));
		actionConfigureGhostscript.setToolTip(T.tr("configure_ghostscript"));
		actionConfigureGhostscript.setText(T.tr("configure_ghostscript"));

		actionManageTemp = new QAction(this);
		actionManageTemp.setObjectName("actionManageTemp");
		actionManageTemp.setIcon(new QIcon("classpath:iconshock/48/file_search_48.png"));
		actionManageTemp.setToolTip(T.tr("manage_temp"));
		actionManageTemp.setText(T.tr("manage_temp"));

		actionGeneralOptions = new QAction(this);
		actionGeneralOptions.setObjectName("actionGeneralOptions");
		actionGeneralOptions.setIcon(new QIcon("classpath:iconshock/48/file_search_48.png"));
		actionGeneralOptions.setToolTip(T.tr("general_options"));
		actionGeneralOptions.setText(T.tr("general_options"));


		actionQuit = new QAction(this);
		actionQuit.setObjectName("actionQuit");
		actionQuit.setShortcut("ESC");
		actionQuit.setIcon(new QIcon("classpath:iconshock/48/document_close_48.png"));
		actionQuit.setToolTip(T.tr("quit"));
		actionQuit.setText(T.tr("quit"));


		actionAll = new QAction(this);
		actionAll.setObjectName("actionAll");
		actionAll.setShortcut("F1");
		actionAll.setToolTip(T.tr("Do_all"));
		actionAll.setText(T.tr("Do_all"));
		actionAll.setIcon(new QIcon("classpath:iconshock/48/magic_ward_48.png"));

		actionConvert = new QAction(this);
		actionConvert.setObjectName("actionConvert");
		actionConvert.setShortcut("F2");
		actionConvert.setToolTip(T.tr("Convert"));
		actionConvert.setText(T.tr("Convert"));
		actionConvert.setIcon(new QIcon("classpath:iconshock/48/magic_ward_48.png"));


		actionConvertEffects = new QAction(this);
		actionConvertEffects.setObjectName("actionConvertEffects");
		actionConvertEffects.setShortcut("F3");
		actionConvertEffects.setToolTip(T.tr("Convert_with_effects"));
		actionConvertEffects.setText(T.tr("Convert_with_effects"));
		actionConvertEffects.setIcon(new QIcon("classpath:iconshock/48/magic_ward_48.png"));


		actionProcessConvertRAWs= new QAction(this);
		actionProcessConvertRAWs.setObjectName("actionProcessConvertRAWs");
		actionProcessConvertRAWs.setShortcut("F4");
		actionProcessConvertRAWs.setToolTip(T.tr("ProcessConvertRAWs"));
		actionProcessConvertRAWs.setText(T.tr("ProcessConvertRAWs"));
		actionProcessConvertRAWs.setIcon(new QIcon("classpath:iconshock/48/magic_ward_48.png"));


		actionConvertRenameOrganize= new QAction(this);
		actionConvertRenameOrganize.setObjectName("actionConvertRenameOrganize");
		actionConvertRenameOrganize.setShortcut("F5");
		actionConvertRenameOrganize.setToolTip(T.tr("Convert_rename_organize"));
		actionConvertRenameOrganize.setText(T.tr("Convert_rename_organize"));
		actionConvertRenameOrganize.setIcon(new QIcon("classpath:iconshock/48/magic_ward_48.png"));


		actionShareOnline= new QAction(this);
		actionShareOnline.setObjectName("actionShareOnline");
		actionShareOnline.setShortcut("F6");
		actionShareOnline.setToolTip(T.tr("Share_Online"));
		actionShareOnline.setText(T.tr("Share_Online"));
		actionShareOnline.setIcon(new QIcon("classpath:iconshock/48/magic_ward_48.png"));


		actionMakePDF= new QAction(this);
		actionMakePDF.setObjectName("actionMakePDF");
		actionMakePDF.setShortcut("F7");
		actionMakePDF.setToolTip(T.tr("MakePDF"));
		actionMakePDF.setText(T.tr("MakePDF"));
		actionMakePDF.setIcon(new QIcon("classpath:iconshock/48/magic_ward_48.png"));


		helpactions = new HelpActions(Main.info, this);


		actionGeneralOptions.triggered.connect(this, "on_actionGeneralOptions_triggered()");
		actionManageTemp.triggered.connect(this, "on_actionManageTemp_triggered()");
		actionConfigureGhostscript.triggered.connect(this, " on_actionConfigureGhostscript_triggered()");
		actionloadConfig.triggered.connect(this, " on_actionloadConfig_triggered()");
		actionsaveConfig.triggered.connect(this, " on_actionsaveConfig_triggered()");
		actionQuit.triggered.connect(this, " on_actionQuit_triggered()");


		actionAll.triggered.connect(this, " on_actionAll_triggered()");
		actionConvert.triggered.connect(this, " on_actionConvert_triggered()");
		actionConvertEffects.triggered.connect(this, " on_actionConvertEffects_triggered()");
		actionProcessConvertRAWs.triggered.connect(this, " on_actionProcessConvertRAWs_triggered()");
		actionConvertRenameOrganize.triggered.connect(this, " on_actionConvertRenameOrganize_triggered()");
		actionShareOnline.triggered.connect(this, " on_actionShareOnline_triggered()");
		actionMakePDF.triggered.connect(this, " on_actionMakePDF_triggered()");


		// These two go straight to the converter rather than to handlers in this window.
		actionshowPresetsConfig.triggered.connect(converter, " configurationManager()");
		actionresetConfig.triggered.connect(converter, " resetConfig()");

	}




	/**
	 * Menu bar order is File, Buy, register, Options, Language, Help; a language entry is added
	 * only when its Main.info flag is set.
	 */
	private void setMenu() {
		QMenu menuFile = new QMenu(menuBar());
		menuFile.addAction(actionQuit);

		QMenu menuOptions = new QMenu(menuBar());
		menuOptions.addAction(actionGeneralOptions);
		menuOptions.addSeparator();
		menuOptions.addAction(actionloadConfig);
		menuOptions.addAction(actionsaveConfig);
		menuOptions.addAction(actionshowPresetsConfig);
		menuOptions.addAction(actionresetConfig);
		menuOptions.addSeparator();
		menuOptions.addAction(actionConfigureGhostscript);


		QMenu menuHelp = new QMenu(menuBar());
		menuHelp.addAction(helpactions.actionGuidedTour);
		menuHelp.addAction(helpactions.actionHelp);
		menuHelp.addAction(helpactions.actionCheckforupdate);
		menuHelp.addAction(helpactions.actionFeedbackreport);
		menuHelp.addSeparator();
		menuHelp.addAction(helpactions.actionGooglePlus);
		menuHelp.addAction(helpactions.actionFacebook);
		menuHelp.addAction(helpactions.actionTwitter);
		menuHelp.addSeparator();
		menuHelp.addAction(helpactions.actionAbout);


		QMenu menuLanguage = new QMenu(menuBar());
		menuLanguage.addAction(helpactions.actionEnglish);
		if (Main.info.isSpanishAvailable) {
			menuLanguage.addAction(helpactions.actionSpanish);
		}
		if (Main.info.isFrenchAvailable) {
			menuLanguage.addAction(helpactions.actionFrench);
		}
		if (Main.info.isGermanAvailable) {
			menuLanguage.addAction(helpactions.actionGerman);
		}
		if (Main.info.isItalianAvailable) {
			menuLanguage.addAction(helpactions.actionItalian);
		}
		if (Main.info.isPortugueseAvailable) {
			menuLanguage.addAction(helpactions.actionPortuguese);
		}
		if (Main.info.isDutchAvailable) {
			menuLanguage.addAction(helpactions.actionDutch);
		}
		if (Main.info.isArabAvailable) {
			menuLanguage.addAction(helpactions.actionArab);
		}
		if (Main.info.isRussianAvailable) {
			menuLanguage.addAction(helpactions.actionRussian);
		}
		if (Main.info.isJapaneseAvailable) {
			menuLanguage.addAction(helpactions.actionJapanese);
		}
		if (Main.info.isKoreanAvailable) {
			menuLanguage.addAction(helpactions.actionKorean);
		}
		if (Main.info.isChineseAvailable) {
			menuLanguage.addAction(helpactions.actionChinese);
		}
		if (Main.info.isTradChineseAvailable) {
			menuLanguage.addAction(helpactions.actionTradChinese);
		}
		if (Main.info.isSwedishAvailable) {
			menuLanguage.addAction(helpactions.actionSwedish);
		}
		if (Main.info.isDanishAvailable) {
			menuLanguage.addAction(helpactions.actionDanish);
		}
		if (Main.info.isNorwegianAvailable) {
			menuLanguage.addAction(helpactions.actionNorwegian);
		}
		if (Main.info.isFinnishAvailable) {
			menuLanguage.addAction(helpactions.actionFinnish);
		}


		menuBuy = new QMenu(menuBar());
		menuBuy.addAction(helpactions.actionBuy);
		// The Buy menu takes its title from the buy action's own text.
		menuBuy.setTitle(helpactions.actionBuy.text());

		menuPremium = new QMenu(menuBar());
		menuPremium.setTitle(T.tr("register"));
		menuPremium.addAction(helpactions.actionRegister);

		menuFile.setTitle(T.tr("file"));

		menuHelp.setTitle(T.tr("help"));
		menuLanguage.setTitle(T.tr("Language"));
		menuOptions.setTitle(T.tr("Options"));

		menuBar().addAction(menuFile.menuAction());
		menuBar().addAction(menuBuy.menuAction());

		menuBar().addAction(menuPremium.menuAction());
		menuBar().addAction(menuOptions.menuAction());
		menuBar().addAction(menuLanguage.menuAction());
		menuBar().addAction(menuHelp.menuAction());

	}
	private QStackedWidget stackedWidget;
	private SizeComparatorWidget sizecompare;
	public SelectWidget selector;
	public ConvertWidget converter;
	private MultimediaPreview preview;
	private static final Logger logger = Logger.getLogger(MainUI.class);

	/**
	 * The count-2 page is the simplifier when present; without it, count-2 is 0, the selection
	 * page. The preview buttons are disabled either way.
	 */
	public void backToSimplifyOrSelection(){		
		if(isStackSimplifierEnabled){
			setStacksToTaskSimplifier();
		}
		previewtoolbar.setButtonsEnabled(false);
	}

	public void previous(){
		setStacksToSelection();
	}

	/**
	 * Warns and stays put on a null or empty selection. Otherwise it switches page, hands the
	 * selection to the converter before init, stops thumbnail loading and enables the preview
	 * buttons.
	 */
	public void next(){		
		if(selector.selection() == null || selector.selection().size() == 0){
			QMessageBox.warning(this, Main.info.name(), T.tr("please_add_first"), 
					QMessageBox.StandardButton.Ok, QMessageBox.StandardButton.Ok);
		}else{
			// Checks the experiment again instead of taskSimplifier; with the simplifier present,
			// count-2 is its page.
			if(ABTesting.experience(43)){
				setStacksToTaskSimplifier();
			}else{
				setStacksToConverter();
			}
			converter.setSelection(selector.selection());
			converter.init();
			selector.selectStack.thumbSelection.stopLoading();
			previewtoolbar.setButtonsEnabled(true);
			// On a Mac window that is not maximized, the size and position are recomputed after
			// the page change.
			if(Util.isMac() && !isMaximized()){
				setSize();
			}
		}	
	}


	public void setStacksToTaskSimplifier() {
		stackedWidget.setCurrentIndex(stackedWidget.count() - 2);
	}

	/**
	 * With metadata viewing off, the stacks already show the size comparator from
	 * setStacksToSelection, so only the metadata-on case needs switching.
	 */
	public void setStacksToConverter() {
		stackedWidget.setCurrentIndex(stackedWidget.count() - 1);
		if(CommonConfig.instance().isViewMeta()){
			metadataOrFinalSizeStack.setCurrentIndex(1);
			metadatatoolbarStack.setCurrentIndex(1);
		}
	}

	public void setStacksToSelection() {
		stackedWidget.setCurrentIndex(0);
		if(CommonConfig.instance().isViewMeta()){
			metadataOrFinalSizeStack.setCurrentIndex(0);
			metadatatoolbarStack.setCurrentIndex(0);
		}else{
			metadataOrFinalSizeStack.setCurrentIndex(1);
			metadatatoolbarStack.setCurrentIndex(1);
		}
	}


	/**
	 * After Accept, thumbnails are rebuilt and the stacks reapplied, since the metadata setting
	 * may have changed; any page other than 0 is treated as the converter page.
	 */
	public void on_actionGeneralOptions_triggered() {
		GeneralOptions go = new GeneralOptions(this, Main.info);
		go.setTempFolder(CommonConfig.instance().tempFolder());
		go.setCannotChangeFolder();
		if(go.exec() == QDialog.DialogCode.Accepted.value()){
			selector.setupThumbnails();
			if(stackedWidget.currentIndex() == 0){
				setStacksToSelection();
			}else{
				setStacksToConverter();
			}
		};
	}

	public void on_actionManageTemp_triggered() {
		TempConfigurator tc = new TempConfigurator(this);
		tc.setTempFolder(CommonConfig.instance().tempFolder());
		tc.setCannotChangeFolder();
		tc.exec();
	}

	public void on_actionConfigureGhostscript_triggered() {
		GhostscriptConfigurator gc = new GhostscriptConfigurator(this);
		gc.exec();
	}

	/**
	 * Cancelling the dialog gives an empty path and a warning; a load that returns null leaves the
	 * parameters unchanged.
	 */
	public void on_actionloadConfig_triggered() {
		String path = "";
		path = QFileDialog.getOpenFileName(this,
				actionloadConfig.text().replaceAll("&", ""), path, new QFileDialog.Filter("Config file (*.cnv)"));
		if (path == null || path.length() == 0) {
			ErrorUtil.warning(logger, T.tr("error_loading_config"), T.tr("message_loading_config"));
			return;
		}
		ConvertParameters param = ConvertParameters.load(path);
		if (param != null) {
			converter.setConvertParameters(param);
		}
	}

	public void on_actionsaveConfig_triggered() {
		String path = "";
		path = QFileDialog.getSaveFileName(this, actionsaveConfig.text().replaceAll("&", ""), "config.cnv",
				new QFileDialog.Filter("Config file (*.cnv)"));
		if (path == null || path.length() == 0) {
			return;
		}
		// Case-insensitive check: "preset" becomes "preset.cnv", while "A.CNV" is kept as is.
		if (path.toLowerCase().endsWith(".cnv") == false) {
			path += ".cnv";
		}
		converter.getConvertParameters().save(path);
	}

	/**
	 * Closing every window fires closeEvent, which saves the last configuration.
	 */
	public void on_actionQuit_triggered() {
		QApplication.closeAllWindows();
	}

	public void on_actionAll_triggered() {
		System.out.println("on_actionAll_triggered");
		converter.setTask("All");
	}

	public void on_actionConvert_triggered() {
		converter.setTask("Convert");
	}

	public void on_actionConvertEffects_triggered() {
		converter.setTask("ConvertEffects");
	}

	public void on_actionProcessConvertRAWs_triggered() {
		converter.setTask("ProcessConvertRAWs");
	}

	public void on_actionConvertRenameOrganize_triggered() {
		converter.setTask("ConvertRenameOrganize");
	}

	public void on_actionShareOnline_triggered() {
		converter.setTask("ShareOnline");
	}

	public void on_actionOptimizeEmail_triggered() {
		converter.setTask("OptimizeEmail");
	}

	/**
	 * The Make PDF action selects the task named "MakeAlbum".
	 */
	public void on_actionMakePDF_triggered() {
		converter.setTask("MakeAlbum");
	}

	public void on_actionWatermark_triggered() {
		converter.setTask("Watermark");
	}



	/**
	 * Saves the current parameters to last.cfg in the temp folder before accepting the close.
	 */
	@Override
	public void closeEvent ( QCloseEvent event ){
		converter.getConvertParameters().save(CommonConfig.instance().tempFolder() + "/last.cfg");			
		event.accept();
	}

	/**
	 * File sizes are summed on a worker thread, and the result is posted back with invokeLater so
	 * the widget update runs on the GUI thread. The total is passed as both the selected size and
	 * the length, with an image count of 0.
	 */
	public void showSizeSelection(final List<String> selection) {

		QThread th = new QThread (new Runnable(){
			public void run(){

				final long length = calculateSizeSelection(selection.toArray(new String[0]));

				QApplication.invokeLater ( new Runnable(){

					public void run(){
						List<ConvertError> errors = new ArrayList<ConvertError>();

						setSizeEstimationValues(length, length, 0, errors);				
					}
				});
			}
		});
		th.start();
	}

	/**
	 * A file whose size cannot be read prints its IOException and adds nothing; an empty array
	 * gives 0.
	 */
	private long calculateSizeSelection(String[] selection) {
		long ret = 0;		
		for(String path : selection){
			try {
				ret += Files.size(Paths.get(path));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Marks the program registered, refreshes the title, leaves register-only mode and clears the
	 * preview.
	 */
	@Override
	public void registrationIsOK() {
		CommonConfig.instance().setRegistered(true);

		String license =makelicenseString();
		setWindowTitle(Main.info.name() + (license));
		selector.removeOnlyRegisterMode();
		preview.clearPreview();
	}

	/**
	 * A null email gives an empty suffix; otherwise the email is re-read from file first, and the
	 * suffix uses that new value.
	 */
	private String makelicenseString() {
		String email = CommonConfig.instance().email();
		if(email == null){
			return "";
		}
		RegistrationUtil.setEmailFromFile();
		String license = " - (licensed to " + CommonConfig.instance().email() + ")";
		return license;
	}

	/**
	 * Fewer than two arguments do nothing. Every argument after the first starts in the selection,
	 * flags included, while the flag scan below starts at index 0.
	 */
	public void interpretArgs(String[] args) {
		if (args == null || args.length < 2) {
			return;
		}
		List<String> selection = new ArrayList<String>();
		for (int k = 1; k < args.length; k++) {
			selection.add(args[k]);
		}
		boolean doEmail = false;
		boolean process = false;
		String format = "jpg";
		int reduceWidth = -1;
		int reduceHeight = -1;
		// Flags are applied left to right, so a later flag overrides an earlier one. "-e" resets
		// the format to jpg and the size to 800x600, and a "-reduce" after it replaces that size.
		for (int k = 0; k < args.length; k++) {
			if ("-f".equals(args[k])) {
				selector.addFiles(selection);
			} else if ("-d".equals(args[k])) {
				selector.addFolder(selection, false);
			} else if ("-r".equals(args[k])) {
				selector.addFolder(selection, true);
			} else if ("-e".equals(args[k])) {
				process = true;
				doEmail = true;
				reduceWidth = 800;
				reduceHeight = 600;
				format = "jpg";
			} else if ("-jpg".equals(args[k]) || "-png".equals(args[k]) || "-jp2".equals(args[k])) {
				process = true;
				format = args[k].substring(1);
			} else if ("-reduce".equals(args[k])) {
				// Takes the next two arguments as width and height; a non-numeric one makes
				// Integer.valueOf throw NumberFormatException.
				k++;
				reduceWidth = Integer.valueOf(args[k]);
				k++;
				reduceHeight = Integer.valueOf(args[k]);
			} else if ("-many".equals(args[k])) {
				selection = new ArrayList<String>();
				k++;
				while (k < args.length) {
					selection.add(args[k]);
					k++;
				}
			}
		}
		// The window is hidden during the conversion; keeping files is passed as the opposite of
		// doEmail.
		if (process) {
			setVisible(false);
			List<String> created = ConvertAPI.convertAll(selection, !doEmail, format, reduceWidth, reduceHeight);
			if (doEmail) {
				EmailParameters params = new EmailParameters();
				// Everything goes in one unzipped message.
				params.doMultipleMessages = false;
				params.doZip = false;
				params.maxSizeMessage = 100000000;
				// MailTool hands the mail over on a thread of its own, and the program ends once the
				// window closes: that thread is waited for first.
				Set<Thread> running = Thread.getAllStackTraces().keySet();
				MailTool.mailIt(created, params);
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					try {
						if (!running.contains(t) && !t.isDaemon())
							t.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Closing here also fires closeEvent.
			close();
		}
	}



	/**
	 * Returns its input unchanged.
	 */
	public List<String> checkForPremiumFormats(List<String> ret) {
		return ret;
	}

	/**
	 * If Ghostscript is installed, the list is returned as is. Otherwise the configurator opens
	 * once, at the first PS file, and PS files are kept only if it is installed after that dialog;
	 * other files are always kept in order. For [a.jpg, b.ps, c.ps] with it still missing, the
	 * result is [a.jpg].
	 */
	public List<String> checkForGhostscript(List<String> selection) {

		if(ExternalAPI.isGhostScriptInstalled()){
			return selection;
		}
		boolean loaded = false;
		List<String> ret = new ArrayList<String>();
		boolean doit = true;
		for(String f : selection){
			if(ImageAPI.isPS(f)){
				if(doit){
					GhostscriptConfigurator gc = new GhostscriptConfigurator(this);
					gc.exec();
					loaded = ExternalAPI.isGhostScriptInstalled();
					doit = false;
				}
				if(loaded){
					ret.add(f);
				}
			}else{
				ret.add(f);		
			}
		}		
		return ret;
	}	



	/**
	 * Keeps, in order, the files whose extension from FileUtil.getExtension, lowercased, is in
	 * Main.info.extensions; "IMG.JPG" is checked as "jpg".
	 */
	private List<String> checkForSupportedFormats(List<String> ret) {
		List<String> ret2 = new ArrayList<String>();
		for(String source : ret){
			if(Main.info.extensions.contains(FileUtil.getExtension(source).toLowerCase())){
				ret2.add(source);
			}
		}
		return ret2;
	}

	/**
	 * Unsupported files are dropped first, so the Ghostscript dialog only comes up for PS files
	 * that would otherwise be kept.
	 */
	public List<String> checkForAddition(List<String> ret) {
		ret = checkForSupportedFormats(ret);
		logger.debug("MainUI checkForAddition premium");
		ret = checkForPremiumFormats(ret);
		//check for ghostscript
		logger.debug("MainUI checkforGhostscript premium");
		ret = checkForGhostscript(ret);
		return ret;
	}

	public List<String> createPathListForPage() {
		return selector.createPathListForPage(converter.getConvertParameters());
	}


	public boolean pdfActive() {
		return converter.isPDFActive();
	}

	public void updatePreview() {
		preview.updatePreview();
	}

	/**
	 * Emitting the signal runs the same handlers as clicking the action.
	 */
	public void buy() {
		helpactions.actionBuy.triggered.emit(true);
	}

	public void register() {
		helpactions.actionRegister.triggered.emit(true);
	}

	public List<String> pathList() {
		return selector.pathList();
	}

	public int pathIndex() {
		return selector.pathIndex();
	}

	/**
	 * Returns 270 when no preview exists.
	 */
	public int getPreviewWidth() {
		if (preview == null) {
			return 270;
		}
		return preview.width();
	}

	

}
