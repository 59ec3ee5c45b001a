/*
 * Shows a registration dialog for one product: a logo, a localized explanation, email and key
 * fields, and Buy, Cancel and Register buttons. The constructor builds the whole widget tree and
 * wires each button's clicked signal to a handler named by a signature string, so handler names
 * and those strings must change together. Register sends the typed email and key to
 * RegistrationUtil.registerOnline and shows the result. On success it calls back the optional
 * Registrable and closes. Buy, and a key for the wrong software, open product web pages in the
 * configured language.
 */
package com.lanvevex.commons.help;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.Icons;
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

/**
 * Widget to enter the registration details for a product
 */
public class Registration extends QDialog
{
    public static final String 		END_OF_LINE = "\n";
    
	private QLabel label;
	private QTextBrowser textBrowser;
	private QLineEdit edtEmail;
	private QLineEdit edtKey;
	private QPushButton butCancel;
	private QPushButton butRegister;
	private ProductInfo info;
    private QPushButton butBuy;
    private Registrable registrable;
    
    /**
     * Chooses the translation key by the product's tinyurl: one text for the video browser, one
     * shared by the video and audio converter sites, and a generic text otherwise. It then puts
     * the product name in place of the %%%PRODUCT%%% marker.
     */
    private String createBrowserText()
    {
    	String strRegisterExplanation;
    	if ("contenta-videobrowser.com".equals(info.tinyurl))
    	{
    		strRegisterExplanation = 
    			T.tr("RegisterExplanationVideo");
    	} else if ("contenta-videoconverter.com".equals(info.tinyurl) ||
    			"contenta-audioconverter.com".equals(info.tinyurl))
    	{
    		strRegisterExplanation = 
    			T.tr("RegisterExplanationAudioConverter");
    	} else
    	{
    		strRegisterExplanation = 
    			T.tr("RegisterExplanation");
    	}
    	// replaceAll treats its second argument as a regex replacement, so a dollar sign or
    	// backslash in the product name is read as a group reference or escape rather than copied
    	// as is.
    	strRegisterExplanation = strRegisterExplanation.replaceAll("%%%PRODUCT%%%", info.name());
    	return strRegisterExplanation;
    }

	/**
	 * registrable may be null, since the Register handler checks it before calling back; info must
	 * not be null, because the title and the explanation text read from it right away.
	 */
	public Registration(ProductInfo info, Registrable registrable)
	{
		String strBuynow = T.tr("buy_now");
		String strRegister = T.tr("register");
		String strCancel = T.tr("cancel");
		String strPersonalRegistrationKey = T.tr("PersonalRegistrationKey");
		String strYouremail = T.tr("Youremail");
		String TITLE = T.tr("registration");
		
		this.info = info;
		this.registrable = registrable;
		
		label = new QLabel();
		label.setPixmap(new QPixmap("classpath:logo.png"));
		
		this.setWindowTitle(info.name()+" - "+TITLE);
		
	    this.setWindowIcon(new QIcon(Icons.WINDOW_ICON("")));

		// Text browser showing the registration explanation
		textBrowser = new QTextBrowser();
		// Lets links in the translated explanation open externally instead of loading inside the
		// text browser.
		textBrowser.setOpenExternalLinks(true);
	    textBrowser.setText(createBrowserText());
	    textBrowser.setMaximumHeight(200);

	    edtEmail = new QLineEdit();
	    edtKey = new QLineEdit();
	    
	    QLabel lblRegKey = new QLabel(strPersonalRegistrationKey);
	    QLabel lblEmail = new QLabel(strYouremail);

		QWidget enterkey = new QWidget();
		QGridLayout enterLayout = new QGridLayout();
		enterLayout.addWidget(lblEmail,0,0);
		enterLayout.addWidget(edtEmail,0,1);
		enterLayout.addWidget(lblRegKey,1,0);
		enterLayout.addWidget(edtKey,1,1);
	    enterkey.setLayout(enterLayout);
	    
		butBuy = new QPushButton();
		butBuy.setText(strBuynow);
		butBuy.setIcon(new QIcon("classpath:iconshock/48/star_48.png"));
		butBuy.setMaximumWidth(120);
		// The slot is looked up by this exact signature string when the connection is made, so
		// renaming the handler method also requires changing this string.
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

		QWidget ok = new QWidget();
		QHBoxLayout okLayout = new QHBoxLayout();
		okLayout.addWidget(butBuy);
		okLayout.addStretch();
		okLayout.addWidget(butCancel);
		okLayout.addWidget(butRegister);
		ok.setLayout(okLayout);
		// Vertical layout
		QVBoxLayout mainLayout = new QVBoxLayout();
		mainLayout.addWidget(label);
		mainLayout.addSpacing(12);
		mainLayout.addWidget(textBrowser);
		mainLayout.addWidget(enterkey);
		mainLayout.addStretch(1);
		mainLayout.addWidget(ok);
		this.setLayout(mainLayout);

		
	}
	
	public void on_actionBuy_triggered()
	{
	    Util.openLink(info.getBuyURL(CommonConfig.instance().language())); 
	}
	
	public void on_actionRegister_triggered()
	{
		String TITLE = T.tr("registration");
		// The message box shows the enum's text for every outcome, and it appears before any
		// follow-up action is taken.
		RegistrationUtil.RegistrationError mess = RegistrationUtil.registerOnline(info, edtEmail.text(), edtKey.text());
		String errorMessage = mess.toString();
	    QMessageBox.about(this, TITLE, errorMessage);
	    
		// For this result, opens the customer area page with the typed email appended to the URL
		// as an extra query parameter.
		if (RegistrationUtil.RegistrationError.WRONG_SOFTWARE.equals(mess))
		{
			Util.openLink(info.getCustomerAreaURL(CommonConfig.instance().language())+"&"+"email="+this.edtEmail.text());
		}
		// Only success notifies the owner and closes the dialog; any other result leaves it open
		// with the typed values, ready for another attempt.
		if (RegistrationUtil.RegistrationError.SUCCESS.equals(mess))
		{
			if (registrable != null)
			{
				registrable.registrationIsOK();
			}
			this.close();
		}
	}
	
	public void on_actionCancel_triggered()
	{
		this.close();
	}

	
	/**
	 * Standalone launcher that shows the dialog for the converter product with no Registrable to
	 * notify.
	 */
	public static void main(String args[])
	{
		QApplication.initialize(args);
		
		Registration registration = new Registration(ContentaConverter.get(),null);
		registration.show();
		
	    QApplication.exec();
	}
}
