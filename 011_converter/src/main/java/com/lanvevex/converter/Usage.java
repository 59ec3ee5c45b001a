/*
 * Gathers one conversion's settings and the first input file's metadata and posts them as two
 * forms to usage endpoints. The constructor reads the conversion parameters, registration state
 * and product info; post then works on a new thread, sending the settings form, loading metadata
 * of the first input file into the private fields, and sending a second form built from them. Both
 * forms are flat arrays of alternating field names and string values. Any failure while posting is
 * swallowed, so nothing reaches the caller.
 */
package com.lanvevex.converter;

import com.lanvevex.commons.ABTesting;
import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.ClientHttpRequest;
import com.lanvevex.commons.api.tagging.PhotoTaggingAPI;
import com.lanvevex.commons.help.RegistrationUtil;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Contenta Convert+ can collect usage stats.
 *
 */
public class Usage {
    /**
     * When false, post still starts a thread but sends nothing.
     */
    private static final boolean doPostUsage = true;
    private static final String POST_USAGE = "http://www.usage-stats.example/usage.php";
    private static final String POST_METADATA = "http://www.usage-stats.example/insert_metadata.php";
    /**
     * Days since first use, as computed by RegistrationUtil for the current product.
     */
    public int days_spent;
    public boolean facebook; //upload to facebook
    public boolean twitter; //upload to twitter
    public boolean online; //upload location
    public String output; //output format
    public boolean rename;
    public boolean subfolder;
    public boolean reduce;
    public boolean effect;
    public boolean annotation;
    public boolean pdfalbum;
    public boolean haspaid; //registered
    /**
     * Upper-cased extension of the first input file; stays null when no file list was given.
     */
    private String input; //input format
    private int nbimages;
    private String filename;
    private String tinyurl;
    //special fields for content_user_generated
    private String mime;
    private String bitpersample;
    private String height;
    private String width;
    private String model;
    private String make;
    private String pixelformat;

    
    /**
     * When inputfilenames is not null it must hold at least one entry, because the first one is
     * read for the extension and filename.
     */
    public Usage(ConvertParameters params, List<String> inputfilenames, boolean facebook, boolean twitter, boolean online) {
        days_spent = RegistrationUtil.nbDaysSinceFirstUse(Main.info);
        this.facebook = facebook;
        this.twitter = twitter;
        this.online = online;

        output = params.basicParams.format;
        rename = params.renameParams.doRename;
        subfolder = params.subfoldersParams.doSubfolders;
        reduce = params.basicParams.doReduce;
        // True whenever the processing list exists and is not empty.
        effect = (params.processingParams.lProcessings != null && params.processingParams.lProcessings.size() > 0);
        annotation = (params.processingParams.lProcessings != null && params.processingParams.lProcessings.size() > 0);//annotation is a special effect
        pdfalbum= params.pdfParams.doPDFAlbum;
        haspaid = CommonConfig.instance().isRegistered();
        tinyurl = Main.info.tinyurl;
        if (inputfilenames != null) {
            nbimages = inputfilenames.size();
            input = FileUtil.getExtension(inputfilenames.get(0));
            filename= inputfilenames.get(0);
        }
        // Case is normalized after both values are set, e.g. "jpg" becomes "JPG"; null values are
        // left alone.
        if (output!=null) {
            output = output.toUpperCase();
        }
        if (input!=null) {
            input = input.toUpperCase();
        }
    }
    
    /**
     * Alternating name and value pairs; each value is concatenated with "" so booleans become
     * "true" or "false" and nulls become "null".
     */
    public Object[] getPostObject() {
        return new Object[] {
            "action", "create", "days_spent", days_spent+"",
            "facebook", facebook+"", "twitter", twitter+"", "online", online+"",
            "output", output+"", "rename", rename+"", "subfolder", subfolder+"", 
            "reduce", reduce+"", "effect", effect+"", "annotation", annotation+"", "pdfalbum", pdfalbum+"", 
            "haspaid", haspaid+"", "nbimages", nbimages+"", "input", input+"", "tinyurl", tinyurl+"",
            "os",Util.OS_NAME+"",
            "experience", ABTesting.abExperience+"", "version", ABTesting.abVersion+"",
            "secret", "ABCDEF"};
    }
    
    /**
     * Second form, built from the metadata fields; the image count goes out under "number".
     */
    public Object[] getPostObjectContentUserGenerated(){
    	return new Object[] {
    			"secret", "ABCDEF", 
    			"make", make+"",
    			"model", model+"",
    			"input", input+"",
    			"output", output+"",
    			"width", width+"",
    			"height", height+"",
    			"bitpersample", bitpersample+"",
    			"mime", mime+"",
    			"pixelformat", pixelformat+"",
    			"number", nbimages+"",
    	};
    }
    
  
    
    /**
     * Joins all response lines with no separators; a read error stops the loop and returns what
     * was read so far, and the reader is closed afterwards.
     */
    private static String readInput(InputStream inputStream) {
        BufferedReader in = new BufferedReader(
                    new InputStreamReader(inputStream));
        String inputLine = "";
        StringBuffer sb = new StringBuffer();
        while (inputLine != null) {
            try {
                inputLine = in.readLine();
                if(inputLine!= null) {
                    sb.append(inputLine);
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    
    
    
    /**
     * Returns at once; both requests run on a new thread in sequence.
     */
    public void post() {
    	new Thread(new Runnable() {
    		public void run() {
    			if (doPostUsage) {
    				try {
    		            // Send data
    		        	Object[] oUsage = getPostObject();
    		        	 InputStream response = ClientHttpRequest.post(
    		                     new URL(POST_USAGE), oUsage);
    		             // The response body is read and its content discarded.
    		             readInput(response);
    		             // Metadata is loaded between the two posts, so the second form carries
    		             // values from the first input file.
    		             loadMetadataFromFilename(filename);
    		             Object[] oUsageUserGenerated = getPostObjectContentUserGenerated();
    		             InputStream responseDB = ClientHttpRequest.post(new URL(POST_METADATA), oUsageUserGenerated);
    		             readInput(responseDB);
    				} catch (Throwable t) {
    				} 
    			}
    		}
    	}).start();
	}
	
	/**
	 * Reads tags for one file through PhotoTaggingAPI and copies seven image properties into the
	 * fields sent by the second form; the returned map must hold an entry under the same path, or
	 * the lookup fails and post's catch swallows it.
	 */
	protected void loadMetadataFromFilename(String file) {
		List<String> files = new ArrayList<String>();
		files.add(file);
		Map<String, MetadataMap> MapMetadata = PhotoTaggingAPI.readTag(files); 
		mime = MapMetadata.get(file).getImageMime();
		bitpersample = MapMetadata.get(file).getImageBps();
		height = MapMetadata.get(file).getImageHeight();
		width = MapMetadata.get(file).getImageWidth();
		model = MapMetadata.get(file).getImageCameraModel();
		make = MapMetadata.get(file).getImageCameraMake();
		pixelformat = MapMetadata.get(file).getImagePixelFormat();
		
	}
}
