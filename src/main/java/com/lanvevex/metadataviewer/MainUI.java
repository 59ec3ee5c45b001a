/*
 * Main window: a stacked central widget holds the file selector, and two dock widgets hold an
 * image preview with its toolbar and a metadata viewer with its toolbar. A menu bar offers file,
 * premium or registration, language and help menus. The preview toolbar is wired to the selector,
 * and loadPreview, loadMetadata, showMyPreview and clearPreview are how the docks are updated. The
 * Registrable callbacks change the title, the register action and the premium menu to match the
 * registration state. In the constructor the widgets and docks come first, then setActions, then
 * setMenu, because the menus use the actions.
 */
package com.lanvevex.metadataviewer;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.help.EndTrialPeriod;
import com.lanvevex.commons.help.HelpActions;
import com.lanvevex.commons.help.Registrable;
import com.lanvevex.commons.help.RegistrationUtil;
import com.lanvevex.commons.ui.metadataviewer.MetadataViewer;
import com.lanvevex.commons.ui.metadataviewer.MetadataViewerToolbar;
import com.lanvevex.commons.ui.options.TempConfigurator;
import com.lanvevex.metadataviewer.previewimage.ImagePreview;
import com.lanvevex.metadataviewer.previewimage.ImagePreviewToolbar;
import com.lanvevex.metadataviewer.selection.SelectWidget;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCloseEvent;
import com.trolltech.qt.gui.QDockWidget;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMainWindow;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QStackedWidget;

import java.util.List;

import org.apache.log4j.Logger;

/**
 *	Main window of the metadata viewer.
 *
 *********************************************************************************/
public class MainUI extends QMainWindow implements Registrable {

	private SelectWidget selector;

	private QStackedWidget stackedWidget;

	private QAction actionQuit;

	private ImagePreview preview;
	private ImagePreviewToolbar previewtoolbar;

	private QFileDialog filedialog;

	private static final Logger logger = Logger.getLogger( MainUI.class );

	private HelpActions helpactions;

	private QMenu menuPremium;

	private MetadataViewer metadataViewer;

	public MainUI() {

		logger.debug( "new ImagePreview()" );
		preview = new ImagePreview( this );
		logger.debug( "new ImagePreviewToolbar()" );
		// The toolbar wraps the preview, so the preview must exist first.
		previewtoolbar = new ImagePreviewToolbar( preview );

		logger.debug( "new SelectWidget()" );
		selector = new SelectWidget( this );
		// connect selector to the preview toolbar
		previewtoolbar.setSelector( selector );

		logger.debug( "QStackedWidget" );
		stackedWidget = new QStackedWidget( this );
		this.setCentralWidget( stackedWidget );

		// The selector is the only page, at index 0; on_butSelect_clicked switches back to it.
		stackedWidget.addWidget( selector );

		stackedWidget.setCurrentIndex( 0 );

		setObjectName( "Main" );

		logger.debug( "dockPreview" );
		QDockWidget dockPreview = new QDockWidget( this );
		dockPreview.setObjectName( "dockPreview" );
		// Floatable and movable but not closable, since DockWidgetClosable is not listed;
		// NoDockWidgetFeatures is zero and adds nothing.
		dockPreview.setFeatures(
				QDockWidget.DockWidgetFeature.createQFlags(
						QDockWidget.DockWidgetFeature.DockWidgetFloatable,
						QDockWidget.DockWidgetFeature.DockWidgetMovable,
						QDockWidget.DockWidgetFeature.NoDockWidgetFeatures
						)
				);
		dockPreview.setTitleBarWidget( previewtoolbar );
		dockPreview.setWindowTitle( "Image preview" );
		dockPreview.setWidget( preview );
		// In Qt's DockWidgetArea, 1 is the left area; the metadata dock below uses 2, the right
		// area.
		addDockWidget( Qt.DockWidgetArea.resolve( 1 ), dockPreview );

		logger.debug( "dockFilesize" );
		QDockWidget dockMetadata = new QDockWidget( this );
		dockMetadata.setObjectName( "dockFilesize" );
		dockMetadata.setFeatures(
				QDockWidget.DockWidgetFeature.createQFlags(
						QDockWidget.DockWidgetFeature.DockWidgetFloatable,
						QDockWidget.DockWidgetFeature.DockWidgetMovable,
						QDockWidget.DockWidgetFeature.NoDockWidgetFeatures
						)
				);
		metadataViewer = new MetadataViewer( dockMetadata );
		MetadataViewerToolbar toolbar = new MetadataViewerToolbar( metadataViewer );
		metadataViewer.setToolbar( toolbar );
		dockMetadata.setWidget( metadataViewer );
		dockMetadata.setTitleBarWidget( toolbar );
		addDockWidget( Qt.DockWidgetArea.resolve( 2 ), dockMetadata );
		metadataViewer.setMinimumHeight( 200 );
		metadataViewer.setMinimumWidth( 220 );

		logger.debug( "resize" );
		// Starts at 800x500 but grows to the minimum size hint: a hint of 900x400 gives 900x500.
		resize( new QSize( 800, 500 ).expandedTo( minimumSizeHint() ) );

		logger.debug( "setActions()" );
		// setActions must run before setMenu, which reads actionQuit and helpactions.
		// connectSlotsByName there links on_actionQuit_triggered to the action named "actionQuit".
		setActions();
		logger.debug( "setMenu()" );
		setMenu();
	}

