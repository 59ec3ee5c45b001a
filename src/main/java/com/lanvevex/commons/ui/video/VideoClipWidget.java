/*
 * Shows the progress of clipping a video segment into a temp file, then offers to save that file
 * or upload it to YouTube. A stacked widget holds three pages in add order: 0 progress, 1 export
 * choices, 2 upload form. clip sets pathIn and starts clipVideo, whose worker thread runs
 * VideoAPI.clip and then switches to page 1 on the GUI thread. saveLocal copies the temp file,
 * while uploadYoutube2 validates the form and uploads on a worker thread that returns to page 1.
 * The temp file name derives from pathIn, so clip must run before any export.
 */
package com.lanvevex.commons.ui.video;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.api.YouTubeWriteAPI;
import com.lanvevex.commons.ui.CommonDialogUI;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QStackedWidget;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.activation.MimetypesFileTypeMap;

public class VideoClipWidget extends QWidget implements VideoClipable
{
	/**
	 * Opened after an upload that returns "OK".
	 */
	private static final String YOUTUBE_COM_MY_VIDEOS = "http://www.youtube.com/my_videos";
	private QPushButton 		butNext;
	int 						step = 0;
	/**
	 * Folder offered by the save dialog; clip first takes it from the input's folder, and each
	 * chosen save path updates it.
	 */
	String 						directory;
	private QLabel 				lblConversion;
	private QProgressBar 		progressBar;
	/**
	 * Input video; makeTempFilename derives the clip's temp path from it.
	 */
	private String 				pathIn;
	private QStackedWidget 		stack;
	private QLineEdit 			edtUsername;
	private QLineEdit 			edtPassword;
	private QComboBox 			cmbCategory;
	private QLineEdit 			edtKeywords;
	private QLineEdit 			edtTitle;
	private QComboBox 			cmbPrivacy;
	private QTextEdit 			edtDescription;
	private QCheckBox 			chkRemember;

	/**
	 * The bottom button always calls next, which aborts clipping and closes the window; only its
	 * label changes between "Next", "Abort", "Close" and "Done".
	 */
	public VideoClipWidget()
	{
		String nextText = com.lanvevex.commons.T.tr("Next");
		QGroupBox groupConversion = createConversionPanel();
		QGroupBox groupExport = createExportPanel();
		QGroupBox groupYoutube = createYoutubeInfoPanel();
		stack = new QStackedWidget();
		stack.addWidget(groupConversion);
		stack.addWidget(groupExport);
		// Page indices follow this add order and are what setCurrentIndex uses elsewhere.
		stack.addWidget(groupYoutube);
		butNext = new QPushButton();
		butNext.setText(nextText);
		butNext.setIcon(new QIcon("classpath:iconshock/48/next_48.png")); //$NON-NLS-1$
		butNext.setMaximumWidth(120);
		butNext.clicked.connect(this, "next()"); //$NON-NLS-1$
		butNext.setEnabled(true);
		QHBoxLayout buttonLayout = new QHBoxLayout();
		buttonLayout.addStretch();
		buttonLayout.addWidget(butNext);

		QVBoxLayout vbox = new QVBoxLayout();
		vbox.addWidget(stack);
		vbox.addLayout(buttonLayout);
		setLayout(vbox);
		setWindowTitle("Export clip from video"); //$NON-NLS-1$
		setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png")); //$NON-NLS-1$
	}

