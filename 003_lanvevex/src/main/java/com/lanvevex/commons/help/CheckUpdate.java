/*
 * Shows a dialog that compares the running product version with the version text fetched from
 * info.getCurrentVersionUrl() and renders the result as HTML in a text browser. A manual check
 * runs from the check-now button in the GUI thread. isUpdateAvailable instead starts a background
 * thread and hands its result back to the GUI thread through QApplication.invokeLater before any
 * widget is built. Both paths share the same static helpers: getUpdateStatus turns two dotted
 * versions into a signed number, and getMessageFromUpdateStatus and createBrowserString turn that
 * number into text. The auto-check checkbox writes its state straight into CommonConfig and saves
 * it.
 */
package com.lanvevex.commons.help;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.util.ErrorUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.log4j.Logger;

public class CheckUpdate extends QDialog {

	static final Logger logger = Logger.getLogger(CheckUpdate.class);
	/**
	 * Removed from the fetched version text in the background check before it is compared.
	 */
	public static final String END_OF_LINE = "\n";
	
	private QLabel label;
	private QTextBrowser textBrowser;
	private QPushButton butClose;
	private QPushButton butCheckUpdate;
	private QCheckBox chkCheckAutomaticallyOnStart;
	/**
	 * Product whose name, version and URLs feed every message; its registryDir is also where the
	 * auto-check preference is saved.
	 */
	private ProductInfo info;
	
