package com.lanvevex.commons.ui.thumbview;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.IndexingAPI;
import com.lanvevex.commons.collection.Bookmark;
import com.lanvevex.commons.collection.ColorHisto;
import com.lanvevex.commons.collection.Group;
import com.lanvevex.commons.collection.MultiScaleGrouping;
import com.lanvevex.commons.collection.People;
import com.lanvevex.commons.imageloading.ImageLoader;
import com.lanvevex.commons.imageloading.ImageLoaderData;
import com.lanvevex.commons.imageloading.ImageLoaderModel;
import com.lanvevex.commons.imageloading.LazyPixmap;
import com.lanvevex.commons.imageloading.SortFilterProxyModel;
import com.lanvevex.commons.imageloading.ThumbModel;
import com.lanvevex.commons.observer.Observer;
import com.lanvevex.commons.observer.Subject;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.ui.select.AddDelete;
import com.trolltech.qt.core.QDir;
import com.trolltech.qt.core.QDirIterator;
import com.trolltech.qt.core.QMimeData;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QContextMenuEvent;
import com.trolltech.qt.gui.QDragEnterEvent;
import com.trolltech.qt.gui.QDragMoveEvent;
import com.trolltech.qt.gui.QDropEvent;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QItemSelectionModel;
import com.trolltech.qt.gui.QKeyEvent;
import com.trolltech.qt.gui.QListView;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class ThumbView.
 * This is the main list of thumbnail
 * contains the imageLoader the data and the view
 */
public class ThumbView extends QListView implements Observer {

    /** The popup menu */
    public QMenu popup = new QMenu(this);
    
    /** The image loader. */
    public ImageLoader          imageLoader;
    
    /** The data. */
    private ImageLoaderData      data;                                  // all loaded data into memory.
    
    /** The image list model. */
    private ThumbModel      imageListModel;
    
    /** The proxy thumb model. */
    private SortFilterProxyModel proxyThumbModel;
    // contain the data source, will return a sub set of the data

    /** The int up. */
    final int intUp = Qt.Key.Key_Up.value();
    
    /** The int down. */
    final int intDown = Qt.Key.Key_Down.value();
    
    /** The int right. */
    final int intRight = Qt.Key.Key_Right.value();
    
    /** The int left. */
    final int intLeft = Qt.Key.Key_Left.value();
    
    /** The int enter. */
    final int intEnter = Qt.Key.Key_Enter.value();
    
    /** The int return. */
    final int intReturn = Qt.Key.Key_Return.value();

    /** The parent.
     * the parent is used to notify 
     * the widget when Drag and Drop is done */
    private final AddDelete  parent;

    /** The thumb w. */
    private int thumbW = 0;
    
    /** The thumb h. */
    private int thumbH = 0;
    
    /**
     * Instantiates a thumb view whose parent is not told of drops and
     * deletions.
     * 
     * @param p
     *            the p
     */
    public ThumbView(QWidget p) {
	this(p, null, false);
    }

