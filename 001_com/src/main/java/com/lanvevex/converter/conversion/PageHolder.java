/*
 * Builds the options panel of the conversion window: an icon list on top selects which settings
 * page is shown in a stacked widget below. The constructor reads the feature flags and builds the
 * icons, but the pages themselves exist only after addPages, which must run before any other
 * method that touches a page. createIcons and createPagesStack walk the same flags in the same
 * order, so row i of the icon list always opens stack index i. setTask rebuilds both from a task
 * name, and getParams/setParams move a ConvertParameters bundle to and from every page, shown or
 * not.
 */
package com.lanvevex.converter.conversion;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.parameters.PDFParameters;
import com.lanvevex.commons.parameters.PageLayoutParameters;
import com.lanvevex.commons.parameters.ProcessingParameters;
import com.lanvevex.commons.parameters.RAWParameters;
import com.lanvevex.commons.parameters.RenameParameters;
import com.lanvevex.commons.parameters.SubFoldersParameters;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.commons.ui.commonpages.RenamingPage;
import com.lanvevex.commons.ui.commonpages.SubFoldersPage;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.page.AdvancedPage;
import com.lanvevex.converter.conversion.page.BasicPage;
import com.lanvevex.converter.conversion.page.PDFBackgroundPage;
import com.lanvevex.converter.conversion.page.PDFForegroundPage;
import com.lanvevex.converter.conversion.page.PDFPage;
import com.lanvevex.converter.conversion.page.PDFTitlePage;
import com.lanvevex.converter.conversion.page.RAWPage;
import com.lanvevex.converter.conversion.page.SharingPage;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QListView;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;
import com.trolltech.qt.gui.QStackedWidget;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

public class PageHolder extends QWidget {

	/**
	 * Owning window; receives help text and supplies the file paths, and is passed to most pages.
	 */
	private ConvertWidget parent;

	private QListWidget contentsWidget;
	private QStackedWidget pagesWidget;

	private BasicPage basicPage;
	private RenamingPage renamingPage;
	private SharingPage sharingPage;
	private PDFPage pdfPage;
	private RAWPage rawPage;
	private SubFoldersPage subFoldersPage;
	private AdvancedPage advancedPage;
	private PDFBackgroundPage backgroundPage;
	private PDFForegroundPage foregroundPage;
	private PDFTitlePage titlePage;

	/**
	 * Computed once in the constructor from the startup flags; setTask does not recompute it, so
	 * BasicPage keeps its initial value.
	 */
	private boolean isNeededToAskforConversion;
	private boolean isNeededPreserveMetadata;

	/**
	 * Visibility flags: reloaded from Main.info by initWhatToView, then narrowed by setTask; they
	 * decide which icons and pages exist.
	 */
	private boolean showSubfolders;
	private boolean showRename;
	private boolean showPDF;
	private boolean showBasic;
	private boolean showRAW;
	private boolean showEffects = true;
	private boolean showSharing = false;

	public PageHolder(ConvertWidget parent) {
		this.parent = parent;

		initWhatToView();

		isNeededToAskforConversion = showPDF || showSubfolders || showRename;
		isNeededPreserveMetadata = showSubfolders || showRename;

		contentsWidget = new QListWidget();
		// The icon strip has a fixed height (94 px when Main.info.isFree, 84 px otherwise), so it
		// does not grow with the number of pages.
		if (Main.info.isFree) {
			contentsWidget.setMinimumHeight(94);
			contentsWidget.setMaximumHeight(94);
		} else {
			contentsWidget.setMinimumHeight(84);
			contentsWidget.setMaximumHeight(84);
		}
		contentsWidget.setSpacing(1);
		contentsWidget.setIconSize(new QSize(48, 48));
		contentsWidget.setWrapping(true);
		contentsWidget.setViewMode(QListView.ViewMode.IconMode);
		contentsWidget.setFlow(QListView.Flow.LeftToRight);

		pagesWidget = new QStackedWidget();

		QVBoxLayout horizontalLayout = new QVBoxLayout();
		horizontalLayout.addWidget(contentsWidget);
		horizontalLayout.addWidget(pagesWidget, 1);

		this.setLayout(horizontalLayout);

		// Only the icons are made here; the stack stays empty until addPages, so selecting an icon
		// before that finds no page.
		createIcons();

		// Every change of the selected icon, including setCurrentRow and clear, goes through
		// changePage to swap the visible page.
		contentsWidget.currentItemChanged.connect(this,
				"changePage(QListWidgetItem , QListWidgetItem)");
	}

