/*
 * Builds a Qt dialog in which the user types an email address and a registration key for the
 * product described by a ProductInfo. The constructor stacks a logo, an explanatory text browser,
 * a two-row entry grid and a button row, and wires each button to a slot method through its
 * signature string. The Register slot passes both fields to RegistrationUtil.registerOnline and
 * shows the outcome in a message box. On success it also notifies the Registrable and closes the
 * dialog. The Buy slot opens the product's buy page in the configured language.
 */
package com.lanvevex.commons.help;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ContentaConverter;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class Registration extends QDialog {

	public static final String END_OF_LINE = "\n";

	private QLabel label;
	private QTextBrowser textBrowser;
	private QLineEdit edtEmail;
	private QLineEdit edtKey;
	private QPushButton butCancel;
	private QPushButton butRegister;
	/**
	 * Read by createBrowserText and by the Buy and Register slots, so it must be set before any of
	 * them runs.
	 */
	private ProductInfo info;
	private QPushButton butBuy;
	/**
	 * Called only after a SUCCESS result from registerOnline.
	 */
	private Registrable registrable;

	/**
	 * Returns the T.tr("RegisterExplanation") text with each "%%%PRODUCT%%%" marker replaced by
	 * info.name().
	 */
	private String createBrowserText() {
		String strRegisterExplanation = T.tr("RegisterExplanation");
		strRegisterExplanation = strRegisterExplanation.replaceAll(
				"%%%PRODUCT%%%", info.name());

		return strRegisterExplanation;
	}

	public Registration(final ProductInfo info, final Registrable registrable) {
		final String strBuynow = T.tr("buy_now");
		final String strRegister = T.tr("register");
		final String strCancel = T.tr("cancel");
		final String strPersonalRegistrationKey = T
				.tr("PersonalRegistrationKey");
		final String strYouremail = T.tr("Youremail");
		final String TITLE = T.tr("registration");

		// Assigned here because createBrowserText, called further down, reads info.
		this.info = info;
		this.registrable = registrable;

		label = new QLabel();
		label.setPixmap(new QPixmap("classpath:logo.png"));
		setWindowTitle(info.name() + " - " + TITLE);
		setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));

		textBrowser = new QTextBrowser();
		// Lets links in the explanation text open outside the widget instead of loading inside the
		// browser.
		textBrowser.setOpenExternalLinks(true);
		textBrowser.setText(createBrowserText());
		textBrowser.setMaximumHeight(200);

		edtEmail = new QLineEdit();
		edtKey = new QLineEdit();

		final QLabel lblRegKey = new QLabel(strPersonalRegistrationKey);
		final QLabel lblEmail = new QLabel(strYouremail);

		// Row 0 holds the email pair and row 1 the key pair; labels sit in column 0 and fields in
		// column 1, so both fields line up.
		final QWidget enterkey = new QWidget();
		final QGridLayout enterLayout = new QGridLayout();
		enterLayout.addWidget(lblEmail, 0, 0);
		enterLayout.addWidget(edtEmail, 0, 1);
		enterLayout.addWidget(lblRegKey, 1, 0);
		enterLayout.addWidget(edtKey, 1, 1);
		enterkey.setLayout(enterLayout);

		butBuy = new QPushButton();
		butBuy.setText(strBuynow);
		butBuy.setIcon(new QIcon("classpath:iconshock/48/star_48.png"));
		butBuy.setMaximumWidth(120);
		// The slot is looked up by this signature string, so renaming the method also requires
		// changing the string.
		butBuy.clicked.connect(this, "on_actionBuy_triggered()");

		butRegister = new QPushButton();
		butRegister.setText(strRegister);
		butRegister.setIcon(new QIcon("classpath:iconshock/48/unlock_48.png"));
		butRegister.setMaximumWidth(120);
		butRegister.clicked.connect(this, "on_actionRegister_triggered()");

		butCancel = new QPushButton();
		butCancel.setText(strCancel);
		butCancel.setIcon(new QIcon("classpath:iconshock/48/cancel_48.png"));
		butCancel.setMaximumWidth(120);
		butCancel.clicked.connect(this, "on_actionCancel_triggered()");

		final QWidget ok = new QWidget();
		final QHBoxLayout okLayout = new QHBoxLayout();
		// The leading stretch pushes the three buttons to the right edge.
		okLayout.addStretch();
		okLayout.addWidget(butBuy);
		okLayout.addWidget(butRegister);
		okLayout.addWidget(butCancel);
		ok.setLayout(okLayout);

		final QVBoxLayout mainLayout = new QVBoxLayout();
		mainLayout.addWidget(label);
		mainLayout.addSpacing(12);
		mainLayout.addWidget(textBrowser);
		mainLayout.addWidget(enterkey);
		// The stretch takes up spare vertical space, so the button row stays at the bottom.
		mainLayout.addStretch(1);
		mainLayout.addWidget(ok);

		setLayout(mainLayout);
	}

	public void on_actionBuy_triggered() {
		Util.openLink(info.getBuyURL(CommonConfig.instance().language()));
	}

	public void on_actionRegister_triggered() {
		final String TITLE = T.tr("registration");
		RegistrationUtil.RegistrationError mess = RegistrationUtil.registerOnline(this.info,
				edtEmail.text(), edtKey.text());

		// The result's toString supplies the message text, which is shown for every outcome,
		// success included, before any closing.
		QMessageBox.about(this, TITLE, mess.toString());

		// Only SUCCESS notifies registrable and closes the dialog. Any error leaves the dialog
		// open with both fields still filled, so the user can correct them and try again.
		if (RegistrationUtil.RegistrationError.SUCCESS.equals(mess)) {
			registrable.registrationIsOK();
			this.close();
		}
	}

	public void on_actionCancel_triggered() {
		close();
	}

	/**
	 * Standalone launcher for the dialog. QApplication.initialize must run before any widget is
	 * created, and exec blocks until the application quits.
	 */
	public static void main(final String[] args) {
		QApplication.initialize(args);

		final Registration registration = new Registration(
				ContentaConverter.get(), null);
		registration.show();

		QApplication.exec();
	}
}
