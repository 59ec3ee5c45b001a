/*
 * Builds the actions for a help menu and a language menu, fills their text, icons and tooltips
 * from translated strings, and handles their triggers. Each action is created with this object as
 * parent and given an object name, and connectSlotsByName at the end of the constructor binds each
 * action's triggered signal to the on_<objectName>_triggered method, so object names and method
 * names must stay in step. Freemium products get premium-specific labels. Language actions store a
 * code in the shared CommonConfig singleton and show a message when it changes. Link actions open
 * a URL chosen for the current language, while register, update and about open modal dialogs.
 */
package com.lanvevex.commons.help;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QActionGroup;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMessageBox;

import java.io.File;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;

public class HelpActions extends QObject {

    /**
     * Product whose prices, freemium flag and URLs drive the labels and the link targets.
     */
    private ProductInfo info;

    // help menu
    public QAction actionRegister;
    /**
     * Public fields so callers can place the actions in menus or toolbars; all are assigned in the
     * constructor.
     */
    public QAction actionAbout;
    public QAction actionTellyourfriends;
    public QAction actionFeedbackreport;
    public QAction actionCheckforupdate;
    public QAction actionHelp;
    public QAction actionCompareFreePremium;
    public QAction actionUpgrade;

    /**
     * Only passed on to the Registration dialog when the register action fires.
     */
    private Registrable registrable;

