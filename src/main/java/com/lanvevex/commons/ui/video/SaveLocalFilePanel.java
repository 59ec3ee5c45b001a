/*
 * A panel where the user picks an output filename and a format, then saves the input given to
 * setInput by converting FileUtil.makeTempFilename(pathIn) into that file. The conversion runs on
 * a background thread while a window-modal busy dialog is shown. Its outcome is handled back on
 * the GUI thread through QApplication.invokeLater. Output that is missing or empty brings a
 * warning with the filtered converter log; otherwise the output folder is opened. saveLocal, that
 * callback and conversionCanceled coordinate through the isCanceled flag.
 */
package com.lanvevex.commons.ui.video;

import com.lanvevex.commons.Icons;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.ui.SaveFileChooser;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QProgressDialog;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;

public class SaveLocalFilePanel extends QWidget {
    /**
     * True only while a conversion runs and has neither finished nor been canceled; see saveLocal.
     */
    private boolean isCanceled;
    private QProgressDialog conversionDialog;
    private VideoFormatChooser multimediachooser;
    private SaveFileChooser fchooser;
    private ProductInfo info;

    private String pathIn;

    public SaveLocalFilePanel(ProductInfo info) {
        this.info = info;

        QPushButton butSave = new QPushButton("Save video clip");
        butSave.setIcon(new QIcon("classpath:iconshock/48/save_48.png"));
        butSave.setMinimumWidth(130);
        butSave.setMinimumHeight(64);
        butSave.setIconSize(new QSize(48, 48));

        QGroupBox group = new QGroupBox("Save local file");
        fchooser = new SaveFileChooser();
        multimediachooser = new VideoFormatChooser(this);
        QGridLayout vlayout2 = new QGridLayout();
        vlayout2.addWidget(new QLabel("Choose filename:"), 0, 0, 1, 2);
        vlayout2.addWidget(fchooser, 1, 0, 1, 2);
        vlayout2.addWidget(new QLabel("Choose output format or device:"), 2, 0, 1, 2);
        vlayout2.addWidget(multimediachooser, 3, 0, 1, 2);
        vlayout2.addWidget(butSave, 4, 1, 1, 1);
        group.setLayout(vlayout2);

        QVBoxLayout vlayout = new QVBoxLayout();
        vlayout.addWidget(group);
        vlayout.addStretch();
        this.setLayout(vlayout);

        butSave.clicked.connect(this, "saveLocal()");
        multimediachooser.changed.connect(this, "multimediaChooserChanged()");
    }

    /**
     * Rebuilds the chooser's filename from its directory and extension-less name, plus the newly
     * chosen format as the extension.
     */
    public void multimediaChooserChanged() {
        BasicParameters params = new BasicParameters();
        multimediachooser.getBasicParameters(params);
        String filename = fchooser.filename();
        fchooser.setFilename(FileUtil.getPath(filename) + "/" + FileUtil.getNameNoExtension(filename) + "."
                + params.format);
    }

    public String filename() {
        return fchooser.filename();
    }

    /**
     * Fills the given object from the format chooser and returns the chooser's result.
     */
    public BasicParameters getBasicParameters(BasicParameters params) {
        return multimediachooser.getBasicParameters(params);
    }

    public void setFilename(String filename) {
        fchooser.setFilename(filename);
    }

    public void setInput(String pathIn) {
        this.pathIn = pathIn;
    }

    public void saveLocal() {
        final String temp = FileUtil.makeTempFilename(pathIn);
        final String pathOut = filename();
        // With no filename chosen nothing starts: no dialog and no thread.
        if (pathOut == null || pathOut.length() == 0) {
            return;
        }
        BasicParameters params = new BasicParameters();
        params = getBasicParameters(params);
        final ConvertParams p = new ConvertParams();
        // Only the ffmpeg parameters of the chosen format are passed to the conversion.
        p.ffmpegParams = params.ffmpegParams;

        // Collects the converter's text output; the callback reads it for the error message and
        // prints it.
        final StringBuilder buffer = new StringBuilder();
        final String directory = FileUtil.getPath(pathOut);
        conversionDialog = new QProgressDialog(SaveLocalFilePanel.this);
        conversionDialog.setWindowIcon(new QIcon(Icons.WINDOW_ICON(info.tinyurl)));
        conversionDialog.setWindowTitle("Converting your video clip... Please wait...");
        conversionDialog.setLabelText("Converting your video clip... Please wait...");
        // With minimum and maximum both 0, QProgressDialog shows a busy indicator instead of a
        // percentage.
        conversionDialog.setMaximum(0);
        conversionDialog.setMinimum(0);
        conversionDialog.setWindowModality(Qt.WindowModality.WindowModal);
        conversionDialog.show();
        conversionDialog.canceled.connect(this, "conversionCanceled()");
        // This flag is true while the conversion runs. The completion callback clears it before
        // closing the dialog, because closing a QProgressDialog emits canceled, which would
        // otherwise show the cancel warning. A cancel clears it too, so the callback then drops
        // the output.
        isCanceled = true;

        // Inside the anonymous Runnables, this refers to the Runnable, so the warning's parent
        // widget is captured here.
        final QWidget me = this;
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // Blocks the worker thread until the conversion ends; every widget access is
                // deferred to the GUI thread below.
                VideoAPI.convert(temp, pathOut, p, buffer);
                QApplication.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // A conversion the user canceled leaves no output behind.
                        if (!isCanceled) {
                            FileUtil.deleteFile(pathOut);
                            return;
                        }
                        isCanceled = false;
                        conversionDialog.close();
                        File f = new File(pathOut);
                        // Failure means no output file or a zero-length one; a zero-length file is
                        // removed.
                        if (!f.exists() || f.length() <= 0) {
                            String ffmpegError = VideoAPI.filterFFMPEGHeader(buffer.toString());
                            QMessageBox
                                    .warning(me, "Error while converting video",
                                            "Could not convert the video clip.\n Technical info:\n" + ffmpegError);
                            if (f.exists()) {
                                FileUtil.deleteFile(pathOut);
                            }
                        } else {
                            // On success the folder holding the output is opened.
                            Util.openFolder(directory);
                        }
                        System.out.println(buffer.toString());
                    }
                });
            }
        });
        t.start();
    }

    /**
     * The flag makes this run at most once per conversion, and ignores the canceled signal the
     * callback triggers by closing the dialog. Clearing it tells the pending callback to delete
     * the output.
     */
    public void conversionCanceled() {
        if (!isCanceled) {
            return;
        }
        isCanceled = false;
        if (conversionDialog != null) {
            conversionDialog.close();
        }
        QMessageBox.warning(this, "Conversion canceled", "The operation was canceled");
    }

}