	/**
	 * Resets all visibility flags to the configured defaults; setTask calls it first so flags
	 * cleared by an earlier task do not carry over.
	 */
	private void initWhatToView() {
		showBasic = Main.info.needBasic;
		showRAW = Main.info.needRAWProcessing;

		showSubfolders = Main.info.needSubfolders;
		showRename = Main.info.needRename;
		showPDF = Main.info.showPDF;

		showEffects = Main.info.showEffects;
		showSharing = Main.info.showSharing;
	}

	/**
	 * Creates every page object, whatever the flags, so getParams/setParams can always reach all
	 * of them; only createPagesStack decides which are shown.
	 */
	protected void addPages() {
		basicPage = new BasicPage(parent, isNeededToAskforConversion,
				isNeededPreserveMetadata);
		renamingPage = new RenamingPage();
		rawPage = new RAWPage(parent);
		subFoldersPage = new SubFoldersPage();
		advancedPage = new AdvancedPage(parent);
		pdfPage = new PDFPage(parent);
		backgroundPage = new PDFBackgroundPage(parent);
		foregroundPage = new PDFForegroundPage(parent);
		titlePage = new PDFTitlePage(parent);
		sharingPage = new SharingPage(this);

		createPagesStack();

		// Selecting row 0 fires changePage, which shows stack index 0 and pushes its help message.
		contentsWidget.setCurrentRow(0);
		// Primes the pages' dependent state so their controls and previews match the first entry
		// of ConvertAPI.formatAppearance and the initial layout before the user edits anything.
		basicPage.formatChanged(ConvertAPI.formatAppearance[0]);
		pdfPage.layoutChanged();
		backgroundPage.changeBackgroundMethod();
		foregroundPage.updatePreview();
	}

	// Page order must match the icon order built in createIcons()
	private void createPagesStack() {
		if (showBasic) {
			pagesWidget.addWidget(basicPage);
		}
		// When tinyURL is "album-maker.example" the sharing page is not placed here but after the
		// PDF and background pages below; each branch has a twin in createIcons.
		if (showSharing && !Main.info.tinyURL().equals("album-maker.example")) {
			pagesWidget.addWidget(sharingPage);
		}
		if (showRename) {
			pagesWidget.addWidget(renamingPage);
		}
		if (showSubfolders) {
			pagesWidget.addWidget(subFoldersPage);
		}
		if (showPDF) {
			pagesWidget.addWidget(pdfPage);
			if(Main.info.tinyURL().equals("album-maker.example")){
				pagesWidget.addWidget(backgroundPage);
				if (showSharing) {
					pagesWidget.addWidget(sharingPage);
				}
			}
		}
		if (showRAW) {
			pagesWidget.addWidget(rawPage);
		}
		if (showEffects) {
			pagesWidget.addWidget(advancedPage);
		}
	}

