/*
 * Collects YouTube login and video details in a Qt form and uploads the file set by setInput to
 * the user's YouTube account. The constructor builds the form and refills the login fields from
 * QSettings when remembering was turned on earlier; saveYoutubeCredentials writes them back.
 * Clicking the upload button runs uploadYoutube2, which checks the inputs on the GUI thread, shows
 * a busy dialog, then starts a worker thread. The worker converts the file to AVI if needed, signs
 * in through authenticateYoutube and uploads it, then returns to the GUI thread to report the
 * result and close the dialog.
 */
package com.lanvevex.commons.ui.video;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.Icons;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.api.NetworkAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.api.VideoPresets;
import com.lanvevex.commons.api.YouTubeWriteAPI;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.google.gdata.client.GoogleAuthTokenFactory;
import com.google.gdata.client.GoogleService;
import com.google.gdata.client.youtube.YouTubeService;
import com.google.gdata.util.AuthenticationException;
import com.trolltech.qt.core.QSettings;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QProgressDialog;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.activation.MimetypesFileTypeMap;

/**
 * The form widgets are fields because the getters and uploadYoutube2 read them after construction;
 * pathIn stays null until setInput is called.
 */
public class YoutubeInfoPanel extends QWidget {
    private static final String YOUTUBE_COM_MY_VIDEOS = "http://www.youtube.com/my_videos";
    private boolean isCanceled;
    private QProgressDialog dialog;
    private QLineEdit edtUsername;
    private QLineEdit edtPassword;
    private QComboBox cmbCategory;
    private QLineEdit edtKeywords;
    private QLineEdit edtTitle;
    private QComboBox cmbPrivacy;
    private QTextEdit edtDescription;
    private QCheckBox chkRemember;
    private ProductInfo info;
    private String pathIn;