	private QGroupBox createYoutubeInfoPanel() 
	{
		QPushButton butUploadYoutube = new QPushButton("Upload to Youtube"); //$NON-NLS-1$
		butUploadYoutube.setIcon(new QIcon("classpath:youtube.png")); //$NON-NLS-1$
		butUploadYoutube.setMinimumWidth(130);
		butUploadYoutube.setMinimumHeight(64);
		butUploadYoutube.setIconSize(new QSize(48,48));

		QFont font = new QFont();
		font.setBold(true);
		QGroupBox group = new QGroupBox("Youtube upload"); //$NON-NLS-1$

		QLabel lblUsername = new QLabel("Username:"); //$NON-NLS-1$
		lblUsername.setFont(font);
		QLabel lblPassword = new QLabel("Password:"); //$NON-NLS-1$
		lblPassword.setFont(font);
		QLabel lblTitle = new QLabel("Title of the video:"); //$NON-NLS-1$
		lblTitle.setFont(font);
		QLabel lblCategory = new QLabel("Category:"); //$NON-NLS-1$
		lblCategory.setFont(font);
		QLabel lblKeywords = new QLabel("Tags (comma separated):"); //$NON-NLS-1$
		lblKeywords.setFont(font);
		QLabel lblPrivacy = new QLabel("Privacy:"); //$NON-NLS-1$
		lblPrivacy.setFont(font);
		QLabel lblDescription = new QLabel("Description:"); //$NON-NLS-1$
		lblDescription.setFont(font);
		
		edtUsername = new QLineEdit();
		edtPassword = new QLineEdit();
		edtPassword.setEchoMode(QLineEdit.EchoMode.Password);
		chkRemember = new QCheckBox("Remember password"); //$NON-NLS-1$
		edtTitle = new QLineEdit();
		cmbCategory = new QComboBox();
		edtKeywords = new QLineEdit();
		cmbPrivacy = new QComboBox();
		edtDescription = new QTextEdit();
		edtDescription.setMaximumHeight(70);
		cmbCategory.addItem("Autos & Vehicles"); //$NON-NLS-1$
		cmbCategory.addItem("Comedy"); //$NON-NLS-1$
		cmbCategory.addItem("Education"); //$NON-NLS-1$
		cmbCategory.addItem("Entertainment"); //$NON-NLS-1$
		cmbCategory.addItem("Film & Animation"); //$NON-NLS-1$
		cmbCategory.addItem("Gaming"); //$NON-NLS-1$
		cmbCategory.addItem("Howto & Style"); //$NON-NLS-1$
		cmbCategory.addItem("Music"); //$NON-NLS-1$
		cmbCategory.addItem("News & Politics"); //$NON-NLS-1$
		cmbCategory.addItem("Nonprofits & Activism"); //$NON-NLS-1$
		cmbCategory.addItem("People & Blogs"); //$NON-NLS-1$
		cmbCategory.addItem("Pets & Animals"); //$NON-NLS-1$
		cmbCategory.addItem("Science & Technology"); //$NON-NLS-1$
		cmbCategory.addItem("Sports"); //$NON-NLS-1$
		cmbCategory.addItem("Travel & Events"); //$NON-NLS-1$
		// Item order matters: uploadYoutube2 reads index 1 as private.
		cmbPrivacy.addItem("Public (for the world to see)"); //$NON-NLS-1$
		cmbPrivacy.addItem("Private (for you and up to 25 friends)"); //$NON-NLS-1$
				
		QGridLayout grid = new QGridLayout();
		grid.addWidget(lblUsername, 0, 0);
		grid.addWidget(edtUsername, 0, 1);
		grid.addWidget(lblPassword, 1, 0);
		grid.addWidget(edtPassword, 1, 1);
		grid.addWidget(chkRemember, 2, 1);
		grid.addWidget(lblTitle, 3, 0);
		grid.addWidget(edtTitle, 3, 1);
		grid.addWidget(lblDescription, 4, 0);
		grid.addWidget(edtDescription, 4, 1);
		grid.addWidget(lblCategory, 5, 0);
		grid.addWidget(cmbCategory, 5, 1);
		grid.addWidget(lblKeywords, 6, 0);
		grid.addWidget(edtKeywords, 6, 1);
		grid.addWidget(lblPrivacy, 7, 0);
		grid.addWidget(cmbPrivacy, 7, 1);
		QLabel lblAttentionYoutube = new QLabel("By clicking 'Upload to Youtube', you certify that you own all rights to the content or that you are authorized by the owner to make the content publicly available on YouTube, and that it otherwise complies with the YouTube Terms of Service located at http://www.youtube.com/t/terms"); //$NON-NLS-1$
		lblAttentionYoutube.setWordWrap(true);
		grid.addWidget(butUploadYoutube, 8, 1);
		grid.addWidget(lblAttentionYoutube, 9, 0, 1, 2);
		group.setLayout(grid);
		butUploadYoutube.clicked.connect(this, "uploadYoutube2()"); //$NON-NLS-1$
		chkRemember.toggled.connect(this, "rememberLogin()"); //$NON-NLS-1$
		return group;
	}

	public void rememberLogin()
	{
	}

