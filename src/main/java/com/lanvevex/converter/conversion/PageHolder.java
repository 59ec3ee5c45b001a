/*
 * Hosts the conversion settings screen: a strip of icon items on top and a stack of settings pages
 * below, where picking the item in row n shows the page at stack index n. Which entries appear
 * depends on show flags loaded from Main.info and narrowed per task by setTask. createIcons and
 * createPagesStack each pick one of two layouts, and each icon layout adds its items in the same
 * order as the matching page layout. The constructor builds only the icon strip, so addPages must
 * run afterwards to create the page objects and fill the stack. setParams and getParams move a
 * ConvertParameters bundle to and from every page, visible or not, while disablePages switches off
 * features whose page is hidden.
 */
package com.lanvevex.converter.conversion;

import com.lanvevex.commons.ABTesting;
import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.parameters.PDFParameters;
import com.lanvevex.commons.parameters.PageLayoutParameters;
import com.lanvevex.commons.parameters.ProcessingParameters;
import com.lanvevex.commons.parameters.RAWParameters;
import com.lanvevex.commons.parameters.RenameParameters;
import com.lanvevex.commons.parameters.SubFoldersParameters;
import com.lanvevex.commons.parameters.WatermarkParameters;
import com.lanvevex.commons.ui.commonpages.BasicPage;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.commons.ui.commonpages.RenamingPage;
import com.lanvevex.commons.ui.commonpages.SubFoldersPage;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.page.AdvancedPage2;
import com.lanvevex.converter.conversion.page.MetadataPage;
import com.lanvevex.converter.conversion.page.MusicTagsPage;
import com.lanvevex.converter.conversion.page.PDFBackgroundPage;
import com.lanvevex.converter.conversion.page.PDFForegroundPage;
import com.lanvevex.converter.conversion.page.PDFPage;
import com.lanvevex.converter.conversion.page.PDFTitlePage;
import com.lanvevex.converter.conversion.page.RAWPage;
import com.lanvevex.converter.conversion.page.SharingPage;
import com.lanvevex.converter.conversion.page.VideoPage;
import com.lanvevex.converter.conversion.page.WatermarkPage;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt.ItemFlag;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QListView.Flow;
import com.trolltech.qt.gui.QListView.ViewMode;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStackedWidget;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

public class PageHolder extends QWidget {

	/**
	 * Classpath folder shared by most strip icons; each icon path is this prefix with a file name
	 * appended.
	 */
	private static final String PREFIX = "classpath:iconshock/48/";

	/**
	 * Owning conversion widget; most pages are built with it, and help messages and preview
	 * reloads are sent back to it.
	 */
	private ConvertWidget parent;
	/**
	 * Icon strip whose row number is also the index of the page to show in pagesWidget.
	 */
	private QListWidget contentsWidget;
	/**
	 * Holds one page per strip item, in the same order, so row and index line up.
	 */
	private QStackedWidget pagesWidget;
	/**
	 * Created in addPages and null before it; other methods here that use it assume addPages has
	 * run.
	 */
	BasicPage basicPage;
	private RenamingPage renamingPage;
	private SharingPage sharingPage;
	private PDFPage pdfPage;
	private RAWPage rawPage;
	private SubFoldersPage subFoldersPage;
	AdvancedPage2 advancedPage2;
	private PDFBackgroundPage backgroundPage;
	private PDFForegroundPage foregroundPage;
	private PDFTitlePage titlePage;
	private MusicTagsPage musicPage;
	private VideoPage videoPage;
	private WatermarkPage watermarkPage;
	private MetadataPage metadataPage;
	/**
	 * Computed once in the constructor from the flags Main.info supplies, before any setTask
	 * narrowing, and handed to BasicPage in addPages.
	 */
	private boolean isNeededToAskforConversion;
	private boolean isNeededPreserveMetadata;

