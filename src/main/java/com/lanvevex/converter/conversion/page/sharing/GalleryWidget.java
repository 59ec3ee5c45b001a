/*
 * Sharing panel that logs a user into the online photo gallery and exposes album-sharing settings.
 * A stacked widget shows the login form at index 0 and the GalleryManager at index 1. login()
 * fetches the album list and moves to index 1 on success, while logout() clears the password and
 * returns to index 0. The email and embed tabs receive the chosen album name through embed().
 * getSharingParameters() and verify() read the current text fields and the manager's selected
 * album, so they reflect what is typed now rather than what was used to log in.
 */
package com.lanvevex.converter.conversion.page.sharing;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.GalleryRemoteAPI;
import com.lanvevex.commons.api.gallery.model.Album;
import com.lanvevex.commons.api.gallery.ui.GalleryEmailer;
import com.lanvevex.commons.api.gallery.ui.GalleryEmbedder;
import com.lanvevex.commons.api.gallery.ui.GalleryManager;
import com.lanvevex.commons.api.gallery.ui.GallerySynch;
import com.lanvevex.commons.parameters.SharingParameters;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStackedWidget;
import com.trolltech.qt.gui.QTabWidget;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.webkit.QWebView;

import java.util.List;

/**
 * The widget used for the gallery: login and different tabs
 */
public class GalleryWidget extends QWidget implements GallerySynch {

    private QLineEdit edtLogin;
    private QLineEdit edtPassword;
    private QPushButton butLogin;
    private GalleryManager galManager;
    private GalleryEmbedder galEmbedder;
    private QPushButton butCreateAccount;
    private QPushButton butWhatisit;
    private GalleryEmailer galEmailer;
    /**
     * Page order matters: index 0 is the login form and index 1 the GalleryManager, matching the
     * add order in the constructor and the indexes used by login() and logout().
     */
    private QStackedWidget stack;

    public GalleryWidget() {

        // These labels are fixed English text, while the message strings in login() and verify()
        // go through T.tr.
        final String strContentaGallery = "Contenta Gallery";
        final String strUsername = "Username:";
        final String strPassword = "Password:";
        final String strLogin = "Login";
        final String strCreateaccount = "Create account";
        final String strWhatitis = "What is it?";
        final String strEmail = "Email";
        final String strEmbed = "Embed";

        QLabel lblGallery = new QLabel(strContentaGallery);

        QLabel lblLogin = new QLabel(strUsername);
        QLabel lblPassword = new QLabel(strPassword);
        edtLogin = new QLineEdit();
        edtPassword = new QLineEdit();
        edtPassword.setEchoMode(QLineEdit.EchoMode.Password);
        butLogin = new QPushButton(strLogin);
        butWhatisit = new QPushButton(strWhatitis);
        butCreateAccount = new QPushButton(strCreateaccount);
        QHBoxLayout layoutLogin = new QHBoxLayout();
        layoutLogin.addStretch();
        layoutLogin.addWidget(butWhatisit);
        layoutLogin.addWidget(butCreateAccount);
        layoutLogin.addWidget(butLogin);


        // The manager is handed this widget at construction, so it keeps a reference back to this
        // panel.
        galManager = new GalleryManager(this);
        galEmailer = new GalleryEmailer();
        galEmbedder = new GalleryEmbedder();

        QGridLayout uploadLayout = new QGridLayout();
        uploadLayout.addWidget(lblGallery, 0, 0, 1, 2);
        uploadLayout.addWidget(lblLogin, 1, 0, 1, 1);
        uploadLayout.addWidget(edtLogin, 1, 1, 1, 1);
        uploadLayout.addWidget(lblPassword, 2, 0, 1, 1);
        uploadLayout.addWidget(edtPassword, 2, 1, 1, 1);
        uploadLayout.addLayout(layoutLogin, 3, 1, 1, 2);

        QVBoxLayout lLayout = new QVBoxLayout();
        lLayout.addLayout(uploadLayout);
        lLayout.addStretch();
        QWidget loginWidget = new QWidget();
        loginWidget.setLayout(lLayout);

        // The Email and Embed tabs sit under the stack and stay visible on both pages, not only
        // after login.
        QTabWidget tabWidg = new QTabWidget();
        tabWidg.addTab(galEmailer, strEmail);
        tabWidg.addTab(galEmbedder, strEmbed);

        stack = new QStackedWidget();
        stack.addWidget(loginWidget);
        stack.addWidget(galManager);

        QVBoxLayout galleryLayout = new QVBoxLayout();
        galleryLayout.addWidget(stack);
        galleryLayout.addWidget(tabWidg);
        galleryLayout.addStretch();
        setLayout(galleryLayout);

        // Slots are looked up by their signature string, so renaming login, whatisit or
        // createAccount breaks these connections only when the constructor runs, not at compile
        // time. Pressing Enter in either field logs in just like the button.
        edtLogin.returnPressed.connect(this, "login()");
        edtPassword.returnPressed.connect(this, "login()");
        butLogin.clicked.connect(this, "login()");
        butWhatisit.clicked.connect(this, "whatisit()");
        butCreateAccount.clicked.connect(this, "createAccount()");
    }