    public YoutubeInfoPanel(ProductInfo info) {
        this.info = info;

        QPushButton butUploadYoutube = new QPushButton("Upload to Youtube");
        butUploadYoutube.setIcon(new QIcon("classpath:youtube.png"));
        butUploadYoutube.setMinimumWidth(130);
        butUploadYoutube.setMinimumHeight(64);
        butUploadYoutube.setIconSize(new QSize(48, 48));

        QFont font = new QFont();
        font.setBold(true);

        QLabel lblUsername = new QLabel("Username:");
        lblUsername.setFont(font);
        QLabel lblPassword = new QLabel("Password:");
        lblPassword.setFont(font);

        QLabel lblTitle = new QLabel("Title of the video:");
        lblTitle.setFont(font);

        QLabel lblCategory = new QLabel("Category:");
        lblCategory.setFont(font);
        QLabel lblKeywords = new QLabel("Tags (comma separated):");
        lblKeywords.setFont(font);
        QLabel lblPrivacy = new QLabel("Privacy:");
        lblPrivacy.setFont(font);
        QLabel lblDescription = new QLabel("Description:");
        lblDescription.setFont(font);

        edtUsername = new QLineEdit();
        edtPassword = new QLineEdit();
        edtPassword.setEchoMode(QLineEdit.EchoMode.Password);
        chkRemember = new QCheckBox("Remember password");
        edtTitle = new QLineEdit();
        cmbCategory = new QComboBox();
        edtKeywords = new QLineEdit();
        cmbPrivacy = new QComboBox();
        edtDescription = new QTextEdit();
        edtDescription.setMaximumHeight(70);

        cmbCategory.addItem("Autos & Vehicles");
        cmbCategory.addItem("Comedy");
        cmbCategory.addItem("Education");
        cmbCategory.addItem("Entertainment");
        cmbCategory.addItem("Film & Animation");
        cmbCategory.addItem("Gaming");
        cmbCategory.addItem("Howto & Style");
        cmbCategory.addItem("Music");
        cmbCategory.addItem("News & Politics");
        cmbCategory.addItem("Nonprofits & Activism");
        cmbCategory.addItem("People & Blogs");
        cmbCategory.addItem("Pets & Animals");
        cmbCategory.addItem("Science & Technology");
        cmbCategory.addItem("Sports");
        cmbCategory.addItem("Travel & Events");

        cmbPrivacy.addItem("Public (for the world to see)");
        cmbPrivacy.addItem("Private (for you and up to 25 friends)");

        QGridLayout gridLogin = new QGridLayout();
        gridLogin.addWidget(lblUsername, 0, 0);
        gridLogin.addWidget(edtUsername, 0, 1);
        gridLogin.addWidget(lblPassword, 1, 0);
        gridLogin.addWidget(edtPassword, 1, 1);
        gridLogin.addWidget(chkRemember, 2, 0, 1, 2);

        QGridLayout grid = new QGridLayout();
        grid.addWidget(lblTitle, 3, 0);
        grid.addWidget(edtTitle, 3, 1);
        grid.addWidget(lblDescription, 4, 0);
        grid.addWidget(edtDescription, 4, 1);
        grid.addWidget(lblCategory, 5, 0);
        grid.addWidget(cmbCategory, 5, 1);
        grid.addWidget(lblKeywords, 6, 0);
        grid.addWidget(edtKeywords, 6, 1);
        grid.addWidget(lblPrivacy, 7, 0);
        grid.addWidget(cmbPrivacy, 7, 1);
        QLabel lblAttentionYoutube = new QLabel(
                "By clicking 'Upload to Youtube', you certify that you own all rights to the content or that you are authorized by the owner to make the content publicly available on YouTube, and that it otherwise complies with the YouTube Terms of Service located at http://www.youtube.com/t/terms");
        lblAttentionYoutube.setWordWrap(true);
        grid.addWidget(butUploadYoutube, 8, 1);
        grid.addWidget(lblAttentionYoutube, 9, 0, 1, 2);

        butUploadYoutube.clicked.connect(this, "uploadYoutube2()");
        chkRemember.toggled.connect(this, "rememberLogin()");

        QGroupBox loginBox = new QGroupBox("Login to Youtube");
        loginBox.setLayout(gridLogin);

        QGroupBox group = new QGroupBox("Youtube upload");
        group.setLayout(grid);

        QVBoxLayout vlayout = new QVBoxLayout();
        vlayout.addWidget(loginBox);
        vlayout.addWidget(group);
        vlayout.addStretch();
        setLayout(vlayout);

        // Credentials are restored only when the yc key holds the exact string "true"; with any
        // other value or a missing key the fields start empty.
        QSettings settings = new QSettings("Jansoft", info.registryDir);
        String isChecked = (String) settings.value("yc");
        if ("true".equals(isChecked)) {
            edtUsername.setText((String) settings.value("yl"));
            edtPassword.setText((String) settings.value("yp"));
            chkRemember.setChecked(true);
        }
        // Clicks on the checkbox save or clear the stored login right away, using whatever the
        // fields hold at that moment.
        chkRemember.clicked.connect(this, "saveYoutubeCredentials()");
    }

    public void rememberLogin() {
    }

    public void conversionCanceled() {
    }

    /**
     * When the box is checked, the current username and password are stored and yc is set to
     * "true". When it is unchecked, both are blanked and yc is set to "false", so the constructor
     * restores nothing next time. sync writes the change to storage at once.
     */
    public void saveYoutubeCredentials() {
        QSettings settings = new QSettings("Jansoft", info.registryDir);
        if (chkRemember.isChecked()) {
            settings.setValue("yc", "true");
            settings.setValue("yl", edtUsername.text());
            settings.setValue("yp", edtPassword.text());
            settings.sync();
        } else {
            settings.setValue("yc", "false");
            settings.setValue("yl", "");
            settings.setValue("yp", "");
            settings.sync();
        }

    }

    public String getUsername() {
        // Reading the username also saves the credentials, so each upload attempt stores the
        // current login when remembering is on.
        saveYoutubeCredentials();
        return edtUsername.text();
    }

    public String getPassword() {
        return edtPassword.text();
    }

    public String getTitle() {
        return edtTitle.text();
    }

    public String getDescription() {
        return edtDescription.toPlainText() + "\r\nUploaded with " + info.name() + "\nhttp://www." + info.tinyurl;
    }

    public boolean isPrivate() {
        // Index 1 is the second privacy entry, the "Private" choice; index 0, the public entry,
        // gives false.
        if (cmbPrivacy.currentIndex() == 1)
            return true;
        return false;
    }

