/*
 * Shows a "go premium" Qt dialog for a product, made of a logo, a text browser whose content the
 * caller supplies, and Buy and Cancel buttons. Buy opens the product's buy page in the configured
 * language, and Cancel closes the dialog. Unlike the registration dialog, it has no entry fields
 * and registers nothing.
 */
package com.lanvevex.commons.help;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class Limitation extends QDialog {

	public static final String END_OF_LINE = "\n";

	private QLabel label;
	private QTextBrowser textBrowser;
	private QPushButton butCancel;
	/**
	 * Used only by the Buy slot to build the buy URL.
	 */
	private ProductInfo info;
	private QPushButton butBuy;

	/**
	 * The browser is created in the constructor, so this works only after construction; until it
	 * is called, the browser stays empty.
	 */
	public void setBrowserText(final String strBrowserText) {
		textBrowser.setText(strBrowserText);
	}

	public Limitation(final ProductInfo info) {
		final String TITLE = T.tr("go_premium");
		final String str_buynow = T.tr("buy_now");
		final String str_cancel = T.tr("cancel");

		this.info = info;
		label = new QLabel();
		label.setPixmap(new QPixmap("classpath:logo.png"));
		setWindowTitle(info.name() + " - " + TITLE);
		setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));

		textBrowser = new QTextBrowser();
		// Lets links in the supplied text open outside the widget instead of inside the browser.
		textBrowser.setOpenExternalLinks(true);

		butBuy = new QPushButton();
		butBuy.setText(str_buynow);
		butBuy.setIcon(new QIcon("classpath:iconshock/48/star_48.png"));
		butBuy.setMaximumWidth(120);
		// Connected by signature string, so renaming the slot also requires changing this string.
		butBuy.clicked.connect(this, "on_actionBuy_triggered()");

		butCancel = new QPushButton();
		butCancel.setText(str_cancel);
		butCancel.setIcon(new QIcon("classpath:iconshock/48/cancel_48.png"));
		butCancel.setMaximumWidth(120);
		butCancel.clicked.connect(this, "on_actionCancel_triggered()");

		final QWidget ok = new QWidget();
		final QHBoxLayout okLayout = new QHBoxLayout();
		// The leading stretch pushes both buttons to the right edge.
		okLayout.addStretch();
		okLayout.addWidget(butBuy);
		okLayout.addWidget(butCancel);
		ok.setLayout(okLayout);

		final QVBoxLayout mainLayout = new QVBoxLayout();
		mainLayout.addWidget(label);
		mainLayout.addSpacing(12);
		mainLayout.addWidget(textBrowser);
		mainLayout.addWidget(ok);

		setLayout(mainLayout);
	}

	public void on_actionBuy_triggered() {
		Util.openLink(info.getBuyURL(CommonConfig.instance().language()));
	}

	public void on_actionCancel_triggered() {
		close();
	}

	public static void main(final String[] args) {
		QApplication.initialize(args);

		// Standalone launcher with a sample product; because setBrowserText is never called here,
		// the browser shows no text.
		final Limitation registration = new Limitation(ProductInfo.createSample());
		registration.show();

		QApplication.exec();
	}

}