	public PageHolder(ConvertWidget parent) {
		this.parent = parent;
		initWhatToView();
		// Has to follow initWhatToView, because it reads the show flags that call loads.
		isNeededToAskforConversion = showPDF || showSubfolders || showRename;
		this.isNeededPreserveMetadata = showSubfolders || showRename;
		this.contentsWidget = new QListWidget();
		// Minimum and maximum are both 94 pixels, so the strip keeps a fixed height whatever it
		// holds.
		contentsWidget.setMinimumHeight(94);
		contentsWidget.setMaximumHeight(94);
		contentsWidget.setSpacing(1);
		contentsWidget.setIconSize(new QSize(76, 76));
		contentsWidget.setWrapping(true);
		contentsWidget.setViewMode(ViewMode.IconMode);
		contentsWidget.setFlow(Flow.LeftToRight);
		pagesWidget = new QStackedWidget();
		QPushButton buy = new QPushButton();
		buy.setIcon(new QIcon("classpath:iconshock/48/world_48.png"));
		buy.setText(T.tr("buy_now"));
		buy.clicked.connect(this, "buy()");

		// The strip sits above the stack, and the stack gets stretch factor 1 so it takes all
		// remaining height.
		QHBoxLayout h = new QHBoxLayout();
		h.addWidget(contentsWidget);
		QVBoxLayout horizontalLayout = new QVBoxLayout();
		horizontalLayout.addLayout(h);
		horizontalLayout.addWidget(pagesWidget, 1);
		setLayout(horizontalLayout);
		// Only the icons are created here; the stack stays empty until addPages fills it.
		createIcons();
		// Connected only after the icons exist, so item changes made while building them never
		// reach changePage against an empty stack.
		contentsWidget.currentItemChanged.connect(this,
				"changePage(QListWidgetItem , QListWidgetItem)");

	}

	/**
	 * Opens the purchase link that Main.info gives for the language set in CommonConfig.
	 */
	public void buy() {
		Util.openLink(Main.info.getBuyURL(CommonConfig.instance()
				.language()));
	}

	/**
	 * Field initializers run before the constructor body, so these defaults are always replaced by
	 * initWhatToView in the constructor.
	 */
	private boolean showSubfolders;
	private boolean showRename;
	private boolean showPDF;
	private boolean showBasic;
	private boolean showRAW;
	private boolean showEffects = true;
	private boolean showSharing = false;
	private boolean showWatermark = false;
	private boolean showMetadata = false;
	private boolean showMusic;

	/**
	 * Reloads every show flag from Main.info; setTask calls it first so each task starts from the
	 * configured defaults, not from an earlier task's narrowing.
	 */
	private void initWhatToView() {

		showBasic = Main.info.needBasic;
		showRAW = Main.info.needRAWProcessing;
		showSubfolders = Main.info.needSubfolders;
		showRename = Main.info.needRename;
		showPDF = Main.info.showPDF;
		showMusic = Main.info.needMusic;
		showEffects = Main.info.showEffects;

		showSharing = Main.info.showSharing;
		showWatermark = Main.info.showWatermark;
		showMetadata = Main.info.showMetadata;

	}

	/**
	 * Creates every page, whether shown or not, so the parameter methods below can reach all of
	 * them; then fills the stack and brings the pages into a consistent first state.
	 */
	protected void addPages() {
		basicPage = new BasicPage(parent, isNeededToAskforConversion,
				isNeededPreserveMetadata, Main.isFree, Main.info);

		// Audio and video apps use their own file type; any other app is treated as photo.
		FileUtil.FileType fileType;
		if (Main.isContentaAudioConverter())
			fileType = FileUtil.FileType.Audio;
		else if (Main.isContentaVideoConverter())
			fileType = FileUtil.FileType.Video;
		else
			fileType = FileUtil.FileType.Photo;
		// The rename and subfolder pages are given basicPage, which is why it is built first.
		renamingPage = new RenamingPage(basicPage,fileType);
		subFoldersPage = new SubFoldersPage(basicPage, fileType);
		rawPage = new RAWPage(parent);

		musicPage = new MusicTagsPage(parent);

		advancedPage2 = new AdvancedPage2(parent);
		metadataPage = new MetadataPage(parent);

		watermarkPage = new WatermarkPage(parent);
		pdfPage = new PDFPage(parent);
		backgroundPage = new PDFBackgroundPage(parent);
		foregroundPage = new PDFForegroundPage(parent);
		titlePage = new PDFTitlePage(parent);

		// The sharing and video pages receive this holder rather than the conversion widget.
		sharingPage = new SharingPage(this);

		videoPage = new VideoPage(this);

		// Runs only after all page fields are set, because the layout methods add pages by field.
		createPagesStack();

		// Picking row 0 normally fires currentItemChanged, so changePage shows the first page and
		// its help text.
		contentsWidget.setCurrentRow(0);
		// Initial sync: the basic page gets the first entry of ConvertAPI.formatAppearance, and
		// the PDF, background and foreground pages refresh their layout and previews.
		basicPage.formatChanged(ConvertAPI.formatAppearance[0]);
		pdfPage.layoutChanged();
		backgroundPage.changeBackgroundMethod();
		foregroundPage.updatePreview();

	}

