/*
 * Builds the e-mail options panel: a mail-client combo with change and test buttons, a zip
 * checkbox, a split-size spin box and an optimize button. The constructor fills the combo from the
 * Windows registry key Clients\Mail through QSettings in native format, then selects the client
 * named as that key's default value. The combo must be filled before setComboEmailProgram runs,
 * because the selection step only searches items already in the combo. getEmailParameters and
 * setEmailParams copy the checkbox and spin-box state to and from an EmailParameters object. The
 * optimize button forwards to the owning PageHolder, and the test button hands a sample message to
 * the desktop mail client through JDIC.
 */
package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.T;
import com.lanvevex.commons.parameters.EmailParameters;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.commons.util.ErrorUtil;
import com.lanvevex.converter.conversion.PageHolder;
import com.trolltech.qt.core.QSettings;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;
import org.jdesktop.jdic.desktop.Message;

public class EmailPage extends QWidget implements Page{ 

	private static final Logger logger = Logger.getLogger(EmailPage.class);
	/**
	 * Owner page holder; only used to forward the optimize request.
	 */
	private PageHolder parent;
	private QSpinBox spinSize;
	private QCheckBox chkMultipleMessages;
	private QCheckBox chkZipFiles;
    private QComboBox cmbDefaultEmailProgram;

	public EmailPage(PageHolder parent){
		String TEST=T.tr("TEST");
		String CHANGE=T.tr("CHANGE");
		String MB=T.tr("MB");
		String MAIL_TO=T.tr("MAIL_TO");
		String PREPARE_MULTIPLE_MESSAGES_IF_SIZE=T.tr("PREPARE_MULTIPLE_MESSAGES_IF_SIZE");
		String GROUP_ATTACHED_PHOTOS_INTO_ONE_ZIP_FILE=T.tr("GROUP_ATTACHED_PHOTOS_INTO_ONE_ZIP_FILE");
		String SET_DEFAULT_EMAIL_PROGRAM=T.tr("SET_DEFAULT_EMAIL_PROGRAM");
		String optimizeForEmailLabel=T.tr("optimize_for_email");
		
	this.parent=parent;
		QGroupBox groupMail=new QGroupBox(MAIL_TO);
        chkZipFiles=new QCheckBox(GROUP_ATTACHED_PHOTOS_INTO_ONE_ZIP_FILE);
     
        chkMultipleMessages=new QCheckBox(PREPARE_MULTIPLE_MESSAGES_IF_SIZE);
        spinSize=new QSpinBox();
        // Split threshold in megabytes, from 1 to 10 with 3 as the default; QSpinBox clamps any
        // value set outside this range, including values passed to setEmailParams.
        spinSize.setMinimum(1);
        spinSize.setMaximum(10);
        spinSize.setValue(3);
        QLabel lblUnit=new QLabel(MB);
        
		QHBoxLayout layoutIfSize=new QHBoxLayout();
		layoutIfSize.addWidget(chkMultipleMessages);
		layoutIfSize.addWidget(spinSize);
		layoutIfSize.addWidget(lblUnit);
		layoutIfSize.addStretch();
		
		cmbDefaultEmailProgram=new QComboBox();
		// If the registry key has no subkeys in the expected form, the combo stays empty and the
		// change button writes an empty name.
		cmbDefaultEmailProgram.addItems(getListEmailPrograms());
		QPushButton butSetDefaultEmailProgram=new QPushButton();
		butSetDefaultEmailProgram.setText(CHANGE);
		QPushButton butTestEmailProgram=new QPushButton();
		// Qt Jambi resolves slots by their signature string at run time, so renaming these public
		// methods silently breaks the buttons.
		butSetDefaultEmailProgram.clicked.connect(this,"setDefaultEmailProgram()");
		butTestEmailProgram.setText(TEST);
		butTestEmailProgram.clicked.connect(this, "testEmailProgram()");
		
		QHBoxLayout layoutSetDefaultEmailProgram=new QHBoxLayout();
		layoutSetDefaultEmailProgram.addWidget(new QLabel(SET_DEFAULT_EMAIL_PROGRAM));
		layoutSetDefaultEmailProgram.addWidget(cmbDefaultEmailProgram);
		layoutSetDefaultEmailProgram.addWidget(butSetDefaultEmailProgram);
		layoutSetDefaultEmailProgram.addWidget(butTestEmailProgram);
		layoutSetDefaultEmailProgram.addStretch();
		
		QPushButton butOptimize=new QPushButton();
		butOptimize.setText(optimizeForEmailLabel);
		butOptimize.clicked.connect(this,"optimizeForEmail()");
		
		QHBoxLayout layoutOptimize=new QHBoxLayout();
		layoutOptimize.addStretch();
		layoutOptimize.addWidget(butOptimize);
		layoutOptimize.addWidget(new QLabel("[JPEG+800x600]"));
        QVBoxLayout layoutMail=new QVBoxLayout();
        layoutMail.addLayout(layoutSetDefaultEmailProgram);
        layoutMail.addWidget(chkZipFiles);
        layoutMail.addLayout(layoutIfSize);
        layoutMail.addLayout(layoutOptimize);
        groupMail.setLayout(layoutMail);
        QVBoxLayout layout=new QVBoxLayout();
        layout.addWidget(groupMail);
        layout.addStretch();
        this.setLayout(layout);
		// Runs last so that the combo already holds every registry entry it may need to select.
		setComboEmailProgram();
	}
	
