/*
 * Converts one image, or each page of a multipage or PostScript file, to a reduced JPG and uploads
 * it to a remote gallery album. perform decides how to split the file into pages.
 * uploadSimpleImage then converts each page, copies metadata where the output can hold it, uploads
 * the result and deletes the converted file. Failures are collected in the inherited errors list,
 * and successes in oks and converted.
 */
package com.lanvevex.converter.conversion.task;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.ExternalAPI;
import com.lanvevex.commons.api.GalleryRemoteAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.parameters.SharingParameters;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.MetadataUtil;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.parameters.ParametersUtil;
import com.lanvevex.converter.error.ConvertError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadImage extends ConvertTask {
	
	private SharingParameters sharingParams;

	/**
	 * The base task gets default convert parameters; the sharing parameters supply the account and
	 * album.
	 */
	public UploadImage(String path, SharingParameters params){
		super(path, new ConvertParameters());
		this.sharingParams = params;
		strOut = ImageAPI.generateTempFilename("jpg");
	}
	
	public void perform() {
		final String uploading = T.tr("Uploading");

		// When action is unset the task does nothing and records no error.
		if(! action){
			return;
		}
		if(this.isStopped){
			this.errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, path));
			return;
		}

		progressText = uploading + " " + FileUtil.getFriendlyPath(path);

		List<ImagePage> inputImages = null;
		
		if(ImageAPI.isPS(path)){
			// PostScript is split into pages through Ghostscript; other possibly multipage files
			// are only split when the external page count is above one.
			inputImages = convertGhostscriptMultipage(path);
		}else if(ImageAPI.isPotentiallyMultipage(path)){
			//do we have more than one image
			int pageCount = ExternalAPI.executeMultiPageCount(path);
			if(pageCount > 1){
				inputImages = convertFastCMultipage(path, pageCount);
			}else{
				inputImages=prepareSimpleImage(path);
			}
		}else{
			inputImages=prepareSimpleImage(path);
		}
		
		// A null page list means preparation failed, and it is reported as one conversion error
		// for the whole file.
		if(inputImages != null){
			
			for(ImagePage ip : inputImages){
				uploadSimpleImage(ip, sharingParams);
				// Progress rises by one per page, whether or not that page's conversion succeeded.
				this.progress++;
			}
			
		}else{
			this.errors.add(new ConvertError(ConvertAPI.ErrorCode.ERROR_WHILE_CONVERTING, path));
		}
	}

	//convert and upload a single image/page
	private void uploadSimpleImage(ImagePage ip, SharingParameters params){

		//convert to a jpg in 1024x768
		ConvertParameters convertP = new ConvertParameters();
		convertP.basicParams.doConvert = true;
		convertP.basicParams.doReduce = true;
		convertP.basicParams.quality = 75;
		convertP.basicParams.format = "JPG";
		convertP.basicParams.width = 1024;
		convertP.basicParams.height = 768;
		convertP.basicParams.doPreserveMetadata = true;
		
		// The target is fixed at JPG, 1024x768 and quality 75, independent of the task's own
		// parameters.
		ConvertAPI.ErrorCode errorCode = 
			ConvertAPI.convert(ip.in, ip.out, 
					ParametersUtil.buildConvertParams(convertP));
		
		//make sure different metadata attributes are preserved
		if(convertP.basicParams.doPreserveMetadata && ConvertAPI.canStoreMetadata(ip.out)){
			MetadataUtil.copyMetadata(ip.in, ip.out);
		}		

		if(errorCode != ConvertAPI.ErrorCode.OK){
			errors.add(new ConvertError(errorCode,
					"Could not upload: " + ip.in));

			//delete file if corrupted
			File f = new File(ip.out);
			// Only a zero-length output is deleted; a non-empty partial output stays on disk.
			if (f.exists() && f.length()==0){
				if(!FileUtil.deleteFile(ip.out)){
					System.out.println("convert: problem delete " + ip.out); 
				}
			} 
		}else{
			//upload the converted file, then remove it
			upload(ip.out, params);
			// The converted file is deleted once uploadPictures returns, and the page is then
			// recorded as done.
			FileUtil.deleteFile(ip.out);		
		
			oks.add(ip.ok);
			converted.add(ip.converted);
		}
	}

	/**
	 * Sends a one-element list using the username, password and album id from the sharing
	 * parameters.
	 */
	private void upload(String strOut, SharingParameters params){
		List<String> lPictures = new ArrayList<String>();
		lPictures.add(strOut);
		
		GalleryRemoteAPI.uploadPictures(
				params.username, 
				params.password, params.albumId,
				lPictures);		
	}
	
	
	@Override
	public void after() {
	}


}