	public CheckUpdate(ProductInfo info) {
		// init localized strings		
		String str_check_for_update = com.lanvevex.commons.T.tr("help_check_update");
		String str_check_now = com.lanvevex.commons.T.tr("check_now");
		String str_close = com.lanvevex.commons.T.tr("close");
		String str_check_automatically_update = com.lanvevex.commons.T.tr("check_automatically_update");

		this.info = info;
		label = new QLabel();
		label.setPixmap(new QPixmap("classpath:logo.png"));
		
		setWindowTitle(info.name() + " - " +	str_check_for_update);
		
		setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));

		textBrowser = new QTextBrowser();
		// Passing null for the online version and the status message leaves only the localized
		// intro line, with the name and version filled in.
		textBrowser.setText(createBrowserString(info, null,null));

		textBrowser.setOpenExternalLinks(true);

		butCheckUpdate = new QPushButton();
		butCheckUpdate.setText(str_check_now);
		butCheckUpdate.setMaximumWidth(120);
		// Slots are connected by method-name strings, so renaming a handler below breaks the
		// button without any compile error.
		butCheckUpdate.clicked.connect(this, "on_actionCheck_triggered()");

		butClose = new QPushButton();
		butClose.setIcon(new QIcon("classpath:close.bmp"));
		butClose.setText(str_close);
		butClose.setMaximumWidth(120);
		butClose.clicked.connect(this, "on_actionCancel_triggered()");

		chkCheckAutomaticallyOnStart= new QCheckBox(str_check_automatically_update);
		// Starts from the stored preference; each toggle is persisted at once by
		// on_checkautoupdate_changed.
		chkCheckAutomaticallyOnStart.setChecked(CommonConfig.instance().checkAutoForUpdate());
		chkCheckAutomaticallyOnStart.toggled.connect(this, "on_checkautoupdate_changed()");

		QWidget ok = new QWidget();
		QHBoxLayout okLayout = new QHBoxLayout();

		okLayout.addStretch();
		okLayout.addWidget(chkCheckAutomaticallyOnStart);
		okLayout.addWidget(butCheckUpdate);
		okLayout.addWidget(butClose);
		ok.setLayout(okLayout);

		QVBoxLayout mainLayout = new QVBoxLayout();
		mainLayout.addWidget(label);
		mainLayout.addSpacing(12);
		mainLayout.addWidget(textBrowser);
		mainLayout.addWidget(ok);
		setLayout(mainLayout);
	}
	
	public void on_actionCheck_triggered() {
		// init localized strings		
		String str_check_for_update = com.lanvevex.commons.T.tr("check_for_update");
		String str_error_connecting_server = com.lanvevex.commons.T.tr("error_connecting_server");
		
		String title = info.name() + " - " + str_check_for_update;
		// The fetch completes before the next line runs, so the dialog does not respond while it
		// waits. A null or empty answer and each caught exception all end in the same warning and
		// leave the browser text unchanged.
		try {
			String res = Util.fetchOnline(info.getCurrentVersionUrl());
			if (res==null || res.length()==0) {
				ErrorUtil.warning(logger,title, str_error_connecting_server);
				return;
			}
			
			textBrowser.setText(createUpdateMessage(info,res));
			
		} catch (MalformedURLException e) {
			ErrorUtil.warning(logger,title, str_error_connecting_server);
		} catch (IOException e) {
			ErrorUtil.warning(logger,title, str_error_connecting_server);
		} catch (NumberFormatException e) {
			ErrorUtil.warning(logger,title, str_error_connecting_server);
		}
	}

	/**
	 * create a message for help if the current version is old
	 * @param info
	 * @param versionOnline
	 * @return
	 */
	protected String createUpdateMessage(ProductInfo info, String versionOnline) {
		// A negative status means the online version is higher, zero means equal, and a positive
		// value means the local one is higher.
		double updateStatus = getUpdateStatus(info.version, versionOnline);
		String messageFromUpdateStatus = getMessageFromUpdateStatus(info.getDownloadURL(CommonConfig.instance().language()), updateStatus);
		return createBrowserString(info, versionOnline, messageFromUpdateStatus);
	}

	protected static String createBrowserString(ProductInfo info, String versionOnline, String messageFromUpdateStatus) {
		// init localized strings		
		String str_check_if_new_version = com.lanvevex.commons.T.tr("check_if_new_version");
		String str_version_online = com.lanvevex.commons.T.tr("version_online");
		
		// The %%%NAME%%% and %%%VERSION%%% placeholders in the localized template are replaced.
		// Each optional part is appended after a <br> only when it is non-null.
		str_check_if_new_version = str_check_if_new_version.replaceAll("%%%NAME%%%", info.name());
		str_check_if_new_version = str_check_if_new_version.replaceAll("%%%VERSION%%%", info.version);
		if (versionOnline!=null) {
			str_check_if_new_version += "<br>" + str_version_online + versionOnline;
		}
		if(messageFromUpdateStatus!=null) {
			str_check_if_new_version += "<br>" + messageFromUpdateStatus;
		}
		
		return str_check_if_new_version;
	}

	/**
	 * retrieve the update status
	 * @param version
	 * @return:
	 * 0 means you are in sync with latest version
	 * < 0 means there is a new update available
	 * > 0 means you are in testing
	 */
	protected static double getUpdateStatus(String version, String res) {
		// A missing version on either side counts as in sync, so no download message is produced.
		if(version==null || res==null) {
			return 0;
		}
		
		// Dots are dropped and short results are padded with zeros to three digits, so versions of
		// different depth compare as numbers. For example, "1.2" becomes "120" and "1.2.3" stays
		// "123", giving 120 - 123 = -3, which means a newer release is online.
		String repCurrent = version.replace(".", "");
		if (repCurrent.length()==2) {
			repCurrent += "0";
		} else if (repCurrent.length()==1) {
			repCurrent += "00";
		}
		
		String repRes = res.replace(".", "");
		if (repRes.length()==2) {
			repRes += "0";
		} else if (repRes.length()==1) {
			repRes += "00";
		}
		
		double current = 0;
		double dres = 0;
		try  {
			// Text that is still not numeric after the dots are removed ends here and is treated
			// as in sync.
			current = Double.valueOf(repCurrent);
			dres = Double.valueOf(repRes);
		} catch(NumberFormatException e ) {
			// parsing error, no more update
			return 0;
		}
		return (current-dres);
	}
	
	protected static String getMessageFromUpdateStatus(String downloadurl, double updateStatus) {
		String message = null;
		
		// init localized strings		
		String str_you_are_currently_running_latest = com.lanvevex.commons.T.tr("you_are_currently_running_latest");
		String str_you_are_currently_running_experimental = com.lanvevex.commons.T.tr("you_are_currently_running_experimental");
		String str_new_version_available = com.lanvevex.commons.T.tr("new_version_available");
		
		// Exact comparison with zero works because both operands are whole numbers parsed from
		// digit strings.
		if(updateStatus==0) {
			message = str_you_are_currently_running_latest;
		} else if (updateStatus < 0) {
			message = str_new_version_available;
			// Every literal "URL" in the localized text is replaced with the download link for the
			// configured language.
			message = message.replaceAll("URL", downloadurl);
		} else {
			message = str_you_are_currently_running_experimental;
		}
		return message;
	}
	
	public void on_actionCancel_triggered() {
		this.close();
	}
	
	public static void isUpdateAvailable(final ProductInfo info) {
		// Does nothing when the user has turned automatic checks off; otherwise the work is
		// deferred to the Qt event loop.
		if (CommonConfig.instance().checkAutoForUpdate()==false) {
			return;
		}
		QApplication.invokeLater(new Runnable() {
			public void run() {
				showUpdateAvailable(info);
			}
		});
	}
	
	protected static void showUpdateAvailable(final ProductInfo info) {
		// The network fetch runs off the GUI thread. Only the dialog creation is posted back,
		// since Qt widgets must be created on the GUI thread.
		Thread t = new Thread(new Runnable(){
			public void run() {
				try {
					String res = Util.fetchOnline(info.getCurrentVersionUrl());
					if (res==null || res.length()==0) {
						return;
					}
					// Only a newer version reaches the dialog. Equal or older versions, failed
					// fetches and any exception end the thread without output.
					res = res.replace(END_OF_LINE, "");
					
					// show message only when a newer version exists
					double updateStatus = getUpdateStatus(info.version, res);
					if (updateStatus < 0.0d) {
						// Copied into final locals so the inner Runnable can capture them.
						final String versionOnline = res;
						final double status = updateStatus;
						QApplication.invokeLater(new Runnable() {
							public void run() {
								showCheckUpdateDialog(info, versionOnline, status);
							}
						});
					}
				} catch (MalformedURLException e) {
					// background check fails silently
				} catch (IOException e) {
					// background check fails silently
				} catch (NumberFormatException e) {
					// background check fails silently
				} catch(Exception e) {
					// background check fails silently
				}
			}
		});
		t.start();
	}

	protected static void showCheckUpdateDialog(ProductInfo info, String versionOnline, double updateStatus) {
		CheckUpdate registration = new CheckUpdate(info);
		// Shown without blocking. The text set in the constructor is replaced right after with the
		// fetched version and the status message.
		registration.show();
		
		String messageFromUpdateStatus = getMessageFromUpdateStatus(info.getDownloadURL(CommonConfig.instance().language()), updateStatus);
		registration.textBrowser.setText(createBrowserString(info, versionOnline,messageFromUpdateStatus));
	}
	
	public void on_checkautoupdate_changed() {
		CommonConfig.instance().setCheckAutoUpdate(chkCheckAutomaticallyOnStart.isChecked());
		// Written to the properties under info.registryDir on every toggle, not only when the
		// dialog closes.
		CommonConfig.instance().saveProperties(info.registryDir);
	}
	
	public static void main(String[] args) {
		// Standalone entry point that opens the dialog for ProductInfo.createSample() in its own
		// Qt event loop.
		QApplication.initialize(args);
		ProductInfo info = ProductInfo.createSample();
		
		CheckUpdate registration = new CheckUpdate(info);
		registration.show();
		
		QApplication.exec();
	}
}
