/*
 * SelectWidget is the file-selection page of the converter window. It stacks an add/delete
 * toolbar, a SelectStack that shows the chosen files as thumbnails or as a list, a thumbnail-size
 * slider, a hidden progress row, and a bottom row with a Select menu, help text and a Next button.
 * As an AddDelete implementation it receives callbacks for adding and removing paths, reporting
 * progress and checking cancellation. It forwards selection work to SelectStack, and preview,
 * metadata, purchase and navigation actions to MainUI. initProgress arms isFirstTime, so the first
 * non-empty addToSelection starts a background metadata read, and endAddToSelection later hides
 * the progress row and re-enables Next on the GUI thread.
 */
package com.lanvevex.converter.selection;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.tagging.TaggingAPI;
import com.lanvevex.commons.help.BubbleTip;
import com.lanvevex.commons.help.Registration;
import com.lanvevex.commons.ui.select.AddDelete;
import com.lanvevex.commons.ui.select.AddDeleteWidget;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.MainUI;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SelectWidget extends QWidget implements AddDelete {
	private static final Logger logger = Logger.getLogger(SelectWidget.class);

	private QTextBrowser helpBrowser;
	private MainUI converter;
	private QPushButton butNext;
	/**
	 * Set by cancel() or on_butCancelScanning_triggered and cleared by showProgress; callers poll
	 * it through isCanceled() while work is under way.
	 */
	private boolean isCanceled;

	private AddDeleteWidget addDelWidget;
	QWidget selectAllWidget;
	public SelectStack selectStack; // central stack: thumbs or list
	private QProgressBar progressBar;
	private QWidget sliders;
	private QSlider sldSize;
	QPushButton butCancel;
   QLabel labelProgress;

	/**
	 * Armed by initProgress and initProgressIndefinite and cleared by the first addToSelection
	 * that brings paths, so each add operation fetches metadata at most once.
	 */
	boolean isFirstTime;

	/**
	 * Builds the layout from top to bottom: add/delete bar, selection stack, right-aligned size
	 * slider, progress row, then Select menu, help text and Next.
	 */
	public SelectWidget(MainUI converter2) {
		super(converter2);
		String txt = T.tr("Next");
		this.converter = converter2;

		sldSize = new QSlider(this);
		// The slider value is the thumbnail edge in pixels, between 48 and 320.
		sldSize.setMinimum(48);
		sldSize.setMaximum(320);
		sldSize.setOrientation(Qt.Orientation.Horizontal);
		sldSize.setMinimumWidth(50);
		sliders = new QWidget();
		QHBoxLayout lSl = new QHBoxLayout();
		QLabel labelLittleSize = new QLabel();
		labelLittleSize.setPixmap(new QPixmap("classpath:small-thumb.png"));
		QLabel labelHighSize = new QLabel();
		labelHighSize.setPixmap(new QPixmap("classpath:large-thumb.png"));
		lSl.addWidget(labelLittleSize);
		lSl.addWidget(sldSize);
		lSl.addWidget(labelHighSize);
		sliders.setLayout(lSl);

		helpBrowser = new QTextBrowser();
		helpBrowser.setMaximumHeight(48);
		if (Main.isContentaAudioConverter()) {
			setHelpMessage(T.tr("EXPLANATION_SELECTION_AUDIO"));
		} else if (Main.isContentaVideoConverter()) {
			setHelpMessage(T.tr("EXPLANATION_SELECTION_VIDEO"));
		} else {
			setHelpMessage(T.tr("EXPLANATION_SELECTION"));
		}

		butNext = new QPushButton(txt);
		butNext.setIcon(new QIcon("classpath:iconshock/48/next_48.png"));
		butNext.setMinimumHeight(48);
		butNext.setIconSize(new QSize(48, 48));

		selectStack = new SelectStack(this);
		selectAllWidget = createSelectMenuButton();

		butCancel = new QPushButton(T.tr("Cancel"));
		butCancel.clicked.connect(this, "cancel()");

		progressBar = new QProgressBar();
		progressBar.setValue(1);
		// A 0..0 range makes Qt draw a busy indicator instead of a percentage, so the earlier
		// value has no visible effect.
		progressBar.setRange(0, 0);
      labelProgress = new QLabel();
      labelProgress.setMinimumWidth(160);
      labelProgress.setWordWrap(true);
		
      QHBoxLayout pLayout = new QHBoxLayout();
      pLayout.addWidget(labelProgress);
      pLayout.addWidget(progressBar);
      pLayout.addWidget(butCancel);
		
		QHBoxLayout bottomLayout = new QHBoxLayout();
		bottomLayout.addWidget(selectAllWidget);
		bottomLayout.addWidget(helpBrowser);
		bottomLayout.addWidget(butNext);

		addDelWidget = new AddDeleteWidget(this);
		addDelWidget.refreshRecentFolders();
		QHBoxLayout topLayout = new QHBoxLayout();
		topLayout.addWidget(addDelWidget);

		QVBoxLayout mainLayout = new QVBoxLayout();
		mainLayout.addLayout(topLayout);
		mainLayout.addWidget(selectStack);

		QHBoxLayout lSl2 = new QHBoxLayout();
		lSl2.addStretch();
		lSl2.addWidget(sliders);
		mainLayout.addLayout(lSl2);
		mainLayout.addLayout(pLayout);
		mainLayout.addLayout(bottomLayout);

		setLayout(mainLayout);

		// The progress row stays hidden until showProgress runs.
		progressBar.setVisible(false);
      labelProgress.setVisible(false);
		butCancel.setVisible(false);

		// valueChanged is connected only further down, so this setValue does not fire sizeChanged.
		// The 120x120 thumb size is therefore written to the config by hand to match the slider.
		sldSize.setValue(120);
		CommonConfig.instance().setThumbW(120);
		CommonConfig.instance().setThumbH(120);

		selectStack.resizeThumbs();

		// setOnlyRegisterMode and removeOnlyRegisterMode later replace this connection.
		butNext.clicked.connect(converter2, "next()");
		sldSize.valueChanged.connect(this, "sizeChanged()");
		setupThumbnails();
	}

	public void setNextEnabled(boolean isEnabled) {
		butNext.setEnabled(isEnabled);
	}

	/**
	 * Returns a push button whose drop-down menu holds Select All, Select None and Invert, each
	 * wired to the matching SelectStack call.
	 */
	private QWidget createSelectMenuButton() {
		QPushButton menuButton = new QPushButton(T.tr("Select"));
		menuButton.setIcon(new QIcon("classpath:iconshock/48/document_add_48.png"));
		menuButton.setMinimumHeight(48);
		menuButton.setMinimumWidth(120);
		menuButton.setIconSize(new QSize(32, 32));

		QAction selAllAct = new QAction(this);
		selAllAct.setObjectName("actionSelectAll");
		selAllAct.setIcon(new QIcon("classpath:iconshock/48/document_add_48.png"));
		selAllAct.setToolTip(T.tr("Select_All"));
		selAllAct.setText(T.tr("Select_All"));

		QAction selNoneAct = new QAction(this);
		selNoneAct.setObjectName("actionSelectNone");
		selNoneAct.setIcon(new QIcon("classpath:iconshock/48/document_add_48.png"));
		selNoneAct.setToolTip(T.tr("Select_None"));
		selNoneAct.setText(T.tr("Select_None"));

		QAction invertAct = new QAction(this);
		invertAct.setObjectName("actionSelectInvert");
		invertAct.setIcon(new QIcon("classpath:iconshock/48/document_add_48.png"));
		invertAct.setToolTip(T.tr("Select_Invert"));
		invertAct.setText(T.tr("Select_Invert"));

		QMenu menu = new QMenu();
		menu.addAction(selAllAct);
		menu.addAction(selNoneAct);
		menu.addAction(invertAct);
		menuButton.setMenu(menu);

		selAllAct.triggered.connect(this, "onSelectAll()");
		selNoneAct.triggered.connect(this, "onSelectNone()");
		invertAct.triggered.connect(this, "onSelectInvert()");
		return menuButton;
	}

	void onSelectAll() {
		selectStack.selectAll();
	}

	void onSelectNone() {
		selectStack.selectNone();
	}

	void onSelectInvert() {
		selectStack.selectInvert();
	}

	/**
	 * Chooses the thumbnail or list page from the config; the size slider only makes sense for
	 * thumbnails, so it is hidden in list mode.
	 */
	public void setupThumbnails() {
		if (CommonConfig.instance().isShowThumbnails()) {
			selectStack.thumbs_selected();
			sliders.setVisible(true);
		} else {
			selectStack.list_selected();
			sliders.setVisible(false);
		}
	}

	/**
	 * The slider sets the width, and the height follows the configured aspect ratio when that
	 * ratio is positive. For example, value 160 with ratio 1.5 gives h = (int) 106.67 = 106. A
	 * ratio of zero or less keeps thumbnails square.
	 */
	public void sizeChanged() {
		int w = sldSize.value();
		int h = sldSize.value();
		if (CommonConfig.instance().aspectRatio() > 0) {
			h = (int) (w / CommonConfig.instance().aspectRatio());
		}
		CommonConfig.instance().setThumbW(w);
		CommonConfig.instance().setThumbH(h);
		selectStack.resizeThumbs();
	}

	public void setHelpMessage(String string) {
		helpBrowser.setHtml(BubbleTip.format(string, 9));
	}

	public void on_actionRegister_triggered() {
		new Registration(Main.info, converter).exec();
	}

	/**
	 * processEvents lets the newly shown progress row paint before the caller starts its blocking
	 * work.
	 */
	private void showProgress() {
		isCanceled = false;
		progressBar.setVisible(true);
      labelProgress.setVisible(true);
		butCancel.setVisible(true);
		QApplication.processEvents();
	}

	void cancel() {
		isCanceled = true;
		progressBar.setVisible(false);
      labelProgress.setVisible(false);
		butCancel.setVisible(false);
	}

	public void on_previous_clicked() {
		selectStack.selectPrevious();
	}

	public void on_next_clicked() {
		selectStack.selectNext();
	}

	/**
	 * Handles a list-view change: it mirrors the current path into the thumbnail view and then
	 * loads its preview. A null path leaves both untouched.
	 */
	public void onSelectionChanged(QModelIndex current, QModelIndex previous) {
		String path = selectStack.getCurrentPathStrings();
		if (path == null)
			return;
		selectStack.setCurrentPathThumb(path);
		loadPreview(path);
	}

	/**
	 * The thumbnail-view counterpart of onSelectionChanged; it mirrors the path into the list
	 * view.
	 */
	public void onSelectionChanged2(QModelIndex current, QModelIndex previous) {
		String path = selectStack.getCurrentPathThumbs();
		if (path == null)
			return;
		selectStack.setCurrentPathStrings(path);
		loadPreview(path);
	}

	private void loadPreview(String path) {
		converter.loadPreview(path);
	}

	@Override
	public void clearPreview() {
		converter.clearPreview();
	}

	@Override
	public void addToSelection(List<String> paths, boolean shouldBeUnRestricted) {
		paths = converter.checkForAddition(paths);
		this.selectStack.addSelection(paths, shouldBeUnRestricted);
		if (paths.size() > 0 && isFirstTime) {
			fetchMetadata(paths);
			isFirstTime = false;
		}
	}

	@Override
	public void initProgress() {
		isFirstTime = true;
		showProgress();
		setNextEnabled(false);
	}

	@Override
	public void initProgressIndefinite() {
		isFirstTime = true;
		showProgress();
		setNextEnabled(false);
	}

	@Override
	public void endAddToSelection(final List<String> paths2) {
		QApplication.invokeLater(new Runnable() {
			public void run() {
				addDelWidget.refreshRecentFolders();
				converter.showSizeSelection(selection());
				setNextEnabled(true);
				if (progressBar != null) {
					progressBar.setVisible(false);
					labelProgress.setVisible(false);
					butCancel.setVisible(false);
				}
			}
		});
	}

	@Override
	public String buildFilters() {
		return Main.info.buildFilters();
	}

	@Override
	public boolean isAccepted(String path) {
		return Main.info.isAccepted(path);
	}

	@Override
	public void deleteSelection() {
		showProgress();
		selectStack.deleteSelection();
		if (progressBar != null) {
			progressBar.setVisible(false);
         labelProgress.setVisible(false);
			butCancel.setVisible(false);
		}
	}

	@Override
	public void clearSelection() {
		showProgress();
		selectStack.deleteAll();
		if (progressBar != null) {
			progressBar.setVisible(false);
         labelProgress.setVisible(false);
			butCancel.setVisible(false);
		}
	}

	public void on_butCancelScanning_triggered() {
		isCanceled = true;
	}

	/**
	 * disconnect() with no arguments drops every receiver of clicked, including next(). After this
	 * call Next only opens the end-of-trial screen.
	 */
	public void setOnlyRegisterMode() {
		butNext.clicked.disconnect();
		butNext.clicked.connect(converter, "showEndTrialPeriod()");
	}

	public void removeOnlyRegisterMode() {
		// Clears whatever is wired to Next and reconnects it to the normal next() step.
		butNext.clicked.disconnect();
		butNext.clicked.connect(converter, "next()");
	}

	@Override
	public boolean isCanceled() {
		return isCanceled;
	}

	@Override
	public void setProgressRange(int total, int selectAllSize) {
	}

	@Override
	public void updateProgress(String path) {
		labelProgress.setText(T.tr("Adding") + "\n" + FileUtil.getFriendlyName(path));
	}

	public void addFiles(List<String> paths2) {
		addDelWidget.addFiles(paths2);
	}

	public void addFolder(List<String> paths2, boolean recursive) {
		addDelWidget.addFolder(paths2, recursive);
	}

	public List<String> selection() {
		return selectStack.selection();
	}

	@Override
	public String[] getTexts() {
		String strTexts[] = { T.tr("Add_photos"), T.tr("Add_one_or_many2"), T.tr("Add_one_or_many"), T.tr("Pick_folder"), T.tr("Add_folder"), T.tr("Pick_folder_subfolders"), T.tr("Add_folder_subfolders"), T.tr("Remove"), T.tr("Remove_from_selection"), T.tr("Remove_from_selection"), T.tr("Clear_all"), T.tr("Clear_all_selection") };
		if (Main.isContentaVideoConverter()) {
			strTexts[0] = T.tr("Add_videos");
			strTexts[1] = T.tr("Add_one_or_many_audios2");
			strTexts[2] = T.tr("Add_one_or_many_audios");
		}
		if (Main.isContentaAudioConverter()) {
			strTexts[0] = T.tr("Add_audios");
			strTexts[1] = T.tr("Add_one_or_many_audios2");
			strTexts[2] = T.tr("Add_one_or_many_audios");
		}
		return strTexts;
	}

	/**
	 * Compute list for the page holding the current row. For a 2x2 page, you
	 * will have 4 paths: 0 1 2 3, 4 5 6 7, 8 9 10 11 and so on. The last page
	 * may hold fewer paths.
	 */
	public List<String> createPathListForPage(ConvertParameters cp) {
		// row is the current position in the selection list, from selectStack.row().
		List<String> paths = selectStack.selection();
		int row = selectStack.row();
		// this is the starting index
		int start = row - row % cp.layoutParams.nbImagesPerPage;
		// A negative row can give a negative start, for example row -5 with 4 per page gives -4,
		// so it is clamped to the first page.
		if (start < 0)
			start = 0;

		List<String> pagePaths = new ArrayList<String>();

		// Stops at the list end, so with 6 paths and start 4 only paths 4 and 5 are returned.
		for (int i = start; i < start + cp.layoutParams.nbImagesPerPage && i < paths.size(); i++) {
			pagePaths.add(paths.get(i));
		}

		return pagePaths;
	}

	@Override
	public void moveDown() {
		selectStack.moveDown();
	}

	@Override
	public void moveUp() {
		selectStack.moveUp();
	}

	@Override
	public void buy() {
		converter.buy();
	}

	@Override
	public void register() {
		converter.register();
	}

	/**
	 * Reads tags in a low-priority background thread so the UI stays responsive. Only paths with
	 * no cached metadata in DynamicConfig are sent.
	 */
	private void fetchMetadata(final List<String> listPaths) {
		if (listPaths == null || listPaths.size() == 0)
			return;

		Runnable runnable = new Runnable() {
			public void run() {
				List<String> toBeFetched = new ArrayList<String>();
				int count = 0;
				for (String string : listPaths) {
					if (DynamicConfig.instance().getMetadatas(string) == null) {
						toBeFetched.add(string);
						count++;
					}
					// The loop breaks right after the 200th uncached path is added, which caps one
					// fetch at 200 files.
					if (count > 199)
						break;
				}
				// Any failure, including Errors, is logged and swallowed, so the metadata refresh
				// below still runs.
				try {
					TaggingAPI.readAllTag(toBeFetched);
				} catch (Throwable t) {
					logger.error("Reading metadata failed", t);
				}
				// Back on the GUI thread, the metadata is refreshed for the path now current in
				// the list view, which may differ from the one current when the fetch started.
				QApplication.invokeLater(new Runnable() {
					public void run() {
						String path = selectStack.getCurrentPathStrings();
						if (path == null)
							return;
						converter.loadMetadata(path);
					}
				});
			}
		};
		Thread thread = new Thread(runnable);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * Returns the same result as selection().
	 */
	public List<String> pathList() {
		return selectStack.selection();
	}

	/**
	 * Index in a list of the selected path
	 */
	public int pathIndex() {
		return selectStack.row();
	}

	/**
	 * Lets the caller show or hide the size slider independently of setupThumbnails.
	 */
	public void setSlidersVisible(boolean b) {
		sliders.setVisible(b);
	}
}