	private QGroupBox createExportPanel()
	{
		QPushButton butSaveLocally = new QPushButton("Save locally"); //$NON-NLS-1$
		butSaveLocally.setIcon(new QIcon("classpath:iconshock/48/save_48.png")); //$NON-NLS-1$
		butSaveLocally.setMinimumWidth(130);
		butSaveLocally.setMinimumHeight(64);
		butSaveLocally.setIconSize(new QSize(48,48));
		QPushButton butUploadYoutube = new QPushButton("Upload to Youtube"); //$NON-NLS-1$
		butUploadYoutube.setIcon(new QIcon("classpath:youtube.png")); //$NON-NLS-1$
		butUploadYoutube.setMinimumWidth(130);
		butUploadYoutube.setMinimumHeight(64);
		butUploadYoutube.setIconSize(new QSize(48,48));
		QGroupBox group = new QGroupBox("Exporting video..."); //$NON-NLS-1$
		QHBoxLayout layout = new QHBoxLayout();
		layout.addWidget(butSaveLocally);
		layout.addWidget(butUploadYoutube);
		group.setLayout(layout);
		butSaveLocally.clicked.connect(this,"saveLocal()"); //$NON-NLS-1$
		// This upload button only opens the form page; the upload itself starts from the form's
		// own button.
		butUploadYoutube.clicked.connect(this,"uploadYoutube()"); //$NON-NLS-1$
		return group;
	}