	/**
	 * ABTesting.experience(50) picks between the two stack layouts; each one adds pages in the
	 * same order as its matching icon method.
	 */
	private void createPagesStack() {
		if (ABTesting.experience(50))
			newCreatePagesStack();
		else
			oldCreatePagesStack();
	}

	/**
	 * Picks between the two icon layouts with the same ABTesting.experience(50) check used for the
	 * stack.
	 */
	private void createIcons() {
		if (ABTesting.experience(50))
			newCreateIcons();
		else
			oldCreateIcons();
	}

	/**
	 * Order: basic, sharing, rename, subfolders, music, PDF group, RAW, effects, watermark,
	 * metadata, each only if its flag is set.
	 */
	private void oldCreatePagesStack() {
		if (showBasic) {
			pagesWidget.addWidget(basicPage);
		}

		// The Images2PDF app is excluded here because in that app sharing is added after the PDF
		// pages instead.
		if (showSharing && !Main.isContentaImages2PDF())
			pagesWidget.addWidget(sharingPage);
		if (showRename) {
			pagesWidget.addWidget(renamingPage);
		}

		if (showSubfolders) {
			pagesWidget.addWidget(subFoldersPage);
		}
		if (showMusic)
			pagesWidget.addWidget(musicPage);
		if (showPDF) {
			pagesWidget.addWidget(pdfPage);
			// In the Images2PDF app the PDF pages end the stack; the return means RAW, watermark
			// and metadata pages never follow, and effects appears only inside this branch.
			if (Main.isContentaImages2PDF()) {
				pagesWidget.addWidget(backgroundPage);
				pagesWidget.addWidget(foregroundPage);
				pagesWidget.addWidget(titlePage);
				if (showEffects)
					pagesWidget.addWidget(advancedPage2);
				if (showSharing)
					pagesWidget.addWidget(sharingPage);
				return;
			}
		}
		if (showRAW) {
			pagesWidget.addWidget(rawPage);
		}

		if (showEffects)
			pagesWidget.addWidget(advancedPage2);

		if (showWatermark)
			pagesWidget.addWidget(watermarkPage);
		if (showMetadata)
			pagesWidget.addWidget(metadataPage);

	}

	/**
	 * Order: basic, sharing, rename, subfolders, RAW, effects, PDF group, slideshow, music; this
	 * layout adds no watermark or metadata page.
	 */
	private void newCreatePagesStack() {
		if (showBasic) {
			pagesWidget.addWidget(basicPage);
		}
		if (showSharing && !Main.isContentaImages2PDF())
			pagesWidget.addWidget(sharingPage);
		if (showRename) {
			pagesWidget.addWidget(renamingPage);
		}

		if (showSubfolders) {
			pagesWidget.addWidget(subFoldersPage);
		}
		if (showRAW) {
			pagesWidget.addWidget(rawPage);
		}

		if (showEffects)
			pagesWidget.addWidget(advancedPage2);

		// For the Images2PDF app the early return again ends the stack after the three extra PDF
		// pages, so slideshow and music are left out.
		if (showPDF) {
			pagesWidget.addWidget(pdfPage);
			if (Main.isContentaImages2PDF()) {
				pagesWidget.addWidget(backgroundPage);
				pagesWidget.addWidget(foregroundPage);
				pagesWidget.addWidget(titlePage);
				return;
			}
		}
		// The slideshow page is tied to the sharing flag and appears only in the photo converter.
		if (showSharing && Main.isContentaPhotoConverter())
			pagesWidget.addWidget(videoPage);

		if (showMusic)
			pagesWidget.addWidget(musicPage);

	}