    /**
     * Instantiates a new thumb view.
     * 
     * @param p
     *            the p
     * @param info
     *            the info
     * @param isAddDelete
     *            the is add delete
     */
    public ThumbView(QWidget p, ProductInfo info, boolean isAddDelete) {
	super(p);
	if (isAddDelete) {
	    parent = (AddDelete) p;
	} else {
	    parent = null;
	}
	imageLoader = new ImageLoader();
	data = imageLoader.getData();
	imageListModel = new ThumbModel(data);
	imageListModel.setThumbsW(CommonConfig.instance().getThumbW());
	imageListModel.setThumbsH(CommonConfig.instance().getThumbH());
	proxyThumbModel = new SortFilterProxyModel(this, data);
	proxyThumbModel.setSourceModel(imageListModel);
	setModel(proxyThumbModel);

	resizeViews();

	List<ImageLoaderModel> models = new ArrayList<ImageLoaderModel>();
	models.add(imageListModel);
	imageLoader.setModels(models);
	// observe image loader
	imageLoader.addObserver(this);
	popup = new QMenu(this);

	initialize();

	sizePolicy().setVerticalPolicy(QSizePolicy.Policy.Expanding);
	sizePolicy().setHorizontalPolicy(QSizePolicy.Policy.Expanding);

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.trolltech.qt.gui.QAbstractItemView#dragEnterEvent(com.trolltech.qt
     * .gui.QDragEnterEvent)
     */
    public void dragEnterEvent(QDragEnterEvent event) {

	if (event.mimeData().hasUrls()) {
	    if (children().contains(event.source())) {
		event.setDropAction(Qt.DropAction.MoveAction);
		event.accept();

	    }
	    else {
		event.acceptProposedAction();

	    }
	}

	else {
	    event.ignore();
	}

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.trolltech.qt.gui.QAbstractItemView#dragMoveEvent(com.trolltech
     * .qt.gui.QDragMoveEvent)
     */
    public void dragMoveEvent(QDragMoveEvent event) {

	QMimeData mime = event.mimeData();
	if (mime.hasUrls()) {
	    if (children().contains(event.source())) {
		event.setDropAction(Qt.DropAction.MoveAction);
		event.accept();

	    }
	    else {

		event.acceptProposedAction();
	    }
	}

	else {
	    event.ignore();
	}

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.trolltech.qt.gui.QAbstractItemView#dropEvent(com.trolltech.qt
     * .gui.QDropEvent)
     */
    public void dropEvent(QDropEvent event) {

	if (event.mimeData().hasUrls() && parent != null) {
	    QMimeData mime = event.mimeData();
	    List<QUrl> lUrls = mime.urls();
	    List<String> lPaths = new ArrayList<String>();
	    for (QUrl url : lUrls) {
		String filename = url.toLocalFile();
		File f = new File(filename);
		if (f.isDirectory()) {
		    addFolder(filename);
		}
		if (parent.isAccepted(filename)) {
		    lPaths.add(filename);
		}
	    }
	    parent.addToSelection(lPaths);
	    if (children().contains(event.source())) {
		event.setDropAction(Qt.DropAction.MoveAction);
		event.accept();

	    }
	    else {
		event.acceptProposedAction();
	    }

	}
	else {
	    event.ignore();
	}

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.trolltech.qt.gui.QAbstractItemView#contextMenuEvent(com.trolltech
     * .qt.gui.QContextMenuEvent)
     */
    public void contextMenuEvent(QContextMenuEvent cme) {
	popup.exec(cme.globalPos());
    }

    /**
     * Selection.
     * 
     * @return the list
     */
    public List<String> selection() {
	return data.fullpaths();
    }

    /**
     * Gets the path from qmi.
     * 
     * @param qmi
     *            the qmi
     * @return the path from qmi
     */
    public String getPathFromQmi(QModelIndex qmi) {
	LazyPixmap lz = data.pixmap(qmi.row());
	return (lz.getPath());

    }

    /**
     * Initialize.
     */
    // all the look and feel of list view
    public void initialize() {
	setSelectionBehavior(QAbstractItemView.SelectionBehavior.SelectItems);
	setSelectionMode(QAbstractItemView.SelectionMode.ExtendedSelection);
	setVerticalScrollMode(QAbstractItemView.ScrollMode.ScrollPerPixel);
	setFlow(QListView.Flow.LeftToRight);
	setLayoutMode(QListView.LayoutMode.Batched);
	setBatchSize(30);
	setResizeMode(QListView.ResizeMode.Adjust);
	setViewMode(QListView.ViewMode.IconMode);
	setMovement(QListView.Movement.Static);
	setSelectionRectVisible(false);
	setUniformItemSizes(true);
	setWordWrap(true);
	setWrapping(true);
	setSpacing(3);
	setGridSize(new QSize(CommonConfig.instance().getThumbW(),
		CommonConfig.instance().getThumbH() + 16));
	verticalScrollBar().valueChanged.connect(this, "scrolled()");
    }

