/*
 * Builds a modal dialog, shown when registration is required, with a logo, an explanatory text and
 * Buy, Cancel and Register buttons. Buy opens the product's purchase page for the configured
 * language. Cancel rejects the dialog. Register runs a nested Registration dialog with this object
 * as its Registrable. When registrationIsOK is called back, the dialog closes and passes the
 * notice to the Registrable given to the constructor, so success travels outward through each
 * waiting dialog.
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

public class EndTrialPeriod extends QDialog implements Registrable {

    private static final Logger logger = Logger.getLogger(EndTrialPeriod.class);
    public static final String END_OF_LINE = "\n";

    private QLabel label;
    private QTextBrowser textBrowser;
    private QPushButton butCancel;
    /**
     * Supplies the name, freemium flag and buy address; it must be non-null because the
     * constructor calls info.name() directly.
     */
    private ProductInfo info;
    private QPushButton butBuyNow;
    private QPushButton butRegisterNow;
    /**
     * Notified through registrationIsOK once this dialog hears that registration succeeded.
     */
    private Registrable registrable;


    /**
     * Joins three strings from T.tr with double <BR> breaks. For freemium products the product
     * name follows the question string directly: a name "Foo" gives "<question>Foo ?". Otherwise
     * the question stands alone between the breaks. Both variants are built first, and
     * info.isFreemium picks which one is returned.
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
     * Stores both arguments and builds the widgets; nothing is shown until the caller runs exec or
     * show.
     */
    public EndTrialPeriod(ProductInfo info, Registrable registrable) {
        String str_register = T.tr("register");
        String str_registration_mandatory = T.tr("registration_mandatory");
        String str_buy_now = T.tr("buy_now");
        String str_cancel = T.tr("cancel");

        this.info = info;
        this.registrable = registrable;
        label = new QLabel();
        label.setPixmap(new QPixmap("classpath:logo.png"));

        setWindowTitle(info.name() + " - " + str_registration_mandatory);
        setWindowIcon(new QIcon(Icons.WINDOW_ICON("")));
        textBrowser = new QTextBrowser();
        textBrowser.setOpenExternalLinks(true);
        // The 120-pixel cap keeps the logo and buttons in view, and external links in the text
        // open in the system browser.
        textBrowser.setText(createBrowserText());
        textBrowser.setMaximumHeight(120);
        textBrowser.setOpenExternalLinks(true);

        butBuyNow = new QPushButton();
        butBuyNow.setText(str_buy_now);
        butBuyNow.setIcon(new QIcon("classpath:iconshock/48/star_48.png"));
        butBuyNow.setMaximumWidth(120);
        // Slots are connected by signature string, so each on_action method name must match
        // exactly.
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

        // Buy sits on the left, and the stretch pushes Cancel and Register to the right edge.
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
        // This stretch between the text and the button row takes up extra height when the dialog
        // grows.
        mainLayout.addStretch(1);
        mainLayout.addWidget(ok);
        setLayout(mainLayout);
        // Modal, so other windows of the application wait until this dialog is dismissed.
        setModal(true);
    }

    /**
     * exec blocks here in a nested event loop until Registration finishes. Passing this lets
     * Registration report success through registrationIsOK.
     */
    public void on_actionRegister_triggered() {
        Registration reg = new Registration(info, this);
        reg.exec();
    }

    public void on_actionBuyNow_triggered() {
        // The buy address depends on the language from CommonConfig; the dialog stays open so the
        // user can register afterwards.
        Util.openLink(info.getBuyURL(CommonConfig.instance().language()));
    }

    public void on_actionCancel_triggered() {
        // Ends an exec() on this dialog with the Rejected result; registrable is not told.
        reject();
    }

    /**
     * Hides this dialog first, then forwards the notice so the outer Registrable can carry on.
     */
    @Override
    public void registrationIsOK() {
        close();
        registrable.registrationIsOK();
    }
}
