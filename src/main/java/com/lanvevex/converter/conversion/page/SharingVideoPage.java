/*
 * Builds a sharing page whose buttons convert the paths held by the page holder into video files,
 * upload them to a per-session server folder and then open a web page for that folder in the
 * browser. Each button slot clears the cancel flag, fetches the paths and calls uploadPictures,
 * which checks the file count, the local address and a server quota before looping over convert
 * and post steps behind a progress window. The folder id comes from init(), so init() must run
 * before any upload, and the cancel flag is shared between the loop and the progress window's
 * cancel signal.
 */
package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.NetworkAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.ui.ProgressWithImage;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.PageHolder;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.log4j.Logger;

public class SharingVideoPage extends QWidget implements Page {

	/**
	 * Pixel height shared by the description boxes (as a maximum) and the buttons (as a minimum),
	 * so each button lines up with the text beside it.
	 */
	private static final int HEIGHT_SHARING = 120;
	private PageHolder parent;
	/**
	 * Set by the progress window's cancel signal and polled by the upload loop; each button slot
	 * resets it before starting.
	 */
	private boolean isUploadCanceled = false;

	private static final Logger logger = Logger.getLogger(SharingVideoPage.class);

	/**
	 * Returns a new font object on each call, so the buttons never share one instance.
	 */
	private QFont getLargeButtonFont() {
		QFont f = new QFont();
		f.setFamily("Verdana");
		f.setBold(true);
		f.setPixelSize(16);
		f.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);
		return f;
	}

	/**
	 * Unique id from init(), used both as the local temp subfolder name and as the server folder
	 * named in the upload and in the opened page's query.
	 */
	private String tmpFolder;

	public SharingVideoPage(PageHolder pageHolder) {
		this.parent = pageHolder;
		String strEmail = T.tr("sharingEmail");
		String strOrderPrints = T.tr("sharingOrderPrints");
		String strOnlineBackup = T.tr("sharingOnlineBackup");
		String strContentaGallery = T.tr("sharingContentaGallery");
		String strLongEmail = T.tr("sharingLongEmail");
		String strLongOrderPrints = T.tr("sharingLongOrderPrints");
		String strLongOnlineBackup = T.tr("sharingLongOnlineBackup");
		
		// Freemium installs add a premium-only note to the backup description text.
		if (Main.info.isFreemium) {
			strLongOnlineBackup += T.tr("sharingPremiumOnly");
		}
		
		QTextBrowser lblEmail = new QTextBrowser();
		QTextBrowser lblOrderPrints = new QTextBrowser();
		QTextBrowser lblOnlineBackup = new QTextBrowser();
		lblEmail.setHtml(strLongEmail);
		lblOrderPrints.setHtml(strLongOrderPrints);
		lblOnlineBackup.setHtml(strLongOnlineBackup);
		lblEmail.setMaximumHeight(HEIGHT_SHARING);
		lblOrderPrints.setMaximumHeight(HEIGHT_SHARING);
		lblOnlineBackup.setMaximumHeight(HEIGHT_SHARING);

		QSize qSize = new QSize(48, 48);

		QPushButton butEmail = new QPushButton(strEmail);
		butEmail.setIcon(new QIcon("classpath:iconshock/48/web_mail_48.png"));
		butEmail.setIconSize(qSize);
		butEmail.setMinimumSize(220, HEIGHT_SHARING);
		butEmail.setFont(getLargeButtonFont());

		QPushButton butOrderPrints = new QPushButton(strOrderPrints);
		butOrderPrints.setIcon(new QIcon("classpath:iconshock/48/foto_album_48.png"));
		butOrderPrints.setIconSize(qSize);
		butOrderPrints.setMinimumSize(220, HEIGHT_SHARING);
		butOrderPrints.setFont(getLargeButtonFont());

		QPushButton butOnlineBackup = new QPushButton(strOnlineBackup);
		butOnlineBackup.setIcon(new QIcon("classpath:iconshock/48/star_48.png"));
		butOnlineBackup.setIconSize(qSize);
		butOnlineBackup.setMinimumSize(220, HEIGHT_SHARING);
		butOnlineBackup.setFont(getLargeButtonFont());

		QPushButton butGallery = new QPushButton(strContentaGallery);

		QGridLayout layoutActions = new QGridLayout();
		layoutActions.addWidget(butEmail, 0, 0, 1, 1);
		layoutActions.addWidget(lblEmail, 0, 1, 1, 1);
		layoutActions.addWidget(butOrderPrints, 1, 0, 1, 1);
		layoutActions.addWidget(lblOrderPrints, 1, 1, 1, 1);

		QVBoxLayout userLayout = new QVBoxLayout();
		userLayout.addLayout(layoutActions);
		setLayout(userLayout);

		/***** SIGNALS/SLOTS **************/
		butEmail.clicked.connect(this, "email()");
		butOrderPrints.clicked.connect(this, "orderPrints()");
		butGallery.clicked.connect(this, "gallery()");
	}

	/**
	 * Opens the email page only when uploadPictures returns 0, which happens once its checks pass,
	 * even if some files fail or the user cancels midway.
	 */
	public void email() {
		isUploadCanceled = false;
		List<String> listImages = parent.getListPaths();
		int res = uploadPictures(listImages);
		if (res == 0) {
			Util.openLink(getEmailLink());
		}
	}

	public void orderPrints() {
		isUploadCanceled = false;
		List<String> listImages = parent.getListPaths();
		int res = uploadPictures(listImages);
		if (res == 0) {
			Util.openLink(getDigibugLink());
		}
	}

	/**
	 * The page query carries the same tmpFolder id the files were posted under, so the server page
	 * can find this session's uploads.
	 */
	private String getEmailLink() {
		return "http://www." + Main.info.tinyURL() + "/s-email.php?tmpFolder=" + tmpFolder + "&language="
				+ CommonConfig.instance().language();
	}

	private String getDigibugLink() {
		return "http://www." + Main.info.tinyURL() + "/s-orderprints.php?tmpFolder=" + tmpFolder + "&language="
				+ CommonConfig.instance().language();
	}

	public void gallery() {
	}

	public void uploadCanceled() {
		isUploadCanceled = true;
	}

	/**
	 * Returns -1 without uploading when the list is null or empty, has more than 300 entries, no
	 * usable local address exists, or the server reports too many uploads; otherwise returns 0
	 * after the loop, whatever happened to individual files.
	 */
	public int uploadPictures(List<String> listImages) {
		String strTxtInitializing = T.tr("sharingTxtInitializing");
		String strTxtUploading = T.tr("sharingTxtUploading");
		String strTitleTooManyImages = T.tr("sharingTitleTooManyImages");
		String strTextTooManyImages = T.tr("sharingTextTooManyVideos");
		String strTitleTooManyUploads = T.tr("sharingTitleTooManyUploads");
		String strTextTooManyUploads = T.tr("sharingTextTooManyUploads");
		String strTitleNoInternetConnection = T.tr("sharingTitleNoInternetConnection");
		String strTextNoInternetConnection = T.tr("sharingTextNoInternetConnection");

		String outputFolder = CommonConfig.instance().tempFolder() + "/" + tmpFolder;

		if (listImages == null || listImages.size() == 0) {
			return -1;
		}

		if (listImages.size() > 300) {
			QMessageBox.information(this, strTitleTooManyImages, strTextTooManyImages);
			return -1;
		} else {
			// A lookup failure leaves ip null, which is handled the same way as the loopback
			// address.
			String ip = null;
			try {
				ip = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
			}
			// A loopback address is taken to mean no network connection, so the user is told and
			// nothing is sent.
			if (ip == null || "127.0.0.1".equals(ip)) {
				QMessageBox.information(this, strTitleNoInternetConnection, strTextNoInternetConnection);
				return -1;
			}
			if (hasAlreadyUploadedTooMuch(ip)) {
				QMessageBox.information(this, strTitleTooManyUploads, strTextTooManyUploads);
				return -1;
			}
		}

		ProgressWithImage progress = new ProgressWithImage();
		progress.init(listImages.size());

		progress.setMessageNow(strTxtInitializing, "", "");
		progress.show();
		// Cancel is only seen because the loop calls processEvents; without those calls the click
		// would not be delivered until the loop ended.
		progress.canceled.connect(this, "uploadCanceled()");
		QApplication.processEvents();

		File f = new File(outputFolder);
		f.mkdirs();

		// Counts only files that converted and posted, so the progress value reflects successful
		// uploads, not files tried.
		int i = 0;
		ConvertParams params = new ConvertParams();
		params.quality = 85;
		params.doReduce = true;
		// Watermarking applies only when the build is not free and the user is not registered.
		params.doWatermark = !Main.isFree && ! CommonConfig.instance().isRegistered();
		params.watermarkURL = Main.info.tinyurl;
		// ffmpeg -i source.mov  -vcodec flv -f flv -r 29.97 -s 320x240 -aspect 4:3 -b 300kb -g 160 -cmp dct  -subcmp dct  -mbd 2 -flags +aic+cbp+mv0+mv4 -trellis 1 -ac 1 -ar 22050 -ab 56kb output.flv
		params.ffmpegParams = "-vcodec flv -f flv -r 29.97 -s 320x240 -aspect 4:3 -b 300kb -g 160 -cmp dct  -subcmp dct  -mbd 2 -flags +aic+cbp+mv0+mv4 -trellis 1 -ac 1 -ar 22050 -ab 56kb";
		// Cancel is checked before loading, after loading and after posting, so a cancel stops at
		// the next check rather than aborting a conversion or post already running.
		for (String img : listImages) {
			if (isUploadCanceled) {
				break;
			}

			QImage image = null;
			// resize for hq
			params.width = 1280;
			params.height = 1280;

			// A null or null-image result skips the file silently, without counting it.
			image = ImageAPI.loadImageWithNullReturn(img, params);

			if (isUploadCanceled) {
				break;
			}
			StringBuilder buffer = new StringBuilder();
			if (image != null && !image.isNull()) {
				// Output names drop the source extension, so two inputs differing only by
				// extension write the same output file.
				String pathOut = outputFolder + "/" + FileUtil.getNameNoExtension(img) + ".flv";
				ConvertAPI.ErrorCode code = VideoAPI.convert(img, pathOut, params, buffer);

				// A failed conversion or a nonzero post result moves on to the next file without
				// updating progress.
				if (!ConvertAPI.ErrorCode.OK.equals(code)) {
					continue;
				}

				int res = NetworkAPI.postImage(pathOut, tmpFolder);
				if (res != 0) {
					continue;
				}
				QApplication.processEvents();
				if (isUploadCanceled) {
					break;
				}

				progress.setValue(i);
				progress.setMessageNow(strTxtUploading, img);
				QApplication.processEvents();
				i++;
			}
		}
		progress.close();
		return 0;
	}

	/**
	 * Any reply other than exactly "OK", including null or an error body, counts as over the
	 * limit, so a server failure blocks the upload.
	 */
	private boolean hasAlreadyUploadedTooMuch(String ip) {
		String res = NetworkAPI.get("http://www." + Main.info.tinyURL()+"/s-toomuch.php?ip=" + ip);
		if (!"OK".equals(res)) {
			return true;
		}
		return false;
	}

	@Override
	public String helpMessage() {
		return T.tr("EXPLANATION_VIDEOSHARING");
	}

	@Override
	public void init() {
		// Called each time the page is shown via the Page interface, giving each visit a fresh
		// folder id so uploads from separate visits do not mix.
		this.tmpFolder = Util.generateUniqueId();
	}

}