	public synchronized void loadPreviewSelected() {
		if ( selector != null ) {
			// Re-runs the selector's selection handler with null arguments; synchronized on this
			// window.
			selector.onSelectionChanged( null, null );
		}
	}

	public void loadPreview( String path ) {
		if ( preview == null ) {
			return;
		}
		preview.loadPreview( path );
		// A loaded preview enables the toolbar buttons; clearPreview disables them again.
		previewtoolbar.setEnableButtons( true );
	}

	public void loadMetadata( String path ) {
		if ( metadataViewer == null ) {
			return;
		}
		metadataViewer.loadMetadata( path );
	}

	public String getCurrentPreviewFilename() {
		if ( preview == null ) {
			return null;
		}
		return preview.getPath();
	}

	public void showMyPreview() {
		if ( preview == null ) {
			return;
		}
		preview.showMyPreview();
		previewtoolbar.setEnableButtons( true );
	}

	public void clearPreview() {
		if ( preview == null ) {
			return;
		}
		// Clearing also empties the metadata viewer, so both docks stay in step.
		preview.clearPreview();
		previewtoolbar.setEnableButtons( false );
		metadataViewer.clear();
	}

	void checkForRegistration() {
		// registration
		if ( !CommonConfig.instance().isRegistered() ) {
			RegistrationUtil.RegistrationTime timeLeft = RegistrationUtil.dateSinceFirstUse( Main.info );
			setWindowTitle( Main.info.name() + " - " + timeLeft.toString() );
			helpactions.actionRegister.setVisible( true );
		} else {
			helpactions.actionRegister.setVisible( false );
		}
	}

	public void buy() {
		// buy and register fire the action's triggered signal with true, as if the user had chosen
		// the menu entry.
		helpactions.actionBuy.triggered.emit( true );
	}

	public void register() {
		helpactions.actionRegister.triggered.emit( true );
	}

	public void showEndTrialPeriod() {
		EndTrialPeriod widg = new EndTrialPeriod( Main.info, this );
		widg.show();
	}

	private void setActions() {

		actionQuit = new QAction( this );
		actionQuit.setObjectName( "actionQuit" );
		// ESC runs on_actionQuit_triggered, which closes all windows and so ends the event loop in
		// Main.
		actionQuit.setShortcut( "ESC" );
		actionQuit.setIcon( new QIcon( "classpath:iconshock/48/document_close_48.png" ) );
		actionQuit.setToolTip( T.tr( "quit" ) );
		actionQuit.setText( T.tr( "quit" ) );

		helpactions = new HelpActions( Main.info, this );

		connectSlotsByName();
	}