	/**
	 * Adds one list item per shown page, in exactly the order createPagesStack adds the pages,
	 * since changePage maps row to stack index directly.
	 */
	private void createIcons() {
		String only_PREMIUM = T.tr("only_PREMIUM");
		String Rename = T.tr("Rename");
		String Convert = T.tr("Convert");
		String Sub_folders = T.tr("Sub_folders");
		String PDF_album = T.tr("PDF_album");
		String RAW_processing = T.tr("RAW_processing");
		String Advanced = T.tr("Effects");
		String Background = T.tr("Background");
		T.tr("Title");
		T.tr("Label");
		String Sharing = T.tr("sharingEmail");

		if (showBasic) {
			QListWidgetItem configButton = new QListWidgetItem(contentsWidget);
			configButton
					.setIcon(new QIcon("classpath:iconshock/48/photographer_48.png"));
			configButton.setText(Convert);
			configButton.setFlags(Qt.ItemFlag.ItemIsSelectable,
					Qt.ItemFlag.ItemIsEnabled);
		}

		// Same condition as the sharing page in createPagesStack; changing one without the other
		// shifts every later row onto the wrong page.
		if (showSharing && !Main.info.tinyURL().equals("album-maker.example")) {
			QListWidgetItem sharingButton = new QListWidgetItem(contentsWidget);
			sharingButton
					.setIcon(new QIcon("classpath:iconshock/48/web_mail_48.png"));
			sharingButton.setText(Sharing);
			sharingButton.setFlags(Qt.ItemFlag.ItemIsSelectable,
					Qt.ItemFlag.ItemIsEnabled);
		}

		if (showRename) {
			QListWidgetItem ranameButton = new QListWidgetItem(contentsWidget);
			ranameButton
					.setIcon(new QIcon("classpath:iconshock/48/reporter_write_48.png"));
			ranameButton.setText(Rename);
			ranameButton.setFlags(Qt.ItemFlag.ItemIsSelectable,
					Qt.ItemFlag.ItemIsEnabled);
		}

		if (showSubfolders) {
			QListWidgetItem subfoldersButton = new QListWidgetItem(
					contentsWidget);
			subfoldersButton
					.setIcon(new QIcon("classpath:iconshock/48/foto_album_48.png"));
			subfoldersButton.setText(tr(Sub_folders));
			subfoldersButton.setFlags(Qt.ItemFlag.ItemIsSelectable,
					Qt.ItemFlag.ItemIsEnabled);
		}

		if (showPDF) {
			QListWidgetItem pdfButton = new QListWidgetItem(contentsWidget);
			pdfButton.setIcon(new QIcon("classpath:pdf.png"));
			// Free builds add a second line with the "only_PREMIUM" text under the label; the page
			// itself is still added.
			if (Main.isFree) {
				pdfButton.setText(tr(PDF_album + "\n" + only_PREMIUM));
			} else {
				pdfButton.setText(tr(PDF_album));
			}
			pdfButton.setFlags(Qt.ItemFlag.ItemIsSelectable,
					Qt.ItemFlag.ItemIsEnabled);
			
			// This branch places the background and sharing icons right after PDF, matching the
			// nested branch in createPagesStack.
			if(Main.info.tinyURL().equals("album-maker.example")){
				QListWidgetItem backgroundButton = new QListWidgetItem(contentsWidget);
				backgroundButton.setIcon(new QIcon("classpath:iconshock/48/photo_gallery_48.png"));
				backgroundButton.setText(Background);
				backgroundButton.setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
			
				if (showSharing) {
					QListWidgetItem sharingButton = new QListWidgetItem(contentsWidget);
					sharingButton
							.setIcon(new QIcon("classpath:iconshock/48/web_mail_48.png"));
					sharingButton.setText(Sharing);
					sharingButton.setFlags(Qt.ItemFlag.ItemIsSelectable,
							Qt.ItemFlag.ItemIsEnabled);
				}
			}
		}

		if (showRAW) {
			QListWidgetItem colorButton = new QListWidgetItem(contentsWidget);
			colorButton.setIcon(new QIcon("classpath:iconshock/48/colors_48.png"));
			if (Main.isFree) {
				colorButton.setText(tr(RAW_processing + "\n" + only_PREMIUM));
			} else {
				colorButton.setText(tr(RAW_processing));
			}
			colorButton.setFlags(Qt.ItemFlag.ItemIsSelectable,
					Qt.ItemFlag.ItemIsEnabled);
		}

		if (showEffects) {
			QListWidgetItem effectsButton = new QListWidgetItem(contentsWidget);
			effectsButton.setIcon(new QIcon("classpath:iconshock/48/blur_48.png"));
			if (Main.isFree) {
				effectsButton.setText(tr(Advanced + "\n" + only_PREMIUM));
			} else {
				effectsButton.setText(tr(Advanced));
			}
			effectsButton.setFlags(Qt.ItemFlag.ItemIsSelectable,
					Qt.ItemFlag.ItemIsEnabled);
		}
	}

