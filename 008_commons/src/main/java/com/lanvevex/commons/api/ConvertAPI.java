/*
 * Converts an image file to another format, size and set of effects, choosing between the external
 * fastc tool and an in-process Qt pipeline. Every conversion funnels into the four-argument
 * convert: it either hands the whole job to freeimageConvert, or loads a QImage and runs rescale,
 * effects, transparency, watermark and save in that order. JPEG 2000 files above LIMIT_SID bytes
 * are cut into tiles by the external mrsid tool, and each tile is passed back through convert.
 * convert writes computed width, height and doReduce back into the ConvertParams it receives, so a
 * caller that reuses one instance sees those changes. convertAll drives batch runs behind a modal
 * progress dialog.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.Icons;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.tagging.PhotoTaggingAPI;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.parameters.PDFBackgroundParameters;
import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.parameters.WatermarkParameters;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class ConvertAPI {
	
	/**
	 * Each constant's toString goes through T.tr, so the display text is translated while name()
	 * still returns the constant identifier.
	 */
	public enum ErrorCode {
	    OK { public String toString() { return T.tr("OK"); } },
	    NULL_PARAMETER { public String toString() { return T.tr("NULL_PARAMETER"); } },
	    NOT_LOADABLE_INPUT { public String toString() { return T.tr("NOT_LOADABLE_INPUT"); } },
	    NOT_LOADABLE_RAW { public String toString() { return T.tr("NOT_LOADABLE_RAW"); } },
	    NO_MEMORY_WHILE_REDUCING { public String toString() { return T.tr("NO_MEMORY_WHILE_REDUCING"); } },
	    ERROR_WHILE_CONVERTING { public String toString() { return T.tr("ERROR_WHILE_CONVERTING"); } },
	    COULD_NOT_CREATE_TEMP { public String toString() { return T.tr("COULD_NOT_CREATE_TEMP"); } },
	    CANNOT_OVERWRITE { public String toString() { return T.tr("CANNOT_OVERWRITE"); } },
	    CANNOT_READ { public String toString() { return T.tr("CANNOT_READ"); } },
	    CANNOT_WRITE { public String toString() { return T.tr("CANNOT_WRITE"); } },
	    COULD_NOT_CREATE_DIR { public String toString() { return T.tr("COULD_NOT_CREATE_DIR"); } },
	    INTERRUPTED { public String toString() { return T.tr("INTERRUPTED"); } };
	}
	
	private static final Logger logger = Logger.getLogger(ConvertAPI.class);

    /**
     * File-size threshold in bytes (5,000,000) above which a JPEG 2000 input is converted tile by
     * tile rather than loaded whole.
     */
    public static final int LIMIT_SID=5000000;
	
    /**
	 * related external types, device, use etc
	 */
	public static String[] devices = {"iPhone","iPad","Google Android","iPod" ,"iPod Touch","iPod Nano","Apple TV","Nokia","Mobile phones","Blackberry","iRiver","Creative Zen","Zune","Archos","xBox","PS3","PSP","Palm","LG Chocolate","Walkman","Bravia","TV"};		
	/**
	 * all possible formats, with or without export to possible file
	 */
	public static String[] formatAppearance = {"JPEG","JPEG 2000","PNG","TIFF","GIF","BMP","WBMP","ICO","SVG","EPS","PostScript","PDF","TARGA","PPM","PGM","PBM","XPM"};
	/**
	 * extension corresponding to appearance
	 */
	public static String[] formatExt = {"jpg","jp2","png","tif","gif","bmp","wbmp","ico","svg","eps","ps","pdf","tga","ppm","pgm","pbm","xpm"};
	
	/**
	 * for freeimage converter / fastc
	 */
	public static String[] freeimageOutput = {"jpg","png","tif","tiff","gif","bmp","wbmp","ico","tga","ppm","pgm","pbm","xpm"};
	
	/**
	 * convert with default parameters
	 * @param pathIn
	 * @param pathOut
	 * @return error code or OK, success
	 */
	public static ErrorCode convert(String pathIn, String pathOut){
		// A null image tells convert to load pathIn itself, which also lets it pick the external
		// fast path.
		return convert(null, pathIn, pathOut, new ConvertParams());	
	}
	
	/**
	 * convert with the given parameters
	 * @param pathIn
	 * @param pathOut
	 * @param params
	 * @return error code or OK, success
	 */
	public static ErrorCode convert(String pathIn, String pathOut, ConvertParams params){
		// Only this overload guards against nulls; the four-argument convert reads params fields
		// before any null check.
		if (pathIn==null|| pathOut==null|| params==null) return ErrorCode.NULL_PARAMETER;
		return convert(null, pathIn, pathOut, params);
	}
	
	/**
	 * convert one page of a PS input
	 * @param pathIn
	 * @param pathOut
	 * @param params
	 * @return
	 */
	public static ErrorCode convertOnePagePS(String pathIn, String pathOut, ConvertParams params){
		// The preloaded page is passed as the image, which skips every tool-selection branch in
		// convert; if loadPS returns null, convert loads pathIn itself.
		if (ImageAPI.isPS(pathIn)) {
			QImage img = PSAPI.loadPS(pathIn);
				return convert(img, pathIn, pathOut, params);
		}
		return ErrorCode.NOT_LOADABLE_INPUT;
	}
	
	public static ErrorCode convert(QImage img, String pathIn, String pathOut, ConvertParams params){
		// Works on a copy so the extra entries appended below never land in params.lProcessings.
		List<Processing> processings = new ArrayList<Processing>();

		if(params!=null && params.lProcessings!=null){
			processings.addAll(params.lProcessings);
		}

		boolean isRawInput = ImageAPI.isRAW(pathIn);
		String extensionOutput=FileUtil.getExtension(pathOut).toLowerCase();
		
		// The boost and colortemp entries appended here are not among the names
		// noForbiddenProcessing rejects, so they never block the fast path.
		addExtraProcessing(processings,params);
		
		int width = params.width;
		int height = params.height;	
        // The -1 sizes are also written back into params, so freeimageConvert and the rescale
        // calls see the same values.
        if(!params.doReduce) {
        	width = -1; 
        	height = -1;
        	params.width = width;
        	params.height = height;
        }
        
        boolean veryLargeOutput=false;
        // Uses params.width and params.height as they stand here; in percent mode they are not yet
        // recomputed from the image, e.g. 6000x5000 gives 30,000,000 > 25,000,000 and sets the
        // flag.
        if( (params.doReduce||params.doReducePercentoforiginal||params.doAdvancedResize)
				&&
				( (params.width*params.height) > 25000000)){
        	veryLargeOutput=true;
        }
			
			// With a caller-supplied image, none of the loading or external fast paths below are
			// tried.
			if(img!=null){ 
				;//do nothing
			}else{ 

				File f=new File(pathIn);
				// Both conditions must hold: a JPEG 2000 file of 5,000,001 bytes or more goes to
				// the tiled path; smaller ones are loaded normally.
				if(ImageAPI.isJPEG2000(pathIn)
						&&
						f.length()>LIMIT_SID
						
						){
					logger.debug("convertLargeJPEG2000<br>");
					return convertLargeJPEG2000(pathIn, pathOut, params);
				}
				else
				{
					// isFreeImageOutput matches exact lowercase extensions, so an output named
					// ".jpeg" is not a proper output and forces the Qt pipeline.
					boolean properOutput =
						(isFreeImageOutput(extensionOutput)
						||
						ImageAPI.isPS(pathOut));
					
					// If the fast path is ruled out, the embedded preview is written to pathOut,
					// loaded, and re-run through convert with that image, so the Qt pipeline
					// overwrites pathOut with the final result.
					if(isRawInput && params.onlyExtractPreview){
						if(noForbiddenProcessing(processings, params.watermarkParams)
							&&
							(!params.isTransparentBackground)
							&&
							properOutput
							){
						return freeimageConvert(pathIn, pathOut, params);
						}
						else{					
							img = extractPreviewForRAW(pathIn, pathOut, true);
							return convert(img,pathIn, pathOut,params);
						}
						
					}
					else if(isRawInput
							&&
							properOutput
							&&
							noForbiddenProcessing(processings, params.watermarkParams)
							&&
							(!params.isTransparentBackground)
							){
							return freeimageConvert(pathIn, pathOut, params);
					}
					else if(ImageAPI.isFreeImage(pathIn)
							&&
							properOutput
							&&
							noForbiddenProcessing(processings, params.watermarkParams)
							&&
							(!params.isTransparentBackground)
							&&
							(			
										(params.lProcessings.size()>0)
										||
										veryLargeOutput					
									)
							){
							return freeimageConvert(pathIn, pathOut, params);
					}
					else if(ImageAPI.isJPEG(pathIn)
							&&
							properOutput
							&&
							noForbiddenProcessing(processings, params.watermarkParams)
							&&
							(!params.isTransparentBackground)
							){

						// Uses cached metadata dimensions to send JPEGs above 25,000,000 pixels to
						// the external tool; missing metadata or unparsable sizes fall through to
						// loading in memory.
						MetadataMap metaMap=DynamicConfig.instance().getMetadatas(pathIn);
						if(metaMap!=null){
						try{
							int w=Integer.parseInt(metaMap.getImageHeight());
							int h=Integer.parseInt(metaMap.getImageWidth());
							if((w*h)>25000000){								
								return freeimageConvert(pathIn, pathOut, params);
							}								
						}catch (NumberFormatException e){	
						}
						}
					}
				}
				// Reached by every input that did not return above, including JPEGs at or below
				// the pixel limit.
				img = ImageAPI.loadImageWithNullReturn(pathIn, params);
			}
			
			
			if(img!=null && !img.isNull()){
				;//do nothing				
			}else{
				// A RAW input that fails to load gets its own error code, which lets callers tell
				// it apart from other unreadable files.
				if(isRawInput) return ErrorCode.NOT_LOADABLE_RAW;
				return ErrorCode.NOT_LOADABLE_INPUT;
			}

			// Percent mode recomputes the target from the loaded image, e.g. 4000x3000 at 25 gives
			// 1000x750, and turns doReduce on in the caller's params.
			if(params!=null && params.doReducePercentoforiginal){
				width = (int)(img.width()*(params.percentoforiginal/100.)); 
				height = (int)(img.height()*(params.percentoforiginal/100.));
				params.doReduce=true;
				params.width = width;
				params.height = height;
			}
        				
			QImage converted; 
			// The first flag set wins, tested in the order aspect ratio, fit with color, crop,
			// stretch.
			if (params.doAdvancedResize){
				if(params.scaleDoAspectRatio){ 					
					converted = ImageEffectsAPI.rescaleAspectRatio(img, params.aspectRatioX, params.aspectRatioY, params.scaleCropAlign);
				}
				else if(params.scaleDoFitWithColor){
					
					QColor color = new QColor(params.scaleColorR,params.scaleColorG,params.scaleColorB,params.scaleColorA);
					converted = ImageEffectsAPI.rescaleColor(img, width, height, color);					
				}
				else if(params.scaleDoCrop){
					converted = ImageEffectsAPI.rescaleCrop(img, width, height, params.scaleCropAlign);		    				
				}
				else if(params.scaleDoStretch){
					converted = ImageEffectsAPI.rescaleStretch(img, width, height);
				}
				else {
		        	converted=ImageEffectsAPI.rescale(img, width, height); 
				}		        				
			}
			else{
	        	converted=ImageEffectsAPI.rescale(img, width, height);
        	} 
			// A null or empty rescale result is reported as a memory failure, and effects only run
			// on a valid rescaled image.
			if(converted!= null && !converted.isNull()){
				converted = ImageEffectsAPI.doAll(converted, params, pathIn);			
			}
			else{
				logger.debug("NO_MEMORY_WHILE_REDUCING<br>");
				return ErrorCode.NO_MEMORY_WHILE_REDUCING;
			}
				
			if(params.isTransparentBackground) {
				converted = setTransparentBackground(converted,converted.width(), converted.height());
			}
			
			// The painter draws straight onto converted and must be ended before saveImage reads
			// the image.
			if (params.doWatermark){
				QPainter painter= new QPainter(converted);
				PDFBackgroundParameters background = new PDFBackgroundParameters();
				background.isColorOrImage=false;
				ImageAPI.addWatermark(painter, converted.width(), converted.height(), params.watermarkURL, background);
				painter.end();
			}
			
			
	        // saveImage signals success with 0; any other value becomes ERROR_WHILE_CONVERTING.
	        int res = ImageAPI.saveImage(converted, pathOut, params);   
	        if(res != 0) {
	        	logger.debug("ERROR_WHILE_CONVERTING");
	        	return ErrorCode.ERROR_WHILE_CONVERTING;
	        }
		    else return ErrorCode.OK;
		   
	}
	
	/**
	 * Prefers the cached metadata map and reads the tag from the file only when no map is cached.
	 */
	public static String getOrientation(String pathIn) {
		MetadataMap metadatas = DynamicConfig.instance().getMetadatas(pathIn);
		String orientation = "";
		if(metadatas == null) 
			orientation = PhotoTaggingAPI.readOrientation(pathIn);
		else 
			orientation = metadatas.getImageOrientation();
		return orientation;
	}
	
	/**
	 * Each step is inserted at index 0, so it runs ahead of the existing processings. In two-step
	 * cases the flip is inserted after the rotate and ends up first in the list. An orientation
	 * matching no index from 1 to 7 adds nothing.
	 */
	private static void addRotationToParams(String orientation,List<Processing> lProcessings){
		Processing processing = null;
		HashMap<String, String>params = null;
		
		//change of orientation detected
		if(PhotoTaggingAPI.Orientations[1].equals(orientation)) {
			processing = new Processing("flip",null,1);
			params = new HashMap<String,String>();
			params.put("horizontal","true");
			processing.setParams(params);
			lProcessings.add(0,processing);
		}
		else if(PhotoTaggingAPI.Orientations[2].equals(orientation)) {
			processing = new Processing("rotate",null,1);
			params = new HashMap<String,String>();
			params.put("angle","180");
			processing.setParams(params);
			lProcessings.add(0,processing);
		}
		else if(PhotoTaggingAPI.Orientations[3].equals(orientation)) {
			processing = new Processing("flip",null,1);
			params = new HashMap<String,String>();
			params.put("horizontal","false");
			params.put("vertical","true");
			processing.setParams(params);
			lProcessings.add(0,processing);
		}
		else if(PhotoTaggingAPI.Orientations[4].equals(orientation)) {
			processing = new Processing("rotate",null,1);
			params = new HashMap<String,String>();
			params.put("angle","270");
			processing.setParams(params);
			lProcessings.add(0,processing);
			processing = new Processing("flip",null,1);
			params = new HashMap<String,String>();
			params.put("horizontal","true");
			processing.setParams(params);
			lProcessings.add(0,processing);
		}
		else if(PhotoTaggingAPI.Orientations[5].equals(orientation)) {
			processing = new Processing("rotate",null,1);
			params = new HashMap<String,String>();
			params.put("angle","90");
			processing.setParams(params);
			lProcessings.add(0,processing);
		}
		else if(PhotoTaggingAPI.Orientations[6].equals(orientation)) {
			processing = new Processing("rotate",null,1);
			params = new HashMap<String,String>();
			params.put("angle","270");
			processing.setParams(params);
			lProcessings.add(0,processing);
			processing = new Processing("flip",null,1);
			params = new HashMap<String,String>();
			params.put("horizontal","true");
			processing.setParams(params);
			lProcessings.add(0,processing);
		}
		else if(PhotoTaggingAPI.Orientations[7].equals(orientation)) {
			processing = new Processing("rotate",null,1);
			params = new HashMap<String,String>();
			params.put("angle","270");
			processing.setParams(params);
			lProcessings.add(0,processing);
		}	
	}
	
	/**
	 * return true if the list is not empty and holds no watermark, crop, flip or rotate processing
	 * @param processings
	 * @return
	 */
	private static boolean hasProcessing(List<Processing> processings){
		// A null or empty list counts as having no processing; otherwise the first watermark,
		// crop, flip or rotate entry decides.
		if(processings == null || processings.size()==0) return false;
		for (Processing proc : processings) 
			if("watermark".equals(proc.getName()) || "crop".equals(proc.getName()) ||  "flip".equals(proc.getName()) || "rotate".equals(proc.getName()))
				return false;
		return true;
	}
	
	/**
	 * false if a watermark, crop, flip, rotate or frames processing is on the list
	 * or the watermark parameter is set
	 * @param processings
	 * @return
	 */
	private static boolean noForbiddenProcessing(List<Processing> processings, WatermarkParameters watermarkParams){
		// The watermark parameters are checked before the list, so they reject even when the list
		// is null. "frames" is rejected here but not in hasProcessing.
		if(watermarkParams!=null && watermarkParams.isDoWatermark()) return false;
		if(processings == null) return true;
		for (Processing proc : processings) 
			if("watermark".equals(proc.getName()) 
					|| "crop".equals(proc.getName()) 
					||  "flip".equals(proc.getName())
					|| "rotate".equals(proc.getName())
					|| "frames".equals(proc.getName())
					)
				return false;
		return true;
	}

	/**
	 * fastc with " -e" writes the embedded preview to pathOut; the loop then removes helper files
	 * such as "/tmp/a.thumb.jpg" for pathOut "/tmp/a.jpg", or "/tmp/a.jpg.thumb.ppm" for the ppm
	 * case.
	 */
	public static QImage  extractPreviewForRAW(String pathIn, String pathOut, boolean autorotate){
		String strparams=" -e";
		ExternalAPI.executeFastcEffect(pathIn, pathOut, strparams );
		//remove the possible .thumb.<ext> temp files
		String[] poss_ext = {"jpg","ppm","tiff","tif"};
		for (String tmp_ext : poss_ext) {
			String tmp = pathOut.replaceAll(new StringBuilder().append(".").append(tmp_ext).append("$").toString()
										, "");
			tmp = new StringBuilder().append(tmp).append(".thumb.").append(tmp_ext).toString();
			if(FileUtil.deleteFile(tmp)) System.out.println("temp file deleted");
		}
		QImage img = new QImage (pathOut);
		// Orientation is applied only to a loaded, non-empty image; otherwise the image is
		// returned as is and convert reports it as not loadable.
		if( img!=null && !img.isNull() && img.width() != 0 && img.height() != 0 ) {
			if(autorotate)
				img = ImageAPI.applyOrientation(pathIn, img);
		}
		return img;
	}

	

	/**
	 * 
	 * @param pathIn
	 * @param pathOut
	 * @param params
	 * @return error code or OK, success
	 */
	static ErrorCode freeimageConvert(String pathIn, String pathOut, ConvertParams params){
		// Builds one argument string for fastc; success is judged only by pathOut existing with
		// nonzero length afterwards.
		String p="";
	
		//JPEG quality
		if (params.quality > 0)
			p+=" -quality "+params.quality;
		
			// Reduce arguments are emitted only when doReduce or the percent reduction is set.
			// Here fit-with-color is tested before crop, stretch and aspect ratio, while convert
			// tests aspect ratio first.
			if (params.doReduce || params.doReducePercentoforiginal) {
				// Percent reduction takes precedence over every other resize option.
				if(params.doReducePercentoforiginal) p+=(" -reducepercent "+params.percentoforiginal);
				else if(params.doAdvancedResize){
						int width = params.width;
						int height = params.height;	
						if(params.scaleDoFitWithColor){
							p+=" -reducecolor "+width+" "+height+" "+params.scaleColorR+" "+params.scaleColorG+" "+params.scaleColorB+" "+params.scaleColorA;
						}		
						else if(params.scaleDoCrop){
							p+=" -reducecrop "+width+" "+height+" "+params.scaleCropAlign;										
						}
						else if(params.scaleDoStretch){
							p+=" -reducestretch "+width+" "+height;
						}
						else if(params.scaleDoAspectRatio){ 	
							p+=" -reducear "+params.aspectRatioX+" "+params.aspectRatioY+" "+params.scaleCropAlign;
						}
						else p+=" -reduce "+width+" "+height;   
						}
				else{
						int width = params.width;
						int height = params.height;
						p+=" -reduce "+width +" "+height;
				}
		}
			
		// RAW inputs get their decoding options appended after the resize arguments.
		if(ImageAPI.isRAW(pathIn)){
			p+=" "+ImageAPI.interpretRAWParameters(pathIn, params);			
		}
		
		// Rebuilds the processing list exactly as convert does, copy plus extras, so both paths
		// apply the same effects.
		List<Processing> processings = new ArrayList<Processing>();
		if(params!=null&& params.lProcessings!=null){
			processings.addAll(params.lProcessings);
		}		
		addExtraProcessing(processings, params);
		//append the effect parameters
		StringBuffer bufEffects =new StringBuffer();
		for (Processing proc : processings) {
			ImageEffectsAPI.createParameters(bufEffects,proc);
		}
		
		p+=bufEffects.toString();
		
		// The watermark is drawn by fastc, which is given the temp folder as a quoted argument.
		if(params.doWatermark) 
			p+=" -wtkb \""+CommonConfig.instance().tempFolder()+"\"";
		// PostScript output is rendered first to a .jpg (EPS with JPEG embedding) or a .bmp beside
		// pathOut, which PSAPI then wraps into pathOut.
		if(ImageAPI.isPS(pathOut)){
			int res=0;
			if(ImageAPI.isEPS(pathOut) && params.doEmbedAsJPEG){
				String jpg=FileUtil.getPath(pathOut)+"/"+FileUtil.getNameNoExtension(pathOut)+".jpg";				
				ExternalAPI.executeFastcEffect(pathIn, jpg, p);
				res=PSAPI.embedAsJPEG(jpg, pathOut);
			}
			else{
				String bmp=FileUtil.getPath(pathOut)+"/"+FileUtil.getNameNoExtension(pathOut)+".bmp";				
				ExternalAPI.executeFastcEffect(pathIn, bmp, p);
				res=PSAPI.savePS(bmp, pathOut);
			}
		}
		else {
			ExternalAPI.executeFastcEffect(pathIn, pathOut, p);
		}
		File f=new File(pathOut);
		if (f.exists() && f.length()>0)
			return ErrorCode.OK;
		else return ErrorCode.CANNOT_WRITE;
	}

	/**
	 * @param extension
	 * @return true if extension is considered as output format by freeimage lib for preview
	 */
	private static boolean isFreeImageOutput(String extension) {
		// Exact match, so callers must lowercase first. The list has both "tif" and "tiff" but no
		// "jpeg".
		for (String freeimageExt : freeimageOutput) {
			if(freeimageExt.equals(extension)) return true;
		}
		return false;
	}
	
	/**
	 * Mutates the given list; each boost is appended only if its name is not already present, so
	 * calling this twice on one list adds it once. The colortemp entry has no such check.
	 */
	public static void addExtraProcessing(List<Processing> processings,ConvertParams params){
		if(params.boostContrast && !ImageEffectsAPI.isAlreadyInProcessingList("histogramequalization", processings)){
			Processing proc =new Processing("histogramequalization",null,0);			
			processings.add(proc);
		}
		if(params.boostColor && !ImageEffectsAPI.isAlreadyInProcessingList("saturationequalization", processings)){
			Processing proc =new Processing("saturationequalization",null,0);
			processings.add(proc);
		}
		if(params.boostSharpness && !ImageEffectsAPI.isAlreadyInProcessingList("refocus", processings)) {
			Processing proc =new Processing("refocus",null,0);
			HashMap<String, String> hm=new HashMap<String, String>();
			hm.put("window", "5");
			proc.setParams(hm);
			processings.add(proc);
		}
		// Only the value 2 adds a colour-temperature step; the temperature is passed as a decimal
		// string.
		if(params.cameraWhiteBalance==2){//parameters indicate custom
			Processing proc =new Processing("colortemp",null,0);
			HashMap<String, String> hm =new HashMap<String ,String>();
			hm.put("temperature",""+params.temperature);
			proc.setParams(hm);
			processings.add(proc);
		}
    }
	
	private static QImage setTransparentBackground(QImage img,int width, int height) {
		//the color of the top left pixel becomes transparent
    	QImage img2 = img.createMaskFromColor(img.pixel(0,0),Qt.MaskMode.MaskOutColor);
		img.setAlphaChannel(img2);
	    return img;
	}

	private static ErrorCode extractPreviewForJPEG(String pathIn,
			String pathOut, ConvertParams params) {
		// The result depends only on whether pathOut already exists and is non-empty.
		File f=new File(pathOut);
		if (f.exists() && f.length() > 0) return ErrorCode.OK;
		else return ErrorCode.CANNOT_WRITE;
	}

	private static ErrorCode convertLargeJPEG2000(String pathIn, String pathOut, ConvertParams params) {
		String outputExt=FileUtil.getExtension(pathOut).toLowerCase();
	
		// JPEG and TIFF outputs are written by mrsid directly, and OK is returned without checking
		// the output file.
		if("jpg".equals(outputExt)||"jpeg".equals(outputExt)){
			ExternalAPI.executeMrsid(pathIn, pathOut);
			return ErrorCode.OK;
		}
		else if ("tiff".equals(outputExt)||"tif".equals(outputExt)){
			ExternalAPI.executeMrsid(pathIn, pathOut);
			return ErrorCode.OK;
		}
		
		//get and store in a qrect the full image dimensions
		String strTempfileName=ImageAPI.generateTempFilename("jpg");
		// mrsid writes a throwaway temp JPEG only to report the full dimensions; a null rect means
		// the input could not be read.
		QRect rect=ExternalAPI.executeMrsidSize(pathIn, strTempfileName);
		FileUtil.deleteFile(strTempfileName);
		if(rect==null) return ErrorCode.NOT_LOADABLE_INPUT;

		int counter = 0;
		ErrorCode result = ErrorCode.OK;
		int nbSquares =  0;
		
		//number of squares from the larger side		
		if(rect.width() > rect.height()){
			// One more tile than the larger side holds in 5000-pixel units, e.g. 12000x8000 gives
			// 3, with tiles of 4000x2666 in a 3x3 grid.
			nbSquares =  (rect.width() / 5000)+1;				
		}
		else{
			nbSquares =  (rect.height() / 5000)+1;				
		}
		
		int squareW = (rect.width()/nbSquares);
		int squareH = (rect.height()/nbSquares);

		for (int j = 0; j < nbSquares; j++) {
			for (int i = 0; i < nbSquares; i++) {

				// The column comes from counter % nbSquares and the row from counter / nbSquares,
				// each offset by half a tile; counter 4 of 3 gives x = 4000+2000 = 6000 and y =
				// 2666+1333 = 3999.
				int x = ((counter % nbSquares) * squareW)+squareW/2 ;
				int y = ((counter / nbSquares) * squareH)+squareH/2 ;
				QRect square=new QRect(x,y,squareW,squareH);
				strTempfileName=ImageAPI.generateTempFilename("jpg");
				ExternalAPI.executeMrsidLimited(pathIn, strTempfileName, square);
				// Each tile goes through convert as a plain JPEG temp file, so it cannot re-enter
				// this path. A failing tile's error code is returned.
				ErrorCode tileErr = convert(strTempfileName, 
						FileUtil.generateForSequence(pathOut,counter),
						params);		
				FileUtil.deleteFile(strTempfileName);
				// Later failures overwrite earlier ones, so when several tiles fail the last one's
				// code is returned.
				if(!ErrorCode.OK.equals(tileErr)) result = tileErr;
				counter++;
			}
		}
		return result;
			
	}
	
	/**
	 * The directory expansion appends to the caller's lPaths, so the list must be modifiable. Only
	 * one level is expanded: directories found inside are skipped in the main loop.
	 */
	public static List<String> convertAll(List<String> lPaths, boolean isSameFolderOrTemp, String format, int width, int height){
		List<String> listPathOut = new ArrayList<String>();
		
		//Add the children of a directory in the list
		List<String> lAdd = new ArrayList<String>();
		for (String path : lPaths) {
			File f = new File(path);
			if(f.isDirectory()){
				for (String child : f.list()) {
					lAdd.add(path+"/"+child);
				}
			}
		}
		lPaths.addAll(lAdd);
		String str_Converting_photos=T.tr("Converting_photos");
		String str_Abort=T.tr("Abort");
		// The maximum is the expanded list size, so directory entries still advance the bar.
		QProgressDialog progress = new QProgressDialog(str_Converting_photos,str_Abort,0,lPaths.size());
		progress.setWindowTitle("Contenta-Converter");
		progress.setWindowIcon(new QIcon(Icons.WINDOW_ICON("")));
		progress.setWindowModality(Qt.WindowModality.WindowModal);
		int i=0;
		for (String path : lPaths) {
			progress.setValue(i);
			if(progress.wasCanceled()) break;
	    	File f = new File(path);
			if(f.isDirectory()) continue;
			//to same folder or temp
			String folder = "";
			if(isSameFolderOrTemp)
				folder = FileUtil.getPath(path);
			else
				folder = CommonConfig.instance().tempFolder();
			//to correct format (given)
			String pathOut = folder+"/"+FileUtil.getNameNoExtension(path)+".converted."+format;
			//with given height and width
			ConvertParams params = new ConvertParams();
			params.doPreserve = true;
    		// Reduction is requested only when both sizes differ from -1; otherwise the original
    		// size is kept.
    		if(width!=-1 && height!=-1){
    			params.doReduce= true;
            	params.width = width;
            	params.height = height;
    		}
			ErrorCode err = ConvertAPI.convert(path, pathOut, params);
		    // Only successful outputs are returned; failed files are silently dropped.
		    if(ErrorCode.OK.equals(err)) listPathOut.add(pathOut);
		    
		    i++;
		}    
		// Fills the bar to its maximum even after a cancel.
		progress.setValue(lPaths.size());
		return listPathOut;
	}
	
	
	
	/**
	 * only formats (the most current) supporting metadata
	 * and embedding them in files (without sidecar)
	 * @param path
	 * @return
	 */
	public static boolean canStoreMetadata(String path){
		// Matches by the lowercased extension suffix, so "JPG" and "Tiff" count while "gif" and
		// "bmp" do not.
		if(path==null) {
			return false;
		}
		String outputExtension=FileUtil.getExtension(path).toLowerCase();
		if(outputExtension.endsWith("jpg") || outputExtension.endsWith("jpeg") 
			|| outputExtension.endsWith("tiff") ||outputExtension.endsWith("tif") 
					|| outputExtension.endsWith("png") ||outputExtension.endsWith("jp2"))
			return true;
		return false;
	}
	
	public static boolean isMultiPage(String path) {
		// PostScript is always treated as multi-page; other candidates need an external page count
		// above 1.
		if(ImageAPI.isPS(path)) 
			return true;
		if(ImageAPI.isPotentiallyMultipage(path)) {
			int nbPages = ExternalAPI.executeMultiPageCount(path);
			if(nbPages>1) 
				return true;
		}
		return false;
	}
	
	public static void main(String[] args){
		// The QApplication must be initialized before any QImage is created. The calls run three
		// source sizes against each of three target sizes.
		QApplication.initialize(args);
		int w_o = 320;
		int h_o = 200;
		int w_e = 500;
		int h_e = 500;
		testRescaleColor(w_o, h_o, w_e, h_e);
		w_o = 800;
		h_o = 400;
		testRescaleColor(w_o, h_o, w_e, h_e);
		w_o = 400;
		h_o = 800;
		testRescaleColor(w_o, h_o, w_e, h_e);
		w_o = 320;
		h_o = 200;
		w_e = 900;
		h_e = 500;
		testRescaleColor(w_o, h_o, w_e, h_e);
		w_o = 800;
		h_o = 400;
		testRescaleColor(w_o, h_o, w_e, h_e);
		w_o = 400;
		h_o = 800;
		testRescaleColor(w_o, h_o, w_e, h_e);
		w_o = 320;
		h_o = 200;
		w_e = 500;
		h_e = 900;
		testRescaleColor(w_o, h_o, w_e, h_e);
		w_o = 800;
		h_o = 400;
		testRescaleColor(w_o, h_o, w_e, h_e);
		w_o = 400;
		h_o = 800;
		testRescaleColor(w_o, h_o, w_e, h_e);
	}
	
	private static void testRescaleColor(int w_o, int h_o, int w_e, int h_e) {
		// Makes a blank ARGB image of the source size, stretches it to the target, prints both
		// sizes, and prints "FAIL" when the output size differs from the target.
		QImage img=new QImage(w_o,h_o,QImage.Format.Format_ARGB32_Premultiplied);
		QImage converted;
		converted =  ImageEffectsAPI.rescaleStretch(img, w_e, h_e);
		
		System.out.println("input res: "+w_o+"x"+h_o+" ; expected res: "+w_e+"x"+h_e);
		System.out.println("output res: "+converted.width()+"x"+converted.height());

		if(w_e!=converted.width() || h_e!=converted.height()){
			System.out.println("FAIL");
		}

	}   
      
}
