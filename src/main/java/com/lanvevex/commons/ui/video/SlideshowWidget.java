/*
 * A form for slideshow output options: format, an .mp3 music file, resolution and time between
 * photos, in a grid. getSlideshowParameters reads the controls into a SlideshowParameters, and
 * setSlideshowParameters writes one back into them. The format travels as a short string, mapped
 * from the combo text by getFormat and back to an index by findFormat. Delay and resolution are
 * stored as plain combo indices, so the item order in those combos is the stored encoding.
 */
package com.lanvevex.commons.ui.video;

import com.lanvevex.commons.Icons;
import com.lanvevex.commons.T;
import com.lanvevex.commons.parameters.SlideshowParameters;
import com.lanvevex.commons.ui.FileChooser;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QWidget;

public class SlideshowWidget extends QWidget {
    private QComboBox cmbFormat;
    private FileChooser fileMusic;
    private QComboBox cmbResolution;
    private QComboBox cmbDelay;

    public SlideshowWidget() {
        String str_format = T.tr("format");
        String strTime = T.tr("SlideshowTimebetweenphotos");
        String strMusicFile = T.tr("SlideshowAddmusicfile");
        String strResolution = T.tr("Resolution") + ":";

        cmbFormat = new QComboBox();
        // findFormat depends on this order: MP4 0, MPEG 1, AVI 2, Flash video 3, iPhone/iPad 4,
        // Google Android 5, DVD 6, MVI 7.
        cmbFormat.addItem(new QIcon(Icons.getVideoFormat("mp4")), "MP4");
        cmbFormat.addItem(new QIcon(Icons.getVideoFormat("mpg")), "MPEG");
        cmbFormat.addItem(new QIcon(Icons.getVideoFormat("avi")), "AVI");
        cmbFormat.addItem(new QIcon(Icons.getVideoFormat("flv")), "Flash video");
        cmbFormat.addItem(new QIcon(Icons.getDevice("iPhone")), "iPhone/iPad");
        cmbFormat.addItem(new QIcon(Icons.getDevice("Google Android")), "Google Android");
        cmbFormat.addItem(new QIcon("classpath:iconshock/48/dvd_disc_48.png"), "DVD");
        cmbFormat.addItem(new QIcon(Icons.getVideoFormat("mpg")), "MVI");
        cmbFormat.setIconSize(new QSize(48, 48));
        cmbFormat.setMinimumHeight(48);

        // The stored resolution is this index, so 0 means 1080p HD and 4 means 240p.
        cmbResolution = new QComboBox();
        cmbResolution.addItem("1080p HD");
        cmbResolution.addItem("720p HD");
        cmbResolution.addItem("480p");
        cmbResolution.addItem("360p");
        cmbResolution.addItem("240p");

        // The stored delay is this index: 0 to 4 are whole seconds 1 to 5, then 5 is 1/2 s through
        // to 9, which is 1/30 s.
        cmbDelay = new QComboBox();
        cmbDelay.addItem("1 s");
        cmbDelay.addItem("2 s");
        cmbDelay.addItem("3 s");
        cmbDelay.addItem("4 s");
        cmbDelay.addItem("5 s");
        cmbDelay.addItem("1/2 s");
        cmbDelay.addItem("1/3 s");
        cmbDelay.addItem("1/4 s");
        cmbDelay.addItem("1/24 s");
        cmbDelay.addItem("1/30 s");

        fileMusic = new FileChooser();
        fileMusic.setFilterForFilenames("Music (*.mp3)");

        Qt.AlignmentFlag[] af = { Qt.AlignmentFlag.AlignCenter };
        Qt.AlignmentFlag[] af2 = { Qt.AlignmentFlag.AlignVCenter };
        Qt.Alignment flags = new Qt.Alignment(new Qt.AlignmentFlag[0]);
        flags.set(af);
        flags.set(af2);

        QGridLayout layoutOptions = new QGridLayout();
        layoutOptions.addWidget(new QLabel(str_format), 0, 0, 1, 1);
        layoutOptions.addWidget(cmbFormat, 0, 1, 1, 3);

        layoutOptions.addWidget(new QLabel(strMusicFile), 1, 0, 1, 1);
        layoutOptions.addWidget(fileMusic, 1, 1, 1, 3);

        layoutOptions.addWidget(new QLabel(strResolution), 2, 0, 1, 1);
        layoutOptions.addWidget(cmbResolution, 2, 1, 1, 1);

        layoutOptions.addWidget(new QLabel(strTime), 2, 2, 1, 1);
        layoutOptions.addWidget(cmbDelay, 2, 3, 1, 1);
        this.setLayout(layoutOptions);
    }

    public SlideshowParameters getSlideshowParameters() {
        SlideshowParameters params = new SlideshowParameters();
        params.format = getFormat();
        // Delay and resolution are saved as indices, not as their labels.
        params.delay = cmbDelay.currentIndex();
        params.filename = fileMusic.filename();
        params.resolution = cmbResolution.currentIndex();
        return params;
    }

    public void setSlideshowParameters(SlideshowParameters params) {
        if (params == null) {
            return;
        }
        // findFormat returns 0 for any unknown string, so an unrecognised format selects MP4.
        int index = findFormat(params.format);
        if (index >= 0) {
            cmbFormat.setCurrentIndex(index);
        }
        cmbDelay.setCurrentIndex(params.delay);
        fileMusic.setFilename(params.filename);
        cmbResolution.setCurrentIndex(params.resolution);
    }

    // Indices follow the order of the items in cmbFormat
    private int findFormat(String format) {
        // "mp4" maps to MP4, so a saved Google Android choice, which getFormat also stores as
        // "mp4", comes back as MP4.
        int index = 0;
        if ("mp4".equals(format)) {
            index = 0;
        } else if ("avi".equals(format)) {
            index = 2;
        } else if ("mov".equals(format)) {
            index = 4;
        } else if ("mpg".equals(format)) {
            index = 1;
        } else if ("flv".equals(format)) {
            index = 3;
        } else if ("vob".equals(format)) {
            index = 6;
        } else if ("mvi".equals(format)) {
            index = 7;
        }
        return index;
    }

    /**
     * Maps the visible combo text to a format string; MP4 and Google Android both give "mp4", and
     * any unmatched text also falls back to "mp4".
     */
    private String getFormat() {
        String format = "mp4";
        if ("MP4".equals(cmbFormat.currentText())) {
            format = "mp4";
        } else if ("AVI".equals(cmbFormat.currentText())) {
            format = "avi";
        } else if ("iPhone/iPad".equals(cmbFormat.currentText())) {
            format = "mov";
        } else if ("Google Android".equals(cmbFormat.currentText())) {
            format = "mp4";
        } else if ("Flash video".equals(cmbFormat.currentText())) {
            format = "flv";
        } else if ("DVD".equals(cmbFormat.currentText())) {
            format = "vob";
        } else if ("MPEG".equals(cmbFormat.currentText())) {
            format = "mpg";
        } else if ("MVI".equals(cmbFormat.currentText())) {
            format = "mvi";
        }
        return format;
    }

}