    /**
     * Sets the scrolling at position.
     * 
     * @param row
     *            the new scrolling at position
     */
    public void setScrollingAtPosition(int row) {

    }

    /**
     * Gets the row at current position.
     * 
     * @return the row at current position
     */
    public int getRowAtCurrentPosition() {
	QModelIndex qmi = indexAt(viewport().rect().topLeft()
		.add(new QPoint(10, 10)));
	if (qmi == null)
	    return -1; // QListview not yet init.
	return qmi.row();
    }

    /**
     * Scrolled.
     */
    public void scrolled() {

	if (imageLoader.isLoading()) {

	    List<Integer> vRows = new ArrayList<Integer>();
	    int currentRow = getRowAtCurrentPosition();
	    if (currentRow == -1)
		return;
	    // get the number of visible rows
	    int width = this.viewport().rect().width();
	    int height = this.viewport().rect().height();
	    int widthTh = CommonConfig.instance().getThumbW();
	    int heightTh = CommonConfig.instance().getThumbH();
	    int nbThumbs = width / widthTh * (1 + height / heightTh);
	    for (int row = currentRow; row < currentRow + nbThumbs; row++) {
		vRows.add(row);
	    }
	    imageLoader.setCurrentVisible(vRows);
	}
    }

    // not fully implemented yet

    /*
     * (non-Javadoc)
     * @see com.trolltech.qt.gui.QAbstractItemView#keyPressEvent(com.trolltech.qt.gui.QKeyEvent)
     */
    public void keyPressEvent(QKeyEvent event) {

	if (event.key() == intUp) {
	    on_up_triggered();
	}
	else if (event.key() == intDown) {
	    on_down_triggered();
	}

	else if (event.key() == intRight) {
	    on_right_triggered();
	}
	else if (event.key() == intLeft) {
	    on_left_triggered();
	}
	else if ((event.key() == intEnter || event.key() == intReturn)) {
	    List<QModelIndex> qmiSel = this.selectionModel().selectedIndexes();
	    for (int i = 0; i < 1 && i < qmiSel.size(); i++) {
		QModelIndex index = qmiSel.get(i);
	    }
	}

    }

    /**
     * On_left_triggered.
     */
    private void on_left_triggered() {
	// get current
	List<QModelIndex> qmiSel = this.selectionModel().selectedIndexes();
	for (int i = 0; i < qmiSel.size(); i++) {
	    QModelIndex qmiCurrent = qmiSel.get(i);
	    int row = qmiCurrent.row();
	    if (row > 0) { // not at beginning
		QModelIndex qmiBefore = qmiSel.get(i).sibling(row - 1, 0);
		this.selectionModel().select(qmiCurrent,
			QItemSelectionModel.SelectionFlag.Clear);
		this.selectionModel().select(qmiBefore,
			QItemSelectionModel.SelectionFlag.Select);
		this.selectionModel().setCurrentIndex(qmiBefore,
			QItemSelectionModel.SelectionFlag.ClearAndSelect);
	    }
	    else {// at beginning: select the (n-1)
		QModelIndex qmiBefore = qmiSel.get(i).sibling(
			data.size() - 1, 0);
		this.selectionModel().select(qmiCurrent,
			QItemSelectionModel.SelectionFlag.Clear);
		this.selectionModel().select(qmiBefore,
			QItemSelectionModel.SelectionFlag.Select);
		this.selectionModel().setCurrentIndex(qmiBefore,
			QItemSelectionModel.SelectionFlag.ClearAndSelect);
	    }
	}
    }

