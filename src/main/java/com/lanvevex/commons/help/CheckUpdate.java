/*
 * Compares a product's version with one fetched online and shows the result in a dialog. The
 * dialog also takes an email address and toggles the automatic start-up check. On the manual path,
 * the Check button fetches the version; getUpdateStatus compares it, getMessageFromUpdateStatus
 * turns the result into a message, and createBrowserString renders it. On the automatic path,
 * isUpdateAvailable fetches on a background thread and opens a dialog only when a newer version is
 * online.
 */
package com.lanvevex.commons.help;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.Icons;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.NetworkAPI;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.ErrorUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

public class CheckUpdate extends QDialog
{

  final static Logger logger = Logger.getLogger(CheckUpdate.class);

  public static final String END_OF_LINE = "\n";
  private QLabel label;
  private QTextBrowser textBrowser;
  private QPushButton butClose;
  private QPushButton butCheckUpdate;
  private QCheckBox chkCheckAutomaticallyOnStart;
  private ProductInfo info;
  private QLineEdit edtEmail;
  
  public CheckUpdate ( ProductInfo info )
  {
    this( null, info );
  }

  /**
   * Shows only the installed name and version at first, because both online arguments to
   * createBrowserString are null. The checkbox starts from the saved auto-check setting.
   */
  public CheckUpdate ( QWidget parent, ProductInfo info )
  {
    final String str_check_for_update = T.tr( "help_check_update" );
    final String str_check_now = T.tr( "check_now" );
    final String str_close = T.tr( "close" );
    final String str_check_automatically_update = T.tr( "check_automatically_update" );
    this.info = info;

    edtEmail = new QLineEdit();
    
    label = new QLabel();
    label.setPixmap( new QPixmap( "classpath:logo.png" ) );

    setWindowTitle( info.name() + " - " + str_check_for_update );
    setWindowIcon( new QIcon( Icons.WINDOW_ICON(info.tinyurl) ) );

    textBrowser = new QTextBrowser();
    textBrowser.setText( createBrowserString( info, null, null ));
    textBrowser.setOpenExternalLinks( true );
 
    butCheckUpdate = new QPushButton();
    butCheckUpdate.setText( str_check_now );
    butCheckUpdate.clicked.connect( this, "on_actionCheck_triggered()" );

    butClose = new QPushButton();
    butClose.setIcon( new QIcon( "classpath:close.png" ) );
    butClose.setText( str_close );
    butClose.setMaximumWidth(120);
    butClose.clicked.connect( this, "on_actionCancel_triggered()" );
    
    chkCheckAutomaticallyOnStart = new QCheckBox( str_check_automatically_update );
    chkCheckAutomaticallyOnStart.setChecked( CommonConfig.instance().checkAutoForUpdate());
    // Bound by method name, so each toggle saves the setting at once through
    // on_checkautoupdate_changed.
    chkCheckAutomaticallyOnStart.toggled.connect( this, "on_checkautoupdate_changed()" );

    QHBoxLayout okLayout = new QHBoxLayout();
    okLayout.addWidget( chkCheckAutomaticallyOnStart );
    okLayout.addWidget( butCheckUpdate );
    okLayout.addStretch();
    
    QHBoxLayout okLayout2 = new QHBoxLayout();
    okLayout2.addStretch();
    okLayout2.addWidget( butClose );  
    
    QHBoxLayout emailLayout = new QHBoxLayout();
    emailLayout.addWidget(new QLabel( T.tr("Email") + ": "));
    emailLayout.addWidget( edtEmail);
    
    QTextEdit lblEmailNotCommunicated = new QTextEdit(T.tr("Let_us_know_your_email") + T.tr("email_will_not_be_communicated"));
    lblEmailNotCommunicated.setReadOnly(true);
    lblEmailNotCommunicated.setMaximumHeight(60);
    
    QVBoxLayout giveEmailLayout = new QVBoxLayout();
    giveEmailLayout.addLayout(emailLayout);
    giveEmailLayout.addWidget(lblEmailNotCommunicated);
    
    QVBoxLayout mainLayout = new QVBoxLayout();
    mainLayout.addWidget( label );
    mainLayout.addSpacing( 12 );
    mainLayout.addWidget( textBrowser );
    mainLayout.addLayout( okLayout );
    mainLayout.addSpacing(12);
    mainLayout.addLayout( giveEmailLayout );
    mainLayout.addLayout( okLayout2 );

    setLayout( mainLayout );
    
    if ( parent != null ) {
      // Centres the dialog over the parent. For a parent at x 100 that is 800 wide and a dialog
      // 400 wide, x is 100 + 400 - 200 = 300; the same is done vertically.
      move( parent.x() + parent.width() / 2 - width() / 2, parent.y() + parent.height() / 2 - height() / 2 ); 
    }
  }


