package com.lanvevex.commons.help;

import com.lanvevex.commons.Icons;
import com.lanvevex.commons.T;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class About extends QDialog
{

  public static final String END_OF_LINE = "\n";
  private QLabel label;
  private QTextBrowser textBrowser;
  private QPushButton butOK;

  private ProductInfo info;
  
  public About ( ProductInfo info )
  {
    this.info = info;

    final String str_about = T.tr( "about" );
    final String str_current_version = T.tr( "current_version" );
    final String str_website = T.tr( "website" );
    final String str_contact = T.tr( "contact" );
    final String str_copyright = T.tr( "copyright" );
    final String str_allrightsreserved = T.tr( "allrightsreserved" );
    final String str_ok = T.tr( "ok" );

    QPushButton butGooglePlus = new QPushButton();
    butGooglePlus.setIcon( new QIcon( "classpath:googleplus_small.png" ));
    butGooglePlus.setToolTip( "Acme Studio @ Google+");
    QPushButton butFacebook = new QPushButton();
    butFacebook.setIcon( new QIcon( "classpath:facebook_small.png" ));
    butFacebook.setToolTip( "Acme Studio @ Facebook");
    QPushButton butTwitter = new QPushButton();
    butTwitter.setIcon( new QIcon( "classpath:twitter_small.png" ));
    butTwitter.setToolTip( "Acme Studio @ Twitter");

    label = new QLabel();
    label.setPixmap( new QPixmap( "classpath:logo.png" ) );

    setWindowTitle(str_about+" "+info.name());
    setWindowIcon( new QIcon( Icons.WINDOW_ICON(info.tinyurl) ) );

    textBrowser = new QTextBrowser();
    // Links open outside the dialog instead of navigating inside the browser, so clicking the
    // website address leaves this text in place.
    textBrowser.setOpenExternalLinks( true );
    // The fragment always starts with a line break, so that line stays in the layout even when the
    // licence notice is left out.
    String ffmpeg = "<br>";
    if ( info.isFFmpeg ) {
      ffmpeg += "This software uses libraries from the FFmpeg project under the LGPLv2.1";
    }

    // Stays empty unless the product flag is set; when it is set, an extra link line follows the
    // website.
    String sandis_link = "";
    if ( info.isSandis ) {
      sandis_link = "<br><a href='http://www.albumpartner.example'>http://www.albumpartner.example</a>";
    }
    textBrowser.setText("<p align=center><br><br><br><br>" +                    
                        info.name()+"<br><br>" +
                        str_current_version + " : " + info.version + "<br>" +
                        str_website + ": <a href='" + info.url() + "'>" + info.url() +
                        "</a>" + sandis_link +
                        "<br>" +
                        str_contact + ": " +  info.supportEmail() +
                        ffmpeg + 
                        "<br>"+
                        str_copyright + ": Acme Studio.<br>" +
                        str_allrightsreserved +
                        "</p>");
 
    textBrowser.setMinimumHeight( 260 );

    butOK = new QPushButton();
    butOK.setText( str_ok );
    butOK.setIcon( new QIcon( "classpath:iconshock/48/ok_48.png" ) );
    butOK.setMaximumWidth(120);

    // Slots are bound by method-name strings, so a renamed on_action method is only caught at run
    // time, when connect looks it up, not by the compiler.
    butOK.clicked.connect( this, "on_actionCancel_triggered()" );
    butGooglePlus.clicked.connect( this, "on_actionGooglePlus_triggered()" );
    butFacebook.clicked.connect( this, "on_actionFacebook_triggered()" );
    butTwitter.clicked.connect( this, "on_actionTwitter_triggered()" );

    QWidget ok = new QWidget();
    QHBoxLayout okLayout = new QHBoxLayout();
    
    okLayout.addWidget( butGooglePlus );
    okLayout.addWidget( butFacebook );
    okLayout.addWidget( butTwitter );
    // The stretches on both sides of the OK button keep it centred in the space to the right of
    // the social buttons.
    okLayout.addStretch();       
    okLayout.addWidget( butOK );
    okLayout.addStretch();  
    ok.setLayout( okLayout );
    
   
    QVBoxLayout mainLayout = new QVBoxLayout();
    mainLayout.addWidget( label );
    mainLayout.addSpacing( 12 );
    mainLayout.addWidget( textBrowser );
    mainLayout.addWidget( ok );
    
    setLayout( mainLayout );
  }


  public void on_actionCancel_triggered() {
    close();
  }
 
  /**
   * Each social slot passes the address from the matching static ProductInfo getter to
   * Util.openLink; the instance's info is not used.
   */
  public void on_actionTwitter_triggered() {
    Util.openLink(ProductInfo.getTwitter());
  }

  
  public void on_actionFacebook_triggered() {
    Util.openLink(ProductInfo.getFacebook());
  }
  
  public void on_actionGooglePlus_triggered() {
    Util.openLink(ProductInfo.getGooglePlus());
  }
}
