/*
 * Prepares a user's images for sharing in two ways: uploadPictures converts each image to a
 * thumbnail and a larger JPEG on a worker thread and posts both to the server, and prepareVideo
 * renders numbered JPEG frames on the calling thread and joins them into a slideshow video. Both
 * write into a temporary folder named by this job's tmpFolder and delete it when done. A progress
 * window shows the work, and its cancel signal sets isUploadCanceled, which the loops check
 * between steps. When the upload thread finishes, endPosting opens the sharing e-mail link,
 * reports usage and closes the window.
 */
package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.ABTesting;
import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ConvertAPI.ErrorCode;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.api.GalleryInfo;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.ImageInfo;
import com.lanvevex.commons.api.NetworkAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.ui.ProgressWithImage;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.Usage;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.trolltech.qt.QThread;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QMessageBox;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Converts images and uploads them for sharing, or turns them into a slideshow video.
 */
public class SharingJob
{
	/**
	 * Generated once per job instance; it names the local temporary folder and is also the key
	 * passed with every postImage call and in the e-mail link, tying the uploaded files to one
	 * batch.
	 */
	String tmpFolder = Util.generateUniqueId();
	ProgressWithImage progress;
	List<String> listImages;
	String outputFolder;
	/**
	 * Set only by uploadCanceled; polled by the upload and video loops and by endPosting to skip
	 * the follow-up steps.
	 */
	boolean isUploadCanceled;
	
	/**
	 * Checks run in order: a null or empty list returns silently, while more than 300 images, no
	 * usable local address, or the quota check each show a message and stop. Only after all of
	 * them pass is the progress window shown, the folder created and the worker started; this
	 * method then returns at once while the worker uploads.
	 */
	public void uploadPictures(final List<String> listImages, final ConvertParameters convertParams, final GalleryInfo galleryInfo)
	{
		this.isUploadCanceled = false;
		String strTxtInitializing = T.tr("sharingTxtInitializing");
		final String strTxtUploading = T.tr("sharingTxtUploading");
		String strTitleTooManyImages = T.tr("sharingTitleTooManyImages");
		String strTextTooManyImages = T.tr("sharingTextTooManyImages");
		String strTitleTooManyUploads = T.tr("sharingTitleTooManyUploads");
		String strTextTooManyUploads = T.tr("sharingTextTooManyUploads");
		String strTitleNoInternet = T.tr("sharingTitleNoInternetConnection");
		String strTextNoInternet = T.tr("sharingTextNoInternetConnection");
		
		//No images specified.
		this.listImages = listImages;
		this.outputFolder = CommonConfig.instance().tempFolder()+"/"+this.tmpFolder; 
		if (listImages == null || listImages.size() == 0)
			return;
		
		// if we upload too many images, something is wrong
		if (listImages.size() > 300) {
			QMessageBox.information(null, strTitleTooManyImages, strTextTooManyImages);
			return;
		}
		
		// without a local IP address there is probably no Internet connection
		String ip = null;
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			//do nothing
		}
		if ( isNoInternetConnection(ip)){
			QMessageBox.information(null, strTitleNoInternet, strTextNoInternet);
			return;
		}
		if (this.hasAlreadyUploadedTooMuch(ip)){
			QMessageBox.information(null, strTitleTooManyUploads, strTextTooManyUploads);
			return;
		}

		//init progression window
		this.progress = new ProgressWithImage();
		this.progress.init(listImages.size());
		this.progress.setMessageNow(strTxtInitializing,"","");
		this.progress.show();
		this.progress.canceled.connect(this,"uploadCanceled()");
		
		// first create all directories needed
		new File(this.outputFolder).mkdirs();
		
		//Prepare convert params
		final ConvertParams params = new ConvertParams();
		// One params object is shared by both conversions of every image, and only width and
		// height change between them, so they are set again before each convert call. The RAW and
		// processing settings are copied from the user's choices.
		params.quality = 85;
		params.doReduce = true;
		params.doWatermark = false;
		params.watermarkURL = Main.info.tinyurl;
		params.onlyExtractPreview = true;
		params.width = 800;
		params.height = 800;
		params.autorotate = true;
		params.cameraWhiteBalance = convertParams.rawParams.cameraWhiteBalance;
		params.temperature = convertParams.rawParams.temperature;
		params.useBrightness = convertParams.rawParams.useBrightness;
		params.brightness = convertParams.rawParams.brightness;
		params.doDenoising = convertParams.rawParams.doDenoising;
		params.denoisingLevel = convertParams.rawParams.denoisingLevel;
		params.lProcessings = convertParams.processingParams.lProcessings;
		params.watermarkParams = convertParams.watermarkParams;
		