  /**
   * Posts the typed address to the product's page with the action getnews. An empty reply reports
   * a network problem; any other reply reports thanks.
   */
  public void sendEmail() {
    
    // The address must be non-empty and contain an @; otherwise only the missing-email message
    // appears and nothing is sent.
    if( edtEmail.text() == null || edtEmail.text().length() == 0 || edtEmail.text().indexOf("@") == -1) {
      QMessageBox.about( this, T.tr("help_check_update"), T.tr("MISSING_EMAIL"));
      return;
    }
  
    String email;
    try {
      email = URLEncoder.encode( edtEmail.text(), "UTF-8" );
    } catch (UnsupportedEncodingException e) {
      email = edtEmail.text();
    }
    final String url = info.getAboutUs( CommonConfig.instance().language() ) + "&action=getnews&email=" + email ;
    final String strResult = NetworkAPI.get(url);
    if(strResult.length() == 0) {
      QMessageBox.about( this, T.tr("help_check_update"), T.tr("NETWORK_PROBLEM"));
    } else {
      QMessageBox.about( this, T.tr("help_check_update"), T.tr("MSG_THANKYOU"));
    }
  }
  
  /**
   * The fetch is called directly on the UI thread, unlike the background path in
   * showUpdateAvailable.
   */
  public void on_actionCheck_triggered() {

    final String str_check_for_update = T.tr( "check_for_update" );
    final String str_error_connecting_server = T.tr( "error_connecting_server" );
    final String title = info.name() + " - " + str_check_for_update;

    String res;
    try {
      res = Util.fetchOnline(info.getCurrentVersionUrl());
      // A null or empty reply is treated like a connection failure and leaves the current text
      // unchanged.
      if(res == null || res.length() == 0) {
        ErrorUtil.warning(logger, title, str_error_connecting_server);
        return;
      }
      textBrowser.setText( createUpdateMessage(info, res ));
    } catch (MalformedURLException e) {
      ErrorUtil.warning(logger, title, str_error_connecting_server);
    } catch (IOException e) {
      ErrorUtil.warning(logger, title, str_error_connecting_server);
    } catch (NumberFormatException e) {
      ErrorUtil.warning(logger, title, str_error_connecting_server);
    }
  }
  
  /**
   * Combines the comparison with its message, passing the download address for the user's language
   * so a newer version can link to it.
   */
  protected String createUpdateMessage(ProductInfo info, String versionOnline)
  {
    final double updateStatus = getUpdateStatus(info.version, versionOnline);
    final String messageFromUpdateStatus = getMessageFromUpdateStatus(info.getDownloadURL( CommonConfig.instance().language()), updateStatus );
    return createBrowserString( info, versionOnline, messageFromUpdateStatus );
  }
 
  protected static String createBrowserString(ProductInfo info, String versionOnline, String messageFromUpdateStatus )
  {
    final String str_check_if_new_version = T.tr( "check_if_new_version" );
    final String str_version_online = T.tr("version_online");
    
    // Fills in the template's %%%NAME%%% and %%%VERSION%%% markers. The online version and status
    // lines are appended only when they are not null.
    String message = str_check_if_new_version;
    message = message.replaceAll("%%%NAME%%%", info.name());
    message = message.replaceAll("%%%VERSION%%%", info.version);
    if(versionOnline != null) 
      message += "<br>" + str_version_online + versionOnline;
    if(messageFromUpdateStatus != null) 
      message += "<br>" + messageFromUpdateStatus;
    return message;
  }