	/**
	 * The icon row doubles as the stack index. QStackedWidget.widget returns null for an index it
	 * does not hold, hence the check; any widget placed on the stack must be a Page or the cast
	 * throws.
	 */
	protected void changePage(QListWidgetItem current, QListWidgetItem previous) {
		int row = contentsWidget.row(current);
		pagesWidget.setCurrentIndex(row);
		Page page = (Page) pagesWidget.widget(row);
		if (page != null) {
			parent.setHelpMessage(page.helpMessage());
		}
	}

	public boolean basicDoReduce() {
		return basicPage.getBasicParameters().doReduce;
	}

	public boolean basicDoConvert() {
		return basicPage.getBasicParameters().doConvert;
	}

	public boolean basicDoPreserve() {
		return basicPage.getBasicParameters().doPreserveMetadata;
	}

	public void setDirectory(String directory) {
		basicPage.setDirectory(directory);
	}

	/**
	 * Pushes every sub-bundle to its page, including pages hidden by the current flags, so hidden
	 * settings are kept for later tasks.
	 */
	public void setParams(ConvertParameters params) {
		rawPage.setRAWParameters(params.rawParams);
		basicPage.setBasicParams(params.basicParams);
		renamingPage.setRenameParams(params.renameParams);
		subFoldersPage.setSubFoldersParameters(params.subfoldersParams);
		pdfPage.setLayoutParameters(params.layoutParams);
		pdfPage.setPDFParams(params.pdfParams);
		backgroundPage.setPDFBackgroundParameters(params.pdfbackgroundParams);
		foregroundPage.setPDFForegroundParameters(params.pdfforegroundParams);
		titlePage.setPDFTitleParameters(params.pdftitleParams);
		advancedPage.setProcessingParameters(params.processingParams);
	}

	/**
	 * Collects a fresh bundle from all pages regardless of visibility; disablePages is what stops
	 * hidden pages from requesting work.
	 */
	public ConvertParameters getParams() {
		ConvertParameters params = new ConvertParameters();
		params.basicParams = basicPage.getBasicParameters();
		params.renameParams = renamingPage.getRenameParameters();
		params.subfoldersParams = subFoldersPage.getSubFoldersParameters();
		params.rawParams = rawPage.getRAWParameters();

		params.layoutParams = pdfPage.getLayoutParameters();
		params.pdfParams = pdfPage.getPDFParameters();
		params.pdfbackgroundParams = backgroundPage
				.getPDFBackgroundParameters();
		params.pdfforegroundParams = foregroundPage
				.getPDFForegroundParameters();
		params.pdftitleParams = titlePage.getPDFTitleParameters();
		params.processingParams = advancedPage.getProcessingParameters();
		return params;
	}

	public void setBasicParams(BasicParameters basicParams) {
		basicPage.setBasicParams(basicParams);
	}

	/**
	 * Rewrites the current basic settings to JPEG, reduced to 800 by 600, with metadata kept, then
	 * writes them back through the same setter the window uses.
	 */
	public void optimizeForEmail() {
		BasicParameters params = basicPage.getBasicParameters();
		params.doConvert = true;
		params.format = "JPEG";
		params.doReduce = true;
		params.doPreserveMetadata = true;
		params.width = 800;
		params.height = 600;

		setBasicParams(params);
	}

	public void init() {
		basicPage.init();
		sharingPage.init();
	}

	/**
	 * True when the selected row shows the PDF page, and also whenever tinyURL is
	 * "album-maker.example", whichever page is selected.
	 */
	public boolean isPDFActive() {
		QWidget w = pagesWidget.widget(contentsWidget.currentRow());
		if (w instanceof PDFPage || "album-maker.example".equals(Main.info.tinyURL())) {
			return true;
		}
		return false;
	}

	/**
	 * The null checks let this run before addPages has created the pages.
	 */
	public void updatePageSizeInfo(PageLayoutParameters layout) {
		if (backgroundPage != null) {
			backgroundPage.updateSizeInformation(layout);
		}
		if (titlePage != null) {
			titlePage.updateSizeInformation(layout);
		}
	}

