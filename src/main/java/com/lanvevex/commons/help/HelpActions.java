/*
 * Builds the Qt actions for a help menu and a language menu, gives them icons and localized
 * labels, and wires each one to a handler method. Every action is created with this object as
 * parent and given an object name. The final connectSlotsByName call links each action's triggered
 * signal to the method named on_<objectName>_triggered, so object names and handler names must
 * stay in step. Help handlers open web pages through Util.openLink with language-specific URLs
 * from ProductInfo, open a local help file, or show modal dialogs. Language handlers store a
 * language code in CommonConfig and tell the user a restart is needed when the code changes.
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
	 * Supplies the prices, the freemium flag and every URL opened by the handlers below.
	 */
	private ProductInfo info;
	
	// help actions
	public QAction actionTrialpay;
	public QAction actionRegister;
	public QAction actionAbout;
	public QAction actionTellyourfriends;
	public QAction actionFeedbackreport;

	public QAction actionCheckforupdate;
	public QAction actionHelp;
	public QAction actionCompareFreePremium;
	public QAction actionUpgrade;
	public QAction actionGuidedTour;
	public QAction actionGooglePlus;
	public QAction actionFacebook;
	public QAction actionTwitter;
	/**
	 * Only handed on, unchanged, to the Registration dialog when the register action fires.
	 */
	private Registrable registrable;

	// language actions
	public QAction actionEnglish;
	public QAction actionFrench;
	public QAction actionSpanish;
	public QAction actionGerman;
	public QAction actionJapanese;
	public QAction actionSwedish;
	public QAction actionArab;
	/**
	 * Despite its place among the language fields, this is a help action: its label depends on
	 * isFreemium and it opens the buy page.
	 */
	public QAction actionBuy;
	public QAction actionItalian;
	public QAction actionRussian;
	public QAction actionChinese;
	public QAction actionDutch;
	public QAction actionPortuguese;
	public QAction actionKorean;
	public QAction actionTradChinese;
	public QAction actionDanish;
	public QAction actionNorwegian;
	public QAction actionFinnish;
	
	/**
	 * constructor for help actions
	 * @param info
	 * @param registrable
	 */
	public HelpActions(ProductInfo info, Registrable registrable) {
		this.info = info;
		this.registrable = registrable;
		
		// init localized strings
		String str_help = T.tr("help");
		// Labels are looked up once here and never refreshed, so a new language shows only in
		// actions built after it is set.
		String str_check_update = T.tr("help_check_update");
		String str_tell_friends = T.tr("help_tell_friends");
		String str_technical_support = T.tr("help_technical_support");
		String str_about = T.tr("help_about");
		String str_check_features = T.tr("help_check_features");
		String str_buy = makeLocalizedBuyString(info);
		String str_license_free  = T.tr("help_license_free");
		String str_register  = T.tr("help_register");
		// In freemium mode the register label is the plain register text followed by " PREMIUM".
		String str_register_premium = str_register + " PREMIUM";
		String str_upgrade_premium = T.tr("help_upgrade_premium");
		String str_get_premium_free = T.tr("help_get_premium_free");
		// The price is appended after " $" and closed with ")", so with price1 of 20 the label
		// ends in " $20)". The localized key supplies the text before it.
		String str_buy_premium = T.tr("help_buy_premium") + " $" + info.price1 + ")";
		String str_compare_basic_premium = T.tr("help_compare_basic_premium");
		String str_guided_tour = T.tr("help_guided_tour");
		
		// build help actions
		actionHelp = new QAction(this);
		actionHelp.setObjectName("actionHelp");
		// Ctrl+H fires on_actionHelp_triggered through the name-based wiring.
		actionHelp.setShortcut("CTRL+H");
		actionHelp.setIcon(new QIcon("classpath:iconshock/48/help_48.png"));
		actionHelp.setToolTip(str_help);
		actionHelp.setText(str_help);
		
		// The next four actions get only names and icons here; their labels are set in the
		// freemium branch below.
		actionCompareFreePremium = new QAction(this);
		actionCompareFreePremium.setObjectName("actionCompareFreePremium");
		actionCompareFreePremium.setIcon(new QIcon("classpath:iconshock/48/world_48.png"));
		
		actionBuy = new QAction(this);
		actionBuy.setObjectName("actionBuy");
		actionBuy.setIcon(new QIcon("classpath:iconshock/48/world_48.png"));

		actionTrialpay = new QAction(this);
		actionTrialpay.setObjectName("actionTrialpay");
		actionTrialpay.setIcon(new QIcon("classpath:iconshock/48/world_48.png"));
		
		actionUpgrade = new QAction(this);
		actionUpgrade.setObjectName("actionUpgrade");
		actionUpgrade.setIcon(new QIcon("classpath:iconshock/48/world_48.png"));
		
		actionRegister = new QAction(this);
		actionRegister.setObjectName("actionRegister");
		actionRegister.setIcon(new QIcon("classpath:iconshock/48/unlock_48.png"));
		
		actionCheckforupdate = new QAction(this);
		// The object name differs from the field name, so the handler that runs is
		// on_actionCheckUpdate_triggered, not on_actionCheckforupdate_triggered.
		actionCheckforupdate.setObjectName("actionCheckUpdate");
		actionCheckforupdate.setIcon(new QIcon("classpath:iconshock/48/hand_reload_48.png"));
		actionCheckforupdate.setToolTip(str_check_update);
		actionCheckforupdate.setText(str_check_update);

		actionTellyourfriends = new QAction(this);
		actionTellyourfriends.setObjectName("actionTellyourfriends");
		actionTellyourfriends.setIcon(new QIcon("classpath:iconshock/48/group_48.png"));
		actionTellyourfriends.setToolTip(str_tell_friends);
		actionTellyourfriends.setText(str_tell_friends);

		actionFeedbackreport = new QAction(this);
		actionFeedbackreport.setObjectName("actionFeedbackreport");
		actionFeedbackreport.setIcon(new QIcon("classpath:iconshock/48/buddy_48.png"));
		actionFeedbackreport.setToolTip(str_technical_support);
		actionFeedbackreport.setText(str_technical_support);
		
		actionAbout = new QAction(this);
		actionAbout.setObjectName("actionAbout");
		actionAbout.setIcon(new QIcon("classpath:iconshock/48/help_48.png"));
		actionAbout.setToolTip(str_about);
		actionAbout.setText(str_about);

		actionGuidedTour = new QAction(this);
		actionGuidedTour.setObjectName("actionGuidedTour");
		actionGuidedTour.setIcon(new QIcon("classpath:iconshock/48/world_48.png"));
		actionGuidedTour.setToolTip(str_guided_tour);
		actionGuidedTour.setText(str_guided_tour);

		actionGooglePlus = new QAction(this);
		actionGooglePlus.setObjectName("actionGooglePlus");
		actionGooglePlus.setIcon(new QIcon("classpath:googleplus_small.png"));
		// These three social labels are fixed text and do not pass through T.tr.
		actionGooglePlus.setToolTip("Contenta @ Google+");
		actionGooglePlus.setText("Google+");

		actionFacebook = new QAction(this);
		actionFacebook.setObjectName("actionFacebook");
		actionFacebook.setIcon(new QIcon("classpath:facebook_small.png"));
		actionFacebook.setToolTip("Contenta @ Facebook");
		actionFacebook.setText("Facebook");

		actionTwitter = new QAction(this);
		actionTwitter.setObjectName("actionTwitter");
		actionTwitter.setIcon(new QIcon("classpath:twitter_small.png"));
		actionTwitter.setToolTip("Contenta @ Twitter");
		actionTwitter.setText("Twitter");

		// Freemium products label the purchase actions as premium offers with the price. Other
		// products use the plain buy, free-license and register texts, and in that branch
		// actionUpgrade gets no text or tooltip.
		if (info.isFreemium) {
			actionCompareFreePremium.setToolTip(str_compare_basic_premium);
			actionCompareFreePremium.setText(str_compare_basic_premium);
			actionBuy.setToolTip(str_buy_premium);
			actionBuy.setText(str_buy_premium);
			actionTrialpay.setToolTip(str_get_premium_free);
			actionTrialpay.setText(str_get_premium_free);
			actionUpgrade.setToolTip(str_upgrade_premium);
			actionUpgrade.setText(str_upgrade_premium);
			actionRegister.setToolTip(str_register_premium);
			actionRegister.setText(str_register_premium);
		} else {
			actionCompareFreePremium.setToolTip(str_check_features);
			actionCompareFreePremium.setText(str_check_features);
			actionBuy.setToolTip(str_buy);
			actionBuy.setText(str_buy);
			actionTrialpay.setToolTip(str_license_free);
			actionTrialpay.setText(str_license_free);
			actionRegister.setToolTip(str_register);
			actionRegister.setText(str_register);
		}
		
		// build language actions
		actionEnglish = new QAction(this);
		// Each language action is checkable and shows the language's own name, which is not
		// localized.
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
		
		actionKorean = new QAction(this);
		actionKorean.setObjectName("actionKorean");
		actionKorean.setIcon(new QIcon("classpath:south_korea_small.png"));
		actionKorean.setText("한국어");
		actionKorean.setCheckable(true);
		
		actionTradChinese = new QAction(this);
		actionTradChinese.setObjectName("actionTradChinese");
		actionTradChinese.setIcon(new QIcon("classpath:taiwan_small.png"));
		actionTradChinese.setText("繁體字");
		actionTradChinese.setCheckable(true);
		
		actionDanish = new QAction(this);
		actionDanish.setObjectName("actionDanish");
		actionDanish.setIcon(new QIcon("classpath:denmark_small.png"));
		actionDanish.setText("Dansk");
		actionDanish.setCheckable(true);
		
		actionNorwegian = new QAction(this);
		actionNorwegian.setObjectName("actionNorwegian");
		actionNorwegian.setIcon(new QIcon("classpath:norway_small.png"));
		actionNorwegian.setText("Norsk");
		actionNorwegian.setCheckable(true);
		
		actionFinnish = new QAction(this);
		actionFinnish.setObjectName("actionFinnish");
		actionFinnish.setIcon(new QIcon("classpath:finland_small.png"));
		actionFinnish.setText("Suomi");
		actionFinnish.setCheckable(true);
		
		// A new QActionGroup is exclusive by default, so checking one language unchecks the rest.
		// Nothing here checks the current language at start.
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
		group.addAction(actionKorean);
		group.addAction(actionTradChinese);
		group.addAction(actionDanish);
		group.addAction(actionNorwegian);
		group.addAction(actionFinnish);
		
		// Must stay last: it looks up child objects by object name, so an action created after
		// this call would not be linked to its on_..._triggered method.
		connectSlotsByName();
	}
	
	/**
	 * make the buy string localized
	 * @param info
	 * @return
	 */
	private String makeLocalizedBuyString(ProductInfo info) {
		// Follows the same pattern as the premium label: localized text, then " $", then price1,
		// then ")".
		return T.tr("help_buy") + " $" + info.price1 + ")";
	}
	
	private void pleaseReboot() {
		// With a null parent the box is tied to no window. It is modal and returns when it is
		// dismissed.
		QMessageBox.information(null, T.tr("language_preference_changed"), 
				T.tr("language_preference_changed_long"));
	}
	
	/**
	 * change the language to the given code
	 * @param lang: en, de, jp, es.. etc
	 */
	public void changeLanguage(String lang) {
		// The previous code is read before the new one is set, so the restart notice appears only
		// on a real change. lang must not be null because equals is called on it, while a null
		// previous value counts as a change. Choosing the current language again stores it and
		// shows nothing.
		String prev = CommonConfig.instance().language();
		
		CommonConfig.instance().setLanguage(lang);
		if(!lang.equals(prev)) {
			pleaseReboot();
		}		
	}
	
	public void on_actionSwedish_triggered() {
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

	/**
	 * Stores "jp", the code this program uses for Japanese.
	 */
	public void on_actionJapanese_triggered() {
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

	/**
	 * Stores "cn" for simplified Chinese; traditional Chinese uses a separate code below.
	 */
	public void on_actionChinese_triggered() {
		changeLanguage("cn");
	}
	
	public void on_actionDutch_triggered() {
		changeLanguage("nl");
	}
	
	public void on_actionPortuguese_triggered() {
		changeLanguage("pt");
	}	
	
	/**
	 * Codes as in LanguageChooserNew.Languages: traditional Chinese is "tn".
	 */
	public void on_actionKorean_triggered() {
		changeLanguage("ko");
	}
	
	public void on_actionTradChinese_triggered() {
		changeLanguage("tn");
	}
	
	public void on_actionDanish_triggered() {
		changeLanguage("da");
	}
	
	public void on_actionNorwegian_triggered() {
		changeLanguage("no");
	}
	
	public void on_actionFinnish_triggered() {
		changeLanguage("fi");
	}
	
	public void on_actionGuidedTour_triggered() {
		// Picks the Mac or Windows help URL for the configured language; any system other than Mac
		// gets the Windows one.
		if (Util.isMac()) {
			Util.openLink(info.getHelpMacURL(CommonConfig.instance().language()));
		} else {
			Util.openLink(info.getHelpWinURL(CommonConfig.instance().language()));
		}
	}
	
	public void on_actionGooglePlus_triggered() {
		// Social links come from static ProductInfo getters and do not depend on the language.
		Util.openLink(ProductInfo.getGooglePlus());
	}
	
	public void on_actionFacebook_triggered() {
		Util.openLink(ProductInfo.getFacebook());
	}
	
	public void on_actionTwitter_triggered() {
		Util.openLink(ProductInfo.getTwitter());
	}
	
	public void on_actionHelp_triggered() {
		// Mac opens a PDF at the install root; other systems open a CHM under help/. A failure to
		// open is printed to stderr and shown to the user.
		String strHelpPath;
		if (Util.isMac()) {
			strHelpPath = CommonConfig.instance().getInstallDir()+"/help.pdf";
		} else {
			strHelpPath = CommonConfig.instance().getInstallDir()+"/help/help.chm";
		}
		try {
			Desktop.open(new File(strHelpPath));
		} catch (DesktopException e) {
			e.printStackTrace();
			QMessageBox.warning(null, T.tr("help"), strHelpPath);
		}
	}
	
	public void on_actionTrialpay_triggered() {
		// Uses the trialpayURL field directly, with no language variant.
		Util.openLink(info.trialpayURL);
	}
	
	public void on_actionCompareFreePremium_triggered() {
		// The comparison, buy, support and tell-your-friends pages all take the current language
		// code, so the link follows the stored language.
		Util.openLink(info.getComparisonURL(CommonConfig.instance().language()));
	}
	
	public void on_actionBuy_triggered() {
		Util.openLink(info.getBuyURL(CommonConfig.instance().language()));
	}
	
	public void on_actionUpgrade_triggered() {
		// Opens the same buy page as on_actionBuy_triggered.
		Util.openLink(info.getBuyURL(CommonConfig.instance().language()));
	}
	
	public void on_actionFeedbackreport_triggered() {
		Util.openLink(info.getSupportURL(CommonConfig.instance().language()));
	}
	
	public void on_actionRegister_triggered() {
		// exec() blocks until the registration dialog closes.
		Registration reg = new Registration(info, registrable);
		reg.exec();
	}
	
	public void on_actionTellyourfriends_triggered() {
		Util.openLink(info.getTellYourFriends(CommonConfig.instance().language()));
	}
	
	public void on_actionCheckUpdate_triggered() {
		// Opens the check-update dialog modally. Its constructor does not fetch anything, so the
		// user must press its check-now button.
		CheckUpdate reg = new CheckUpdate(info);
		reg.exec();
	}
	
	public void on_actionAbout_triggered() {
		// Modal About dialog for the same product info.
		About about = new About(info);
		about.exec();
	}
}