	/**
	 * Each item here must sit at the same position as its page in oldCreatePagesStack; the item
	 * labelled Label stands for foregroundPage.
	 */
	private void oldCreateIcons() {
		T.tr("only_PREMIUM");
		String rename = T.tr("Rename");
		String basic = T.tr("Convert");
		String subfolders = T.tr("Sub_folders");
		String pdfAlbum = T.tr("PDF_album");
		String rawProcessing = T.tr("RAW_processing");
		String watermark = T.tr("Watermark");
		String metadata = T.tr("Metadata");
		String advanced = T.tr("FX");
		String background = T.tr("Background");
		String title = T.tr("Title");
		String label = T.tr("Label");
		String share = T.tr("sharingEmail");
		String music = T.tr("Audio_Tags");

		QListWidgetItem configButton;

		if (showBasic) {

			// Building the item with contentsWidget as its parent appends it to the end of the
			// strip.
			configButton = new QListWidgetItem(contentsWidget);

			if (Main.isContentaAudioConverter())
				configButton.setIcon(new QIcon(PREFIX + "music_48.png"));
			else if (Main.isContentaVideoConverter())
				configButton.setIcon(new QIcon(PREFIX + "video_48.png"));
			else
				configButton.setIcon(new QIcon(PREFIX + "photographer_48.png"));

			configButton.setText(basic);
			// Items are only selectable and enabled, so they can be picked but not edited or
			// checked.
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);
		}
		// Same condition as in oldCreatePagesStack, keeping this item at the sharing page's index.
		if (showSharing && !Main.isContentaImages2PDF()) {
			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon(PREFIX + "group_48.png"));
			configButton.setText(share);
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);
		}
		if (showRename) {
			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon(PREFIX + "reporter_write_48.png"));
			configButton.setText(rename);
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);
		}

		if (showSubfolders) {
			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon(PREFIX + "foto_album_48.png"));
			configButton.setText(tr(subfolders));
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);
		}
		if (showMusic) {
			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon(
					PREFIX + "handwrite_message_48.png"));
			configButton.setText(tr(music));
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);
		}
		if (showPDF) {

			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon("classpath:pdf.png"));

			configButton.setText(tr(pdfAlbum));
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);
			// Background, Label and Title items here match the background, foreground and title
			// pages, followed by the optional effects and sharing items.
			if (Main.isContentaImages2PDF()) {

				QListWidgetItem configButton1 = new QListWidgetItem(
						contentsWidget);
				configButton1.setIcon(new QIcon(PREFIX
						+ "photo_gallery_48.png"));

				configButton1.setText(background);
				configButton1.setFlags(ItemFlag.ItemIsSelectable,
						ItemFlag.ItemIsEnabled);

				QListWidgetItem configButton3 = new QListWidgetItem(
						contentsWidget);
				configButton3
						.setIcon(new QIcon(PREFIX + "script_editor_48.png"));

				configButton3.setText(label);
				configButton3.setFlags(ItemFlag.ItemIsSelectable,
						ItemFlag.ItemIsEnabled);

				QListWidgetItem configButton4 = new QListWidgetItem(
						contentsWidget);
				configButton4
						.setIcon(new QIcon(PREFIX + "reporter_write_48.png"));

				configButton4.setText(title);
				configButton4.setFlags(ItemFlag.ItemIsSelectable,
						ItemFlag.ItemIsEnabled);

				if (showEffects) {
					QListWidgetItem configButton2 = new QListWidgetItem(
							contentsWidget);
					configButton2.setIcon(new QIcon(PREFIX + "blur_48.png"));

					configButton2.setText(tr(advanced));
					configButton2.setFlags(ItemFlag.ItemIsSelectable,
							ItemFlag.ItemIsEnabled);
				}
				if (showSharing) {
					QListWidgetItem configButton5 = new QListWidgetItem(
							contentsWidget);
					configButton5.setIcon(new QIcon(PREFIX
							+ "web_mail_48.png"));

					configButton5.setText(share);
					configButton5.setFlags(ItemFlag.ItemIsSelectable,
							ItemFlag.ItemIsEnabled);

				}
				// Mirrors the early return in oldCreatePagesStack so the strip stops where the
				// stack stops.
				return;
			}

		}

		if (showRAW) {
			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon(PREFIX + "colors_48.png"));
			configButton.setText(tr(rawProcessing));
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);
		}

		if (showEffects) {
			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon(PREFIX + "magic_ward_48.png"));
			configButton.setText(tr(advanced));
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);

		}

		if (showWatermark) {
			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon(PREFIX + "library_zoom_48.png"));
			configButton.setText(tr(watermark));
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);

		}
		if (showMetadata) {
			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon(PREFIX + "reporter_write_48.png"));
			configButton.setText(tr(metadata));
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);

		}

	}

	/**
	 * Mirrors newCreatePagesStack item for item; the effects item is labelled Advanced here
	 * instead of FX.
	 */
	private void newCreateIcons() {
		T.tr("only_PREMIUM");
		String rename = T.tr("Rename");
		String basic = T.tr("Convert");
		String subfolders = T.tr("Sub_folders");
		String pdfAlbum = T.tr("PDF_album");
		String rawProcessing = T.tr("RAW_processing");
		String advanced = T.tr("Advanced");
		String background = T.tr("Background");
		String title = T.tr("Title");
		String label = T.tr("Label");
		String share = T.tr("sharingEmail");
		String music = T.tr("Audio_Tags");
		String slideshow = T.tr("Slideshow");
		T.tr("social");

		QListWidgetItem configButton;

		if (showBasic) {

			configButton = new QListWidgetItem(contentsWidget);

			if (Main.isContentaAudioConverter())
				configButton.setIcon(new QIcon(PREFIX + "music_48.png"));
			else if (Main.isContentaVideoConverter())
				configButton.setIcon(new QIcon(PREFIX + "video_48.png"));
			else
				configButton.setIcon(new QIcon(PREFIX + "photographer_48.png"));

			configButton.setText(basic);
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);
		}
		if (showSharing && !Main.isContentaImages2PDF()) {
			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon(PREFIX + "group_48.png"));
			configButton.setText(share);
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);
		}
		if (showRename) {
			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon(PREFIX + "reporter_write_48.png"));
			configButton.setText(rename);
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);
		}

		if (showSubfolders) {
			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon(PREFIX + "foto_album_48.png"));
			configButton.setText(tr(subfolders));
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);
		}
		if (showRAW) {
			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon(PREFIX + "colors_48.png"));
			configButton.setText(tr(rawProcessing));
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);
		}
		if (showEffects) {
			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon(PREFIX + "magic_ward_48.png"));
			configButton.setText(tr(advanced));
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);

		}
		if (showPDF) {

			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon("classpath:pdf.png"));

			configButton.setText(tr(pdfAlbum));
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);
			if (Main.isContentaImages2PDF()) {

				QListWidgetItem configButton1 = new QListWidgetItem(
						contentsWidget);
				configButton1.setIcon(new QIcon(PREFIX
						+ "photo_gallery_48.png"));

				configButton1.setText(background);
				configButton1.setFlags(ItemFlag.ItemIsSelectable,
						ItemFlag.ItemIsEnabled);

				QListWidgetItem configButton3 = new QListWidgetItem(
						contentsWidget);
				configButton3
						.setIcon(new QIcon(PREFIX + "script_editor_48.png"));

				configButton3.setText(label);
				configButton3.setFlags(ItemFlag.ItemIsSelectable,
						ItemFlag.ItemIsEnabled);

				QListWidgetItem configButton4 = new QListWidgetItem(
						contentsWidget);
				configButton4
						.setIcon(new QIcon(PREFIX + "reporter_write_48.png"));

				configButton4.setText(title);
				configButton4.setFlags(ItemFlag.ItemIsSelectable,
						ItemFlag.ItemIsEnabled);

				// Matches the early return in newCreatePagesStack for the Images2PDF app.
				return;
			}

		}
		// Slideshow item standing for videoPage, under the same sharing and photo-converter
		// condition as in the stack.
		if (showSharing && Main.isContentaPhotoConverter()) {
			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon(PREFIX + "video_48.png"));
			configButton.setText(slideshow);
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);
		}
		if (showMusic) {
			configButton = new QListWidgetItem(contentsWidget);
			configButton.setIcon(new QIcon(
					PREFIX + "handwrite_message_48.png"));
			configButton.setText(tr(music));
			configButton.setFlags(ItemFlag.ItemIsSelectable,
					ItemFlag.ItemIsEnabled);
		}

	}

	/**
	 * Shows the page whose stack index equals the newly selected row, posts its help text to the
	 * parent, and reloads the parent's preview when entering the effects or watermark page or
	 * leaving the effects page.
	 */
	protected void changePage(QListWidgetItem current, QListWidgetItem previous) {
		// On the first selection previous can be null; Qt then gives row -1 and widget(-1) gives
		// null, so previousPage is null and its instanceof test fails.
		int previousIdx = contentsWidget.row(previous);
		Page previousPage = ((Page) pagesWidget.widget(previousIdx));
		int idx = contentsWidget.row(current);

		pagesWidget.setCurrentIndex(idx);
		Page page = ((Page) pagesWidget.widget(idx));
		if (page != null) {
			// Pages with no help text leave the parent's current message unchanged.
			String help = page.helpMessage();
			if (help != null) {
				// The %%%TYPE%%% placeholder becomes video, audio or photo depending on the app,
				// e.g. "Select your %%%TYPE%%% files" turns into "Select your audio files" in the
				// audio converter.
				if (Main.isContentaVideoConverter())
					help = help.replaceAll("%%%TYPE%%%", "video");
				else if (Main.isContentaAudioConverter())
					help = help.replaceAll("%%%TYPE%%%", "audio");
				else
					help = help.replaceAll("%%%TYPE%%%", "photo");
				parent.setHelpMessage(help, page.helpURL());
			}
			if (page instanceof AdvancedPage2) {
				// Parameters are read before initCompleteList rebuilds the effect list and written
				// back after it, so the user's effect settings survive the rebuild.
				ProcessingParameters params = ((AdvancedPage2) page).getProcessingParameters();
				AdvancedPage2 advancedPage = (AdvancedPage2) page;
				advancedPage.initCompleteList();
				advancedPage.setProcessingParameters(params);

				parent.loadPreviewSelected();
			} else if (page instanceof WatermarkPage) {

				parent.loadPreviewSelected();
			} else if (previousPage instanceof AdvancedPage2)
				parent.loadPreviewSelected(); // leaving the effects page

		}
	}

	/**
	 * These three read flags from a fresh BasicParameters taken from basicPage each time, so they
	 * reflect the page's current controls.
	 */
	public boolean basicDoReduce() {
		return this.basicPage.getBasicParameters().doReduce;
	}

	public boolean basicDoConvert() {
		return this.basicPage.getBasicParameters().doConvert;
	}

	public boolean basicDoPreserve() {
		return this.basicPage.getBasicParameters().doPreserveMetadata;
	}

	public void setDirectory(String directory) {
		basicPage.setDirectory(directory);
	}

	/**
	 * Pushes each part of the bundle into its page, including pages hidden by the current task;
	 * requires addPages to have created them.
	 */
	public void setParams(ConvertParameters p) {
		basicPage.setBasicParams(p.basicParams);
		this.rawPage.setRAWParameters(p.rawParams);
		this.renamingPage.setRenameParams(p.renameParams);
		this.subFoldersPage.setSubFoldersParameters(p.subfoldersParams);
		this.pdfPage.setLayoutParameters(p.layoutParams);
		this.pdfPage.setPDFParams(p.pdfParams);
		this.backgroundPage.setPDFBackgroundParameters(p.pdfbackgroundParams);
		this.foregroundPage.setPDFForegroundParameters(p.pdfforegroundParams);
		this.titlePage.setPDFTitleParameters(p.pdftitleParams);

		this.advancedPage2.setProcessingParameters(p.processingParams);
		this.musicPage.setMusicTagsParameters(p.musicParams);
		this.videoPage.setSlideshowParameters(p.slideshowParams);
		this.watermarkPage.setParams(p.watermarkParams);
		this.metadataPage.setParams(p.metadataParams);
	}

	/**
	 * Builds a new bundle from every page, hidden ones included; features of hidden pages stay off
	 * only because disablePages cleared their flags.
	 */
	public ConvertParameters getParams() {
		ConvertParameters params = new ConvertParameters();
		params.basicParams = this.basicPage.getBasicParameters();
		params.renameParams = this.renamingPage.getRenameParameters();
		params.subfoldersParams = this.subFoldersPage.getSubFoldersParameters();
		params.rawParams = this.rawPage.getRAWParameters();
		params.layoutParams = this.pdfPage.getLayoutParameters();
		params.pdfParams = this.pdfPage.getPDFParameters();
		params.pdfbackgroundParams = this.backgroundPage.getPDFBackgroundParameters();
		params.pdfforegroundParams = this.foregroundPage.getPDFForegroundParameters();
		params.pdftitleParams = this.titlePage.getPDFTitleParameters();
		params.watermarkParams = this.watermarkPage.getParams();
		params.metadataParams = this.metadataPage.getParams();
		params.processingParams = this.advancedPage2.getProcessingParameters();
		params.musicParams = this.musicPage.getMusicTagsParameters();
		params.slideshowParams = this.videoPage.getSlideshowParameters();
		return params;
	}

	public void setBasicParams(BasicParameters p) {
		basicPage.setBasicParams(p);
	}

	/**
	 * Preset for email: for example the basic page ends up converting to JPEG, reducing to 800 by
	 * 600, keeping metadata and ignoring DPI, with other basic settings unchanged.
	 */
	public void optimizeForEmail() {
		BasicParameters p=basicPage.getBasicParameters();
		p.doConvert=true;
		p.format="JPEG";
		p.doReduce=true;
		p.doPreserveMetadata=true;
		p.doDpiResolution=false;
		p.width=800;
		p.height=600;
		setBasicParams(p);
		
	}

	/**
	 * Expects addPages to have run, since it uses basicPage, sharingPage and the pages
	 * disablePages reaches.
	 */
	public void init() {
		basicPage.init();
		sharingPage.init();
		// Settings read since addPages may have turned on a feature whose page is hidden.
		disablePages();
		// If the effects page is already current, selecting it again fires no currentItemChanged,
		// so its list is rebuilt here instead.
		if (pagesWidget.currentWidget() instanceof AdvancedPage2) {
			AdvancedPage2 advancedPage = (AdvancedPage2) pagesWidget.currentWidget();
			advancedPage.initCompleteList();
		}
	}

	/**
	 * True when the selected page is the PDF page, and always true in the Images2PDF app whatever
	 * page is shown.
	 */
	public boolean isPDFActive() {
		if (pagesWidget.widget(contentsWidget.currentRow()) instanceof PDFPage
				|| Main.isContentaImages2PDF())
			return true;
		return false;
	}

	public void updatePageSizeInfo(PageLayoutParameters p) {
		// Runs only for apps whose Main.info name contains PDF; the null checks cover calls made
		// before addPages has created the pages.
		if (Main.info.name.contains("PDF")) {
			if (backgroundPage != null)
				backgroundPage.updateSizeInformation(p);
			if (titlePage != null)
				titlePage.updateSizeInformation(p);
		}
	}

	/**
	 * Resets the show flags from Main.info, hides the pages a task does not use, then rebuilds
	 * strip and stack and turns off hidden features; e.g. "MakeAlbum" keeps only the PDF and music
	 * flags, and an unknown task keeps the Main.info defaults.
	 */
	public void setTask(String task) {
		initWhatToView();
		// Flags not cleared for a task keep their Main.info value, so music is never hidden by any
		// task here.
		if ("Convert".equals(task)) {
			showRAW = false;
			showSubfolders = false;
			showRename = false;
			showPDF = false;
			showEffects = false;
			showSharing = false;
			showWatermark = false;
			showMetadata = false;
		} else if ("ConvertEffects".equals(task)) {
			showRAW = false;
			showSubfolders = false;
			showRename = false;
			showPDF = false;
			showSharing = false;
			showWatermark = false;
			showMetadata = false;
		} else if ("ProcessConvertRAWs".equals(task)) {
			showSubfolders = false;
			showRename = false;
			showPDF = false;
			showEffects = false;
			showSharing = false;
			showWatermark = false;
			showMetadata = false;
		} else if ("ConvertRenameOrganize".equals(task)) {
			showRAW = false;
			showPDF = false;
			showEffects = false;
			showSharing = false;
			showWatermark = false;
			showMetadata = false;
		} else if ("ShareOnline".equals(task)) {
			showBasic = false;
			showRAW = false;
			showSubfolders = false;
			showRename = false;
			showPDF = false;
			showEffects = false;
			showWatermark = false;
			showMetadata = false;
		} else if ("OptimizeEmail".equals(task)) {
			showBasic = false;
			showRAW = false;
			showSubfolders = false;
			showRename = false;
			showPDF = false;
			showEffects = false;
			showWatermark = false;
			showMetadata = false;
			showSharing = false;
		} else if ("MakeAlbum".equals(task)) {
			showBasic = false;
			showRAW = false;
			showSubfolders = false;
			showRename = false;
			showEffects = false;
			showWatermark = false;
			showMetadata = false;
			showSharing = false;
		} else if ("Watermark".equals(task)) {
			showRAW = false;
			showSubfolders = false;
			showRename = false;
			showPDF = false;
			showEffects = false;
			showMetadata = false;
			showSharing = false;
		}
		// Removing from the last index down keeps each remaining index valid during the loop; Qt's
		// removeWidget only detaches the page, so the same objects can be added again below.
		for (int i = pagesWidget.count() - 1; i >= 0; i--)
			pagesWidget.removeWidget(pagesWidget.widget(i));
		// Clearing the strip before rebuilding avoids duplicate items, because createIcons only
		// appends.
		contentsWidget.clear();
		createIcons();
		createPagesStack();
		System.out.println("setTask: " + task);

		// Without this, settings of a page just hidden would still be returned by getParams and
		// take effect.
		disablePages();
	}

	/**
	 * For each of seven hidden features (basic conversion, rename, RAW, subfolders, watermark,
	 * effects and PDF album) reads the page's parameters, clears the enabling flag and writes them
	 * back.
	 */
	private void disablePages() {
		BasicParameters basicParams;
		RenameParameters renameParams;
		RAWParameters rawParams;
		SubFoldersParameters subFoldersParams;
		WatermarkParameters watermarkParams;
		ProcessingParameters processingParams;
		PDFParameters pdfParams;
		if (!showBasic) {
			basicParams = basicPage.getBasicParameters();
			basicParams.doConvert = false;
			this.basicPage.setBasicParams(basicParams);
		}
		if (!showRename) {
			renameParams = this.renamingPage.getRenameParameters();
			renameParams.doRename = false;
			this.renamingPage.setRenameParams(renameParams);
		}
		// For RAW, only denoising and brightness are switched off; other RAW settings stay as they
		// are.
		if (!showRAW) {
			rawParams = this.rawPage.getRAWParameters();
			rawParams.doDenoising = false;
			rawParams.useBrightness = false;
			this.rawPage.setRAWParameters(rawParams);
		}
		if (!showSubfolders) {
			subFoldersParams = this.subFoldersPage.getSubFoldersParameters();
			subFoldersParams.doSubfolders = false;
			this.subFoldersPage.setSubFoldersParameters(subFoldersParams);
		}
		if (!showWatermark) {
			watermarkParams = this.watermarkPage.getParams();
			watermarkParams.setDoWatermark(false);
			this.watermarkPage.setParams(watermarkParams);
		}
		if (!showEffects) {
			processingParams = this.advancedPage2.getProcessingParameters();
			processingParams.doProcessing = false;
			this.advancedPage2.setProcessingParameters(processingParams);
		}
		if (!showPDF) {
			pdfParams = this.pdfPage.getPDFParameters();
			pdfParams.doPDFAlbum = false;
			this.pdfPage.setPDFParams(pdfParams);
		}

	}

	/**
	 * Looks up the stack index of the sharing page and selects the same strip row, which fires
	 * changePage; does nothing if the current task left no sharing page.
	 */
	public void showSharingPage() {
		int sharingIndx = -1;
		for (int i = 0; i < pagesWidget.count(); i++) {
			if (pagesWidget.widget(i) instanceof SharingPage) {
				sharingIndx = i;
				break;
			}
		}
		if (sharingIndx >= 0)
			contentsWidget.setCurrentRow(sharingIndx);
	}

	/**
	 * Refreshes the foreground page's preview when the parent's preview selection changes.
	 */
	public void previewSelectionChanged() {
		foregroundPage.updatePreview();

	}

	/**
	 * Delegates to the conversion widget, which holds the list of input paths.
	 */
	public List<String> getListPaths() {
		return parent.getPaths();
	}

	/**
	 * Delegates to the basic page, which adjusts its own controls for the chosen format.
	 */
	public void hideOrShowDependingFormat() {
		basicPage.hideOrShowDependingFormat();
	}

	/**
	 * Maps the shown page to ConvertWidget.Page: sharing, PDF album and slideshow pages have their
	 * own value, every other page gives Other.
	 */
	public ConvertWidget.Page currentPage() {
		if (pagesWidget.currentWidget() instanceof SharingPage)
			return ConvertWidget.Page.Share;
		else if (pagesWidget.currentWidget() instanceof PDFPage)
			return ConvertWidget.Page.PDFAlbum;
		else if (pagesWidget.currentWidget() instanceof VideoPage)
			return ConvertWidget.Page.Slideshow;

		return ConvertWidget.Page.Other;
	}

	/**
	 * Returns the effects page object even while it is not in the stack; it is null before
	 * addPages.
	 */
	public AdvancedPage2 getAdvancedPage() {
		return advancedPage2;
	}

}