    /**
     * On_right_triggered.
     */
    private void on_right_triggered() {
	// get current
	List<QModelIndex> qmiSel = this.selectionModel().selectedIndexes();
	for (int i = 0; i < qmiSel.size(); i++) {
	    QModelIndex qmiCurrent = qmiSel.get(i);
	    int row = qmiCurrent.row();
	    if (row < data.size() - 1) { // not at end
		QModelIndex qmiAfter = qmiSel.get(i).sibling(row + 1, 0);
		this.selectionModel().select(qmiCurrent,
			QItemSelectionModel.SelectionFlag.Clear);
		this.selectionModel().select(qmiAfter,
			QItemSelectionModel.SelectionFlag.Select);
		this.selectionModel().setCurrentIndex(qmiAfter,
			QItemSelectionModel.SelectionFlag.ClearAndSelect);
	    }
	    else { // at end: select the 0
		QModelIndex qmiAfter = qmiSel.get(i).sibling(0, 0);
		this.selectionModel().select(qmiCurrent,
			QItemSelectionModel.SelectionFlag.Clear);
		this.selectionModel().select(qmiAfter,
			QItemSelectionModel.SelectionFlag.Select);
		this.selectionModel().setCurrentIndex(qmiAfter,
			QItemSelectionModel.SelectionFlag.ClearAndSelect);
	    }
	}
    }

    /**
     * On_down_triggered.
     */
    private void on_down_triggered() {

	int width = this.viewport().rect().width();
	int widthTh = CommonConfig.instance().getThumbW();

	// get the visible number of nb thumbs
	int nbThumbs = width / widthTh;

	// get current
	List<QModelIndex> qmiSel = this.selectionModel().selectedIndexes();
	for (int i = 0; i < qmiSel.size(); i++) {
	    QModelIndex qmiCurrent = qmiSel.get(i);
	    int row = qmiCurrent.row();
	    if (row < data.size() - nbThumbs) { // not before last
		QModelIndex qmiAfter = qmiSel.get(i)
			.sibling(row + nbThumbs, 0);
		this.selectionModel().select(qmiCurrent,
			QItemSelectionModel.SelectionFlag.Clear);
		this.selectionModel().select(qmiAfter,
			QItemSelectionModel.SelectionFlag.Select);
		this.selectionModel().setCurrentIndex(qmiAfter,
			QItemSelectionModel.SelectionFlag.ClearAndSelect);
	    }
	    else {// last
		QModelIndex qmiAfter = qmiSel.get(i).sibling(row % nbThumbs,
			0);
		this.selectionModel().select(qmiCurrent,
			QItemSelectionModel.SelectionFlag.Clear);
		this.selectionModel().select(qmiAfter,
			QItemSelectionModel.SelectionFlag.Select);
		this.selectionModel().setCurrentIndex(qmiAfter,
			QItemSelectionModel.SelectionFlag.ClearAndSelect);
		this.scrollTo(qmiAfter);
	    }
	}
    }

    /**
     * On_up_triggered.
     */
    private void on_up_triggered() {

	int width = this.viewport().rect().width();
	int widthTh = CommonConfig.instance().getThumbW();
	// get the visible number of nb thumbs
	int nbThumbs = width / widthTh;

	// get current
	List<QModelIndex> qmiSel = this.selectionModel().selectedIndexes();
	for (int i = 0; i < qmiSel.size(); i++) {
	    QModelIndex qmiCurrent = qmiSel.get(i);
	    int row = qmiCurrent.row();
	    if (row >= nbThumbs) { // not in the
		// first line
		QModelIndex qmiBefore = qmiSel.get(i)
			.sibling(row - nbThumbs, 0);
		this.selectionModel().select(qmiCurrent,
			QItemSelectionModel.SelectionFlag.Clear);
		this.selectionModel().select(qmiBefore,
			QItemSelectionModel.SelectionFlag.Select);
		this.selectionModel().setCurrentIndex(qmiBefore,
			QItemSelectionModel.SelectionFlag.ClearAndSelect);
	    }
	    else {// in the first line
		QModelIndex qmiBefore = qmiSel.get(i).sibling(
			data.size() + (row - nbThumbs), 0);
		this.selectionModel().select(qmiCurrent,
			QItemSelectionModel.SelectionFlag.Clear);
		this.selectionModel().select(qmiBefore,
			QItemSelectionModel.SelectionFlag.Select);
		this.selectionModel().setCurrentIndex(qmiBefore,
			QItemSelectionModel.SelectionFlag.ClearAndSelect);
		this.scrollTo(qmiBefore);
	    }
	}

    }

