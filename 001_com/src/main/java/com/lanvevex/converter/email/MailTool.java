/*
 * Prepares files and hands them to the desktop mail client as one or more messages. mailIt builds
 * the dialog and calls email, which copies the path list and does the work on a new thread. Files
 * are grouped by a megabyte size limit, either as plain attachments or packed into zip archives
 * named photos.zip or photosN.zip. Each group becomes one message whose body is a generated credit
 * text. Errors from packing or from the mail client are shown through ErrorUtil on the Qt event
 * thread, because the work runs off that thread.
 */
package com.lanvevex.converter.email;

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

import java.io.Closeable;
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

public class MailTool extends QDialog {
	/**
	 * Base name for generated archives; they are written relative to the working directory.
	 */
	private static final String PHOTOS = "photos";
	private static final Logger logger = Logger.getLogger(MailTool.class);

	private List<String> lpaths;
	private EmailParameters emailParameters;
	private QPushButton butClose;
	private QComboBox cmbAttachments;
	
	/**
	 * Static message body, rebuilt by each constructor and read by every message sent afterwards;
	 * the leading blank lines leave room above the credit text.
	 */
	private static String AD_CONTENTA = "";
	
	public MailTool(List<String> lpaths, EmailParameters emailParameters){
		final String strClose = "&Close";
		final String mailTitle = "Mail your pictures";
		final String strAttachments = "Attachments:";
		String preparedBy = "Your attachments were automatically prepared by NAME.\nURL";

		this.lpaths = lpaths;
		this.emailParameters = emailParameters;
		
		butClose = new QPushButton(strClose);
        butClose.setIcon(new QIcon("classpath:close.bmp"));
		QLabel lblTitle = new QLabel();
		lblTitle.setText(mailTitle);
		
		cmbAttachments = new QComboBox();
		cmbAttachments.addItems(lpaths);
		
		QHBoxLayout layoutButtons = new QHBoxLayout();
		layoutButtons.addStretch();
		layoutButtons.addWidget(butClose);
		
		QGridLayout layout = new QGridLayout();
		layout.addWidget(new QLabel(strAttachments), 0, 0, 1, 1);
		layout.addWidget(cmbAttachments, 0, 1, 1, 1);
		layout.addLayout(layoutButtons, 1, 0, 1, 2);
		setLayout(layout);
		
		butClose.clicked.connect(this, "close()");
		
		// Fills the NAME and URL placeholders from the application info.
		preparedBy = preparedBy.replaceAll("NAME", Main.info.name());
		preparedBy = preparedBy.replaceAll("URL", Main.info.url());
		AD_CONTENTA = "\n\n\n\n\n" + preparedBy;
		
		this.setWindowTitle(Main.info.name());
		this.setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
		this.setWindowModality(Qt.WindowModality.WindowModal);
	}
	
	/**
	 * Constructs the dialog and starts sending at once; it returns before the mail thread
	 * finishes.
	 */
	public static void mailIt(List<String> lPaths, EmailParameters emailParameters){
		MailTool view = new MailTool(lPaths, emailParameters);
		view.email();
	}
	
