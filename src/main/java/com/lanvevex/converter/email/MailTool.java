/*
 * Shows a modal dialog listing the given file paths, then hands those files to the desktop mail
 * client through JDIC. The files can first be zipped, and they can be split into several messages
 * by a size limit in megabytes. mailIt builds the dialog and calls email, which disables Close and
 * starts a worker thread. On that thread emailThreaded groups the files with doZip or
 * doAttachments, reports any skipped files, then opens one mail per group. Warnings are posted to
 * the Qt GUI thread with invokeLater, and every mail body comes from the static AD_CONTENTA, which
 * each constructor call overwrites.
 */
package com.lanvevex.converter.email;

import com.lanvevex.commons.Icons;
import com.lanvevex.commons.T;
import com.lanvevex.commons.parameters.EmailParameters;
import com.lanvevex.commons.util.ErrorUtil;
import com.lanvevex.converter.Main;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPushButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;
import org.jdesktop.jdic.desktop.Message;

/**
 * A dialog sending files as mail attachments through the desktop mail client.
 *
 */
public class MailTool extends QDialog {
	private final static String PHOTOS = "photos";
    private static final Logger logger = Logger.getLogger(MailTool.class);
    private List<String> lpaths;
    private EmailParameters emailParameters;
    private QPushButton butClose;
    private QComboBox cmbAttachments;
    /**
     * Shared by all instances: the constructor sets it to five newlines followed by the notice,
     * and every mail sent afterwards reads it.
     */
    private static String AD_CONTENTA = "";

    /**
     * Constructs the window for the given files
     * @param lpaths files to be attached
     * @param emailParameters mailing options
     */
    public MailTool(List<String> lpaths, EmailParameters emailParameters) {
        super();
        String adContenta =
            "Your attachments were automatically prepared by NAME.\nURL";
        // Initializing private members:
        this.lpaths = lpaths;
        this.emailParameters = emailParameters;

        butClose = new QPushButton("&Close");
        butClose.setIcon(new QIcon("classpath:close.png"));
        QLabel lblInfo = new QLabel();
        lblInfo.setText("Mail your pictures");
        cmbAttachments = new QComboBox();
        cmbAttachments.addItems(lpaths);

        QHBoxLayout horizontalLayout = new QHBoxLayout();
        horizontalLayout.addStretch();
        horizontalLayout.addWidget(butClose);
        QGridLayout gridLayout = new QGridLayout();
        gridLayout.addWidget(new QLabel("Attachments:"), 0, 0, 1, 1);
        gridLayout.addWidget(cmbAttachments, 0, 1, 1, 1);
        gridLayout.addLayout(horizontalLayout, 1, 0, 1, 2);
        setLayout(gridLayout);

        butClose.clicked.connect(this, "close()");

        // replaceAll reads its second argument as a regex replacement string, so a '$' or '\' in
        // the name or URL has special meaning.
        AD_CONTENTA =
        		"\n\n\n\n\n" +
            adContenta
            .replaceAll("NAME", Main.info.name())
            .replaceAll("URL", Main.info.url());
        setWindowTitle(Main.info.name());
        setWindowIcon(new QIcon(Icons.WINDOW_ICON(Main.info.tinyurl)));
        setWindowModality(Qt.WindowModality.WindowModal);
    }

    public static void mailIt(List<String> lpaths, EmailParameters emailParameters) {
    	MailTool mailTool = new MailTool(lpaths, emailParameters);
    	mailTool.email();
    }

    /**
     * Writes all paths into one archive, using each path string as the entry name and copying in 1
     * KB chunks. The inner finally closes each input and the outer one closes the archive even on
     * failure. An IOException is reported and rethrown unchecked, which ends the worker thread.
     */
    private void zip(List<String> paths, String zipPath) {
        byte[] buffer = new byte[1024];
        try{
        	ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        	try {
    		for(String path: paths) {
            	FileInputStream in = new FileInputStream(path);
            	try {
            	out.putNextEntry(new ZipEntry(path));
            	int len;
            	while ((len = in.read(buffer)) > 0) {
            		out.write(buffer, 0, len);
            	}
            	out.closeEntry();
            	} finally {
               	in.close();
            	}
    		}
        	} finally {
           	out.close();
        	}
       } catch(IOException ex) {
           error(ex);
           throw new RuntimeException(ex);
       }
    }

    /**
     * The copy gives the worker thread its own list, separate from the field.
     */
    public void email() {
		butClose.setEnabled(false);
		final List<String>lFilenames = new ArrayList<String>();
   		lFilenames.addAll(this.lpaths);

        new Thread(new Runnable() {
			@Override
			public void run() {
				MailTool.this.emailThreaded(lFilenames);
			}
        }).start();
    }