    /**
     * Resize views.
     * 
     * @param thumbW
     *            the thumb w
     * @param thumbH
     *            the thumb h
     */
    public void resizeViews(int thumbW, int thumbH) {
	this.thumbW = thumbW;
	this.thumbH = thumbH;
	setGridSize(new QSize(thumbW, thumbH + 16));
	imageListModel.setThumbsW(thumbW);
	imageListModel.setThumbsH(thumbH);
    }

    /**
     * Resize views.
     */
    public void resizeViews() {
	int thumbH = CommonConfig.instance().getThumbH();
	int thumbW = CommonConfig.instance().getThumbW();
	setGridSize(new QSize(thumbW, thumbH + 16));
	imageListModel.setThumbsW(thumbW);
	imageListModel.setThumbsH(thumbH);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanvevex.commons.observer.Observer#update(com.lanvevex.commons
     * .observer.Subject)
     */
    // used from an observed when thumb sizes was updated
    @Override
    public void update(Subject o) {
	if (thumbW > 0 && thumbH > 0) {
	    resizeViews(thumbW, thumbH);
	}
	else {
	    resizeViews();
	}
	scrollToTop();
    }

    /**
     * Load by filenames.
     * 
     * @param list
     *            the list
     */
    public void loadByFilenames(List<String> list) {
	imageLoader.loadByFilenames(list);
    }

    /**
     * Adds the by filenames.
     * 
     * @param list
     *            the list
     */
    public void addByFilenames(List<String> list) {
	imageLoader.addByFilenames(list);
    }

    /**
     * Adds files that come in batches (e.g. a dropped folder): the
     * thumbnails of each batch are shown as they are loaded, so the last batch
     * needs nothing more.
     * 
     * @param list
     *            the list
     * @param isFinal
     *            true for the last batch
     */
    public void addByFilenames(List<String> list, boolean isFinal) {
	addByFilenames(list);
    }

    /**
     * Drops the thumbnails still waiting to be loaded; the loader threads stay
     * ready for the next load.
     */
    public void stopLoading() {
	imageLoader.resetQueue();
    }

    /**
     * Removes every thumbnail, without telling the parent (see deleteAll).
     */
    public void clearAll() {
	imageLoader.clearAll();
    }

    /**
     * Shows an already loaded pixmap at a row filled before with a
     * placeholder; the caller then signals the change of the row.
     * 
     * @param row
     *            the row
     * @param pix
     *            the pixmap
     */
    public void setLazyPixmapLater(int row, LazyPixmap pix) {
	if (row < data.size()) {
	    data.set(row, pix);
	}
    }

    /**
     * Load groups.
     * 
     * @param list
     *            the list
     */
    public void loadGroups(List<Group> list) {
	imageLoader.loadByGroups(list);
    }

    /**
     * Load by bookmarks.
     * 
     * @param list
     *            the list
     */
    public void loadByBookmarks(List<Bookmark> list) {
	imageLoader.loadByBookmarks(list);
    }

    /**
     * Adds the folder.
     * 
     * @param foldername
     *            the foldername
     */
    private void addFolder(String foldername) {
	List<String> lPaths = new ArrayList<String>();
	QDir.Filters onlyFiles = new QDir.Filters();
	onlyFiles.set(QDir.Filter.NoDotAndDotDot);
	onlyFiles.set(QDir.Filter.Files);
	QDirIterator it = new QDirIterator(foldername, onlyFiles);
	while (it.hasNext()) {
	    String filename = it.next();
	    if (parent.isAccepted(filename)) {
		lPaths.add(filename);
	    }
	}
	parent.addToSelection(lPaths);
    }

    /**
     * Show feature.
     */
    public void showFeature() {
	if (selectionModel().hasSelection()) {
	    List<QModelIndex> lQmis = selectionModel().selection()
		    .indexes();
	    // get indice of the first selected item
	    QModelIndex qmi = lQmis.get(0);
	    String path = getPathFromQmi(qmi);
	    ColorHisto histo = IndexingAPI.loadColorHisto(path);
	    String strTable = histo.toString();
	    QTextBrowser widg = new QTextBrowser();
	    widg.setText("<H3>Features</H3>" + strTable);

	    widg.show();

	}

    }

