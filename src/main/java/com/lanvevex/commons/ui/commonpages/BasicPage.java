/*
 * Qt page where the user picks the output directory and, optionally, a conversion format. The
 * constructor builds a format chooser that matches parent.getMode(), stacks the directory group,
 * the conversion checkbox and that chooser, and connects the buttons and checkbox to slot methods
 * by name. Changes to the checkbox or the chooser lead to parent.estimateFilesSize.
 * getBasicParameters and setBasicParams move settings between these widgets and a BasicParameters
 * object, and hand format details to the chooser.
 */
package com.lanvevex.commons.ui.commonpages;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.ui.DirectoryChooser;
import com.lanvevex.commons.ui.QtUtil;
import com.lanvevex.commons.ui.video.AudioFormatChooser;
import com.lanvevex.commons.ui.video.ImageFormatChooser;
import com.lanvevex.commons.ui.video.MultimediaFormatChooser;
import com.lanvevex.commons.ui.video.VideoFormatChooser;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.QUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.util.regex.Matcher;

public class BasicPage extends QWidget implements Page {

    /**
     * Owning window that supplies the mode and receives the callbacks estimateFilesSize,
     * loadPreviewSelected and formatChanged.
     */
    private ConvertInterface parent;
    private QCheckBox chkboxDoConvert;
    private DirectoryChooser directoryChooser;
    /**
     * When false, the checkbox is not consulted and getBasicParameters reports conversion as on,
     * unless the tinyurl test applies.
     */
    private boolean isNeededToAskforConversion;
    private QPushButton butCleanDirectory;
    private QPushButton butOpenDirectory;
    /**
     * Chosen once in the constructor from the mode; it stays null for any mode other than 0 to 3.
     */
    private MultimediaFormatChooser multimediachooser;
    private QPushButton butChooseDirectory;
    /**
     * Its name is used as the title of dialogs, and its tinyurl forces conversion off in
     * getBasicParameters.
     */
    private ProductInfo info;

