/*
 * Shows a window explaining why a codec pack is needed, with a button that fetches one. The text,
 * button label and download address are chosen by Util.isMac. The constructor puts a text browser
 * above the download button and wires the button's clicked signal to download(). download()
 * repeats the platform test to pick the address it opens with Util.openLink. Util.isMac is asked
 * separately at each point, so the text, title and link agree only while it keeps giving the same
 * answer.
 */
package com.lanvevex.commons.help;

import com.lanvevex.commons.Icons;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class CodecInstall extends QWidget {

    /**
     * HTML body shown on non-Mac systems; setHtml renders the H2, UL, LI and BR tags as rich text.
     */
    static final String longTextWindows = "<H2>K-Lite Codec Pack is a collection of codecs and related tools.</H2>"
            + "Codecs are required to play audio and video. If Sample Media Player cannot play one of your video, it is likely that a codec is missing in your system.<BR>"
            + "The K-Lite Codec Pack is designed as a user-friendly solution for playing all your movie files. <BR>"
            + "With the K-Lite Codec Pack you should be able to play 99% of all the movies that you download from the internet. <BR><BR>"
            + "The K-Lite Codec Pack has a couple of major advantages compared to other codec packs:"
            + "<UL><LI>It it always up-to-date with the latest versions of the codecs."
            + "<LI>It is very user-friendly and the installation is fully customizable, meaning that you can install only those components that you really want."
            + "<LI>It has been very well tested, so that the package doesn't contain any conflicting codecs."
            + "<LI>It is a very complete package, containing everything you need to play your movies.</UL><BR>"
            + "There are three versions of the K-Lite Codec Pack: Basic, Standard and Full. <UL><LI><B>Basic</B> contains only the most essential things. It contains everything you need to be able to play the most popular and widespread formats. "
            + "<LI><B>Standard</B> contains everything you need to play all the commonly used formats. This package should be enough for the average user. "
            + "<LI><B>Full</B> contains even more codecs. It also has encoding support for the various formats.</UL>";
    /**
     * Shorter HTML body, shown when Util.isMac returns true.
     */
    static final String longTextMac = "<H2>Perian is a collection of codecs and related tools.</H2>"
            + "Codecs are required to play audio and video. If Sample Media Player cannot play one of your video, it is likely that a codec is missing in your system.<BR>"
            + "Perian is designed as a user-friendly solution for playing all your movie files. <BR>"
            + "With Perian you should be able to play 99% of all the movies that you download from the internet.";

    /**
     * Page opened by download() on non-Mac systems; perianURL is the address used on macOS.
     */
    static final String kliteURL = "http://www.free-codecs.com/K_Lite_Codec_Pack_download.htm";
    static final String perianURL = "http://www.perian.org/";

    public CodecInstall() {
        QTextBrowser txt = new QTextBrowser();
        if (Util.isMac()) {
            txt.setHtml(longTextMac);
        } else {
            txt.setHtml(longTextWindows);
        }
        String strDownloadKlite = "Download K-Lite Codec Pack";
        String strDownloadPerian = "Download Perian";

        // One string serves as both the button text and the window title, so the two match.
        String strDownload;
        if (Util.isMac()) {
            strDownload = strDownloadPerian;
        } else {
            strDownload = strDownloadKlite;
        }
        QPushButton butDownload = new QPushButton(strDownload);
        butDownload.setObjectName("butDownload");
        // Icon is loaded from a classpath resource; the minimum 130x64 size below leaves room for
        // the 48x48 icon plus the label.
        butDownload.setIcon(new QIcon("classpath:iconshock/48/world_48.png"));
        butDownload.setMinimumWidth(130);
        butDownload.setMinimumHeight(64);
        butDownload.setIconSize(new QSize(48, 48));

        // The text browser takes the space above and the button sits at the bottom; setLayout
        // hands both widgets to this window.
        QVBoxLayout layout = new QVBoxLayout();
        layout.addWidget(txt);
        layout.addWidget(butDownload);
        setLayout(layout);
        // Qt Jambi finds "download()" by name at runtime, so renaming download() breaks the click
        // without any compile error.
        butDownload.clicked.connect(this, "download()");
        // Sets the starting size only; the user can still resize the window.
        resize(530, 460);
        setWindowTitle(strDownload);
        setWindowIcon(new QIcon(Icons.WINDOW_ICON("")));
    }

    /**
     * Slot for the download button: it opens the platform's page and leaves this window open.
     */
    public void download() {
        if (Util.isMac()) {
            Util.openLink(perianURL);
        } else {
            Util.openLink(kliteURL);
        }
    }
}