    /**
     * Calculate similarity.
     */
    // get the similarity between the 2 first selected items
    public void calculateSimilarity() {
	if (selectionModel().selection().indexes().size() > 1) {
	    List<QModelIndex> lQmis = selectionModel().selection()
		    .indexes();
	    // get indice of the first selected item
	    QModelIndex qmi1 = lQmis.get(0);
	    String path1 = getPathFromQmi(qmi1);
	    ColorHisto histo1 = IndexingAPI.loadColorHisto(path1);

	    QModelIndex qmi2 = lQmis.get(1);
	    String path2 = getPathFromQmi(qmi2);
	    ColorHisto histo2 = IndexingAPI.loadColorHisto(path2);

	    String strSim = "" + ColorHisto.compareHistograms(histo1, histo2);
	    QTextBrowser widg = new QTextBrowser();
	    widg.setText("<H3>Similarity</H3>" + strSim);

	    widg.show();

	}

    }

    /**
     * Gets the time stamp from qmi.
     * 
     * @param qmi
     *            the qmi
     * @return the time stamp from qmi
     */
    public long getTimeStampFromQmi(QModelIndex qmi) {
	LazyPixmap lz = data.pixmap(qmi.row());
	return (lz.getTimestamp());

    }

    /**
     * Gets the current time stamp.
     * 
     * @return the current time stamp
     */
    public long getCurrentTimeStamp() {

	if (this.selectionModel() != null
		&& this.selectionModel().currentIndex() != null) {
	    int nRow = selectionModel().currentIndex().row() - 1;
	    if(nRow < 0){
		nRow = 0;
	    }

	    LazyPixmap lz = data.pixmap(nRow);
	    return (lz.getTimestamp());
	}
	return 0;
    }

    /**
     * Gets the true current time stamp.
     * 
     * @return the true current time stamp
     */
    public long getTrueCurrentTimeStamp() {

	if (this.selectionModel() != null
		&& this.selectionModel().currentIndex() != null) {
	    int nRow = selectionModel().currentIndex().row();
	    if(nRow < 0){
		nRow = 0;
	    }
	    LazyPixmap lz = data.pixmap(nRow);
	    return (lz.getTimestamp());
	}
	return 0;
    }

    /**
     * Sets the path thumbnail.
     * 
     * @param path
     *            the new path thumbnail
     */
    public void setPathThumbnail(String path) {
	int row = data.findrow(path);
	selectionModel().setCurrentIndex(proxyThumbModel.index(row, 0),
		QItemSelectionModel.SelectionFlag.Current);
    }

    /**
     * Gets the current path.
     * 
     * @return the current path
     */
    public String getCurrentPath() {

	if (this.selectionModel() != null
		&& this.selectionModel().currentIndex() != null) {
	    int nRow = selectionModel().currentIndex().row();
	    if(nRow < 0){
		nRow = 0;
	    }
	    LazyPixmap lz = data.pixmap(nRow);
	    return (lz.fullpath());
	}
	return null;
    }

    /**
     * Load summary.
     * 
     * @param grouping
     *            the grouping
     */
    public void loadSummary(MultiScaleGrouping grouping) {
	if (grouping == null)
	    return;
	imageLoader.loadBySummary(grouping);
	int scale = CommonConfig.instance().getScale();
	long begin = CommonConfig.instance().getBeginning();
	long end = CommonConfig.instance().getEnd();
	List<Group> groupAtScale = grouping.getGroupAtScale(scale, begin, end);
	if (groupAtScale != null && groupAtScale.size() != 0) {
	    Group group = groupAtScale.get(0);
	    double aspectRatio;
	    QImage img = ImageAPI.loadThumbnail(group.getCentroidPath(),
		    false);
	    if (img != null && img.width() != 0 && img.height() != 0) {
		aspectRatio = (double) img.width() / img.height();
	    }
	    else { // error
		aspectRatio = 1;
	    }
	    double oldAspectRatio = CommonConfig.instance().aspectRatio();
	    CommonConfig.instance().setAspectRatio(aspectRatio);
	    if (aspectRatio != 0 && aspectRatio != oldAspectRatio) {
		// keep width fixed and calculate height
		int value = CommonConfig.instance().getThumbW();
		int valueH = (int) (value / CommonConfig.instance()
			.aspectRatio());
		CommonConfig.instance().setThumbH(valueH);
		resizeViews();
	    }
	}
    }