	/**
	 * Rebuilds the visible pages for a named task: flags are reset, then narrowed per task; an
	 * unrecognised name keeps the configured defaults. Example: "ConvertRenameOrganize" leaves
	 * basic, rename and subfolders as configured and hides the rest.
	 */
	public void setTask(String task) {
		initWhatToView();
		if ("Convert".equals(task)) {
			showRAW = false;
			showSubfolders = false;
			showRename = false;
			showPDF = false;
			showEffects = false;
			showSharing = false;
		} else if ("ConvertEffects".equals(task)) {
			showRAW = false;
			showSubfolders = false;
			showRename = false;
			showPDF = false;
			showSharing = false;
		} else if ("ProcessConvertRAWs".equals(task)) {
			showSubfolders = false;
			showRename = false;
			showPDF = false;
			showEffects = false;
			showSharing = false;
		} else if ("ConvertRenameOrganize".equals(task)) {
			showRAW = false;
			showPDF = false;
			showEffects = false;
			showSharing = false;
		} else if ("ShareOnline".equals(task)) {
			showBasic = false;
			showRAW = false;
			showSubfolders = false;
			showRename = false;
			showPDF = false;
			showEffects = false;
		} else if ("OptimizeEmail".equals(task)) {
			showBasic = false;
			showRAW = false;
			showSubfolders = false;
			showRename = false;
			showPDF = false;
			showEffects = false;
			showSharing = false;
		} else if ("MakeAlbum".equals(task)) {
			showBasic = false;
			showRAW = false;
			showSubfolders = false;
			showRename = false;
			showEffects = false;
			showSharing = false;
		}

		// Removes from the highest index down so the remaining indices stay valid;
		// QStackedWidget.removeWidget only detaches the page, so the page objects and their
		// settings survive for the rebuild.
		for (int i = pagesWidget.count() - 1; i >= 0; i--) {
			pagesWidget.removeWidget(pagesWidget.widget(i));
		}
		// Clearing the list emits currentItemChanged, so changePage may run while the stack is
		// already empty.
		contentsWidget.clear();

		createIcons();
		createPagesStack();
		disablePages();
	}

	/**
	 * Clears the action flag of each hidden page that has one, so a later getParams does not ask
	 * for work the user cannot see or change; the sharing, background, foreground and title pages
	 * are left untouched.
	 */
	private void disablePages() {
		if (!showBasic) {
			BasicParameters b = basicPage.getBasicParameters();
			b.doConvert = false;
			basicPage.setBasicParams(b);
		}
		if (!showRename) {
			RenameParameters r = renamingPage.getRenameParameters();
			r.doRename = false;
			renamingPage.setRenameParams(r);
		}
		if (!showRAW) {
			RAWParameters r = rawPage.getRAWParameters();
			// For RAW, hiding turns off only denoising and brightness; other RAW settings stay as
			// they were.
			r.doDenoising = false;
			r.useBrightness = false;
			rawPage.setRAWParameters(r);
		}
		if (!showSubfolders) {
			SubFoldersParameters s = subFoldersPage.getSubFoldersParameters();
			s.doSubfolders = false;
			subFoldersPage.setSubFoldersParameters(s);
		}
		if (!showEffects) {
			ProcessingParameters p = advancedPage.getProcessingParameters();
			p.doProcessing = false;
			advancedPage.setProcessingParameters(p);
		}
		if (!showPDF) {
			PDFParameters p = pdfPage.getPDFParameters();
			p.doPDFAlbum = false;
			pdfPage.setPDFParams(p);
		}
	}

	/**
	 * Looks up the sharing page's stack index and selects the icon row with that number, relying
	 * on the matching order; if sharing is not shown nothing changes.
	 */
	public void showSharingPage() {
		int row = -1;
		for (int i = 0; i < pagesWidget.count(); i++) {
			QWidget w = pagesWidget.widget(i);
			if (w instanceof SharingPage) {
				row = i;
				break;
			}
		}
		if (row >= 0) {
			contentsWidget.setCurrentRow(row);
		}
	}

	/**
	 * Called when the preview selection changes, so the foreground page redraws its preview.
	 */
	public void previewSelectionChanged() {
		foregroundPage.updatePreview();
	}

	/**
	 * Pages reach the window's selected paths through this holder, which is why SharingPage gets
	 * the holder rather than the window.
	 */
	public List<String> getListPaths() {
		return parent.getPaths();
	}

	public void hideOrShowDependingFormat() {
		basicPage.hideOrShowDependingFormat();
	}
}