    /**
     * isNeededPreserveMetadata and isFree reach only the image chooser, so they have no effect in
     * the audio and video modes.
     */
    public BasicPage(ConvertInterface parent, boolean isNeededToAskforConversion, boolean isNeededPreserveMetadata, boolean isFree,
            ProductInfo info) {
        String str_del_output_dir = T.tr("Clean");
        String str_output_dir = T.tr("output_dir");
        String str_directory = T.tr("directory");
        String str_do_convert_to_format = T.tr("do_convert_to_format");
        String str_Open_Folder = T.tr("Open_Folder");
        String str_Choose_Folder= T.tr("Choose_Folder");
        this.info = info;
        this.parent = parent;
        this.isNeededToAskforConversion = isNeededToAskforConversion;

        // Widgets
        directoryChooser = new DirectoryChooser(false);
        butCleanDirectory = new QPushButton(str_del_output_dir);
        // Icons are loaded from classpath resources, so the images must be packaged with the
        // application.
        butCleanDirectory.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));
        butOpenDirectory = new QPushButton(str_Open_Folder);
        butOpenDirectory.setIcon(new QIcon("classpath:iconshock/48/file_48.png"));
        
        butChooseDirectory = new QPushButton(str_Choose_Folder);
        butChooseDirectory.setIcon(new QIcon("classpath:iconshock/48/script_editor_48.png"));
        chkboxDoConvert = new QCheckBox(str_do_convert_to_format);

        QHBoxLayout layoutConvert = new QHBoxLayout();

        // 0: photo, 1: audio, 2 and 3: video choosers
        switch (parent.getMode()) {
            case 0:
                multimediachooser = new ImageFormatChooser(this, isNeededPreserveMetadata, isFree, info);
                break;
            case 1:
                multimediachooser = new AudioFormatChooser(this);
                break;
            case 2:
                multimediachooser = new VideoFormatChooser(this);
                break;
            case 3:
                multimediachooser = new VideoFormatChooser(this);
                break;
            // Any other mode leaves multimediachooser null, which is why the changed connection
            // below is guarded.
            default:
                break;
        }

        layoutConvert.addWidget(multimediachooser);

        QFont font = new QFont("Verdana", 10);
        
        font.setBold(true);
        QHBoxLayout layoutDirectory = new QHBoxLayout();

        layoutDirectory.addWidget(new QLabel(str_directory));
        layoutDirectory.addWidget(directoryChooser);

        QHBoxLayout layoutCleanDirectory = new QHBoxLayout();
        layoutCleanDirectory.addStretch();
        layoutCleanDirectory.addWidget(butOpenDirectory);
        layoutCleanDirectory.addWidget(butChooseDirectory);
        layoutCleanDirectory.addWidget(butCleanDirectory);
        QGroupBox groupboxOutput = new QGroupBox(str_output_dir);
        QVBoxLayout layoutOutput = new QVBoxLayout();
        layoutOutput.addLayout(layoutDirectory);
        layoutOutput.addLayout(layoutCleanDirectory);
        groupboxOutput.setLayout(layoutOutput);
        QHBoxLayout chkHoriz = new QHBoxLayout();
        chkHoriz.addWidget(chkboxDoConvert);
        chkHoriz.addStretch();
        // Top to bottom: the output directory group, the conversion checkbox row, then the format
        // chooser row.
        QVBoxLayout mainlayout = new QVBoxLayout();
        mainlayout.addWidget(groupboxOutput);
        mainlayout.addLayout(chkHoriz);
        mainlayout.addLayout(layoutConvert);
        setLayout(mainlayout);

        // Slots are found by the method signature given as text, so renaming any of these public
        // methods means updating the matching string.
        butOpenDirectory.clicked.connect(this, "openDirectory()");
        butCleanDirectory.clicked.connect(this, "cleanDirectory()");
        butChooseDirectory.clicked.connect(this, "changeDirectory()");
        chkboxDoConvert.toggled.connect(this, "doConvert()");

        if (multimediachooser != null) {
            // Every change inside the chooser asks the parent to estimate file sizes again,
            // because the chosen format affects the output size.
            multimediachooser.changed.connect(parent, "estimateFilesSize()");

        }

    }

    /**
     * Enables the format chooser only while conversion is checked, then re-estimates the sizes,
     * since turning conversion on or off changes what will be written.
     */
    public void doConvert() {

        multimediachooser.setEnabled(chkboxDoConvert.isChecked());
        parent.estimateFilesSize();
    }

    public void changeDirectory() {
        directoryChooser.selectDirectory();

    }

    /**
     * If the directory is missing, the user is asked whether to create it. Yes creates it together
     * with any missing parents, and a failure shows a warning and stops. No stops without opening
     * anything, while any other answer goes on to open the folder.
     */
    public void openDirectory() {
        String directory = directoryChooser.directory();
        File f = new File(directory);
        if (!f.exists()) {
            String str_output_dir_does_not_exists = T.tr("output_dir_does_not_exists");
            String str_output_dir_could_not_be_created = T.tr("output_dir_could_not_be_created");
            QUtil.StandardAnswer answer = QUtil.questionYesNo(null, info.name(), str_output_dir_does_not_exists);
            if (QUtil.StandardAnswer.Yes.equals(answer)) {
                boolean isCreated = f.mkdirs();
                if (!isCreated) {
                    QMessageBox.warning(this, info.name(), str_output_dir_could_not_be_created, QMessageBox.StandardButton.Ok,
                            QMessageBox.StandardButton.Ok);
                    return;
                }

            } else if (QUtil.StandardAnswer.No.equals(answer)) {
                return;
            }
        }
        Util.openFolder(directory);

    }

    /**
     * Asks for confirmation with the folder name put in place of the %%%FOLDER%%% placeholder. On
     * Yes, it deletes the directory's contents recursively, passing ConvertAPI.formatExt, and then
     * recreates the directory if it has gone, so later output still has a target.
     */
    public void cleanDirectory() {

        String str_Warning = T.tr("Warning");

        String str_Message = T.tr("Warning_Delete_Folder_Message");
        String folder = directoryChooser.directory();
        // Backslashes and dollar signs are special in a replaceAll replacement string, so the
        // folder is quoted to come out literally. For example, C:\out shows as C:\out in the message.
        folder = Matcher.quoteReplacement(folder);

        str_Message = str_Message.replaceAll("%%%FOLDER%%%", folder);
        if (QMessageBox.StandardButton.Yes.equals(QMessageBox.warning(this, str_Warning, str_Message, new QMessageBox.StandardButtons(
                QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No)))) {
            File f = new File(directoryChooser.directory());
            // The wait cursor marks the deletion, which may take a while, and normalCursor
            // restores the pointer afterwards.
            QtUtil.waitCursor();

            FileUtil.deleteAllRecursively(f, ConvertAPI.formatExt);
            if (!f.exists())
                f.mkdir();
            QtUtil.normalCursor();
        }

    }

    public void doReducedChanged() {
        parent.estimateFilesSize();

    }

    public void loadPreviewAgain() {
        parent.loadPreviewSelected();
    }

    /**
     * The format goes first to the chooser, so its own widgets update, and then to the parent.
     */
    public void formatChanged(String format) {
        this.multimediachooser.formatChanged(format);
        parent.formatChanged(format);
    }

  

    /**
     * Conversion is decided by precedence: a matching tinyurl forces it off, otherwise the
     * checkbox counts when the page asks, and otherwise it is on. The chooser then fills in its
     * format fields and may return a different object, so its result replaces params. Only the
     * audio and first video modes also copy getSelectedParams into ffmpegParams.
     */
    public BasicParameters getBasicParameters() {
        BasicParameters params = new BasicParameters();
        if ("second-product.example".equals(info.tinyurl)) {
            params.doConvert = false;

        } else if (isNeededToAskforConversion)
            params.doConvert = chkboxDoConvert.isChecked();
        else {
            params.doConvert = true;
        }

        params.directory = directoryChooser.directory();

        switch (parent.getMode()) {
            case 0:
                params = multimediachooser.getBasicParameters(params);

                break;
            case 1:
                params = multimediachooser.getBasicParameters(params);
                params.ffmpegParams = multimediachooser.getSelectedParams();
                break;
            case 2:
                params = multimediachooser.getBasicParameters(params);
                params.ffmpegParams = multimediachooser.getSelectedParams();
                break;
            case 3:
                params = multimediachooser.getBasicParameters(params);

                break;
            default:
                break;
        }
        return params;
    }

    /**
     * setChecked fires toggled only when the state changes, and in that case doConvert runs and
     * updates the chooser's enabled state. Every mode from 0 to 3 then passes the parameters to
     * the chooser in the same way.
     */
    public void setBasicParams(BasicParameters params) {
        chkboxDoConvert.setChecked(params.doConvert);
        directoryChooser.setDirectory(params.directory);
        switch (parent.getMode()) {
            case 0:
                multimediachooser.setBasicParams(params);
                break;
            case 1:
                multimediachooser.setBasicParams(params);
                break;
            case 2:
                multimediachooser.setBasicParams(params);
                break;
            case 3:
                multimediachooser.setBasicParams(params);
                break;
            default:
                break;
        }
    }

    @Override
    public String helpURL() {
        // Util.isMac selects the Mac guided tour page; every other platform gets the Windows page.
        if (Util.isMac())
            return "http://www.product-site.example/guidedtour_mac.php";
        else
            return "http://www.product-site.example/guidedtour_win.php";
    }

    @Override
    public String helpMessage() {
        return T.tr("EXPLANATION_CONVERT");
    }

    public void setDirectory(String directory) {
        this.directoryChooser.setDirectory(directory);

    }

    public void init() {
        this.multimediachooser.init();

    }

    public void hideOrShowDependingFormat() {
        this.multimediachooser.hideOrShowDependingFormat();

    }

    /**
     * doConvert is called explicitly because setChecked does not emit toggled when the state is
     * unchanged, so the chooser's enabled state and the size estimate are refreshed in every case.
     */
    public void toggleConversion(boolean b) {
        chkboxDoConvert.setChecked(b);
        doConvert();
    }

}
