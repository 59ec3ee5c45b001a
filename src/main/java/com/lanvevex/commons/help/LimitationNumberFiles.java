/*
 * Shows a borderless, always-on-top panel saying the file limit has been reached, with numbered
 * Buy and Register buttons. Its HTML message comes from a translation, with the product name and
 * the configured file count filled in, and the public updateMessage can rebuild it. Register opens
 * a Registration dialog modally and passes this panel as its Registrable. A successful
 * registration therefore closes the panel, then forwards the notice to the Registrable given at
 * construction.
 */
package com.lanvevex.commons.help;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.webkit.QWebView;

/**
 * Widget to explain the registration for the limitation of the number of files
 */
public class LimitationNumberFiles extends QWidget implements Registrable
{
	private ProductInfo info;
	private Registrable registrable; 
	QWebView web;
	private QPushButton butBuyNow;
	private QPushButton butRegisterNow;
	
	public LimitationNumberFiles(ProductInfo info, Registrable registrable)
	{
		// With no parent, these two flags make the widget a frameless top-level window that stays
		// above the other windows.
		super(null, new Qt.WindowFlags(Qt.WindowType.FramelessWindowHint.value()| Qt.WindowType.WindowStaysOnTopHint.value()));
		String str_register = "2) "+T.tr("register");
		String str_buy_now = "1) "+T.tr("buy_now"); 
		this.info = info;
		this.registrable =registrable;
		web = new QWebView();
		updateMessage(info);
		
		butBuyNow = new QPushButton();
		butBuyNow.setText(str_buy_now);
		butBuyNow.setIcon(new QIcon("classpath:iconshock/48/star_48.png"));
		butBuyNow.setMaximumWidth(120);
		butBuyNow.clicked.connect(this, "on_actionBuyNow_triggered()");

		butRegisterNow = new QPushButton();
		butRegisterNow.setText(str_register);
		butRegisterNow.setIcon(new QIcon("classpath:iconshock/48/unlock_48.png"));
		butRegisterNow.setMaximumWidth(120);
		butRegisterNow.clicked.connect(this, "on_actionRegister_triggered()");


		QWidget ok = new QWidget();
		QHBoxLayout okLayout = new QHBoxLayout();
		okLayout.addWidget(butBuyNow);
		okLayout.addStretch();
		okLayout.addWidget(butRegisterNow);
		ok.setLayout(okLayout);
		
		QVBoxLayout mainLayout = new QVBoxLayout();
		mainLayout.addWidget(web);
		mainLayout.addStretch(1);
		mainLayout.addWidget(ok);
		setLayout(mainLayout);

		QPalette palette = this.palette();
		palette.setBrush(QPalette.ColorRole.Window, new QBrush(QColor.black));
		this.setPalette(palette);
		
		
	}
	
	/**
	 * Builds white-background, black-text HTML for the web view, which stands out against the
	 * black window palette set in the constructor. The file count is read from CommonConfig on
	 * each call, so calling it again picks up a changed limit.
	 */
	private void updateMessage(ProductInfo info)
	{
		String message = "<HTML><BODY BGCOLOR=#FFFFFF><FONT COLOR=#000000>"+T.tr("message_limit_files")+"</FONT></BODY></HTML>";
		String mess = message.replaceAll("%%%NAME%%%", info.name());
		mess = mess.replaceAll("%%%NB_FILES%%%", ""+CommonConfig.instance().nbFiles());
		web.setHtml(mess);
	}
	
	public void on_actionRegister_triggered()
	{
		Registration reg = new Registration(info, this);
		// exec blocks until the dialog closes; after a successful registration, registrationIsOK
		// below runs before exec returns.
		reg.exec();
	}

	public void on_actionBuyNow_triggered()
	{
	    Util.openLink(info.getBuyURL(CommonConfig.instance().language())); 
	}

	/**
	 * Closes this panel first, then passes the success on to the owner.
	 */
	public void registrationIsOK()
	{
		this.close();
		registrable.registrationIsOK();
	}
	
	public static void main(String args[])
	{
		QApplication.initialize(args);
		ProductInfo info = ProductInfo.createSample();
		LimitationNumberFiles w = new LimitationNumberFiles(info, null);
		w.show();
		QApplication.exec();
	}

	/**
	 * Refresh the displayed message
	 */
	public void updateMessage()
	{
		updateMessage(info);
	}
}