    /**
     * Constructor
     * 
     * @param info
     * @param registrable
     */
    public HelpActions(ProductInfo info, Registrable registrable) {
        // Every label below is read through T.tr, so translations must be loaded before this
        // constructor runs.
        this.info = info;
        this.registrable = registrable;

        // tooltips & text
        String str_help = T.tr("help");
        String str_check_update = T.tr("help_check_update");
        String str_tell_friends = T.tr("help_tell_friends");
        String str_technical_support = T.tr("help_technical_support");
        String str_about = T.tr("help_about");
        String str_check_features = T.tr("help_check_features");
        // Label used for the buy action on non-freemium products; see makeLocalizedBuyString for
        // its format.
        String str_buy = makeLocalizedBuyString(info);
        T.tr("help_license_free");

        String str_register = T.tr("help_register");
        // The suffix is appended untranslated, e.g. "Register" becomes "Register PREMIUM".
        String str_register_premium = str_register + " PREMIUM";

        String str_upgrade_premium = T.tr("help_upgrade_premium");
        T.tr("help_get_premium_free");
        String str_compare_basic_premium = T.tr("help_compare_basic_premium");

        String language = CommonConfig.instance().language();
        // For the euro, yen and krona languages price1 is parsed with Integer.valueOf, so it must
        // hold a plain integer string there or a NumberFormatException is thrown. Other languages
        // only get a "$" prefix.
        String price1 = info.price1;

        // Example: language "de" and price1 "30" give the result of ProductInfo.convertTo(30,
        // "EUR") followed by "€", while "en" gives "$30". The leading "" turns the converted
        // number into a string.
        if ("fr".equals(language) || "de".equals(language) || "es".equals(language) || "it".equals(language)) {
            price1 = ""
                    + ProductInfo.convertTo(Integer.valueOf(price1).intValue(), "EUR")
                    + "€";
        }
        else if ("jp".equals(language)) {
            price1 = ""
                    + ProductInfo.convertTo(Integer.valueOf(price1).intValue(), "JPY")
                    + " JPY";
        }
        else if ("sv".equals(language)) {
            price1 = ""
                    + ProductInfo.convertTo(Integer.valueOf(price1).intValue(), "SEK")
                    + " SEK";
        }
        else {
            price1 = "$" + price1;
        }

        // Appends the formatted price and a closing parenthesis, e.g. "<help_buy_premium text>
        // $30)".
        String str_buy_premium = T.tr("help_buy_premium") + " " + price1 + ")";

        // help
        actionHelp = new QAction(this);
        // connectSlotsByName matches this object name to on_actionHelp_triggered, so renaming
        // either one silently breaks the link.
        actionHelp.setObjectName("actionHelp");
        actionHelp.setShortcut("CTRL+H");
        actionHelp.setIcon(new QIcon("classpath:iconshock/48/help_48.png"));
        actionHelp.setToolTip(str_help);
        actionHelp.setText(str_help);

        // compare
        actionCompareFreePremium = new QAction(this);
        // Text and tooltip are set later in the freemium branch.
        actionCompareFreePremium.setObjectName("actionCompareFreePremium");
        actionCompareFreePremium.setIcon(new QIcon("classpath:iconshock/48/world_48.png"));

        // buy
        actionBuy = new QAction(this);
        actionBuy.setObjectName("actionBuy");
        actionBuy.setIcon(new QIcon("classpath:iconshock/48/world_48.png"));

        // upgrade
        actionUpgrade = new QAction(this);
        actionUpgrade.setObjectName("actionUpgrade");
        actionUpgrade.setIcon(new QIcon("classpath:iconshock/48/world_48.png"));

        // register
        actionRegister = new QAction(this);
        actionRegister.setObjectName("actionRegister");
        actionRegister.setIcon(new QIcon("classpath:iconshock/48/unlock_48.png"));

        // check for updates
        actionCheckforupdate = new QAction(this);
        // The object name differs from the field name on purpose: the slot that handles it is
        // on_actionCheckUpdate_triggered.
        actionCheckforupdate.setObjectName("actionCheckUpdate");
        actionCheckforupdate.setIcon(new QIcon("classpath:iconshock/48/hand_reload_48.png"));
        actionCheckforupdate.setToolTip(str_check_update);
        actionCheckforupdate.setText(str_check_update);

        // tell your friends
        actionTellyourfriends = new QAction(this);
        actionTellyourfriends.setObjectName("actionTellyourfriends");
        actionTellyourfriends.setIcon(new QIcon("classpath:iconshock/48/group_48.png"));
        actionTellyourfriends.setToolTip(str_tell_friends);
        actionTellyourfriends.setText(str_tell_friends);

        // feedback/report a bug
        actionFeedbackreport = new QAction(this);
        actionFeedbackreport.setObjectName("actionFeedbackreport");
        actionFeedbackreport.setIcon(new QIcon("classpath:iconshock/48/buddy_48.png"));
        actionFeedbackreport.setToolTip(str_technical_support);
        actionFeedbackreport.setText(str_technical_support);

        // about
        actionAbout = new QAction(this);
        actionAbout.setObjectName("actionAbout");
        actionAbout.setIcon(new QIcon("classpath:iconshock/48/help_48.png"));
        actionAbout.setToolTip(str_about);
        actionAbout.setText(str_about);

        // Freemium products get the premium wording. The upgrade action receives text and a
        // tooltip only in this branch.
        if (info.isFreemium) {
            actionCompareFreePremium.setToolTip(str_compare_basic_premium);
            actionCompareFreePremium.setText(str_compare_basic_premium);

            actionBuy.setToolTip(str_buy_premium);
            actionBuy.setText(str_buy_premium);

            actionUpgrade.setToolTip(str_upgrade_premium);
            actionUpgrade.setText(str_upgrade_premium);

            actionRegister.setToolTip(str_register_premium);
            actionRegister.setText(str_register_premium);

        }
        else {
            // Non-freemium labels: feature check, a plain buy label and registration without the
            // PREMIUM suffix.
            actionCompareFreePremium.setToolTip(str_check_features);
            actionCompareFreePremium.setText(str_check_features);

            actionBuy.setToolTip(str_buy);
            actionBuy.setText(str_buy);

            actionRegister.setToolTip(str_register);
            actionRegister.setText(str_register);

        }

        // languages
        actionEnglish = new QAction(this);
        // Each language action is checkable and labelled in its own language, so the label is not
        // passed through T.tr.
        actionEnglish.setObjectName("actionEnglish");
        actionEnglish.setIcon(new QIcon("classpath:uk_small.png"));
        actionEnglish.setText("English");
        actionEnglish.setCheckable(true);

        actionFrench = new QAction(this);
        actionFrench.setObjectName("actionFrench");
        actionFrench.setIcon(new QIcon("classpath:france_small.png"));
        actionFrench.setText("Français");
        actionFrench.setCheckable(true);

        actionSpanish = new QAction(this);
        actionSpanish.setObjectName("actionSpanish");
        actionSpanish.setIcon(new QIcon("classpath:spain_small.png"));
        actionSpanish.setText("Español");
        actionSpanish.setCheckable(true);

        actionGerman = new QAction(this);
        actionGerman.setObjectName("actionGerman");
        actionGerman.setIcon(new QIcon("classpath:germany_small.png"));
        actionGerman.setText("Deutsch");
        actionGerman.setCheckable(true);

        actionJapanese = new QAction(this);
        actionJapanese.setObjectName("actionJapanese");
        actionJapanese.setIcon(new QIcon("classpath:japan_small.png"));
        actionJapanese.setText("日本語");
        actionJapanese.setCheckable(true);

        actionSwedish = new QAction(this);
        actionSwedish.setObjectName("actionSwedish");
        actionSwedish.setIcon(new QIcon("classpath:sweden_small.png"));
        actionSwedish.setText("Svenska");
        actionSwedish.setCheckable(true);

        actionArab = new QAction(this);
        actionArab.setObjectName("actionArab");
        actionArab.setIcon(new QIcon("classpath:saudiarabia_small.png"));
        actionArab.setText("العربية");
        actionArab.setCheckable(true);

        actionItalian = new QAction(this);
        actionItalian.setObjectName("actionItalian");
        actionItalian.setIcon(new QIcon("classpath:italy_small.png"));
        actionItalian.setText("Italiano");
        actionItalian.setCheckable(true);

        actionRussian = new QAction(this);
        actionRussian.setObjectName("actionRussian");
        actionRussian.setIcon(new QIcon("classpath:russia_small.png"));
        actionRussian.setText("Русский");
        actionRussian.setCheckable(true);

        actionChinese = new QAction(this);
        actionChinese.setObjectName("actionChinese");
        actionChinese.setIcon(new QIcon("classpath:china_small.png"));
        actionChinese.setText("中文");
        actionChinese.setCheckable(true);

        actionDutch = new QAction(this);
        actionDutch.setObjectName("actionDutch");
        actionDutch.setIcon(new QIcon("classpath:netherlands_small.png"));
        actionDutch.setText("Nederlands");
        actionDutch.setCheckable(true);

        actionPortuguese = new QAction(this);
        actionPortuguese.setObjectName("actionPortuguese");
        actionPortuguese.setIcon(new QIcon("classpath:portugal_small.png"));
        actionPortuguese.setText("Português");
        actionPortuguese.setCheckable(true);

        // QActionGroup is exclusive by default, so checking one of these language actions unchecks
        // the others.
        QActionGroup group = new QActionGroup(this);
        group.addAction(actionEnglish);
        group.addAction(actionFrench);
        group.addAction(actionSpanish);
        group.addAction(actionGerman);
        group.addAction(actionJapanese);
        group.addAction(actionSwedish);
        group.addAction(actionArab);
        group.addAction(actionItalian);
        group.addAction(actionRussian);
        group.addAction(actionChinese);
        group.addAction(actionDutch);
        group.addAction(actionPortuguese);

        // Must run last, because it links only the children that already exist and have object
        // names at the time of the call.
        connectSlotsByName();
    }

