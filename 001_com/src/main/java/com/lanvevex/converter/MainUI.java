/*
 * Builds the main window, which holds a two-page stack that switches between the file selection
 * page and the conversion page, two docked panels for the image preview and the size comparison,
 * and the menus with their shortcut actions. Its public methods load or clear the preview, pass
 * size estimates to the comparator, and filter newly added files through the free-edition format
 * check and then the Ghostscript check. The task actions are enabled only while the conversion
 * page is shown. Qt's connectSlotsByName wires the on_<objectName>_<signal> handlers, so action
 * object names and handler names have to stay in step. interpretArgs can instead run a conversion
 * straight from command-line arguments, and closing the window writes the current basic parameters
 * to the converter config.
 */
package com.lanvevex.converter;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.help.EndTrialPeriod;
import com.lanvevex.commons.help.HelpActions;
import com.lanvevex.commons.help.Limitation;
import com.lanvevex.commons.help.Registrable;
import com.lanvevex.commons.help.RegistrationUtil;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.parameters.EmailParameters;
import com.lanvevex.commons.ui.options.GhostscriptConfigurator;
import com.lanvevex.commons.ui.options.TempConfigurator;
import com.lanvevex.commons.util.ErrorUtil;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.email.MailTool;
import com.lanvevex.converter.error.ConvertError;
import com.lanvevex.converter.previewimage.ImagePreview;
import com.lanvevex.converter.previewimage.ImagePreviewToolbar;
import com.lanvevex.converter.previewsize.SizeComparatorWidget;
import com.lanvevex.converter.previewsize.SizePreviewToolbar;
import com.lanvevex.converter.selection.SelectWidget;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QSize;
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
import com.trolltech.qt.gui.QStackedWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class MainUI extends QMainWindow implements Registrable
{
	private SelectWidget selector;
	private ConvertWidget converter;
	/**
	 * Page 0 is the selector and page 1 is the converter, in the order the constructor adds them;
	 * the butSelect and butConvert handlers switch between these two indexes.
	 */
	private QStackedWidget stackedWidget;
	private QAction actionQuit;
	private SizeComparatorWidget sizecompare;
	private ImagePreview preview;
	private ImagePreviewToolbar previewtoolbar;
	private SizePreviewToolbar sizetoolbar;
	private QAction actionsaveConfig;
	private QAction actionloadConfig;
	private QAction actionConfigureGhostscript;
	
	/**
	 * Created on first use and shared by the load and save handlers, so each handler sets its own
	 * file mode and filter before every exec.
	 */
	private QFileDialog filedialog;
	private static final Logger logger = Logger.getLogger(MainUI.class);
	private HelpActions helpactions;
	/**
	 * Kept as a field so that registrationIsOK can hide this menu and remove it from the menu bar
	 * later.
	 */
	private QMenu menuPremium;
	private QAction actionManageTemp;
	private QAction actionAll;
	private QAction actionConvert;
	private QAction actionConvertEffects;
	private QAction actionProcessConvertRAWs ;
	private QAction actionConvertRenameOrganize ;
	private QAction actionShareOnline ;
	private QAction actionMakePDF;
	
	public MainUI() 
	{
		logger.debug("new SizeComparatorWidget()");
		// Construction order matters: the converter must exist before the size toolbar that wraps
		// it, and the preview before its toolbar, because each toolbar receives its widget in its
		// constructor.
		sizecompare = new SizeComparatorWidget(this);
		logger.debug("new ConvertWidget()");
		converter = new ConvertWidget(this);
				
		logger.debug("new ImagePreview()");
		preview = new ImagePreview(this);
		logger.debug("new ImagePreviewToolbar()");
		previewtoolbar = new ImagePreviewToolbar(preview);
		logger.debug("new SizePreviewToolbar()");
		sizetoolbar = new SizePreviewToolbar(converter);
		sizecompare.setMinimumHeight(200);
		sizecompare.setMinimumWidth(220);
		logger.debug("new SelectWidget()");
		selector = new SelectWidget(this);
		
		previewtoolbar.setSelector(selector);
		converter.setPreviewToolbar(sizetoolbar);
		
		logger.debug("QStackedWidget");
		stackedWidget = new QStackedWidget(this);
		this.setCentralWidget(stackedWidget);
		stackedWidget.addWidget(selector);
		stackedWidget.addWidget(converter);
		// Starts on the selection page, which matches setSimplifyEnabled(false) in setActions.
		stackedWidget.setCurrentIndex(0);
		
		this.setObjectName("Main");

		logger.debug("dockPreview");
		QDockWidget dockPreview = new QDockWidget(this);
		dockPreview.setObjectName("dockPreview");
		// NoDockWidgetFeatures is the zero flag, so the combined value is just floatable plus
		// movable, and the docks get no close button.
		dockPreview.setFeatures(QDockWidget.DockWidgetFeature.createQFlags(
				QDockWidget.DockWidgetFeature.DockWidgetFloatable, 
				QDockWidget.DockWidgetFeature.DockWidgetMovable,
				QDockWidget.DockWidgetFeature.NoDockWidgetFeatures));
		dockPreview.setTitleBarWidget( previewtoolbar );
		dockPreview.setWindowTitle("Image preview");
		dockPreview.setWidget(preview);
		// Value 1 resolves to Qt's left dock area, so both docks are stacked on the left side.
		addDockWidget( Qt.DockWidgetArea.resolve(1), dockPreview);

		logger.debug("dockFilesize");
		QDockWidget dockFilesize = new QDockWidget(this);
		dockFilesize.setObjectName("dockFilesize");
		dockFilesize.setFeatures(QDockWidget.DockWidgetFeature.createQFlags(
				QDockWidget.DockWidgetFeature.DockWidgetFloatable, 
				QDockWidget.DockWidgetFeature.DockWidgetMovable ,
				QDockWidget.DockWidgetFeature.NoDockWidgetFeatures));
		dockFilesize.setTitleBarWidget( sizetoolbar );
		dockFilesize.setWidget(sizecompare);
		dockFilesize.setWindowTitle("Size Preview");
		addDockWidget(Qt.DockWidgetArea.resolve(1), dockFilesize);

		logger.debug("resize");
		// expandedTo keeps the larger value in each dimension; for example, with a minimum hint of
		// 900x400 the window opens at 900x500.
		resize(new QSize(800, 500).expandedTo(minimumSizeHint()));
		logger.debug("setActions()");
		// setActions has to run before setMenu, because setMenu adds the actions and the
		// HelpActions that setActions creates.
		setActions();
		logger.debug("setMenu()");
		setMenu();
		
	}
	/**
	 * Replays the current selection: the selector reacts as if its selection had changed, passing
	 * null for both arguments, and then the converter is told that the preview selection changed.
	 */
	public synchronized void loadPreviewSelected()
	{
		if (this.selector != null) this.selector.onSelectionChanged(null, null);
		if (this.converter != null) this.converter.previewSelectionChanged();
	}
	
	public void loadPreview(String path)
	{
		if (preview == null) return;
		// The preview is rendered with the converter's current parameters, so it reflects the
		// chosen conversion settings rather than the raw file.
		preview.loadPreview(path, converter.getConvertParameters());
		this.previewtoolbar.setEnableButtons(true);
		if (this.converter != null) this.converter.previewSelectionChanged();
	}

	public String getCurrentPreviewFilename()
	{
		if (preview == null) return null;
		return preview.getPath();
	}
	
	public void showMyPreview()
	{
		if (preview == null) return;
		preview.showMyPreview();
		this.previewtoolbar.setEnableButtons(true);
	}
	
	
	/**
	 * Resets the size comparator to zero original size, zero estimate and zero progress with no
	 * errors before clearing the image, then disables the preview buttons and notifies the
	 * converter.
	 */
	public void clearPreview()
	{
		if (preview == null) return;
		setSizeEstimationValues(0,0,0,new ArrayList<ConvertError>());
		preview.clearPreview();
		this.previewtoolbar.setEnableButtons(false);
		if (this.converter != null) this.converter.previewSelectionChanged();
	}

	public ConvertParameters getConvertParameters()
	{
		return converter.getConvertParameters();
	}

	public void setSizeEstimationValues(long original, long estimated,int percentDone, List<ConvertError> errors)
	{
		sizecompare.updateValues(original, estimated,percentDone, errors);
	}


	/**
	 * Unregistered copies show the time from RegistrationUtil.dateSinceFirstUse in the title and
	 * keep the Register action visible; registered copies hide it.
	 */
	void checkForRegistration()
	{
		if (! CommonConfig.instance().isRegistered())
		{
			RegistrationUtil.RegistrationTime timeLeft = RegistrationUtil.dateSinceFirstUse(Main.info);
			this.setWindowTitle(Main.info.name() + " - "+timeLeft.toString());
			helpactions.actionRegister.setVisible(true);
		}
		else
		{
			helpactions.actionRegister.setVisible(false);
		}
	}
	private void onlyRegister()
	{
		this.selector.setOnlyRegisterMode();
	}

	public void showEndTrialPeriod()
	{
		// Opened with show rather than exec, so it is not modal and this method returns at once.
		EndTrialPeriod widg = new EndTrialPeriod( Main.info, this);
		widg.show();
	}

	/**
	 * Every action gets an object name so that the connectSlotsByName call at the end binds it to
	 * the matching on_<name>_triggered handler; renaming either side silently breaks the link.
	 */
	private void setActions()
	{
		actionloadConfig = new QAction(this);
		actionloadConfig.setObjectName("actionloadConfig");
		actionloadConfig.setShortcut("CTRL+O");
		actionloadConfig.setIcon(new QIcon("classpath:iconshock/48/gear_48.png"));
		actionloadConfig.setToolTip( com.lanvevex.commons.T.tr("openconfig_tooltip"));
		actionloadConfig.setText(com.lanvevex.commons.T.tr("openconfig"));

		actionsaveConfig = new QAction(this);
		actionsaveConfig.setObjectName("actionsaveConfig");
		actionsaveConfig.setShortcut("CTRL+S");
		actionsaveConfig.setIcon(new QIcon("classpath:iconshock/48/save_48.png"));
		actionsaveConfig.setToolTip( com.lanvevex.commons.T.tr("saveconfig_tooltip"));
		actionsaveConfig.setText(com.lanvevex.commons.T.tr("saveconfig"));

		actionConfigureGhostscript = new QAction(this);
		actionConfigureGhostscript.setObjectName("actionConfigureGhostscript");
		actionConfigureGhostscript.setShortcut("CTRL+G");
		actionConfigureGhostscript.setIcon(new QIcon("classpath:iconshock/48/profile_48.png"));
		actionConfigureGhostscript.setToolTip( com.lanvevex.commons.T.tr("configure_ghostscript"));
		actionConfigureGhostscript.setText(com.lanvevex.commons.T.tr("configure_ghostscript"));
		
		actionManageTemp = new QAction(this);
		actionManageTemp.setObjectName("actionManageTemp");
		actionManageTemp.setIcon(new QIcon("classpath:iconshock/48/file_search_48.png"));
		actionManageTemp.setToolTip( com.lanvevex.commons.T.tr("manage_temp"));
		actionManageTemp.setText(com.lanvevex.commons.T.tr("manage_temp"));
		
		actionQuit = new QAction(this);
		actionQuit.setObjectName("actionQuit");
		actionQuit.setShortcut("ESC");
		actionQuit.setIcon(new QIcon("classpath:iconshock/48/document_close_48.png"));
		actionQuit.setToolTip(com.lanvevex.commons.T.tr("quit"));
		actionQuit.setText(com.lanvevex.commons.T.tr("quit"));
		
		actionAll = new QAction(this);
		actionAll.setObjectName("actionAll");
		actionAll.setShortcut("F1");
		actionAll.setToolTip(com.lanvevex.commons.T.tr("Do_all"));
		actionAll.setText(com.lanvevex.commons.T.tr("Do_all"));
		actionAll.setIcon(new QIcon("classpath:iconshock/48/magic_ward_48.png"));

		actionConvert = new QAction(this);
		actionConvert.setObjectName("actionConvert");
		actionConvert.setShortcut("F2");
		actionConvert.setToolTip(com.lanvevex.commons.T.tr("Convert"));
		actionConvert.setText(com.lanvevex.commons.T.tr("Convert"));
		actionConvert.setIcon(new QIcon("classpath:iconshock/48/magic_ward_48.png"));

		actionConvertEffects = new QAction(this);
		actionConvertEffects.setObjectName("actionConvertEffects");
		actionConvertEffects.setShortcut("F3");
		actionConvertEffects.setToolTip(com.lanvevex.commons.T.tr("Convert_with_effects"));
		actionConvertEffects.setText(com.lanvevex.commons.T.tr("Convert_with_effects"));
		actionConvertEffects.setIcon(new QIcon("classpath:iconshock/48/magic_ward_48.png"));

		actionProcessConvertRAWs = new QAction(this);
		actionProcessConvertRAWs.setObjectName("actionProcessConvertRAWs");
		actionProcessConvertRAWs.setShortcut("F4");
		actionProcessConvertRAWs.setToolTip(com.lanvevex.commons.T.tr("ProcessConvertRAWs"));
		actionProcessConvertRAWs.setText(com.lanvevex.commons.T.tr("ProcessConvertRAWs"));
		actionProcessConvertRAWs.setIcon(new QIcon("classpath:iconshock/48/magic_ward_48.png"));

		actionConvertRenameOrganize = new QAction(this);
		actionConvertRenameOrganize.setObjectName("actionConvertRenameOrganize");
		actionConvertRenameOrganize.setShortcut("F5");
		actionConvertRenameOrganize.setToolTip(com.lanvevex.commons.T.tr("Convert_rename_organize"));
		actionConvertRenameOrganize.setText(com.lanvevex.commons.T.tr("Convert_rename_organize"));
		actionConvertRenameOrganize.setIcon(new QIcon("classpath:iconshock/48/magic_ward_48.png"));

		actionShareOnline = new QAction(this);
		actionShareOnline.setObjectName("actionShareOnline");
		actionShareOnline.setShortcut("F6");
		actionShareOnline.setToolTip(com.lanvevex.commons.T.tr("Share_Online"));
		actionShareOnline.setText(com.lanvevex.commons.T.tr("Share_Online"));
		actionShareOnline.setIcon(new QIcon("classpath:iconshock/48/magic_ward_48.png"));

		actionMakePDF = new QAction(this);
		actionMakePDF.setObjectName("actionMakePDF");
		actionMakePDF.setShortcut("F7");
		actionMakePDF.setToolTip(com.lanvevex.commons.T.tr("MakePDF"));
		actionMakePDF.setText(com.lanvevex.commons.T.tr("MakePDF"));
		actionMakePDF.setIcon(new QIcon("classpath:iconshock/48/magic_ward_48.png"));

		// Task actions and load/save config start disabled until the conversion page is shown.
		setSimplifyEnabled(false);
		
		// HelpActions is created before connectSlotsByName so that its actions exist when slots
		// are bound and when setMenu reads them.
		helpactions = new HelpActions( Main.info, this);
		connectSlotsByName();
	}

	/**
	 * Toggles the seven Simplify task actions and the load and save config actions together; Quit,
	 * Manage temp and Configure Ghostscript are not affected and stay enabled.
	 */
	private void setSimplifyEnabled(boolean b)
	{
		actionAll.setEnabled(b);
		actionConvert.setEnabled(b);
		actionConvertEffects.setEnabled(b);
		actionProcessConvertRAWs.setEnabled(b);
		actionConvertRenameOrganize.setEnabled(b);
		actionShareOnline.setEnabled(b);
		actionMakePDF.setEnabled(b);
		actionloadConfig.setEnabled(b);
		actionsaveConfig.setEnabled(b);
	}
	/**
	 * Menus are parented to the menu bar and titled with translated strings. The bar order is
	 * File, then the Premium menu (always in the free edition, only while unregistered otherwise),
	 * then Simplify when showTasks is set, then Options, Language and Help.
	 */
	private void setMenu()
	{
		QMenu menuFile = new  QMenu(this.menuBar());
		menuFile.addAction(actionQuit);

		QMenu menuTasks = new  QMenu(this.menuBar());
		menuTasks.addAction(actionAll);
		menuTasks.addAction(actionConvert);
		menuTasks.addAction(actionConvertEffects);
		menuTasks.addAction(actionProcessConvertRAWs);
		menuTasks.addAction(actionConvertRenameOrganize);
		menuTasks.addAction(actionShareOnline);
		menuTasks.addAction(actionMakePDF);
		
		QMenu menuOptions = new  QMenu(this.menuBar());
		menuOptions.addAction(actionloadConfig);
		menuOptions.addAction(actionsaveConfig);
		menuOptions.addSeparator();
		menuOptions.addAction(actionManageTemp);
		// The Ghostscript entry appears only in non-free editions whose info says Ghostscript is
		// needed.
		if( ! Main.isFree && Main.info.needGhostscript) menuOptions.addAction(actionConfigureGhostscript);
		
		QMenu menuHelp = new  QMenu(this.menuBar());
		menuHelp.addAction(helpactions.actionHelp);
		menuHelp.addAction(helpactions.actionCheckforupdate);
		menuHelp.addAction(helpactions.actionTellyourfriends);
		menuHelp.addAction(helpactions.actionFeedbackreport);
		menuHelp.addAction(helpactions.actionAbout);

		QMenu menuLanguage = new  QMenu(this.menuBar());
		menuLanguage.addAction(helpactions.actionEnglish);
		// English is always listed; each other language is added only when its availability flag
		// is set.
		if(Main.info.isSpanishAvailable) menuLanguage.addAction(helpactions.actionSpanish);
		if(Main.info.isFrenchAvailable) menuLanguage.addAction(helpactions.actionFrench);
		if(Main.info.isGermanAvailable) menuLanguage.addAction(helpactions.actionGerman);
		if(Main.info.isItalianAvailable) menuLanguage.addAction(helpactions.actionItalian);
		if(Main.info.isPortugueseAvailable) menuLanguage.addAction(helpactions.actionPortuguese);
		if(Main.info.isDutchAvailable) menuLanguage.addAction(helpactions.actionDutch);
		if(Main.info.isSwedishAvailable) menuLanguage.addAction(helpactions.actionSwedish);
		if(Main.info.isRussianAvailable) menuLanguage.addAction(helpactions.actionRussian);
		if(Main.info.isArabAvailable) menuLanguage.addAction(helpactions.actionArab);
		if(Main.info.isJapaneseAvailable) menuLanguage.addAction(helpactions.actionJapanese);
		if(Main.info.isChineseAvailable) menuLanguage.addAction(helpactions.actionChinese);



		menuPremium = new  QMenu(this.menuBar());
		// The free edition offers compare and upgrade under a fixed PREMIUM title; other editions
		// offer register and buy under a translated title.
		if( Main.isFree )
		{
			menuPremium.addAction(helpactions.actionCompareFreePremium);
			menuPremium.addAction(helpactions.actionUpgrade);
			menuPremium.setTitle("&PREMIUM");
		}
		else // is premium
		{
			menuPremium.setTitle( com.lanvevex.commons.T.tr("register") );
			menuPremium.addAction(helpactions.actionRegister);
			menuPremium.addSeparator();
			menuPremium.addAction(helpactions.actionBuy);
		}
		menuFile.setTitle( com.lanvevex.commons.T.tr("file"));
		menuHelp.setTitle( com.lanvevex.commons.T.tr("help"));
		menuLanguage.setTitle( com.lanvevex.commons.T.tr("Language"));
		menuTasks.setTitle( com.lanvevex.commons.T.tr("Simplify"));
		menuOptions.setTitle( com.lanvevex.commons.T.tr("Options"));
		
		
		this.menuBar().addAction(menuFile.menuAction());
		
		if( Main.isFree )
		{
			this.menuBar().addAction(menuPremium.menuAction());
		}
		else
		{
			if( ! CommonConfig.instance().isRegistered()) this.menuBar().addAction(menuPremium.menuAction());
		}
		if(Main.info.showTasks) this.menuBar().addAction(menuTasks.menuAction() );
		this.menuBar().addAction(menuOptions.menuAction());
		this.menuBar().addAction(menuLanguage.menuAction());
		this.menuBar().addAction(menuHelp.menuAction());

	}
	@SuppressWarnings("unused")
	public void on_butSelect_clicked()
	{
		stackedWidget.setCurrentIndex(0);
		setSimplifyEnabled(false);
	}
	@SuppressWarnings("unused")
	public void on_butConvert_clicked()
	{
		// An empty or null selection leaves the window on the selection page with a warning;
		// nothing is passed to the converter.
		if(selector.selection() == null || selector.selection().size() == 0)
		{
			QMessageBox.warning(this,Main.info.name(),
					com.lanvevex.commons.T.tr("please_add_first"),
					QMessageBox.StandardButton.Ok,	QMessageBox.StandardButton.Ok);
			return;
		}
		stackedWidget.setCurrentIndex(1);
		setSimplifyEnabled(true);
		// The selection must be handed over before init so that init works on the current files.
		converter.setSelection( this.selector.selection() );
		converter.init();
	}
	@SuppressWarnings("unused")
	public void on_actionManageTemp_triggered()
	{
		TempConfigurator tempConfig = new TempConfigurator(this);
		tempConfig.setTempFolder(CommonConfig.instance().tempFolder());
		// The dialog is shown with its folder locked to the current temp folder and runs modally.
		tempConfig.setCannotChangeFolder();
		tempConfig.exec();
	}
	@SuppressWarnings("unused")
	public void on_actionConfigureGhostscript_triggered()
	{
		GhostscriptConfigurator gsConfig = new GhostscriptConfigurator(this);
		gsConfig.exec();
	}
	@SuppressWarnings("unused")
	public void on_actionloadConfig_triggered()
	{
		 // On first use the dialog starts at the filesystem root; later calls reopen wherever it
		 // was last left.
		 if (filedialog == null)
		 {
			 filedialog = new QFileDialog();
			 filedialog.setDirectory(QDir.root());
		 }
		 List<String> lFilters = new ArrayList<String>();
		 lFilters.add("*.cnv");
		 // ExistingFile restricts the choice to a file that already exists, matching *.cnv.
		 filedialog.setFileMode(QFileDialog.FileMode.ExistingFile);
		 filedialog.setFilters(lFilters);
		 int ret = filedialog.exec();
		 if (ret == QDialog.DialogCode.Accepted.value())
		 {
			 List<String> lfileName = filedialog.selectedFiles();
			 String filename = lfileName.get(0);
			 // A null result from ConvertParameters.load is treated as a failed load and only
			 // produces a warning; the converter's parameters stay unchanged.
			 ConvertParameters params = ConvertParameters.load(filename);
			 if (params != null)
			 {
				 converter.setConvertParameters(params);
			 }
			 else
			 {
				 ErrorUtil.warning( logger, com.lanvevex.commons.T.tr("error_loading_config"), com.lanvevex.commons.T.tr("message_loading_config") );
			 }
		 }
	}

	@SuppressWarnings("unused")
	public void on_actionsaveConfig_triggered()
	{
		 if (filedialog == null)
		 {
			 filedialog = new QFileDialog();
			 filedialog.setDirectory(QDir.root());
		 }
		 List<String> lFilters = new ArrayList<String>();
		 lFilters.add("*.cnv");
		 // AnyFile allows a new name to be typed, and the saved file is the first selected file.
		 filedialog.setFileMode(QFileDialog.FileMode.AnyFile);
		 filedialog.setFilters(lFilters);
		 int ret = filedialog.exec();
		 if (ret == QDialog.DialogCode.Accepted.value())
		 {
			 List<String> lfileName = filedialog.selectedFiles();
			 String filename = lfileName.get(0);
			 // The extension test ignores case, so "Settings.CNV" is kept as is and "settings"
			 // becomes "settings.cnv".
			 if ( ! filename.toLowerCase().endsWith(".cnv")) filename = filename+".cnv";
			 this.converter.getConvertParameters().save(filename);
		 }
	}

	@SuppressWarnings("unused")
	public void on_actionQuit_triggered()
	{
		// Closing every window goes through closeEvent, so quitting with ESC or the menu still
		// saves the basic parameters.
		QApplication.closeAllWindows();
	}

	@SuppressWarnings("unused")
	public void on_actionAll_triggered()
	{
		converter.setTask("All");
	}
	@SuppressWarnings("unused")
	public void on_actionConvert_triggered()
	{
		converter.setTask("Convert");
	}
	@SuppressWarnings("unused")
	public void on_actionConvertEffects_triggered()
	{
		converter.setTask("ConvertEffects");
	}
	@SuppressWarnings("unused")
	public void on_actionProcessConvertRAWs_triggered()
	{
		converter.setTask("ProcessConvertRAWs");
	}
	@SuppressWarnings("unused")
	public void on_actionConvertRenameOrganize_triggered()
	{
		converter.setTask("ConvertRenameOrganize");
	}
	@SuppressWarnings("unused")
	public void on_actionShareOnline_triggered()
	{
		converter.setTask("ShareOnline");
	}
	@SuppressWarnings("unused")
	public void on_actionOptimizeEmail_triggered()
	{
		converter.setTask("OptimizeEmail");
	}
	@SuppressWarnings("unused")
	public void on_actionMakePDF_triggered()
	{
		converter.setTask("MakeAlbum");
	}
	

	@Override
	public void closeEvent(QCloseEvent event)
	{
		BasicParameters params = converter.getConvertParameters().basicParams;
		ConverterConfig.getInstance().setWidth(params.width+"");
		ConverterConfig.getInstance().setHeight(params.height+"");
		ConverterConfig.getInstance().setOuputDir(params.directory);
		ConverterConfig.getInstance().setFormat(params.format);
		ConverterConfig.getInstance().setDoReduce(params.doReduce+"");
		ConverterConfig.getInstance().setDoConvert(params.doConvert+"");
		ConverterConfig.getInstance().saveProperties(Main.info.registryDir);
		
	}


	public void showSizeSelection(List<String> list)
	{
		// The total size is used as both the original and the estimated size at 0 percent, so
		// before any conversion the comparator shows no change.
		long original = calculateSizeSelection(list);
		setSizeEstimationValues(original, original,0,new ArrayList<ConvertError>());
	}

	/**
	 * Sums File.length over the paths, which is 0 for a path that does not exist; for example,
	 * files of 1000 and 2500 bytes give 3500.
	 */
	private long calculateSizeSelection(List<String> selection)
	{
		long size = 0;
		for(String str : selection)
		{
			File f = new File(str);
			size = size+f.length();
		}
		return size;
	}

	@Override
	public void registrationIsOK()
	{
		CommonConfig.instance().setRegistered(true);
		this.setWindowTitle(Main.info.name());
		this.selector.removeOnlyRegisterMode();
		menuPremium.setVisible(false);
		helpactions.actionRegister.setVisible(false);
		this.menuBar().removeAction(menuPremium.menuAction());
		// If no file has been previewed yet, the preview is cleared.
		if(preview.getPath() == null) preview.clearPreview();
	}

	// Options: -f / -d / -r add the arguments to the selection, -e converts for e-mail,
	// -jpg / -png / -jp2 convert directly, -reduce <width> <height>, -many <files...>
	public void interpretArgs(String[] args)
	{
		
		// At least one option and one value are needed, so fewer than two arguments do nothing.
		if(args==null || args.length < 2) return;
		
		String commutator = args[0];
		// listArgs holds every argument after the first, options included; for example, "-f a b"
		// adds ["a", "b"] to the selection.
		List<String> listArgs = new ArrayList<String>();
		for(int i = 1; i < args.length; i++)
		{
			listArgs.add(args[i]);
		}
		
		boolean isMail = false;
		boolean isDirectConvert = false;
		String format = "jpg";
		int width = -1;
		int height = -1;
		// Options are read left to right starting at index 0, so later options win: "-e -reduce
		// 1024 768" keeps mail mode but sends at 1024x768, and "-e -png" switches the format to
		// png.
		for(int i = 0; i< args.length; i++)
		{
			if("-f".equals(args[i]))
			{
				selector.addFiles(listArgs);
			}
			else if("-d".equals(args[i]))
			{
				selector.addFolder(listArgs,false);
			}
			else if("-r".equals(args[i]))
			{
				selector.addFolder(listArgs,true);
			}
			else if("-e".equals(args[i]))
			{
				isDirectConvert = true;
				isMail = true;
				width = 800;
				height = 600;
				format = "jpg";
			}
			else if("-jpg".equals(args[i]) || "-png".equals(args[i]) || "-jp2".equals(args[i]))
			{
				isDirectConvert = true;
				// The format is the option without its dash, for example "-jp2" gives "jp2";
				// without -reduce or -e, width and height stay at -1.
				format = args[i].substring(1);
			}
			else if("-reduce".equals(args[i]))
			{
				// -reduce consumes the next two arguments as width and height; a missing or
				// non-numeric value makes the array access or Integer.valueOf throw, and nothing
				// here catches it.
				width = Integer.valueOf(args[++i]);
				height = Integer.valueOf(args[++i]);
			}
			else if("-many".equals(args[i]))
			{
				// -many replaces the file list with everything after it and moves i to the end,
				// which also ends the outer loop.
				listArgs = new ArrayList<String>();
				// all remaining arguments are files
				for(i++; i< args.length; i++)
				{
					listArgs.add(args[i]);
				}
			}
		}
		if(isDirectConvert)
		{
			// In direct-convert mode the window is hidden, the files are converted through
			// ConvertAPI with !isMail as the second argument, optionally mailed, and then the
			// window is closed.
			this.setVisible(false);
			List<String> lout = ConvertAPI.convertAll(listArgs,!isMail,format,width,height);
			if(isMail)
			{
				EmailParameters emailParams = new EmailParameters();
				// Mail goes out as a single unzipped message, with maxSizeMessage set to 100 *
				// 1000 * 1000, that is 100,000,000.
				emailParams.doMultipleMessages = false;
				emailParams.doZip = false;
				emailParams.maxSizeMessage = 100 * 1000 *1000;
				MailTool.mailIt(lout,emailParams);
			}
			this.close();
		}
		
	}
	
	/**
	 * The filter applies only in the free edition, where files matching the RAW, SVG, PS, PSD or
	 * JPEG 2000 tests are dropped and the rest keep their order; other editions get the same list
	 * back.
	 */
	public List<String> checkForPremiumFormats(List<String> list)
	{
		if( Main.isFree )
		{
			List<String> lFree = new ArrayList<String>();
			List<String> lNotAllowedExtensions = new ArrayList<String>();
			List<String> lNotAllowed = new ArrayList<String>();
			for( String filename : list )
			{
				boolean isAllowed = true;
				if( ImageAPI.isRAW(filename) || ImageAPI.isSVG(filename) || ImageAPI.isPS(filename) || ImageAPI.isPSD(filename) || ImageAPI.isJPEG2000(filename))
				{
					isAllowed = false;
					String ext = FileUtil.getExtension(filename);
					lNotAllowed.add(filename);
					// Extensions are gathered without duplicates, so two rejected files with the
					// same extension show one extension bullet but two file bullets.
					if( ! lNotAllowedExtensions.contains(ext)) lNotAllowedExtensions.add(ext);
				}
				if(isAllowed) lFree.add(filename);
			}
			// The Limitation dialog runs at most once per call, and only when at least one file
			// was rejected.
			if( lNotAllowed.size() > 0)
			{
				StringBuffer bufBrowserText = createLimitationMessage(
						lNotAllowedExtensions, lNotAllowed);
				
				Limitation limitation = new Limitation(Main.info);
				limitation.setBrowserText(bufBrowserText.toString());
				limitation.exec();
			}
			return lFree;
		}
		else
		{
			return list;
		}
	}
	public List<String> checkForGhostscript(List<String> list)
	{
		// When Ghostscript is already installed the input list itself is returned; otherwise a new
		// filtered list is built.
		if( ExternalAPI.isGhostScriptInstalled()) return list;
		List<String> list2 = new ArrayList<String>();
		boolean isFirstTime = true;
		for(String filename : list)
		{
			if(ImageAPI.isPS(filename))
			{
				// The configurator opens only for the first PS file, and each PS file, including
				// that first one, is kept only if Ghostscript is found after that dialog; files
				// that are not PS always pass.
				if(isFirstTime)
				{
					GhostscriptConfigurator config = new GhostscriptConfigurator(this);
					config.exec();
					isFirstTime = false;
				}
				if( ExternalAPI.isGhostScriptInstalled()) list2.add(filename);
			}
			else
			{
				list2.add(filename);
			}
		}
		return list2;
	}
	public List<String> checkForAddition(List<String> fileNames)
	{
		logger.debug("MainUI checkForAddition premium");
		// The premium filter runs first, so in the free edition PS files are removed before the
		// Ghostscript check and never open the configurator.
		List<String> lList = checkForPremiumFormats(fileNames);
		logger.debug("MainUI checkforGhostscript premium");
		List<String> lList2 = checkForGhostscript(lList);
		return lList2;
	}

	/**
	 * Builds HTML for the limitation browser: a translated upgrade note, a list of the rejected
	 * extensions, a translated "not added" note and a list of the rejected files; the list items
	 * are not closed.
	 */
	private StringBuffer createLimitationMessage(
			List<String> lNotAllowedExtensions, List<String> lNotAllowed)
	{
		StringBuffer bufBrowserText = new StringBuffer();
		bufBrowserText.append( 	com.lanvevex.commons.T.tr("please_upgrade") +"<br>"+
				com.lanvevex.commons.T.tr("only_premium_formats")+
		"<ul>");
		for(String str : lNotAllowedExtensions)
		{
			bufBrowserText.append("<li>"+str);
		}
		bufBrowserText.append("</ul>");
		bufBrowserText.append( com.lanvevex.commons.T.tr("were_not_added_selection")+"<ul>");
		for(String str : lNotAllowed)
		{
			bufBrowserText.append("<li>"+str);
		}
		bufBrowserText.append("</ul>");
		return bufBrowserText;
	}

	public List<String> createPathListForPage()
	{
		// The selector builds the page path list from the converter's current parameters.
		return selector.createPathListForPage( converter.getConvertParameters());
	}
	public boolean pdfActive()
	{
		return converter.isPDFActive();
	}
	
}
