/*
 * Shows the results of a finished conversion. A three-entry icon menu switches a stacked area
 * between a thumbnail grid (converted images or the PDF) and an error list. setData stores the
 * FinishedData and refreshes both views. changePage, thumbActivated, updateStats and
 * openFileLocation all read the menu's current row to decide what to show or open. Thumbnail sizes
 * live in the shared CommonConfig: the constructor, setThumbSize and sizeChanged write them before
 * ThumbView resizes. Closing and registration go back through the parent ConvertProgressInterface,
 * and after registration the job is restarted once the current event has been handled.
 */
package com.lanvevex.converter.conversion;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.help.RegisterAndRestart;
import com.lanvevex.commons.help.Registrable;
import com.lanvevex.commons.ui.thumbview.ThumbView;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.error.ErrorView;
import com.lanvevex.converter.previewimage.QualityPreview;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QListView;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QStackedWidget;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

public class FinishedProgress extends QWidget implements Registrable {

    private ThumbView thumbview;
    private ErrorView errorview;
    private QListWidget menu;
    private QLabel lblShareSelected;
    private QPushButton closeButton;
    private QSlider sldSize;
    private FinishedData data;
    private QStackedWidget stack;
    private QWidget sliders;
    private QPushButton butOpenFileLocation;
    private QListWidgetItem itemStats;
    private QListWidgetItem itemPDF;
    private QListWidgetItem itemErrors;
    private QLabel textLabel;
    private ConvertProgressInterface parent;

    public FinishedProgress(ConvertProgressInterface parent) {
        this.parent = parent;

        String close = T.tr("Close");
        String buy = T.tr("buy_now");

        // Runs before the slider exists, so it only seeds CommonConfig; when an aspect ratio is
        // set, the height passed in is ignored and derived from the width.
        setThumbSize(120, 120);

        // The slider value is the thumbnail width in pixels, limited to 48 through 320.
        sldSize = new QSlider(this);
        sldSize.setMinimum(48);
        sldSize.setMaximum(320);
        sldSize.setOrientation(Qt.Orientation.Horizontal);
        sldSize.setMinimumWidth(50);

        thumbview = new ThumbView(this, Main.info, false);

        QWidget thumbViewAndHelp = new QWidget();
        thumbViewAndHelp.setStyleSheet("background-color: transparent");
        QVBoxLayout layout = new QVBoxLayout();
        layout.addWidget(thumbview);

        thumbViewAndHelp.setLayout(layout);

        errorview = new ErrorView();

        // Stack page 0 is the thumbnail grid and page 1 is the error view; changePage switches
        // pages by these indexes.
        stack = new QStackedWidget();
        stack.addWidget(thumbViewAndHelp);
        stack.addWidget(errorview);

        menu = new QListWidget();
        menu.setMinimumHeight(84);
        menu.setMaximumHeight(84);
        menu.setSpacing(1);

        menu.setIconSize(new QSize(48, 48));
        menu.setWrapping(true);
        menu.setViewMode(QListView.ViewMode.IconMode);
        menu.setFlow(QListView.Flow.LeftToRight);

        // Items are added in order, so Stats is row 0, PDF is row 1 and Errors is row 2; every row
        // switch in this class depends on that order.
        itemStats = new QListWidgetItem(menu);

        itemStats.setIcon(new QIcon("classpath:iconshock/48/gear_48.png"));
        itemStats.setText(T.tr("Stats"));
        itemStats.setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);

