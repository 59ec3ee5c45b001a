/*
 * A registration dialog that sends an email address and key to RegistrationUtil.registerOnline,
 * and on success switches in place to a confirmation view rather than closing. In that view the
 * returned message, with three social-link placeholders filled in, replaces the explanation text.
 * The input fields and the buy and register buttons are hidden, the social buttons appear and
 * cancel is relabelled OK. enterkey and mainLayout are kept as fields because the success handler
 * reshapes the layout through them. Errors are reported in a message box and leave the form in
 * place for another attempt.
 */
package com.lanvevex.commons.help;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.Icons;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class Registration extends QDialog
{
	public static final String END_OF_LINE	=	"\n";
	
	private QLabel label;
	private QTextBrowser textBrowser;
	private QLineEdit edtEmail, edtKey;	
	private QPushButton butCancel, butRegister;	
	private ProductInfo info;
	private QPushButton butBuy;
	private com.lanvevex.commons.help.Registrable registrable;
	private QLabel lblRegKey;
	private QLabel lblEmail;
	private QWidget enterkey;
	private QVBoxLayout mainLayout;
	private QPushButton butGooglePlus;
	private QPushButton butFacebook;
	private QPushButton butTwitter;	
	
	// ======================================
	private String createBrowserText()
	{
		// Chooses the explanation by comparing info.tinyurl with fixed literals, so a null tinyurl
		// gets the generic text. replaceAll then substitutes the product name, reading it as a
		// regex replacement string.
		String ret = null;
		if ("contenta-videobrowser.com".equals(info.tinyurl))
		{
			ret = T.tr("RegisterExplanationVideo");
		}
		else if ("contenta-videoconverter.com".equals(info.tinyurl) ||
				"contenta-audioconverter.com".equals(info.tinyurl))
		{
			ret = T.tr("RegisterExplanationAudioConverter");
		}
		else
		{
			ret = T.tr("RegisterExplanation");
		}
			
		ret = ret.replaceAll("%%%PRODUCT%%%", info.name());
		return ret;
	}

	// ======================================
	public Registration(ProductInfo info, Registrable registrable)
	{
	    final String TXT_BUY_NOW	= 	T.tr("buy_now");
		final String TXT_REGISTER		=	T.tr("register");
		final String TXT_CANCEL		=	T.tr("cancel");
		final String TXT_REG_KEY	=	T.tr("PersonalRegistrationKey");
		final String TXT_YOUR_EMAIL	=	T.tr("Youremail");
		final String TITLE			=	T.tr("registration");
				
		this.info			= 	info;
		this.registrable	=	registrable;
		
		label = new QLabel();
		label.setPixmap(new QPixmap("classpath:logo.png"));
				
		
		setWindowTitle(info.name() + " - " + TITLE);
		
		setWindowIcon(new QIcon(Icons.WINDOW_ICON("")));
		
		textBrowser			=	new QTextBrowser();		
		textBrowser.setOpenExternalLinks(true);
		textBrowser.setText(createBrowserText());

		
		// Expanding lets the browser absorb spare height; no stretch is added to mainLayout here,
		// so the browser, not empty space, grows with the window.
		textBrowser.setSizePolicy(QSizePolicy.Policy.Expanding, QSizePolicy.Policy.Expanding);		
		edtEmail			= new QLineEdit();
		edtKey				= new QLineEdit();							

		lblRegKey =  new QLabel(TXT_REG_KEY);
		lblEmail =  new QLabel(TXT_YOUR_EMAIL);	
		
		// enterkey	
		enterkey = new QWidget();
			QGridLayout enterLayout = new QGridLayout();
			enterLayout.addWidget(lblEmail, 0, 0);
			enterLayout.addWidget(edtEmail, 0, 1);
			enterLayout.addWidget(lblRegKey, 1, 0);
			enterLayout.addWidget(edtKey, 1, 1);
			enterkey.setLayout(enterLayout);
			
		butBuy = new QPushButton();
		butBuy.setText(TXT_BUY_NOW);
		butBuy.setIcon(new QIcon("classpath:iconshock/48/star_48.png"));
		butBuy.setMaximumWidth(120);
		
		butRegister	= new QPushButton();
		butRegister.setText(TXT_REGISTER);
		butRegister.setIcon(new QIcon("classpath:iconshock/48/unlock_48.png"));		
		butRegister.setMaximumWidth(120);
		
		butCancel	=  new QPushButton();
		butCancel.setText(TXT_CANCEL);
		butCancel.setIcon(new QIcon("classpath:iconshock/48/cancel_48.png"));
		butCancel.setMaximumWidth(120);
		
		// The three social buttons have icons and tooltips but no text; they stay hidden until a
		// registration succeeds.
		butGooglePlus = new QPushButton();
		butGooglePlus.setIcon(new QIcon("classpath:googleplus_small.png"));
		butGooglePlus.setToolTip("Contenta @ Google+");
		
		
		butFacebook = new QPushButton();
		butFacebook.setIcon(new QIcon("classpath:facebook_small.png"));
		butFacebook.setToolTip("Contenta @ Facebook");		

		butTwitter = new QPushButton();
		butTwitter.setIcon(new QIcon("classpath:twitter_small.png"));
		butTwitter.setToolTip("Contenta @ Twitter");		

		QWidget ok = new QWidget();
		QHBoxLayout okLayout = new QHBoxLayout();
		okLayout.addWidget(butBuy);						
		okLayout.addWidget(butGooglePlus);
		okLayout.addWidget(butFacebook);
		okLayout.addWidget(butTwitter);				
		okLayout.addStretch();
		okLayout.addWidget(butCancel);		
		okLayout.addWidget(butRegister);
		ok.setLayout(okLayout);

		mainLayout = new QVBoxLayout();
		mainLayout.addWidget(label);
		mainLayout.addSpacing(12);
		mainLayout.addWidget(textBrowser);
		mainLayout.addWidget(enterkey);		
		mainLayout.addWidget(ok);
		
		setLayout(mainLayout);
		
		
		// These are hidden after setLayout, so they never show in the initial form; the success
		// branch makes them visible.
		butGooglePlus.setVisible(false);
		butFacebook.setVisible(false);
		butTwitter.setVisible(false);
		
		
		// Signals are connected only after the layout is built; each string must match a public
		// slot signature below.
		butGooglePlus.clicked.connect(this, "on_actionGooglePlus_triggered()");
		butFacebook.clicked.connect(this, "on_actionFacebook_triggered()");
		butTwitter.clicked.connect(this, "on_actionTwitter_triggered()");
		butBuy.clicked.connect(this, "on_actionBuy_triggered()");		
		butRegister.clicked.connect(this, "on_actionRegister_triggered()");
		butCancel.clicked.connect(this, "on_actionCancel_triggered()");				
						
	}


		
	// ======================================
	public void on_actionBuy_triggered()
	{		
		Util.openLink(info.getBuyURL(CommonConfig.instance().language()));		
	}
	
	// ======================================
	public void on_actionRegister_triggered()
	{
		final String TITLE			=	T.tr("registration");
		
		RegistrationUtil.RegistrationError mess = RegistrationUtil.registerOnline(info, edtEmail.text(), edtKey.text());
		
		String errorMessage = mess.toString();
		// Failures go to a modal box, while a success message is shown inside the browser instead.
		if (!RegistrationUtil.RegistrationError.SUCCESS.equals(mess))
		{
			QMessageBox.about(this, TITLE, errorMessage);
		}

		if (RegistrationUtil.RegistrationError.WRONG_SOFTWARE.equals(mess))
		{
			Util.openLink(info.getCustomerAreaURL(CommonConfig.instance().language()) + "&email=" + edtEmail.text());
		}
		if (RegistrationUtil.RegistrationError.SUCCESS.equals(mess))
		{			

			// The success text is expected to hold %%%URL1%%%, %%%URL2%%% and %%%URL3%%%, filled
			// with the Facebook, Twitter and Google+ links in that order.
			errorMessage = errorMessage.replaceAll("%%%URL1%%%", ProductInfo.getFacebook());
			errorMessage = errorMessage.replaceAll("%%%URL2%%%", ProductInfo.getTwitter());
			errorMessage = errorMessage.replaceAll("%%%URL3%%%", ProductInfo.getGooglePlus());
			
			textBrowser.setText(errorMessage);
			
			// Relabelling cancel as OK leaves its slot unchanged, so it still just closes the
			// dialog.
			butCancel.setText(T.tr("ok"));
			butCancel.setIcon(new QIcon("classpath:iconshock/48/ok_48.png"));
			
			// hide buttons.
			enterkey.setVisible(false);
			mainLayout.removeWidget(enterkey);
			
			butBuy.setVisible(false);
			butRegister.setVisible(false);						
			
			butGooglePlus.setVisible(true);
			butFacebook.setVisible(true);
			butTwitter.setVisible(true);
			
			// The callback runs after the view has switched, and the dialog stays open until the
			// user presses OK.
			if (registrable!=null)
			{
				registrable.registrationIsOK();
			}
			
		}
	}	
	
	// ======================================
	public void on_actionCancel_triggered()
	{		
		close();
	}
	
	
	// ======================================
	public void on_actionTwitter_triggered()
	{		
		// The social slots open static ProductInfo URLs that do not depend on the product instance
		// in info.
		Util.openLink(ProductInfo.getTwitter());
	}

	// ======================================
	public void on_actionFacebook_triggered()
	{		
		Util.openLink(ProductInfo.getFacebook());
	}
	
	// ======================================
	public void on_actionGooglePlus_triggered()
	{		
		Util.openLink(ProductInfo.getGooglePlus());
	}
}