		QThread worker = new QThread(new Runnable()
		{
			public void run()
			{
				int nbImagesConverted = 0;
				
				for (String image : listImages)
				{
					if (isUploadCanceled){
						break;
					}
					params.width = 800;
					params.height = 800;
					final String output = SharingJob.this.outputFolder+"/"+FileUtil.getNameNoExtension(image)+".jpg";

					if (isUploadCanceled){
						break;
					}
					
					params.width = 200;
					params.height = 200;
					//after convert thumb
					final String imageThumb = SharingJob.this.outputFolder+"/"+FileUtil.getNameNoExtension(image)+ "_thumb.jpg";
					// The thumbnail is converted and posted first; if its conversion fails, the
					// full-size image for that entry is skipped as well.
					ErrorCode error = ConvertAPI.convert(image, imageThumb, params);
					if (ErrorCode.OK.equals(error))
					{
						//post thumbnail and track back result					
						//Post on the server the image filename
						NetworkAPI.postImage(imageThumb, tmpFolder);
						// Copied into a final local for the GUI runnable; it counts the images
						// fully posted before this one, e.g. 2 while the third image is being
						// processed.
						final int value = nbImagesConverted;
					// for the display
						QApplication.invokeAndWait(new Runnable()
						{
							public void run()
							{
								progress.setMessageNow(strTxtUploading,imageThumb,image);
								progress.setValue(value);
							}
						});

						//Post also full image
						params.width = 800;
						params.height = 800;
						error = ConvertAPI.convert(image, output, params);
						if (ErrorCode.OK.equals(error))
						{
							// An image counts as converted only when the full-size post returns 0.
							if (NetworkAPI.postImage(output, tmpFolder) == 0)
								nbImagesConverted++;
							if (isUploadCanceled){
								break;
							}
						}
					}
				}
			}
		});
		// endPosting runs once the loop ends, whether it completed, met errors, or stopped on
		// cancel.
		worker.finished.connect(this,"endPosting()");
		worker.start();
	}
	
	/**
	 * Called when the upload thread finishes. Only an uncanceled upload opens the e-mail link and
	 * reports usage and shares, with usage built from a fresh ConvertParameters rather than the
	 * user's settings; the window is closed on the GUI thread and the temporary folder deleted in
	 * every case.
	 */
	public void endPosting()
	{
		if (!this.isUploadCanceled){
			Util.openLink(getEmailLink(this.tmpFolder));
			
			//Post the usage
			ConvertParameters params = new ConvertParameters();
			
			Usage usage = new Usage(params, this.listImages, false, false, true);
			usage.post();	
			
			ABTesting.shares(CommonConfig.instance().language(), Main.info.registryDir);
		}
		QApplication.invokeAndWait(new Runnable()
		{
			public void run(){
				progress.close();
			}
		}); 
		
		//Delete outputFolder
		FileUtil.deleteAllRecursively(new File(this.outputFolder));		
	}
	
	/**
	 * Builds the sharing page address from Main.info.tinyURL(), with this job's folder id and the
	 * interface language as query parameters.
	 */
	private String getEmailLink(String tmpFolder)
	{
		return "https://www."+Main.info.tinyURL()+"/s-email.php?"
			+"tmpFolder="+tmpFolder+"&"
			+"language="+CommonConfig.instance().language();
	}
	
	@SuppressWarnings("unused")
	private ImageInfo loadMetadata(String imagePath)
	{
		return new ImageInfo(imagePath);
	}

	
	/**
	 * Prepare video
	 */
	public int prepareVideo(List<String> listImages, ConvertParameters params){

		// Runs entirely on the calling thread and calls QApplication.processEvents between steps
		// so the progress window repaints and its cancel button can be delivered. Returns -1 when
		// there is nothing to export or no connection, otherwise 0, including after a cancel.
		String strTxtInitializing = T.tr("sharingTxtInitializing");
		final String strTxtUploading = T.tr("sharingTxtUploading");
		T.tr("sharingTitleTooManyImages");
		T.tr("sharingTextTooManyImages");
		String strTitleNoInternet = T.tr("sharingTitleNoInternetConnection");
		String strTextNoInternet = T.tr("sharingTextNoInternetConnection");

		// don't do anything if nothing to export
		this.outputFolder = CommonConfig.instance().tempFolder()+"/"+this.tmpFolder; 
		if (listImages == null || listImages.size() == 0)
			return -1;
		
		// without a local IP address there is probably no Internet connection
		String ip = null;
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			//do nothing
		}
		if ( isNoInternetConnection(ip)){
			QMessageBox.information(null, strTitleNoInternet, strTextNoInternet);
			return -1;
		}

		//init progression window
		final ProgressWithImage progress = new ProgressWithImage();
		progress.init(listImages.size());
		progress.setMessageNow(strTxtInitializing ,"","");
		progress.show();
		progress.canceled.connect(this,"uploadCanceled()");
		QApplication.processEvents();
		
		// first create all directories needed
		int nbImagesConverted = 0; 
		new File(this.outputFolder).mkdirs();
		
		//Prepare convert params
		ConvertParams convertParams = new ConvertParams();
		convertParams.quality = 85;
		convertParams.doReduce = true;
		convertParams.doWatermark = false;
		convertParams.watermarkURL = Main.info.tinyurl;

		//Forward params
		convertParams.cameraWhiteBalance = params.rawParams.cameraWhiteBalance;
		convertParams.temperature = params.rawParams.temperature;
		convertParams.useBrightness = params.rawParams.useBrightness;
		convertParams.brightness = params.rawParams.brightness;
		convertParams.doDenoising = params.rawParams.doDenoising;
		convertParams.denoisingLevel = params.rawParams.denoisingLevel;
		convertParams.lProcessings = params.processingParams.lProcessings;

		// convert images to video now
		for (String image : listImages)
		{
			if (this.isUploadCanceled){
				break;
			}
			convertParams.width = 1280;
			convertParams.height = 1280;

			//Convert image
			QImage qImage = ImageAPI.loadImageWithNullReturn(image, convertParams);
			if (this.isUploadCanceled){
				break;
			}
			if (qImage==null || qImage.isNull()){
				continue;
			}
			
			// we need to convert it back to files because FFMPEG does not accept other methods
			final String output = this.outputFolder+"/"+String.format("%03d", (nbImagesConverted+1))+".jpg"; //naming is important for FFMPEG
			ErrorCode error = ConvertAPI.convert(qImage, image, output, convertParams);
			if (ErrorCode.OK.equals(error)){
				QApplication.processEvents();
				//after convert thumb
				if (this.isUploadCanceled){
					break;
				}
				final String imageThumb = this.outputFolder+"/"+FileUtil.getNameNoExtension(image)+ "_thumb.jpg";
				// Width and height are set back to 1280 at the top of each iteration, so this
				// thumbnail size doesn't carry into the next frame.
				convertParams.width = 250;
				convertParams.height = 250;
				error = ConvertAPI.convert(qImage, image, imageThumb, convertParams);
				if (!(ErrorCode.OK.equals(error))){
					continue;
				}

			}else if ( !(ErrorCode.OK.equals(error)) ){
				continue;
			}
			
			//track back result
			progress.setValue(nbImagesConverted);
			//set filename
			progress.setMessageNow(strTxtUploading,output, image);

			QApplication.processEvents();
			nbImagesConverted++;
		}
		progress.setValue(0);
		progress.setMaximum(0);
		progress.setMessageNow("Turning it to a video", this.outputFolder+"/slideshow.mp4");
		
		// A cancel during frame rendering removes the written frames and returns 0 without
		// building a video.
		if (this.isUploadCanceled){
			FileUtil.deleteAllRecursively(new File(this.outputFolder));
			progress.close();
			return 0;
		}

		//Get parameters
		int delay = params.slideshowParams.delay;
		int resolution = params.slideshowParams.resolution;
		String output = params.slideshowParams.output;
		String voiceoverPath = params.slideshowParams.filename;

		String fps = VideoAPI.convertDelayToFps(delay);
	
		// One delay slot per frame plus one more, truncated to whole seconds: with 10 frames and a
		// delay that converts to 2.5 seconds, (10 + 1) * 2.5 = 27.5 gives 27.
		int videoDuration = (int) ((nbImagesConverted + 1) * VideoAPI.convertDelayToSec(delay));//slideshow duration in sec
		
		//Make slideshow
		String inputPath = this.outputFolder+"/%03d.jpg";
		// Reads the frames back through the same %03d pattern used to name them; the output path
		// and voice-over file come from the slideshow settings.
		VideoAPI.makeSlideshow(inputPath, output, fps, videoDuration,voiceoverPath);
		    	
		//Delete outputFolder
		FileUtil.deleteAllRecursively(new File(this.outputFolder));
		
		progress.close();
		
		return 0;
	}


	/**
	 * Upload quota check for this client (given its ip); currently never limits.
	 */
	private boolean hasAlreadyUploadedTooMuch(String ip)
	{
		return false;
	}
	
	public boolean isNoInternetConnection(String ip)
	{
		if( ip == null){
			return true;
		}
		if( "127.0.0.1".equals(ip) ){
			return true;
		}
		return false;
	}
	
	/**
	 * Slot for the progress window's cancel signal; it only sets the flag, and work stops at the
	 * next point where a loop checks it.
	 */
	public void uploadCanceled(){
		this.isUploadCanceled = true;
	}
}