	private void emailThreaded(List<String> lFilenames) {
		final List<String> lErrors = new ArrayList<String>();
		List<List<String>> llsend;

		// With zipping, the limit applies to the archive groups and no file is reported as
		// skipped.
		if (emailParameters.doZip) {
			llsend = doZip(lFilenames, emailParameters.doMultipleMessages, emailParameters.maxSizeMessage);
		}
    	else {
    		// Without zipping, we filter images larger than maxSizeMessage
    		// in order to send only other images:
			llsend = doAttachments(
					lFilenames, emailParameters.doMultipleMessages,
					emailParameters.maxSizeMessage, lErrors);
		}

		// error(List) also closes the dialog once it runs on the GUI thread.
		if (lErrors.size() > 0){
			error(lErrors);
		}

		// Each group is copied, and the Runnable is invoked with run() rather than start(), so the
		// mails are opened one after another on this worker thread.
		for (final List<String> ls: llsend) {
			final List<String> l = new ArrayList<String>();
			l.addAll(ls);
        	(new Thread(new Runnable() {
				@Override
				public void run() {
		    		Message msg = new Message();
					msg.setBody(AD_CONTENTA);
			    	try {
			        	msg.setAttachments(l);
						Desktop.mail(msg);
					} catch (UnsupportedOperationException e) {
						MailTool.this.error(e);
					} catch (DesktopException e) {
						MailTool.this.error(e);
					} catch (IOException e) {
						MailTool.this.error(e);
					}
				}
			})).run();
		}
	}

	/**
	 * Called from the worker thread: the translated title is looked up here, and the warning is
	 * shown later on the GUI thread.
	 */
	private void error(final Exception e) {
		final String str_Error_while_calling_client = T.tr("Error_while_calling_client");
		QApplication.invokeLater(new Runnable() { @Override
			public void run() {
				ErrorUtil.warning(logger, str_Error_while_calling_client, e.getMessage()); }});
	}

	/**
	 * Chooses the plural text for two or more names and the singular text for one, then closes the
	 * dialog in every case.
	 */
	private void error(final List<String> lErrors) {
		final String str_Error_while_calling_client = T.tr("Error_while_calling_client");
		final String str_following_files_could = T.tr("str_following_files_could");
		final String str_following_files_could_one = T.tr("str_following_files_could_one");
		QApplication.invokeLater(new Runnable() { @Override
			public void run() {
				if (lErrors.size() > 1){
					ErrorUtil.warning(logger, str_Error_while_calling_client,
						str_following_files_could + " \n" + lErrors.toString());
				}
				else if (lErrors.size() > 0){
					ErrorUtil.warning(logger, str_Error_while_calling_client,
						str_following_files_could_one + " \n" + lErrors.toString());
				}

				MailTool.this.close();
			}});
	}

	private List<List<String>> doAttachments(
			List<String> lSources, boolean doMultipleMessages,
			int maxSizeMessage, List<String> lErrors) {
		List<List<String>> llsend = new ArrayList<List<String>>();
		// A single message takes every source unfiltered, so lErrors stays empty.
		if (!doMultipleMessages) {
			llsend.add(lSources);
		}
		else {
			List<String> lsend = new ArrayList<String>();

			long totalSize = 0;
			for (String source: lSources) {
				File s = new File(source);
				// maxSizeMessage is in megabytes, so a limit of 5 means 5,000,000 bytes; a larger
				// file is skipped and recorded.
				if (s.length() > maxSizeMessage * 1E06) {
					lErrors.add(source);
					continue;
				}
				totalSize += s.length();
				// Example with a 5 MB limit and files of 3, 2.5 and 1 MB: the second file brings
				// the total to 5.5, so [3] is emitted, the total resets to 2.5, and [2.5, 1]
				// becomes the last group.
				if (totalSize > maxSizeMessage * 1E06) {
					List<String> l2 = new ArrayList<String>();
					l2.addAll(lsend);
					lsend = new ArrayList<String>();
					llsend.add(l2);
					// The current file starts the next message
					totalSize = s.length();
				}

				lsend.add(source);
			}
			// If every file was skipped, this last group is empty and still produces a mail.
			List<String> l2 = new ArrayList<String>();
			l2.addAll(lsend);
			llsend.add(l2);
		}
		return llsend;
	}

	private List<List<String>> doZip(
			List<String> lSources, boolean doMultipleMessages,
			int maxSizeMessage) {
		List<List<String>> llsend= new ArrayList<List<String>>();
		if (!doMultipleMessages) {
			// The fixed relative name photos.zip is created in the working directory and replaced
			// on each call.
			zip(lSources, PHOTOS + ".zip");
			List<String> lsend = new ArrayList<String>();
			lsend.add(PHOTOS + ".zip");
			llsend.add(lsend);
		}
		else {
			List<String> lZippedPics = new ArrayList<String>();
			List<String> lsend;

			long tot = 0;
			int i = 1;
			for (String source: lSources) {
				File sourceFile = new File(source);
				tot += sourceFile.length();
				// The isEmpty check keeps an empty archive from being written, so a file over the
				// limit gets an archive of its own. Sizes are measured before compression. Example
				// with a 2 MB limit and files of 1.5, 1 and 3 MB: photos1.zip gets [1.5],
				// photos2.zip gets [1], and photos3.zip gets [3].
				if (tot > maxSizeMessage * 1E06 && !lZippedPics.isEmpty()) {
					zip(lZippedPics, PHOTOS + i + ".zip");
					lZippedPics = new ArrayList<String>();
					lsend = new ArrayList<String>();
					lsend.add(PHOTOS + i + ".zip");
					llsend.add(lsend);
					// The current file starts the next archive
					tot = sourceFile.length();
					i++;
				}
				lZippedPics.add(source);
			}
			// The last archive is always written, even when lSources is empty.
			zip(lZippedPics, PHOTOS + i + ".zip");
			lsend = new ArrayList<String>();
			lsend.add(PHOTOS + i + ".zip");
			llsend.add(lsend);
		}
		return llsend;
	}
}