    /**
     * Formats the price with a dollar sign whatever the language, e.g. price1 "30" gives
     * "<help_buy text> $30)".
     */
    private String makeLocalizedBuyString(ProductInfo info) {
        return T.tr("help_buy") + " $" + info.price1 + ")";
    }

    // -------------------------------------------------------------------
    // LANGUAGE HANDLING
    // -------------------------------------------------------------------
    public QAction actionEnglish;
    public QAction actionFrench;
    public QAction actionSpanish;
    public QAction actionGerman;
    public QAction actionJapanese;
    public QAction actionSwedish;
    public QAction actionArab;
    public QAction actionBuy;
    public QAction actionItalian;
    public QAction actionRussian;
    public QAction actionChinese;
    public QAction actionDutch;
    public QAction actionPortuguese;

    private void pleaseReboot() {
        // changeLanguage only stores the new code, so this information box, with no parent window,
        // is the only feedback given.
        QMessageBox.information(null, T.tr("language_preference_changed"),
                T.tr("language_preference_changed_long"));
    }

    /**
     * Stores lang even when it is unchanged, but shows the message only when it differs from the
     * previous value. lang must not be null because equals is called on it, whereas a null
     * previous value is fine.
     */
    public void changeLanguage(String lang) {
        String prev = CommonConfig.instance().language();
        CommonConfig.instance().setLanguage(lang);
        if (!lang.equals(prev)) {
            pleaseReboot();
        }
    }

