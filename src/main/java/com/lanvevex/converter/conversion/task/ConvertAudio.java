/*
 * Converts one audio input per task. perform resolves the output path, then either converts each
 * prepared page through AudioAPI, which writes its log into the shared buffer, or copies the file
 * unchanged when conversion is off. Successful conversions are kept as aligned input and output
 * lists and passed together to MusicTaggingAPI once the loop ends; temporary inputs are deleted
 * only after that. updateProgress parses the same buffer to set total and progress, and does
 * nothing until setBuffer has supplied one.
 */
package com.lanvevex.converter.conversion.task;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.AudioAPI;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.api.tagging.MusicTaggingAPI;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.lanvevex.converter.conversion.parameters.ParametersUtil;
import com.lanvevex.converter.error.ConvertError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConvertAudio extends ConvertTask
{
	/**
	 * Shared by the converter, which writes its output here, and updateProgress, which parses it;
	 * null until setBuffer is called.
	 */
	private StringBuilder buffer;
    
    /**
     * root and counter are only stored here; getNewPath uses them at the start of perform.
     */
    public ConvertAudio(String in, ConvertParameters params, String root, int counter)
    {
        super(in, params);
        this.root = root;
        this.counter = counter;
    }
    
    public void setBuffer(StringBuilder buffer)
    {
    	this.buffer = buffer;
    }
    
    @Override
    public void perform()
    {
    	// The output location is resolved before the action and stop checks, so it runs even for
    	// tasks that then return early.
    	getNewPath(this.path, counter, root);
        String strConverting = T.tr("Converting");
        String strProcessing = T.tr("Processing");
        
        // An inactive task returns without recording an error or advancing progress.
        if (!this.action) return;
        BasicParameters params = this.params.basicParams;
        
        if (this.isStopped)
        {
            // A stopped task reports INTERRUPTED for its input and returns before progress is
            // incremented.
            this.errors.add(new ConvertError(ConvertAPI.ErrorCode.INTERRUPTED, this.path));
            return;
        }
    
        if (params.doConvert)
        {
        	progressText = strConverting + " " + FileUtil.getFriendlyPath(this.path);
        	
            // A null list means the pages could not be prepared, so the whole input is reported
            // once as ERROR_WHILE_CONVERTING.
            List<ImagePage> lImagespages  = prepareSimpleImage(this.path);
            if (lImagespages==null)
            {
                this.errors.add(new ConvertError(ConvertAPI.ErrorCode.ERROR_WHILE_CONVERTING, this.path));
            }
            else
            {
                List<String> lImagesIn=new ArrayList<String>();
                List<String> lImagesOut=new ArrayList<String>();
                for (ImagePage imp : lImagespages)
                {
                    // A page whose input already equals its output needs no conversion and is
                    // recorded as done directly.
                    if (!imp.in.equals(imp.out))
                    {
	                    //convert
						if (convertSimpleAudio(imp, this.params, buffer)==ConvertAPI.ErrorCode.OK)
	                    {
						    // Only pairs that converted OK are added, so both lists stay
						    // index-aligned; failures were already recorded in convertSimpleAudio.
						    lImagesIn.add(FileUtil.correctDirectorySeparator(imp.in));
						    lImagesOut.add(FileUtil.correctDirectorySeparator(imp.out));
	                    }
                    }
                    else
                    {
                        this.addToOks(imp.ok);
                        this.addToConverted(imp.converted);
                    }
                }

                
	            if (this.params.musicParams!=null)
				{
					// Tagging runs once, after every page has been handled, and only when music
					// parameters are set.
					MusicTaggingAPI.tagWithDefaultCopy(lImagesIn, lImagesOut, this.params.musicParams);
				}

                //delete if was temporary
                for (ImagePage imp : lImagespages)
                {
                    // Temporary inputs are deleted only now, after tagging has been given their
                    // paths.
                    if (!imp.in.equals(imp.out))
                    {
	                    if (imp.toDelete)
	                    {
	                    	FileUtil.deleteFile(imp.in);
	                    }
                    }
                }
            }
        }
        else
        {
        	progressText = strProcessing + " " + FileUtil.getFriendlyPath(this.path);
        	try
            {
        		// With conversion off, the file is copied to strOut; an IOException is reported as
        		// CANNOT_WRITE against strOut.
        		FileUtil.copyFiles(this.path, this.strOut);
                this.addToOks(this.path);
                this.addToConverted(this.strOut);
            }
            catch(IOException e)
            {
            	this.errors.add(new ConvertError(ConvertAPI.ErrorCode.CANNOT_WRITE, this.strOut));
            }
        }
        // Incremented once for every run that passes the stop check, whether or not errors were
        // recorded.
        progress++;
    }
    
    /**
     * On failure the error is recorded against the page input and a zero-length output is removed.
     * The code is returned so that perform only keeps successful pairs for tagging.
     */
    private ConvertAPI.ErrorCode convertSimpleAudio(ImagePage in, ConvertParameters params, StringBuilder builder)
    {
    	ConvertAPI.ErrorCode res = AudioAPI.convert(in.in, in.out, ParametersUtil.buildConvertParams(params), builder);
        if (res != ConvertAPI.ErrorCode.OK)
        {
        	this.errors.add(new ConvertError(res, in.in));
        	File destFile = new File(in.out);
        	if (destFile.exists() && destFile.length() == 0)
        	{
        		// A failed delete is only printed and does not change the returned code.
        		if (!FileUtil.deleteFile(in.out)) System.out.println("convert: problem delete " + in.out);
        	}
        	
        }
        else
        {
            this.addToOks(in.ok);
            this.addToConverted(in.converted);
        }
        return res;
    }

	@Override
	public void after()
	{
		
	}
	
	/**
	 * Overwrites total with the duration and progress with the current position parsed from the
	 * converter output, replacing the count that perform increments.
	 */
	public void updateProgress()
	{
		if (buffer == null) return;
		String string = buffer.toString();
	    total = VideoAPI.extractDurationFromFFmpegOutput(string);
	    progress = VideoAPI.extractCurrentFromFFmpegOutput(string);
	}
}