        itemPDF = new QListWidgetItem(menu);
        itemPDF.setIcon(new QIcon("classpath:pdf.png"));
        itemPDF.setText(T.tr("PDF_album"));
        itemPDF.setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);

        itemErrors = new QListWidgetItem(menu);
        itemErrors.setIcon(new QIcon("classpath:iconshock/48/caution_48.png"));
        itemErrors.setText(T.tr("Errors"));
        itemErrors.setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);

        QLabel sizeSmall = new QLabel();
        sizeSmall.setPixmap(new QPixmap("classpath:small-thumb.png"));
        QLabel sizeLarge = new QLabel();
        sizeLarge.setPixmap(new QPixmap("classpath:large-thumb.png"));
        sliders = new QWidget();
        QHBoxLayout hb = new QHBoxLayout();
        hb.addWidget(sizeSmall);
        hb.addWidget(sldSize);
        hb.addWidget(sizeLarge);
        sliders.setLayout(hb);

        butOpenFileLocation = new QPushButton(T.tr("Open_files_location"));
        butOpenFileLocation.setIcon(new QIcon("classpath:contenta.png"));
        butOpenFileLocation.setIconSize(new QSize(33, 25));
        butOpenFileLocation.clicked.connect(this, "openFileLocation()");

        lblShareSelected = new QLabel(T.tr("Share_selected"));

        QPushButton buy1 = new QPushButton(buy);
        buy1.setIcon(new QIcon("classpath:iconshock/48/star_48.png"));
        buy1.setIconSize(new QSize(33, 25));

        closeButton = new QPushButton(close);
        closeButton.setShortcut("ESC");
        closeButton.setIcon(new QIcon("classpath:close.png"));
        closeButton.setIconSize(new QSize(33, 25));

        QWidget buttons = new QWidget();
        QHBoxLayout hbbuttons = new QHBoxLayout();
        hbbuttons.addWidget(butOpenFileLocation);
        hbbuttons.addStretch();
        // The buy button is added to the layout only for unregistered users; otherwise it is
        // created but hidden.
        if (!CommonConfig.instance().isRegistered()) {
            hbbuttons.addWidget(buy1);
            buy1.setVisible(true);
        } else {
            buy1.setVisible(false);
        }
        hbbuttons.addWidget(closeButton);
        // The close button is visible only on Mac.
        if (!Util.isMac())
            closeButton.setVisible(false);

        buttons.setLayout(hbbuttons);

        QHBoxLayout hbSliders = new QHBoxLayout();

        hbSliders.addStretch();
        hbSliders.addWidget(sliders);

        QVBoxLayout vb = new QVBoxLayout();

        vb.addWidget(menu);
        vb.addWidget(stack);
        vb.addLayout(hbSliders);

        // textLabel is created only when unregistered and stays null otherwise, which is why
        // setData checks it before use.
        if (!CommonConfig.instance().isRegistered()) {
            String textFutureCustomer = ConvertProgress.getTextFutureCustomer();
            textLabel = new QLabel();
            textLabel.setOpenExternalLinks(true);
            textLabel.setText(textFutureCustomer);
            textLabel.setWordWrap(true);
            vb.addWidget(textLabel);
        }
        vb.addWidget(buttons);

        // valueChanged is not connected yet, so this does not call sizeChanged. The slider shows
        // 100 while the config is set to 120 by 120, ignoring any aspect ratio.
        sldSize.setValue(100);
        CommonConfig.instance().setThumbW(120);
        CommonConfig.instance().setThumbH(120);

        // ThumbView reads the thumbnail size from CommonConfig, so the config has to be written
        // before this call.
        thumbview.resizeViews();

        setLayout(vb);

        // currentItemChanged is connected only below, so changePage does not run here. The sliders
        // are shown next to match row 0, as changePage would. Row 0 also makes setData load
        // the image list.
        menu.setCurrentRow(0);
        sliders.setVisible(true);

        // connect signals
        thumbview.activated.connect(this, "thumbActivated(QModelIndex)");
        menu.currentItemChanged.connect(this, "changePage(QListWidgetItem , QListWidgetItem)");
        sldSize.valueChanged.connect(this, "sizeChanged()");
        buy1.clicked.connect(this, "buy()");
        closeButton.clicked.connect(this, "closeMe()");

    }

    /**
     * Opens the buy page for the language configured in CommonConfig.
     */
    public void buy() {
        Util.openLink(Main.info.getBuyURL(CommonConfig.instance().language()));
    }

    /**
     * Clears the grid and stops background loading before asking the parent to close. A null
     * parent only skips that last step.
     */
    public void closeMe() {
        stopThumbview();
        if (this.parent != null)
            this.parent.closeMe();
    }

    /**
     * Empties the view first, then stops the image loader.
     */
    public void stopThumbview() {
        thumbview.clearAll();
        thumbview.imageLoader.stop();
    }

    /**
     * Does the same as buy.
     */
    public void order() {
        Util.openLink(Main.info.getBuyURL(CommonConfig.instance().language()));
    }

    /**
     * exec runs the registration dialog modally and returns only after it closes.
     */
    public void registerAndRestart() {
        new RegisterAndRestart(Main.info, this).exec();
        if (CommonConfig.instance().isRegistered()) {
        }
    }

    /**
     * Width comes from the slider; height is width divided by the aspect ratio when that ratio is
     * positive, otherwise equal to the width. For example, slider 200 with ratio 1.5 gives (int)
     * 133.33 = 133.
     */
    public void sizeChanged() {
        int w = sldSize.value();
        int h = sldSize.value();
        if (CommonConfig.instance().aspectRatio() > 0) {
            h = (int) (w / CommonConfig.instance().aspectRatio());
        }
        CommonConfig.instance().setThumbW(w);
        CommonConfig.instance().setThumbH(h);
        thumbview.resizeViews();
    }

    /**
     * Uses the same height rule as sizeChanged but does not resize the views. For example, width
     * 120 with ratio 4/3 gives height 90.
     */
    public void setThumbSize(int w, int h) {
        if (CommonConfig.instance().aspectRatio() > 0) {
            h = (int) (w / CommonConfig.instance().aspectRatio());
        }
        CommonConfig.instance().setThumbW(w);
        CommonConfig.instance().setThumbH(h);
    }

    /**
     * Other handlers read data without checking for null, so this must run before the user can
     * open files or activate thumbnails.
     */
    public void setData(final FinishedData data) {
        this.data = data;
        if (textLabel != null)
            textLabel.setText(ConvertProgress.getTextFutureCustomer());
        updateAll();
    }

    private void updateAll() {
        updateStats();
        updateErrors();
    }

    private void updateErrors() {
        errorview.setErrors(data.errors);
    }

    /**
     * Row 0 loads the converted images and row 1 loads the PDF list. The Errors row and no
     * selection (-1) leave the grid as it is.
     */
    private void updateStats() {
        int row = menu.currentRow();
        if (row == 0)
            thumbview.loadByFilenames(data.getListImages());
        else if (row == 1)
            thumbview.loadByFilenames(data.getPDF());
    }

    public void openFileLocation() {
        String path;
        // Without conversion parameters there is no folder to open.
        if (data.parameters == null)
            return;
        switch (menu.currentRow()) {
            case 1:
                path = FileUtil.getPath(data.parameters.pdfParams.output);
                break;
            case 0:
            default:
                path = data.parameters.basicParams.directory;
                break;
        }

        // In the images-to-PDF mode the PDF's folder is opened whatever row is selected.
        if (Main.isContentaImages2PDF()) {
            path = FileUtil.getPath(data.parameters.pdfParams.output);
        }

        Util.openFolder(path);
    }

    /**
     * The menu row comes from the single selected item. With no selection or several, the row
     * stays 0.
     */
    public void thumbActivated(QModelIndex index) {
        int row = 0;
        List<QListWidgetItem> li = menu.selectedItems();
        if (li != null && li.size() == 1) {
            row = menu.row(li.get(0));
        }

        switch (row) {
            case 1:

                // Opens the PDF file itself, whichever thumbnail was activated.
                Util.openLink("file://" + data.pathPDF);
                break;

            case 0:
                // The index is checked against listImages because the grid may hold a different
                // list than the one stored in data.
                if (index.row() >= 0 && index.row() < this.data.listImages.size()) {

                    QualityPreview.showOne(this, data.listImages, index.row(), data.parameters, false);
                }
                break;
            default:

        }

    }

    /**
     * The share label and sliders are hidden first. Sliders come back only for the two grid rows,
     * and the error row shows stack page 1. updateStats then reloads the grid for the new row.
     */
    protected void changePage(QListWidgetItem current, QListWidgetItem previous) {
        int row = menu.row(current);
        lblShareSelected.setVisible(false);
        sliders.setVisible(false);
        switch (row) {
            case 0:
                stack.setCurrentIndex(0);
                sliders.setVisible(true);
                break;

            case 1:
                stack.setCurrentIndex(0);
                sliders.setVisible(true);
                break;

            case 2:
                stack.setCurrentIndex(1);
                break;

            default:

        }
        updateStats();

    }



    /**
     * Marks the user as registered and tells the parent before the parent is closed.
     */
    @Override
    public void registrationIsOK() {
        CommonConfig.instance().setRegistered(true);
        parent.registrationIsOK();
        final ConvertWidget convertWidget = parent.getParent(); // keep the widget before closing
        parent.closeMe();
        QApplication.invokeLater(new Runnable() { // restart once the current event has been handled

            @Override
            public void run() {
                convertWidget.restartJob();
            }
        });

    }

}