    public void on_actionSwedish_triggered() {
        // These codes are the same ones that Languages.toCode returns and that the constructor
        // checks when it formats prices.
        changeLanguage("sv");
    }

    public void on_actionEnglish_triggered() {
        changeLanguage("en");
    }

    public void on_actionFrench_triggered() {
        changeLanguage("fr");
    }

    public void on_actionSpanish_triggered() {
        changeLanguage("es");
    }

    public void on_actionGerman_triggered() {
        changeLanguage("de");
    }

    public void on_actionJapanese_triggered() {
        // "jp" is also the value that selects yen formatting in the constructor.
        changeLanguage("jp");
    }

    public void on_actionArab_triggered() {
        changeLanguage("ar");
    }

    public void on_actionItalian_triggered() {
        changeLanguage("it");
    }

    public void on_actionRussian_triggered() {
        changeLanguage("ru");
    }

    public void on_actionChinese_triggered() {
        // "cn" matches Languages.chinese.toCode.
        changeLanguage("cn");
    }

    public void on_actionDutch_triggered() {
        changeLanguage("nl");
    }

    public void on_actionPortuguese_triggered() {
        changeLanguage("pt");
    }

    public void on_actionHelp_triggered() {
        // help file lives in the install directory
        String strHelpPath;
        // On Mac the help is a PDF in the install directory root, and elsewhere it is a CHM file
        // in a help subfolder.
        if (Util.isMac()) {
            strHelpPath = CommonConfig.instance().getInstallDir() + "/help.pdf";
        }
        else {
            strHelpPath = CommonConfig.instance().getInstallDir() + "/help/help.chm";
        }
        try {
            // Desktop.open passes the file to the operating system's default application for that
            // file type.
            Desktop.open(new File(strHelpPath));
        }
        catch (DesktopException e) {
            // A failure to open the file is printed to the console and shown to the user.
            e.printStackTrace();
            // The warning shows the full path, so the user can find the file by hand.
            QMessageBox.warning(null, T.tr("help"), strHelpPath);
        }
    }

    public void on_actionCompareFreePremium_triggered() {
        Util.openLink(info.getComparisonURL(CommonConfig.instance().language()));
    }

    public void on_actionBuy_triggered() {
        Util.openLink(info.getBuyURL(CommonConfig.instance().language()));
    }

    public void on_actionUpgrade_triggered() {
        // Upgrade opens the same buy URL as the buy action.
        Util.openLink(info.getBuyURL(CommonConfig.instance().language()));
    }

    public void on_actionFeedbackreport_triggered() {
        Util.openLink(info.getSupportURL(CommonConfig.instance().language()));
    }

    public void on_actionRegister_triggered() {
        // exec shows the dialog modally and blocks until it closes, and the same holds for
        // CheckUpdate and About below.
        Registration registration = new Registration(info, registrable);
        registration.exec();
    }

    public void on_actionTellyourfriends_triggered() {
        Util.openLink(info.getTellYourFriends(CommonConfig.instance().language()));
    }

    public void on_actionCheckUpdate_triggered() {
        CheckUpdate checkUpdate = new CheckUpdate(info);
        checkUpdate.exec();
    }

    public void on_actionAbout_triggered() {
        About about = new About(info);
        about.exec();
    }

}