    /**
     * Change scale.
     */
    public void changeScale() {
	imageLoader.changeGroupList();

    }

    /**
     * Gets the nb thumbs.
     * 
     * @return the nb thumbs
     */
    public int getNbThumbs() {
	return data.size();
    }

    /**
     * Gets the groups.
     * 
     * @return the groups
     */
    public List<Group> getGroups() {
	return (imageLoader.getGroups());
    }

    public void loadByPeople(List<People> list) {

    }

    public List<String> getSelected() {
	return null;
    }
    /** Select prev */
    public void selectPrevious() {
	QModelIndex currentIndex = this.selectionModel().currentIndex();
	if( currentIndex == null)
	    return;
	int row = currentIndex.row();
	if (--row < 0) {
	  row = proxyThumbModel.rowCount(currentIndex) - 1;
	}
	QModelIndex prevQmi = proxyThumbModel.index(row, 0);
	this.selectionModel().select(prevQmi, QItemSelectionModel.SelectionFlag.SelectCurrent);
	this.selectionModel().setCurrentIndex(prevQmi, QItemSelectionModel.SelectionFlag.ClearAndSelect);

    }

    /** Select Next */
    public void selectNext() {
	QModelIndex currentIndex = this.selectionModel().currentIndex();
	if( currentIndex == null)
	    return;
	int row = currentIndex.row();
	row++;
	if (row >= proxyThumbModel.rowCount(currentIndex)) {
	  row = 0;
	}
	QModelIndex nextQmi = proxyThumbModel.index(row, 0);
	this.selectionModel().select(nextQmi, QItemSelectionModel.SelectionFlag.SelectCurrent);
	this.selectionModel().setCurrentIndex(nextQmi, QItemSelectionModel.SelectionFlag.ClearAndSelect);

    }

    /**
     * Delete all.
     */
    public void deleteAll() {
	imageLoader.clearAll();
	if (parent == null)
	    return;
	parent.clearPreview();
	DynamicConfig.instance().setPaths(new ArrayList<String>());
	QApplication.invokeLater(new Runnable(){
	    @Override
	    public void run() {
		parent.endAddToSelection(DynamicConfig.instance().getPaths());
	    }
	});
    }

    /**
     * Move down.
     */
    public void moveDown() {
	List<QModelIndex> lAfters = imageLoader.moveDown(this.model(), this.selectionModel());
	QApplication.processEvents();
	restoreSelection(lAfters);
    }

    /**
     * Move up.
     */
    public void moveUp() {
	List<QModelIndex> lAfters = imageLoader.moveUp(this.model(), this.selectionModel());
	QApplication.processEvents();
	restoreSelection(lAfters);
    }
    private void restoreSelection(List<QModelIndex> lAfters) {

	this.selectionModel().clear();
	int i=0;
	for (QModelIndex index:lAfters){
	    if(i==0){
		this.selectionModel().select(index, QItemSelectionModel.SelectionFlag.SelectCurrent);
	    }
	    else{
		this.selectionModel().select(index, QItemSelectionModel.SelectionFlag.Select);
	    }
	    i++;
	}
    }
    
    public void selectRow(int row) {
	QModelIndex index = this.model().index(row, 0);
	this.selectionModel().select(index, QItemSelectionModel.SelectionFlag.SelectCurrent);
    }


    
}
