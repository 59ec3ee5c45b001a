/*
 * Builds a modal dialog, shown when registration is mandatory, with a logo, an explanatory text
 * and Buy, Cancel and Register buttons. Buy opens a language-specific purchase page, Cancel
 * rejects, and Register opens a nested Registration dialog with this object as its callback. On
 * success, registrationIsOK accepts the dialog and then notifies the Registrable passed in as
 * parent. This lets a caller blocked in exec() tell success (Accepted) from Cancel (Rejected).
 */
package com.lanvevex.commons.help;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.Icons;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import org.apache.log4j.Logger;

public class EndTrialPeriod2 extends QDialog implements Registrable {

    private static final Logger logger = Logger.getLogger(EndTrialPeriod2.class);
    public static final String END_OF_LINE = "\n";

    private QLabel label;
    private QTextBrowser textBrowser;
    private QPushButton butCancel;
    /**
     * Supplies the name, freemium flag and buy URL, and must not be null: the constructor calls
     * info.name() straight away.
     */
    private ProductInfo info;
    private QPushButton butBuyNow;
    private QPushButton butRegisterNow;
    /**
     * Callback told of successful registration after this dialog has been accepted.
     */
    private Registrable parent;

    /**
     * Joins three strings from T.tr with double <BR> breaks. When info.isFreemium is true, the
     * product name plus " ?" follows the question, for example "<question>Foo ?" for a product
     * named Foo. Otherwise the question appears alone.
     */
    private String createBrowserText() {
        String str_time_to_register = T.tr("time_to_register");
        String str_unlock_by_purchasing = T.tr("unlock_by_purchasing");
        String str_do_you_wish_to_register = T.tr("do_you_wish_to_register");
        String txt_freemium = str_time_to_register +
                "<BR><BR>" +
                str_do_you_wish_to_register + info.name() + " ?<BR><BR>" +
                str_unlock_by_purchasing;
        String txt =
                str_time_to_register
                + "<BR><BR>"
                + str_do_you_wish_to_register
                + "<BR><BR>"
                + str_unlock_by_purchasing;
        if (info.isFreemium) {
            return txt_freemium;
        }
        return txt;
    }


    /**
     * Only stores the arguments and builds the widgets; the caller decides when to exec or show
     * the dialog.
     */
    public EndTrialPeriod2(ProductInfo info, Registrable parent) {
        String str_register = T.tr("register");
        String str_registration_mandatory = T.tr("registration_mandatory");
        String str_buy_now = T.tr("buy_now");
        String str_cancel = T.tr("cancel");

        this.info = info;
        this.parent = parent;
        label = new QLabel();
        label.setPixmap(new QPixmap("classpath:logo.png"));

        setWindowTitle(info.name() + " - " + str_registration_mandatory);
        setWindowIcon(new QIcon(Icons.WINDOW_ICON("")));
        textBrowser = new QTextBrowser();
        textBrowser.setOpenExternalLinks(true);
        textBrowser.setText(createBrowserText());
        textBrowser.setMaximumHeight(120);
        // The text is capped at 120 pixels high, and links in it open externally instead of inside
        // the browser.
        textBrowser.setOpenExternalLinks(true);

        butBuyNow = new QPushButton();
        butBuyNow.setText(str_buy_now);
        butBuyNow.setIcon(new QIcon("classpath:iconshock/48/star_48.png"));
        butBuyNow.setMaximumWidth(120);
        // Connected by signature string, so the slot must stay public under exactly this name.
        butBuyNow.clicked.connect(this, "on_actionBuyNow_triggered()");

        butRegisterNow = new QPushButton();
        butRegisterNow.setText(str_register);
        butRegisterNow.setIcon(new QIcon("classpath:iconshock/48/unlock_48.png"));
        butRegisterNow.setMaximumWidth(120);
        butRegisterNow.clicked.connect(this, "on_actionRegister_triggered()");

        butCancel = new QPushButton();
        butCancel.setText(str_cancel);
        butCancel.setIcon(new QIcon("classpath:iconshock/48/cancel_48.png"));
        butCancel.setMaximumWidth(120);
        butCancel.clicked.connect(this, "on_actionCancel_triggered()");

        // Buy is on the left; the stretch pushes Cancel and Register to the right.
        QWidget ok = new QWidget();
        QHBoxLayout okLayout = new QHBoxLayout();
        okLayout.addWidget(butBuyNow);
        okLayout.addStretch();
        okLayout.addWidget(butCancel);
        okLayout.addWidget(butRegisterNow);
        ok.setLayout(okLayout);

        QVBoxLayout mainLayout = new QVBoxLayout();
        mainLayout.addWidget(label);
        mainLayout.addSpacing(12);
        mainLayout.addWidget(textBrowser);
        mainLayout.addStretch(1);
        mainLayout.addWidget(ok);
        setLayout(mainLayout);
        // Modal, so the rest of the application waits on this dialog.
        setModal(true);
    }

    /**
     * Runs Registration in a nested event loop; this dialog is its Registrable, so success comes
     * back through registrationIsOK.
     */
    public void on_actionRegister_triggered() {
        Registration reg = new Registration(info, this);
        reg.exec();
    }

    public void on_actionBuyNow_triggered() {
        // The purchase address is chosen by the language in CommonConfig; this dialog remains
        // open.
        Util.openLink(info.getBuyURL(CommonConfig.instance().language()));
    }

    public void on_actionCancel_triggered() {
        // Gives exec() the Rejected result; parent receives no notification.
        reject();
    }

    /**
     * accept() runs before the notice is forwarded, so this dialog's exec() returns Accepted and
     * the outer Registrable acts after it closes.
     */
    @Override
    public void registrationIsOK() {
        accept();
        parent.registrationIsOK();
    }
}
