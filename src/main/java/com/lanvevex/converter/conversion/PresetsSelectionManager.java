/*
 * Presents saved filter presets as clickable thumbnails. updatePreview fills the list from a
 * folder under the install directory: the GUI thread first adds one placeholder per file. A
 * background thread then renders each preset onto a shared temp preview image and swaps the result
 * into the matching row on the GUI thread. Clicking a thumbnail loads that preset, pushes its
 * processing parameters into the parent's advanced page and shows a summary as HTML. Cancel puts
 * back the parameters captured when the dialog was built; OK keeps the last clicked preset.
 */
package com.lanvevex.converter.conversion;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.IndexingAPI;
import com.lanvevex.commons.imageloading.LazyPixmap;
import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.parameters.ProcessingParameters;
import com.lanvevex.commons.ui.thumbview.ThumbView;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.parameters.ParametersUtil;
import com.trolltech.qt.QThread;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.webkit.QWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PresetsSelectionManager extends QDialog {

    private ThumbView listConfigs;
    private ConvertWidget parent;
    /**
     * Entry i is the preset file behind thumbnail row i. The worker thread appends to it and
     * loadConfig reads it.
     */
    private List<File> listOfFiles;
    private String type; // subfolder of the install dir holding the presets
    QWebView presetInfo;
    /**
     * Captured at construction so reject can hand it back to the parent.
     */
    private ConvertParameters backup;

    public PresetsSelectionManager(ConvertWidget parent) {
        super(parent);
        this.parent = parent;
        type = "filters";

        backup =  parent.getConvertParameters();


        String buttonOKString = T.tr("ok");
        String buttonCancelString = T.tr("cancel");

        this.presetInfo = new QWebView();
        presetInfo.setMaximumHeight(72);

        QPushButton buttonOK = new QPushButton();
        buttonOK.setText(buttonOKString);
        buttonOK.setIcon(new QIcon("classpath:iconshock/48/ok_48.png"));
        buttonOK.setMaximumWidth(120);
        QPushButton buttonCancel = new QPushButton();
        buttonCancel.setText(buttonCancelString);
        buttonCancel.setIcon(new QIcon("classpath:iconshock/48/cancel_48.png"));
        buttonCancel.setMaximumWidth(120);

        listConfigs = new ThumbView(this, Main.info, false);

        QHBoxLayout buttons = new QHBoxLayout();
        buttons.addStretch();
        buttons.addWidget(buttonCancel);
        buttons.addWidget(buttonOK);

        QLabel lblChooseConfig = new QLabel(T.tr("Click_below_to_load_a_predefined_configuration"));
        QHBoxLayout label = new QHBoxLayout();
        label.addWidget(lblChooseConfig);
        label.addStretch();



        QHBoxLayout list = new QHBoxLayout();
        list.addWidget(listConfigs);

        QVBoxLayout vb = new QVBoxLayout();
        vb.addLayout(label);
        vb.addLayout(list);
        vb.addWidget(presetInfo);
        vb.addLayout(buttons);

        setLayout(vb);

        setWindowTitle(T.tr("Predefined_filters"));

        // A click applies the preset at once, so OK or Cancel only decides whether it is kept.
        listConfigs.clicked.connect(this, "loadConfig()");
        buttonOK.clicked.connect(this, "accept()");
        buttonCancel.clicked.connect(this, "reject()");

        QRect screenRect = QApplication.desktop().screenGeometry();
        // Width 700 and two thirds of the screen height, grown to at least the minimum size hint.
        // A 1080-pixel screen gives height 720.
        resize(new QSize(700, (2*screenRect.height())/3).expandedTo(minimumSizeHint()) );
    }

    public void accept() {
        super.accept();
    }
    /**
     * Restores the parameters captured at construction, undoing any presets applied by clicks.
     */
    public void reject(){
        parent.setConvertParameters( backup );
        super.reject();
    }


    /**
     * The presets folder is the install directory plus "/filters".
     */
    public void updatePreview() {
        loadFromFolder(CommonConfig.instance().getInstallDir() + "/" + type);
    }

    /**
     * Adds one "Loading" placeholder per file in the folder, so the view already has a slot at every
     * index the background thread fills.
     */
    private void loadFromFolder(String folder) {
        listConfigs.clearAll();
        final File presetDir = new File(folder);

        if(this.listOfFiles == null)
            listOfFiles = new ArrayList<File>();
        listOfFiles.clear();

        File[] files = presetDir.listFiles();
        List<String> li = new ArrayList<String>();

        // Only regular files get a placeholder; the worker uses the same test, so rows and
        // rendered presets line up.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile())
                    li.add("Loading");

            }

        }

        listConfigs.loadByFilenames(li);

        new QThread(new Runnable() {
            @Override
            public void run() {

                File[] files = presetDir.listFiles();

                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        // Lets pending events run between presets.
                        QApplication.processEvents();
                        if (files[i].isFile()) {
                            final String fileInfo = T.tr(FileUtil.getNameNoExtension(files[i].getName()));
                            listOfFiles.add(files[i]);
                            // i counts every directory entry, including folders, so preview
                            // numbers can skip values.
                            final String pathThumb = CommonConfig.instance().tempFolder() + "/preview" + i + ".jpg";
                            makePreview(files[i], pathThumb);

                            // Removes the file IndexingAPI derives from pathThumb before the view
                            // loads that path.
                            String filename = IndexingAPI.getThumbnameFromFilename(pathThumb);


                            new File(filename).delete();

                            // Underscores become spaces, so a name such as "Soft_Light" is shown
                            // as "Soft Light".
                            final String name = FileUtil.getNameNoExtension(fileInfo).replaceAll("_", " ");

                            // The index in listOfFiles, not i, matches the placeholder row,
                            // because both count only regular files in the same order.
                            final int i1 = listOfFiles.size() - 1;


                            // The worker waits until the GUI thread has placed the thumbnail, so
                            // each row is filled before the next file is read.
                            QApplication.invokeAndWait(new Runnable() {
                                public void run() {
                                    LazyPixmap pix = new LazyPixmap(pathThumb, i1);
                                    pix.setName(name);

									/*
									 * Load the thumbnail
									 */
                                    pix.loadThumbNail( CommonConfig.instance().getThumbW() , CommonConfig.instance().getThumbH() );
                                    listConfigs.setLazyPixmapLater(i1, pix);
                                    // Signals a change for this one row only, so just that
                                    // placeholder is repainted.
                                    listConfigs.model().dataChanged.emit(listConfigs.model().index(i1, 0), listConfigs.model().index(i1, 0));
                                }
                            });
                        }


                    }

                }
            }
        }).start();
    }

    /**
     * Renders a preset by running the shared temp preview.png through freeimageConvert with the
     * convert parameters loaded from the preset file, writing the result to target.
     */
    private void makePreview(File file, String target) {

        String path = CommonConfig.instance().tempFolder() + "/preview.png";
        QImage src = new QImage(path);

        ConvertParameters cp = ConvertParameters.load(file.getAbsolutePath());

        ConvertAPI.freeimageConvert(path, target, ParametersUtil.buildConvertParams(cp));


    }

    // loads the selected preset and shows its processings as html
    public void loadConfig() {
        Util.tic();
        int currentRow = listConfigs.selectionModel().currentIndex().row();
        // Rows that still hold a placeholder have no entry in listOfFiles yet, so clicking them
        // does nothing.
        if (listOfFiles != null && currentRow < this.listOfFiles.size()) {
            String filename = listOfFiles.get(currentRow).getAbsolutePath();


            if (filename == null || filename.length() == 0) {
                return;
            }

            String presetName = FileUtil.getNameNoExtension(filename).replaceAll("_", " ");
            // The message is painted by processEvents before the preset file is loaded.
            presetInfo.setHtml("Loading preset " + presetName + "...");
            QApplication.processEvents();

            // If loading returns null, nothing is applied and the loading message stays on screen.
            ConvertParameters cp = ConvertParameters.load(filename);

            if (cp != null) {

				/*
				 * Apply the processings to the advanced page, where the user
				 * can review the new set of processings
				 */
                this.parent.pageHolder.advancedPage2.setProcessingParameters(cp.processingParams);

                // The preset name is shown as a bold header, followed by the summary of its
                // processings.
                String parameters = "<font size='+1'><b>" + presetName + "</b></font>";
                parameters += this.getParametersToText(cp.processingParams);
                presetInfo.setHtml( parameters );

            }

        } else {
            return;
        }

    }

    /**
     * Each processing adds two non-breaking spaces and its name, then its parameters in small
     * italics. For example, Blur with radius 2 becomes "&nbsp;&nbsp;Blur<font
     * size='-2'><I>&nbsp;radius = 2</I></font>".
     */
    private String getParametersToText(ProcessingParameters processingParams) {

        String ret = "";
        for (Processing p : processingParams.lProcessings) {
            ret += "&nbsp;&nbsp;" + p.getName();

            ret += "<font size='-2'><I>";

            for (Map.Entry entry : p.getParams().entrySet()) {
                ret += "&nbsp;" + (String) entry.getKey() + " = " + (String) entry.getValue();
            }

            ret += "</I></font>";

        }
        return ret;
    }


}
