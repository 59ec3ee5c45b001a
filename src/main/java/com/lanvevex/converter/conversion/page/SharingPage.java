package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.NetworkAPI;
import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.ui.ProgressWithImage;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.PageHolder;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Page offering to share the selected photos (by email, prints, ...).
 */
public class SharingPage extends QWidget implements Page {

	private static final Logger logger = Logger.getLogger(SharingPage.class);

	private PageHolder parent;
	/**
	 * Set by the progress dialog's cancel signal, reset at the start of each share action, and
	 * checked between the slow steps of the upload loop.
	 */
	private boolean isUploadCanceled = false;
	/**
	 * Folder id from init(). It names the local output folder, the upload target and the tmpFolder
	 * query value in the share links, so init() must run before any upload.
	 */
	private String tmpFolder;

	private static final int HEIGHT_SHARING = 120;

	private QFont getLargeButtonFont() {
		QFont f = new QFont();
		f.setFamily("Verdana");
		f.setBold(true);
		f.setPixelSize(16);
		f.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);
		return f;
	}

	public SharingPage(PageHolder pageHolder) {
		this.parent = pageHolder;

		String strEmail = T.tr("sharingEmail");
		String strOrderPrints = T.tr("sharingOrderPrints");
		String strOnlineBackup = T.tr("sharingOnlineBackup");
		String strContentaGallery = T.tr("sharingContentaGallery");
		String strLongEmail = T.tr("sharingLongEmail");
		String strLongOrderPrints = T.tr("sharingLongOrderPrints");
		String strLongOnlineBackup = T.tr("sharingLongOnlineBackup");

		// Freemium builds append a premium-only note to the backup description.
		if (Main.info.isFreemium) {
			strLongOnlineBackup = strLongOnlineBackup + T.tr("sharingPremiumOnly");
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

		QSize qSize = new QSize(48,48);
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
		layoutActions.addWidget(butEmail,			0, 0,	1, 1);
		layoutActions.addWidget(lblEmail,			0, 1,	1, 1);
		layoutActions.addWidget(butOrderPrints,		1, 0,	1, 1);
		layoutActions.addWidget(lblOrderPrints,		1, 1,	1, 1);


		QVBoxLayout userLayout = new QVBoxLayout();
		userLayout.addLayout(layoutActions);
		setLayout(userLayout);

		// Slots are bound by signature string, so renaming email(), orderPrints() or gallery()
		// breaks the connection without a compile error.
		butEmail.clicked.connect(this, "email()");
		butOrderPrints.clicked.connect(this, "orderPrints()");
		butGallery.clicked.connect(this, "gallery()");
	}

	/**
	 * Send photos by email
	 */
	public void email() {
		// Clears a cancel left over from an earlier upload; otherwise the loop would stop before
		// the first image.
		this.isUploadCanceled = false;
		List<String> listImages = parent.getListPaths();

		// The link opens only on 0, which is also returned when single images were skipped.
		int res = uploadPictures(listImages);
		if (res == 0) {
			Util.openLink(getEmailLink());
		}
	}

	/**
	 * Order prints online
	 */
	public void orderPrints() {
		this.isUploadCanceled = false;
		List<String> listImages = parent.getListPaths();

		int res = uploadPictures(listImages);
		if (res == 0) {
			Util.openLink(getDigibugLink());
		}
	}

	private String getEmailLink() {
		return "http://www."+ Main.info.tinyURL() +
				"/s-email.php?tmpFolder=" + tmpFolder +
				"&language=" + CommonConfig.instance().language();
	}

	private String getDigibugLink() {
		return "http://www."+ Main.info.tinyURL() +
				"/s-orderprints.php?tmpFolder=" + tmpFolder +
				"&language=" + CommonConfig.instance().language();
	}

	/**
	 * Gallery sharing; currently does nothing.
	 */
	public void gallery() {
	}

	/**
	 * Slot called when the upload is canceled
	 */
	public void uploadCanceled() {
		this.isUploadCanceled = true;
	}


	/**
	 * Upload photos to the sharing server
	 * @param listImages is the list of images to be uploaded
	 * @return 0 if everything went OK
	 */
	public int uploadPictures(List<String> listImages) {
		// ------ Localization
		String strTxtInitializing = T.tr("sharingTxtInitializing");
		String strTxtUploading = T.tr("sharingTxtUploading");
		String strTitleTooManyImages = T.tr("sharingTitleTooManyImages");
		String strTextTooManyImages = T.tr("sharingTextTooManyImages");
		String strTitleTooManyUploads = T.tr("sharingTitleTooManyUploads");
		String strTextTooManyUploads = T.tr("sharingTextTooManyUploads");
		String strTitleNoInternetConnection = T.tr("sharingTitleNoInternetConnection");
		String strTextNoInternetConnection = T.tr("sharingTextNoInternetConnection");
		// --------------------

		String outputFolder = CommonConfig.instance().tempFolder() + "/" + this.tmpFolder;
		// ---- Check inputs
		if (listImages == null || listImages.size() == 0) {
			// -1 means nothing was uploaded and no link is opened. A null or empty list returns
			// without any message.
			return -1;
		}

		// At most 300 images per share.
		if (listImages.size() > 300) {
			QMessageBox.information(this, strTitleTooManyImages, strTextTooManyImages);
			return -1;
		}

		// ---- Check that we have a network address
		String ip = null;
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			// nothing to do
		}
		// A failed lookup or a loopback address counts as no network connection.
		if (ip == null || "127.0.0.1".equals(ip)) {
			QMessageBox.information(this, strTitleNoInternetConnection, strTextNoInternetConnection);				
			return -1;
		}

		// Check in remote server if we can upload more or we have already uploaded  too much
		if (hasAlreadyUploadedTooMuch(ip)) {
			// Any server answer other than "OK" blocks the upload here.
			QMessageBox.information(this, strTitleTooManyUploads, strTextTooManyUploads);
			return -1;
		}

		// ----  Init: progress UI
		ProgressWithImage progress = new ProgressWithImage();
		progress.init(listImages.size());
		progress.setMessageNow(strTxtInitializing, "", "");
		progress.show();
		// The cancel signal is connected before the first processEvents, so a click while the
		// dialog first paints is still seen.
		progress.canceled.connect(this, "uploadCanceled()");
		QApplication.processEvents();

		File f = new File(outputFolder);
		// Creates missing parent folders as well; an existing folder is left as it is.
		f.mkdirs();

		int i = 0;

		// Define conversion parameters
		ConvertParams params = new ConvertParams();
		params.quality = 85;
		params.doReduce = true;
		params.autorotate = true;
		// Watermarked only when the build is not free and the copy is not registered.
		params.doWatermark = !Main.isFree && !CommonConfig.instance().isRegistered();
		params.watermarkURL = Main.info.tinyurl;
		
		// --- Use last Raw params
		ConvertParameters convertParams = parent.getParams();
		// Raw settings come from the last conversion, so shared images get the same raw
		// development.
		params.cameraWhiteBalance = convertParams.rawParams.cameraWhiteBalance;
		params.temperature = convertParams.rawParams.temperature;
		params.useBrightness = convertParams.rawParams.useBrightness;
		params.brightness = convertParams.rawParams.brightness;
		params.doDenoising = convertParams.rawParams.doDenoising;
		params.denoisingLevel = convertParams.rawParams.denoisingLevel;
		
		// ---- Process each image
		for (String img : listImages) {
			// 1) check canceled
			if (isUploadCanceled) {
				break;
			}

			// 2) Process
			params.width = 1280;
			params.height = 1280;
			// --- use last list of processings, a copy each time: convert adds its raw steps to it
			params.lProcessings = new ArrayList<Processing>(convertParams.processingParams.lProcessings);
			
			// The image is loaded once and reused for both the full-size output and the thumbnail.
			QImage image = ImageAPI.loadImageWithNullReturn(img, params);
			if (isUploadCanceled)
				break;
			// Unreadable images are skipped without a message and do not advance the progress.
			if (image == null || image.isNull())
				continue;

			String pathOut = outputFolder + "/" + FileUtil.getNameNoExtension(img) + ".jpg";
			ConvertAPI.ErrorCode code = ConvertAPI.convert(image, img, pathOut, params);
			if (!ConvertAPI.ErrorCode.OK.equals(code))
				continue;

			//3) Post to server
			int httpCode = NetworkAPI.postImage(pathOut, tmpFolder);
			// A non-zero code means the post failed; the thumbnail is then skipped as well.
			if (httpCode != 0)
				continue;
			QApplication.processEvents();

			if (isUploadCanceled)
				break;
			
			// 4) process thumbnail
			params.width = 250;
			params.height = 250;
			params.lProcessings = new ArrayList<Processing>(convertParams.processingParams.lProcessings);
			String thumbOut = outputFolder + "/" + FileUtil.getNameNoExtension(img) + "_thumb.jpg";
			
			code = ConvertAPI.convert(image, img, thumbOut, params);
			if (!ConvertAPI.ErrorCode.OK.equals(code))
				continue;

			// 5) post thumbnail
			NetworkAPI.postImage(thumbOut, tmpFolder);
			
			
			// 6) next image
			progress.setValue(i);
			progress.setMessageNow(strTxtUploading, thumbOut, img);
			QApplication.processEvents();
			i++;
		}

		// Closing the dialog emits canceled, so the flag is read before.
		int res = isUploadCanceled ? -1 : 0;
		progress.close();

		return res;
	}

	/**
	 * Check on the server if we have already uploaded too much
	 * Server returns "OK" if we can go on
	 * @param ip is the ip address, used to detect the network
	 * @return true if we have already uploaded too much for this network
	 */
	private boolean hasAlreadyUploadedTooMuch(String ip) {
		// A null or any other response than exactly "OK" counts as too much.
		String res = NetworkAPI.get("http://www."+ Main.info.tinyURL() +"/s-toomuch.php?ip=" + ip);
		if (! "OK".equals(res))
			return true;
		return false;
	}
	
	/**
	 * @return the help message to print in page header
	 */
	public String helpMessage() {
		return T.tr("EXPLANATION_SHARING");
	}

	@Override
	public void init() {
		// Each call replaces the id, so later uploads go to a new folder.
		this.tmpFolder = Util.generateUniqueId();
	}

}