	@SuppressWarnings("unused")
	public void optimizeForEmail(){
		parent.optimizeForEmail();
	}

	public EmailParameters getEmailParameters() {
		EmailParameters params=new EmailParameters();
		params.doZip=chkZipFiles.isChecked();
		params.doMultipleMessages=chkMultipleMessages.isChecked();
		params.maxSizeMessage=spinSize.value();
		return params;
	}
	/**
	 * Overwrites all three controls; the size goes through the spin box's 1–10 clamp, so a stored
	 * 0 comes back as 1.
	 */
	public void setEmailParams(EmailParameters emailParams){
		int maxmessage=emailParams.maxSizeMessage;
		boolean doZip=emailParams.doZip;
		boolean doMultiple=emailParams.doMultipleMessages;
		
		this.chkZipFiles.setChecked(doZip);
		this.chkMultipleMessages.setChecked(doMultiple);
		this.spinSize.setValue(maxmessage);
	}

	/**
	 * Linear search for an exact, case-sensitive text match; if the registry default is not among
	 * the items, the combo keeps whatever item it already shows.
	 */
	public void setComboEmailProgram(){
		String strProgram=getDefaultEmailProgram();
		
		//Make sure it's not null (although it shouldn't be)
		if(strProgram==null)
			return;
		
		for(int i=0;i<cmbDefaultEmailProgram.count();i++){
			String str=cmbDefaultEmailProgram.itemText(i);
			if(strProgram.equals(str)){
				cmbDefaultEmailProgram.setCurrentIndex(i);
				break;
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void setDefaultEmailProgram(){
		String strProgram=cmbDefaultEmailProgram.currentText();
		QSettings settings=new QSettings("HKEY_LOCAL_MACHINE\\Software\\Clients\\mail",QSettings.Format.NativeFormat);
		settings.setValue("", strProgram);
		settings.sync();
	}
	
	private List<String> getListEmailPrograms(){
		// allKeys() returns slash-separated paths; a key ending in "/." with exactly one slash
		// marks a direct subkey, so "Outlook/." yields "Outlook" while "Outlook/Protocols/." is
		// skipped.
		QSettings settings2=new QSettings("HKEY_LOCAL_MACHINE\\Software\\Clients\\Mail",QSettings.Format.NativeFormat);
		List<String> list2=settings2.allKeys();
		List<String> listFinal=new ArrayList<String>();
        for(String str:list2){
        	if(str.endsWith("/.") && str.indexOf("/")!=-1 && str.indexOf("/")==str.lastIndexOf("/")){
        		String name=str.substring(0, str.indexOf("/"));
        		if(listFinal.indexOf(str)==-1)
        			listFinal.add(name);
        	}
        }
        return listFinal;
	}

	private String getDefaultEmailProgram(){
		// The empty name reads the key's default value, which holds the name of the current
		// default client; null when it is not set.
		QSettings settings2=new QSettings("HKEY_LOCAL_MACHINE\\Software\\Clients\\Mail",QSettings.Format.NativeFormat);
		return (String) settings2.value("");
	}
	
	@SuppressWarnings("unused")
	public void testEmailProgram(){
	    String str_test_message=T.tr("test_message");
	    String str_test=T.tr("test");
	    
	    Message msg=new Message();
        msg.setSubject(str_test_message);
        msg.setBody(str_test);
        try {
			Desktop.mail(msg);
		} catch (UnsupportedOperationException uoe) {
			ErrorUtil.warning(logger,uoe.getMessage());
		} catch (DesktopException de) {
			ErrorUtil.warning(logger,de.getMessage());
		}
	}

	/**
	 * Help text for this page, looked up by translation key.
	 */
	public String helpMessage() {
		return T.tr("EXPLANATION_EMAIL");
	}

}