	/**
	 * A cancelled dialog (null or empty path) leaves everything untouched. Copy errors are printed
	 * and shown in a message box.
	 */
	public void saveLocal()
	{
		// The clip written by clip() sits at this temp path, and its extension is passed to the
		// save dialog.
		String temp = makeTempFilename();
		String pathOut = CommonDialogUI.selectFilenameToSave(null, 
				directory, 
				FileUtil.getExtension(temp),
				"Choose a filename for your converted video"); //$NON-NLS-1$
	    if (pathOut == null || pathOut.length() == 0)
	    	return;
	    // Stored before copying, so the next dialog opens here even if the copy fails.
	    directory = FileUtil.getPath(pathOut);
	    try {
			FileUtil.copyFile(temp, pathOut);
			// The folder is opened only when the copy succeeded.
			Util.openFolder(directory);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			QMessageBox.information(null, "Error", "Could not save video to "+pathOut); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			e.printStackTrace();
			QMessageBox.information(null, "Error", "Could not save video to "+pathOut); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void uploadYoutube()
	{
		stack.setCurrentIndex(2);
		// Next stays hidden until uploadYoutube2 passes validation and shows it again.
		butNext.setVisible(false);
	}
	
	public void uploadYoutube2()
	{
		// All form values are read here on the GUI thread and captured as finals, since the worker
		// thread must not touch widgets.
		final String username = edtUsername.text();
		final String password = edtPassword.text();
		final String videoTitle = edtTitle.text();
		// A fixed closing line is appended to every description.
		final String videoDescription = edtDescription.toPlainText()+"\r\nUploaded with Contenta Video Browser"; //$NON-NLS-1$
		// Checks run in this order and stop at the first missing field, leaving the form shown.
		if (username.length() == 0)
		{
			QMessageBox.information(null, "Error", "Missing username"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if (password.length() == 0)
		{
			QMessageBox.information(null, "Error", "Missing password"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		if (videoTitle.length() == 0)
		{
			QMessageBox.information(null, "Error", "Missing video title"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// Page 0 doubles as the upload progress page.
		stack.setCurrentIndex(0);
		butNext.setVisible(true);
		lblConversion.setText("Uploading to Youtube"); //$NON-NLS-1$
		// Zero for both bounds puts the progress bar into its busy, indeterminate mode.
		progressBar.setRange(0,0);
		// Lets the page switch and the busy bar paint before the MIME lookup and the thread start.
		QApplication.processEvents();
		File f = new File(makeTempFilename());
		// MimetypesFileTypeMap guesses the MIME type from the temp file name.
		final String mimeType = new MimetypesFileTypeMap().getContentType(f);
		// Each comma-separated tag is trimmed, e.g. " a, b ,c" gives a, b and c; an empty field
		// gives one empty tag.
		String[] arr = edtKeywords.text().split(","); //$NON-NLS-1$
		final List<String> keywords = new ArrayList<String>();
		if (arr!=null)
		{
			for (String s:arr)
			{
				keywords.add(s.trim());
			}
		}
		final String category = cmbCategory.currentText();
		final boolean isPrivate = (cmbPrivacy.currentIndex()==1);
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try {
					final String res = YouTubeWriteAPI.uploadVideo(
							username, 
							password, 
							makeTempFilename(), 
							mimeType, 
							videoTitle,
							videoDescription, 
							keywords, 
							category, 
							isPrivate);
					// Waits for the GUI thread to handle the result. "OK" opens
					// YOUTUBE_COM_MY_VIDEOS, other non-null text is shown as an error and null
					// shows nothing; page 1 returns in every case.
					QApplication.invokeAndWait(new Runnable()
					{
						public void run() 
						{
							if (res != null)
							{
								if (!"OK".equals(res)) //$NON-NLS-1$
								{
									QMessageBox.information(null, "Error", res); //$NON-NLS-1$
								}
								else
								{
									Util.openLink(YOUTUBE_COM_MY_VIDEOS);
								}
							}
							stack.setCurrentIndex(1);
						}
					});					
				} catch (IOException e) {
					final String msg = e.toString();
					QApplication.invokeLater(new Runnable()
					{
						public void run()
						{
							QMessageBox.information(null, "Error", msg); //$NON-NLS-1$
							stack.setCurrentIndex(1);
						}
					});
				}
			}
		});
		t.start();
	}

	/**
	 * The label and bar created here are shared fields that clip, uploadYoutube2 and done reuse.
	 */
	private QGroupBox createConversionPanel() 
	{
		lblConversion = new QLabel();
		progressBar = new QProgressBar();
		QGroupBox group = new QGroupBox("Processing video..."); //$NON-NLS-1$
		QVBoxLayout layout = new QVBoxLayout();
		layout.addStretch();
		layout.addWidget(lblConversion);
		layout.addWidget(progressBar);
		layout.addStretch();
		group.setLayout(layout);
		return group;
	}

	/**
	 * Aborts through VideoAPI whatever page is shown or label the button carries, then closes.
	 */
	public void next()
	{
		abortVideoClipping();
		close();
	}
	
	public void done()
	{
		progressBar.setValue(1);
		// A range of 1 to 1 with value 1 ends the busy mode set by clip and uploadYoutube2.
		progressBar.setRange(1,1);
		butNext.setText("Done"); //$NON-NLS-1$
		close();
	}

	/**
	 * Order matters: pathIn is set before makeTempFilename reads it, and directory is defaulted
	 * only the first time, so later clips keep the user's save folder. clipVideo returns at once,
	 * and the label reads "Abort" while the worker runs.
	 */
	public void clip(String fileName, int begin, int end) 
	{
		step = 0;
		pathIn = fileName;
		show();
		if (directory == null)
		{
			directory = FileUtil.getPath(pathIn);
		}
		String pathOut = makeTempFilename();
		lblConversion.setText("Clipping "+pathIn+" to "+pathOut); //$NON-NLS-1$ //$NON-NLS-2$
		lblConversion.setWordWrap(true);
		lblConversion.setMaximumWidth(300);
		progressBar.setRange(0,0);
		clipVideo(pathIn, pathOut, begin, end);
		butNext.setText("Abort"); //$NON-NLS-1$
	}

	private String makeTempFilename() 
	{
		// Same path for the clip output, the save source and the upload source. It is built from
		// FileUtil.getName of pathIn, so it depends on clip having set pathIn.
		return CommonConfig.instance().tempFolder()+"/"+FileUtil.getName(pathIn); //$NON-NLS-1$
	}

	/**
	 * Runs on the GUI thread once clipping returns and switches to the export choices.
	 */
	private void showOptions() 
	{
		butNext.setText("Close"); //$NON-NLS-1$
		stack.setCurrentIndex(1);
	}

	public void abortVideoClipping() 
	{
		VideoAPI.abortClip();				
	}

	/**
	 * The worker blocks on VideoAPI.clip off the GUI thread, so the window stays responsive and
	 * Abort can reach abortVideoClipping. showOptions runs whenever VideoAPI.clip returns without
	 * throwing.
	 */
	public void clipVideo(final String pathIn, final String pathOut, final int begin, final int end) 
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				VideoAPI.clip(pathIn, pathOut, begin, end);
				/* Show the export options on the GUI thread once clipping has finished */  
				QApplication.invokeLater(new Runnable()
				{ 
					public void run() 
					{
						showOptions();
					} 
				});
			}
		});
		t.start();
	}
	
	/**
	 * Demo that opens the window and clips a fixed sample file from 60 to 70.
	 */
	public static void main(String[] args) 
	{
		QApplication.initialize(args);
		new MockupVideoClipper();
		VideoClipWidget w = new VideoClipWidget();
		w.clip("c:\\demo\\Shakira - La Tortura (ft. Alejandro Sanz).avi", 60,70);
		QApplication.exec();
	}

}