    public String getCategory() {
        return cmbCategory.currentText();
    }

    /**
     * Splits on commas without trimming; uploadYoutube2 trims each piece. For "a, b" the result is
     * ["a", " b"]. String.split drops trailing empty pieces, so "a,,b," gives ["a", "", "b"].
     * Empty input returns an empty array.
     */
    public String[] getKeywords() {
        String text = edtKeywords.text();
        if (text == null || text.length() == 0)
            return new String[0];
        try {
            return text.split(",");
        } catch (Throwable t) {
            return new String[0];
        }
    }

    public void setInput(String pathIn) {
        this.pathIn = pathIn;
    }

    /**
     * The three required fields are checked in order: username, then password, then title. The
     * first empty one shows a message and stops the upload before any file work begins.
     */
    public void uploadYoutube2() {
        final String username = getUsername();
        final String password = getPassword();
        final String videoTitle = getTitle();
        final String videoDescription = getDescription();

        if (username.length() == 0) {
            QMessageBox.information(null, "Error", "Missing username");
            return;
        }
        if (password.length() == 0) {
            QMessageBox.information(null, "Error", "Missing password");
            return;
        }
        if (videoTitle.length() == 0) {
            QMessageBox.information(null, "Error", "Missing video title");
            return;
        }

        // Lets Qt handle pending events, such as repainting, before the file-system calls below.
        QApplication.processEvents();
        final String makeTempFilename = FileUtil.makeTempFilename(pathIn);
        File f = new File(makeTempFilename);
        // Files over 500,000,000 bytes are rejected; a 600,000,000-byte file stops here.
        if (f.length() > 500000000) {
            QMessageBox.information(null, "Error", "The video to upload is larger than 500MB. Please try again with a shorter clip.");
            return;
        }
        // The MIME type is guessed from the file name of the original file.
        final String mimeType = new MimetypesFileTypeMap().getContentType(f);

        String[] arr = getKeywords();
        List<String> keywords = new ArrayList<String>();
        if (arr != null)
            for (String s : arr) {
                keywords.add(s.trim());
            }

        final String category = getCategory();
        final boolean isPrivate = isPrivate();

        // With both minimum and maximum at 0, Qt shows the progress dialog as a busy indicator
        // with no percentage. Being window-modal blocks input to this panel's window while the
        // worker runs.
        dialog = new QProgressDialog(this);
        dialog.setWindowIcon(new QIcon(Icons.WINDOW_ICON(info.tinyurl)));
        dialog.setWindowTitle("Uploading your video clip... Please wait...");
        dialog.setLabelText("Uploading your video clip... Please wait...");
        dialog.setMaximum(0);
        dialog.setMinimum(0);
        dialog.setWindowModality(Qt.WindowModality.WindowModal);
        dialog.show();
        dialog.canceled.connect(this, "conversionCanceled()");
        isCanceled = true;

        final QWidget me = this;

        // Conversion, sign-in and upload run off the GUI thread so the window stays responsive.
        // All values it needs are captured beforehand as finals.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // Formats YouTube does not accept are converted to AVI first
                String makeTempFilename2 = makeTempFilename;
                // The check uses the file's extension. On a miss, the file is converted with the
                // YouTube preset into a file with the same name but an .avi extension, and that
                // new path is uploaded.
                if (!isSupportedByYoutube(FileUtil.getExtension(makeTempFilename))) {
                    makeTempFilename2 = FileUtil.changeExtension(makeTempFilename, ".avi");
                    ConvertParams p = new ConvertParams();
                    p.ffmpegParams = VideoPresets.getYoutubePreset();
                    StringBuilder buffer = new StringBuilder("");
                    VideoAPI.convert(makeTempFilename, makeTempFilename2, p, buffer);
                }

                final YouTubeService service = new YouTubeService("ContentaVideoBrowser",
                        "YOUR_YOUTUBE_DEVELOPER_KEY");
                String error = null;
                try {
                    error = authenticateYoutube(username, password, service);
                } catch (MalformedURLException e) {
                    error = e.toString();
                } catch (IOException e) {
                    error = e.toString();
                }

                String res2 = null;

                // authenticateYoutube returns an empty string on success, so only then is the
                // upload attempted. Otherwise its message becomes the result.
                if (error.length() == 0) {
                    try {
                        res2 = YouTubeWriteAPI.uploadVideo(service, makeTempFilename2, mimeType, videoTitle, videoDescription, keywords, category, isPrivate);
                    } catch (IOException e) {
                        res2 = e.getMessage();
                    }
                } else {
                    res2 = error;
                }

                final String res = res2;

                // Message boxes and the dialog are Qt widgets, so this part runs on the GUI
                // thread. invokeAndWait makes the worker wait until it has finished.
                QApplication.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        if (res != null) {
                            // An "OK" result opens the user's YouTube video page. A message
                            // containing "Error authenticating" after its first character gets a
                            // friendlier login hint. Any other text is shown as it is.
                            if (res.equals("OK")) {
                                Util.openLink(YOUTUBE_COM_MY_VIDEOS);
                            } else {
                                if (res.indexOf("Error authenticating") > 0)
                                    QMessageBox.information(null, "Error", "Login/password seems to be incorrect. Please check.");
                                else
                                    QMessageBox.information(null, "Error", res);
                            }
                        }
                        isCanceled = false;
                        // The dialog is closed on every outcome, including a null result.
                        dialog.close();
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Matching ignores case, so "MP4" counts as supported. "mkv" and a null extension do not.
     */
    private boolean isSupportedByYoutube(String extension) {
        if (extension == null)
            return false;
        extension = extension.toLowerCase();
        String[] supportedFormats = new String[] { "flv", "mov", "wmv", "mpg", "mpeg", "avi", "3gp", "3gpp", "mp4", "m4v", "m2ts", "webm" };
        for (String f : supportedFormats) {
            if (f.equals(extension))
                return true;
        }
        return false;
    }

    /**
     * Returns "" on success and a non-empty message on failure; the caller tests only for empty. A
     * token already held by the service's token factory is reused. Otherwise it signs in with
     * username and password. Exceptions other than the caught authentication ones go to the
     * caller.
     */
    public static String authenticateYoutube(String username, String password, YouTubeService service) throws MalformedURLException, IOException {
        String error = "";

        GoogleAuthTokenFactory.UserToken authToken = (GoogleAuthTokenFactory.UserToken) service.getAuthTokenFactory().getAuthToken();

        if (authToken != null) {
            String token = authToken.getValue();
            service.setUserToken(token);
        } else {
            try {
                service.setUserCredentials(username, password);
            } catch (GoogleService.CaptchaRequiredException e) {
                // The captcha image is saved as captcha.jpg in the shared temp folder, so each
                // captcha replaces the last one.
                NetworkAPI.downloadBinary(e.getCaptchaUrl(), CommonConfig.instance().tempFolder() + "/captcha.jpg");
                final String captchaUrl = e.getCaptchaUrl();
                final String[] answer = new String[1];
                // The dialog must be shown on the GUI thread. This method runs on the upload
                // worker, which blocks here until the user closes the dialog. The one-element
                // array lets the inner Runnable pass the answer back.
                QApplication.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        CaptchaDialog d = new CaptchaDialog(captchaUrl);
                        if (d.exec() == QDialog.DialogCode.Accepted.value())
                            answer[0] = d.answer();
                    }
                });
                // A rejected dialog leaves answer[0] null, which is reported as a missing captcha.
                // An accepted one retries the sign-in with the captcha token and the answer.
                if (answer[0] == null) {
                    error = "Captcha was not entered.\n";
                } else {
                    try {
                        service.setUserCredentials(username, password, e.getCaptchaToken(), answer[0]);
                    } catch (AuthenticationException e1) {
                        e1.printStackTrace();
                        error = "Invalid captcha. " + e.getMessage() + "\n" + Util.getStackTrace(e1);
                    }
                }
            } catch (GoogleService.InvalidCredentialsException e) {
                // The more specific catches come before the general AuthenticationException
                // handler so that it does not take them over.
                error = "Invalid login credentials. " + e.getMessage() + "\n";
            } catch (AuthenticationException e) {
                error = "Authentication problem. " + e.getMessage() + "\n" + Util.getStackTrace(e);
            }
        }
        return error;
    }
}