    /**
     * Builds a parentless web view, so it opens as its own top-level window, and each click
     * creates another 500 by 500 window. The HTML is inline, and the logo it references is fetched
     * by the view itself.
     */
    public void whatisit() {
        final String htmlWhatIsIt =
                "<center><img src='http://www.imaging-app.example/images/logo.png' border=0/></center>"
                + "<a href='http://www.imaging-app.example/gallery'>Contenta Gallery</a> is an online service for photo sharing:"
                + "<ul>"
                + "<li>share, view, rate and comment pictures online"
                + "<li>set permissions: public or private"
                + "<li>slideshows"
                + "<li>let your friends download a whole album as a zip archive"
                + "<li>order prints"
                + "<li>embed your albums into your own website. It's easy: copy/paste."
                + "</ul>"
                + "<table cellspacing=0 cellpadding=4 width=100% border=1>"
                + "<tr><td>free or trial version users                    <td>paying PREMIUM users"
                + "<tr><td>20 Mb to try the system out  <td>2 Gb"
                + "<tr><td>5 albums max\t                    <td>Unlimited number albums"
                + "</table>"
                + "<br>Your photos are hosted in a reliable (99.99% availability), fast and distributed system."
                + "<br>No account? <a href='http://www.imaging-app.example/gallery/main.php?g2_view=core.UserAdmin&g2_subView=register.UserSelfRegistration&g2_return=%2Fgallery%2Fmain.php%3F'>Create an account now!</a> "
                + "<br>After validation of your email address you are ready to go! "
                + "<br><br>Once you have bought your PREMIUM license, please allow a delay of up to 48 hours before purchased storage is added to your account.";
        QWebView viewWhatIsIt = new QWebView();
        // The classpath: prefix makes Qt read the icon from the Java classpath instead of the file
        // system.
        viewWhatIsIt.setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
        viewWhatIsIt.setWindowTitle("Contenta Gallery - What is it?");
        viewWhatIsIt.setHtml(htmlWhatIsIt);
        viewWhatIsIt.resize(500, 500);
        viewWhatIsIt.show();
    }

    /**
     * Hands the registration page address to Util.openLink; the address is the same one linked
     * from the whatisit text.
     */
    public void createAccount() {
        Util.openLink("http://www.imaging-app.example/gallery/main.php?g2_view=core.UserAdmin&g2_subView=register.UserSelfRegistration&g2_return=%2Fgallery%2Fmain.php%3F");
    }

    /**
     * A null album list is the only failure signal: it shows a warning and stays on the login
     * page. An empty but non-null list counts as success, so a user with no albums still reaches
     * the manager.
     */
    public void login() {
        String str_could_not_login = T.tr("could_not_login");
        String str_could_not_login_gallery = T.tr("could_not_login_gallery");

        String username = edtLogin.text();
        String password = edtPassword.text();

        GalleryRemoteAPI.init();
        List<Album> albums = GalleryRemoteAPI.getAlbums(username, password, true);
        if (albums == null) {
            QMessageBox.warning(this, str_could_not_login, str_could_not_login_gallery);
            return;
        }
        // The manager receives the credentials along with the albums before index 1, the manager
        // page, is shown.
        galManager.setInfo(username, password, albums);
        stack.setCurrentIndex(1);
    }

    /**
     * Only the password is cleared; the username stays in its field for the next login.
     */
    public void logout() {
        edtPassword.setText("");
        stack.setCurrentIndex(0);
    }

    /**
     * Refreshing reuses login(), so it re-reads both text fields and repeats the album request.
     */
    public void synch() {
        login();
    }

    /**
     * Only the album name is passed on, to both the embed and email tabs; username and password
     * are ignored here.
     */
    public void embed(String username, String password, String albumName) {
        galEmbedder.setData(albumName);
        galEmailer.setData(albumName);
    }

    /**
     * doSharing is always true here. albumId holds the selected album's name, or null when the
     * manager has no selection.
     */
    public SharingParameters getSharingParameters() {
        SharingParameters params = new SharingParameters();
        params.doSharing = true;
        params.username = edtLogin.text();
        params.password = edtPassword.text();
        Album album = galManager.getSelectedAlbum();
        if (album != null) {
            params.albumId = album.getName();
        } else {
            params.albumId = null;
        }
        return params;
    }

    /**
     * Restores only the credentials; the album selection is not touched.
     */
    public void setSharingParameters(SharingParameters params) {
        edtLogin.setText(params.username);
        edtPassword.setText(params.password);
    }

    /**
     * Checks username, then password, then album, and shows only the first failing message. Null
     * and empty string both count as missing. Nothing is returned, so the outcome is reported only
     * through the dialog.
     */
    public void verify() {
        final String str_No_password = T.tr("No_password");
        final String str_No_username = T.tr("No_username");
        final String str_No_album = T.tr("No_album");

        SharingParameters sharingParams = getSharingParameters();
        if (sharingParams.username == null || sharingParams.username.length() == 0) {
            QMessageBox.warning(this, Main.info.name(), str_No_username, QMessageBox.StandardButton.Ok, QMessageBox.StandardButton.Ok);
            return;
        }
        if (sharingParams.password == null || sharingParams.password.length() == 0) {
            QMessageBox.warning(this, Main.info.name(), str_No_password, QMessageBox.StandardButton.Ok, QMessageBox.StandardButton.Ok);
            return;
        }
        // Because albumId comes from the manager's selection, this fires whenever no album is
        // chosen there.
        if (sharingParams.albumId == null || sharingParams.albumId.length() == 0) {
            QMessageBox.warning(this, Main.info.name(), str_No_album, QMessageBox.StandardButton.Ok, QMessageBox.StandardButton.Ok);
            return;
        }
    }
}