  /**
   * Compares versions as numbers after removing the dots and padding one- or two-digit results
   * with zeros to three digits. A negative result means the online version is newer: "1.2" gives
   * 120 and "1.2.1" gives 121, so the result is -1. Null input or a non-numeric part yields 0,
   * which reads as up to date.
   */
  protected static double getUpdateStatus(String version, String versionOnline)
  {
    if(version == null || versionOnline == null) return 0;
    
    try {
      final String repCurrent = version.replace(".", "");
      final double current;
      if ( repCurrent.length() == 2 ) {
          current = Double.valueOf( repCurrent + "0" );
      } else if ( repCurrent.length() == 1 ) {
          current = Double.valueOf( repCurrent + "00" );
      } else {
          current = Double.valueOf( repCurrent );
      }

      final String repRes = versionOnline.replace(".", "");
      final double dres;
      if ( repRes.length() == 2 ) {
          dres = Double.valueOf( repRes + "0" );
      } else if ( repRes.length() == 1 ) {
          dres = Double.valueOf( repRes + "00" );
      } else {
          dres = Double.valueOf( repRes );
      }
      return current - dres;
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  protected static String getMessageFromUpdateStatus(String downloadurl, double updateStatus)
  {
    final String str_you_are_currently_running_latest = T.tr( "you_are_currently_running_latest" );
    final String str_you_are_currently_running_experimental = T.tr( "you_are_currently_running_experimental" );
    final String str_new_version_available = T.tr( "new_version_available" );

    String message;
    // Zero, which also covers a null or unreadable comparison, counts as running the latest
    // version.
    if ( updateStatus == 0 ) {
      message = str_you_are_currently_running_latest;
    } else if ( updateStatus < 0 ) {
      message = str_new_version_available;
      // Every occurrence of the text URL in the template is replaced by the download address.
      message = message.replaceAll("URL", downloadurl);
    } else {
      message = str_you_are_currently_running_experimental;
    }
    return message;
  }
  
  
  /**
   * When the field holds something with an @, the email is sent before closing, so closing is also
   * how an address is submitted. The message box from sendEmail appears before the dialog closes.
   */
  public void on_actionCancel_triggered() {
    if( edtEmail.text() != null && edtEmail.text().length() != 0 && edtEmail.text().indexOf("@") != -1) {
      sendEmail();
    }
    close();
  }

  /**
   * Does nothing when automatic checking is off. Otherwise it defers the check to the Qt event
   * loop through invokeLater, so the caller returns at once.
   */
  public static void isUpdateAvailable(final QWidget w, final ProductInfo info) {
    if ( !CommonConfig.instance().checkAutoForUpdate()) return;

    QApplication.invokeLater(new Runnable() {
      public void run() {
        showUpdateAvailable(w, info);
      }
    });    
  }
  
  /**
   * Same as isUpdateAvailable(QWidget, ProductInfo), the dialog having no parent to centre on.
   */
  public static void isUpdateAvailable(final ProductInfo info) {
    isUpdateAvailable(null, info);
  }

  /**
   * The fetch runs on a new thread so the UI is not held while waiting. The comparison and any
   * dialog are posted back with invokeLater because Qt widgets belong on the UI thread.
   */
  protected static void showUpdateAvailable(final QWidget w, final ProductInfo info) {

   final Thread t = new Thread(new Runnable(){
      public void run() {
        try {
          logger.debug("Check for update online");
          final String versionOnline = Util.fetchOnline(info.getCurrentVersionUrl());
          logger.debug("Check for update success versiononline = " + versionOnline);

          QApplication.invokeLater(new Runnable(){
              public void run() {
                logger.debug("Check for update success back to ui ");
                final double updateStatus = getUpdateStatus(info.version, versionOnline);
                // Only a newer online version opens a dialog; equal, older or unreadable versions
                // stay silent.
                if ( updateStatus < 0 ) {
                  showCheckUpdateDialog(w, info, versionOnline, updateStatus);
                }
              }
            }); 
  
          } catch (MalformedURLException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
      }
    });
    t.start();
  }

  
  protected static void showCheckUpdateDialog(QWidget w, ProductInfo info, String versionOnline, double updateStatus)
  {
    // The dialog is shown non-modal first, then its text is replaced with the online version and
    // the new-version message.
    CheckUpdate dialog = new CheckUpdate ( w, info );
    dialog.setModal( false );
    dialog.show();

    final String messageFromUpdateStatus = getMessageFromUpdateStatus(info.getDownloadURL( CommonConfig.instance().language()), updateStatus );
    dialog.textBrowser.setText( createBrowserString( info, versionOnline, messageFromUpdateStatus ));
  }

  
  
  /**
   * Saves the configuration with the product's registryDir on every toggle, not when the dialog
   * closes.
   */
  public void on_checkautoupdate_changed() {
    CommonConfig.instance().setCheckAutoUpdate(chkCheckAutomaticallyOnStart.isChecked());
    CommonConfig.instance().saveProperties( info.registryDir );
  }

}