	/**
	 * Entries are named with each filename exactly as given. An IOException is shown to the user
	 * and ends sending, so no message is mailed with the archive.
	 */
	private void zip(List<String> filenamesToZip, String outFilename){
		// Each file is copied into its entry in 1 KB chunks.
		byte[] buf = new byte[1024];
		ZipOutputStream out = null;
		FileInputStream in = null;

		try {
			out = new ZipOutputStream(new FileOutputStream(outFilename));
			for(String filename : filenamesToZip){
				in = new FileInputStream(filename);
				out.putNextEntry(new ZipEntry(filename));
				
				int len;
				while ((len = in.read(buf)) > 0) {
				    out.write(buf, 0, len);
				}
				out.closeEntry();
				// Streams are closed and set to null inside the try, so the finally block only
				// closes a stream that a failure left open.
				in.close();
				in = null;
			}
			out.close();
			out = null;
		} catch (IOException e) {
			error(e);
			throw new RuntimeException(e);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Close failures are logged and swallowed, so they never hide an exception already thrown from
	 * the try block.
	 */
	private static void closeQuietly(Closeable c){
		if(c == null){
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			logger.warn(e.getMessage(), e);
		}
	}
	
	public void email(){

		// The Close button is disabled while sending is under way.
		this.butClose.setEnabled(false);
		
		// The copy is taken before the worker starts, so the worker reads a snapshot of the list.
		final List<String> lFilenames = new ArrayList<String>();
		lFilenames.addAll(this.lpaths);
		
		Thread t = new Thread(new Runnable(){

			@Override
			public void run() {
				emailThreaded(lFilenames);
			}
			
		});
		
		t.start();
		
	}
	
	/**
	 * Runs on the worker thread. Only the attachment path puts files into lErrors; the zip path
	 * has no per-file size check.
	 */
	private void emailThreaded(final List<String> lFilenames){

		List<String> lErrors = new ArrayList<String>();
		
		final List<List<String>> listMessagesAttachments;
		if(emailParameters.doZip){
			listMessagesAttachments = doZip(lFilenames, emailParameters.doMultipleMessages, 
					emailParameters.maxSizeMessage);
		}else{
			listMessagesAttachments = doAttachments(lFilenames,
					emailParameters.doMultipleMessages, 
					emailParameters.maxSizeMessage,
					lErrors);
		}
		// Skipped files are reported, and that report also closes the dialog.
		if(lErrors.size() > 0){
			error(lErrors);
		}
		
		//make sure only one messages is executing at a time
		for(List<String> lList : listMessagesAttachments){
			final List<String> lList2 = new ArrayList<String>();
			lList2.addAll(lList);
			
			Thread t = new Thread(new Runnable(){
				public void run(){
					Message msg = new Message();
					msg.setBody(AD_CONTENTA);

					try {
						msg.setAttachments(lList2);
						Desktop.mail(msg);
					} catch (UnsupportedOperationException e) {
						error(e);
					} catch (DesktopException e) {
						error(e);
					} catch (IOException e) {
						error(e);
					}
				}
			});
			// run() executes the Runnable on the current worker thread instead of starting a new
			// one, so messages reach Desktop.mail one after another.
			t.run();
		}
	}
	
	/**
	 * Shows a mail client error on the Qt thread; unlike the list overload, it leaves the dialog
	 * open.
	 */
	private void error(final Exception e){
		final String errorCallingClient = com.lanvevex.commons.T.tr("Error_while_calling_client");
		
        QApplication.invokeLater(new Runnable(){
            public void run(){
        		ErrorUtil.warning(logger, errorCallingClient, e.getMessage());
            }
		});
    }

	private void error(final List<String> lErrors){
		final String errorCallingClient = com.lanvevex.commons.T.tr("Error_while_calling_client");
		final String followingFilesCould = com.lanvevex.commons.T.tr("str_following_files_could");
		final String followingFilesCouldOne = com.lanvevex.commons.T.tr("str_following_files_could_one");
		
        QApplication.invokeLater(new Runnable(){
            public void run(){
            	// Chooses plural or singular text by the number of failed files; an empty list
            	// shows nothing but still closes the dialog.
            	if(lErrors.size() > 1){
            		ErrorUtil.warning(logger, errorCallingClient, 
            				followingFilesCould + " \n" + lErrors.toString());
            	}else if (lErrors.size() > 0){
            		ErrorUtil.warning(logger, errorCallingClient, 
            				followingFilesCouldOne + " \n" + lErrors.toString());
            	}
        		MailTool.this.close();
            }
		});
	}
	
	
	/**
	 * Splits paths into groups whose total size stays within maxSizeMessage megabytes of 10^6
	 * bytes. With a 5 MB limit and files of 3, 3 and 4 MB, each addition after the first pushes
	 * the total over 5, giving three groups of one file each. Without multipleMessages the whole
	 * list becomes one group, and no size is checked.
	 */
	private List<List<String>> doAttachments(List<String> lFilenames, 
			boolean multipleMessages, int maxSizeMessage, 
			List<String> lErrors){
		List<List<String>> listMessagesAttachments = new ArrayList<List<String>>();
		if(multipleMessages){
			List<String> list = new ArrayList<String>();
			List<String> lAttachments = new ArrayList<String>();
			long totalsize = 0;
			
			for(String filename : lFilenames){
				File f = new File(filename);
				// A file larger than a whole message can never fit, so it is recorded as an error
				// and left out.
				if(f.length() > maxSizeMessage * 1E06){
					lErrors.add(filename);
					continue;
				}
				totalsize += f.length();
				if(totalsize > maxSizeMessage * 1E06){
					//copy the first list into the attachments list of lists
					lAttachments = new ArrayList<String>();
					lAttachments.addAll(list);
					list = new ArrayList<String>();

					listMessagesAttachments.add(lAttachments);

					//restart the size count with the current file
					totalsize = f.length();
				}
				list.add(filename);
			}
			
			// The last group is always added, even when it is empty because every file was
			// skipped.
			lAttachments = new ArrayList<String>();
			lAttachments.addAll(list);
			listMessagesAttachments.add(lAttachments);
			return listMessagesAttachments;
		}else{
			listMessagesAttachments.add(lFilenames);
			return listMessagesAttachments;
		}
	}
	
	/**
	 * Uses the same grouping, but zips each group into photosN.zip, with N counting from 1. No
	 * file is rejected. With a 5 MB limit and files of 4 then 2 MB, the total reaches 6 with one
	 * file pending, so photos1.zip holds the first file and the second starts photos2.zip.
	 */
	private List<List<String>> doZip(List<String> lFilenames, boolean multipleMessages, int maxSizeMessage){
		List<List<String>> listMessagesAttachments = new ArrayList<List<String>>();
		
		if(multipleMessages){
			List<String> list = new ArrayList<String>();
			List<String> lAttachments = new ArrayList<String>();
			long totalsize = 0;
			int count = 1;
			for(String filename : lFilenames){
				File f = new File(filename);
				totalsize += f.length();
				// The non-empty test stops the first file of a group from producing an empty
				// archive, so an oversized file still gets an archive of its own.
				if(totalsize > maxSizeMessage * 1E06 && !list.isEmpty()){
					//need a new zip file
					zip(list, PHOTOS + count + ".zip");
					list = new ArrayList<String>();

					//copy the first list into the attachments list of lists
					lAttachments = new ArrayList<String>();
					lAttachments.add(PHOTOS + count + ".zip");
					listMessagesAttachments.add(lAttachments);

					//restart the size count with the current file
					totalsize = f.length();
					
					count++;
				}
				list.add(filename);
			}
			
			zip(list, PHOTOS + count + ".zip");
			lAttachments = new ArrayList<String>();
			lAttachments.add(PHOTOS + count + ".zip");
			listMessagesAttachments.add(lAttachments);
			return listMessagesAttachments;
		}else{
			//just one zip file
			zip(lFilenames, PHOTOS + ".zip");
			// Without splitting, the single photos.zip holds every file regardless of size and is
			// the only attachment.
			List<String> lZips = new ArrayList<String>();
			lZips.add(PHOTOS + ".zip");
			listMessagesAttachments.add(lZips);
			return listMessagesAttachments;
		}
	}
}
