/*
 * A Qt dialog that takes an email address and a registration key, checks them through
 * RegistrationUtil.registerOnline and shows the result in a modal message box. The constructor
 * builds the whole view: a logo, explanatory text chosen by the product's tinyurl, the two input
 * fields and a row of buy, cancel and register buttons. Each button's clicked signal is wired by a
 * string signature to a public slot method, so the slot names must match those strings exactly. On
 * success the optional Registrable callback runs and the dialog closes. A wrong-software result
 * opens the customer area instead.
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
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class RegisterAndRestart extends QDialog
{
	public static final String END_OF_LINE	=	"\n";
	
	private QLabel label;
	private QTextBrowser textBrowser;
	private QLineEdit edtEmail, edtKey;	
	private QPushButton butCancel, butRegister;	
	private ProductInfo info;
	private QPushButton butBuy;
	private com.lanvevex.commons.help.Registrable registrable;
	
	// ======================================
	private String createBrowserText()
	{
		// Picks a translation key by comparing info.tinyurl with fixed domain literals. Calling
		// equals on the literal means a null tinyurl simply falls through to the generic
		// explanation.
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
			
		// replaceAll swaps every placeholder occurrence, and it reads info.name() as a regex
		// replacement string, so a '$' or '\' in the name has special meaning.
		ret = ret.replaceAll("%%%PRODUCT%%%", info.name());
		return ret;
	}

	// ======================================
	public RegisterAndRestart(ProductInfo info, Registrable registrable)
	{
	    final String TXT_BUY_NOW	= 	T.tr("buy_now");
		final String TXT_READY		=	T.tr("ready");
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

		// The height is capped at 200 pixels; the stretch added to mainLayout further down takes
		// any extra vertical space.
		textBrowser.setMaximumHeight(200);
			
		edtEmail			= new QLineEdit();
		edtKey				= new QLineEdit();							

		QLabel lblRegKey =  new QLabel(TXT_REG_KEY);
		QLabel lblEmail =  new QLabel(TXT_YOUR_EMAIL);	
		
		// enterkey	
		QWidget enterkey = new QWidget();
			// Column 0 holds the labels and column 1 the fields, with email on row 0 and key on
			// row 1.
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
		butBuy.clicked.connect(this, "on_actionBuy_triggered()");
		
		butRegister	= new QPushButton();
		butRegister.setText(TXT_READY);
		butRegister.setIcon(new QIcon("classpath:iconshock/48/unlock_48.png"));		
		butRegister.setMaximumWidth(120);
		butRegister.clicked.connect(this, "on_actionRegister_triggered()");				
					
		butCancel	=  new QPushButton();
		butCancel.setText(TXT_CANCEL);
		butCancel.setIcon(new QIcon("classpath:iconshock/48/cancel_48.png"));
		butCancel.setMaximumWidth(120);
		butCancel.clicked.connect(this, "on_actionCancel_triggered()");				
				
		QWidget ok = new QWidget();
		QHBoxLayout okLayout = new QHBoxLayout();
		okLayout.addWidget(butBuy);		
		// The stretch keeps buy at the left edge and pushes cancel and register to the right.
		okLayout.addStretch();
		okLayout.addWidget(butCancel);		
		okLayout.addWidget(butRegister);
		ok.setLayout(okLayout);

		QVBoxLayout mainLayout = new QVBoxLayout();
		mainLayout.addWidget(label);
		mainLayout.addSpacing(12);
		mainLayout.addWidget(textBrowser);
		mainLayout.addWidget(enterkey);
		mainLayout.addStretch(1);
		mainLayout.addWidget(ok);
		
		setLayout(mainLayout);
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
		
		// The raw field texts are passed as they are; this dialog does no trimming or empty check.
		RegistrationUtil.RegistrationError mess = RegistrationUtil.registerOnline(info, edtEmail.text(), edtKey.text());
		
		String errorMessage = mess.toString();
		// The box appears for every outcome, success included, and because about() is modal, the
		// link opening and closing below wait until the user dismisses it.
		QMessageBox.about(this, TITLE, errorMessage);

		if (RegistrationUtil.RegistrationError.WRONG_SOFTWARE.equals(mess))
		{
			// The email is appended with '&', so the customer-area URL is expected to already
			// carry a query string.
			Util.openLink(info.getCustomerAreaURL(CommonConfig.instance().language()) + "&email=" + edtEmail.text());
		}
		if (RegistrationUtil.RegistrationError.SUCCESS.equals(mess))
		{			
			// The callback is optional; a null registrable just skips the notification.
			if (registrable!=null)
			{
				registrable.registrationIsOK();
			}
			// Only success closes the dialog; any other result leaves it open so the input can be
			// corrected.
			close();
		}
	}	
	
	// ======================================
	public void on_actionCancel_triggered()
	{		
		close();
	}

}