	private void setMenu() {

		// file
		QMenu menuFile = new QMenu( menuBar() );

		menuFile.addAction( actionQuit );

		// help
		QMenu menuHelp = new QMenu( menuBar() );

		menuHelp.addAction( helpactions.actionHelp );
		menuHelp.addAction( helpactions.actionCheckforupdate );
		menuHelp.addAction( helpactions.actionTellyourfriends );
		menuHelp.addAction( helpactions.actionFeedbackreport );
		menuHelp.addAction( helpactions.actionAbout );

		// language
		QMenu menuLanguage = new QMenu( menuBar() );

		menuLanguage.addAction( helpactions.actionEnglish );
		// English is always listed; each other language is added only when the product info marks
		// it available.
		if ( Main.info.isSpanishAvailable ) {
			menuLanguage.addAction( helpactions.actionSpanish );
		}
		if ( Main.info.isFrenchAvailable ) {
			menuLanguage.addAction( helpactions.actionFrench );
		}
		if ( Main.info.isGermanAvailable ) {
			menuLanguage.addAction( helpactions.actionGerman );
		}
		if ( Main.info.isItalianAvailable ) {
			menuLanguage.addAction( helpactions.actionItalian );
		}
		if ( Main.info.isPortugueseAvailable ) {
			menuLanguage.addAction( helpactions.actionPortuguese );
		}
		if ( Main.info.isDutchAvailable ) {
			menuLanguage.addAction( helpactions.actionDutch );
		}
		if ( Main.info.isSwedishAvailable ) {
			menuLanguage.addAction( helpactions.actionSwedish );
		}
		if ( Main.info.isRussianAvailable ) {
			menuLanguage.addAction( helpactions.actionRussian );
		}
		if ( Main.info.isArabAvailable ) {
			menuLanguage.addAction( helpactions.actionArab );
		}
		if ( Main.info.isJapaneseAvailable ) {
			menuLanguage.addAction( helpactions.actionJapanese );
		}
		if ( Main.info.isChineseAvailable ) {
			menuLanguage.addAction( helpactions.actionChinese );
		}

		// premium
		menuPremium = new QMenu( menuBar() );
		// Free edition: compare, upgrade and trialpay entries under a "&PREMIUM" title, where &
		// makes P the Alt mnemonic. Otherwise the menu holds register and buy.
		if ( Main.isFree ) {
			menuPremium.addAction( helpactions.actionCompareFreePremium );
			menuPremium.addAction( helpactions.actionUpgrade );
			menuPremium.addAction( helpactions.actionTrialpay );
			menuPremium.setTitle( "&PREMIUM" );
		} else {
			menuPremium.setTitle( T.tr( "register" ) );
			menuPremium.addAction( helpactions.actionRegister );
			menuPremium.addSeparator();
			menuPremium.addAction( helpactions.actionBuy );
		}

		menuFile.setTitle( T.tr( "file" ) );
		menuHelp.setTitle( T.tr( "help" ) );
		menuLanguage.setTitle( T.tr( "Language" ) );

		menuBar().addAction( menuFile.menuAction() );
		// The premium menu reaches the menu bar for the free edition, or for a paid one that is
		// not yet registered.
		if ( Main.isFree ) {
			menuBar().addAction( menuPremium.menuAction() );
		} else if ( !CommonConfig.instance().isRegistered() ) {
			menuBar().addAction( menuPremium.menuAction() );
		}
		menuBar().addAction( menuLanguage.menuAction() );
		menuBar().addAction( menuHelp.menuAction() );

	}

	/** show the selection page of the stacked widget */
	public void on_butSelect_clicked() {
		stackedWidget.setCurrentIndex( 0 );
	}

	public void on_actionManageTemp_triggered() {
		TempConfigurator tempConfig = new TempConfigurator( this );
		tempConfig.setTempFolder( CommonConfig.instance().tempFolder() );
		tempConfig.setCannotChangeFolder();
		tempConfig.exec();
	}

	public void on_actionQuit_triggered() {
		QApplication.closeAllWindows();
	}

	/**
	 * Empty override: the base handler is not called, and no cleanup happens here.
	 */
	@Override
	public void closeEvent( QCloseEvent event ) {
	}

	/**
	 * Stores the registered flag, restores the plain title, and hides and removes the premium menu
	 * and the register action. The preview is cleared when no image is loaded.
	 */
	public void registrationIsOK() {
		CommonConfig.instance().setRegistered( true );
		setWindowTitle( Main.info.name() );
		menuPremium.setVisible( false );
		helpactions.actionRegister.setVisible( false );
		menuBar().removeAction( menuPremium.menuAction() );

		if ( preview.getPath() == null ) {
			preview.clearPreview();
		}
	}

	/* (non-Javadoc)
	 * @see com.lanvevex.commons.help.Registrable#checkForPremiumFormats(java.util.List)
	 */
	public List<String> checkForPremiumFormats( List<String> list ) {
		// Returns the list unchanged; no format is filtered out.
		return list;
	}

	/* (non-Javadoc)
	 * @see com.lanvevex.commons.help.Registrable#checkForAddition(java.util.List)
	 */
	public List<String> checkForAddition( List<String> fileNames ) {
		// Caches metadata for every given file before returning the same list.
		metadataViewer.cacheEverything( fileNames );
		return fileNames;
	}

}
