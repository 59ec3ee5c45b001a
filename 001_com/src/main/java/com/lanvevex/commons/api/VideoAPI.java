package com.lanvevex.commons.api;

import com.lanvevex.commons.api.tagging.ExifToolException;
import com.lanvevex.commons.filter.VideoFilter;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Acts as a facade for video manipulation backed in FFMpeg library
 * The ffmpeg binary will be launched via command-line but all values will be read back
 * and parsed to provide useful information to the caller. 
 *
 */
public class VideoAPI {
	private static final VideoFilter video_pif = new VideoFilter();

	public static boolean isVideo(String filename){
		return video_pif.accept(null, filename);
	}
	
	public static int decideFrameStep(String filename){
        File dirVideo = new File(filename);
        int intFramestep =90;
        if(dirVideo.length() > 100000000){
        	intFramestep =720;
        }
        return intFramestep;
	}
	
	public static QImage extractThumbFromVideo(String filename){
	  	String videoDir = IndexingAPI.getVideoDirFromFilename(filename);
      File dirExecution = new File(videoDir);
       if((!dirExecution.exists() && !dirExecution.mkdirs())){
      	System.out.println("IndexVideoTask: Could not create directory to process videos");
      	return null;
      }
      String workFilename =  IndexingAPI.getVideoDirFromFilename(filename);
      
     String workFilename1 =    workFilename + "/00000001.jpg";
     String workFilename2 =    workFilename + "/00000002.jpg";
     String workFilename3 =    workFilename + "/00000003.jpg";
     String workFilename4 =    workFilename + "/00000004.jpg";
      
      int intDuration = getDuration(filename);
      
      if(intDuration < 5){
    	  extractOneFrame( filename, workFilename1,1);
    	  QImage img = new QImage(workFilename1);
    	  FileUtil.deleteAllRecursively(dirExecution);
    	  return img;
          	  
      }
      
      extractOneFrame( filename, workFilename1,0);
      extractOneFrame( filename, workFilename2,(1+(intDuration/4)));
      extractOneFrame( filename, workFilename3,(1+(intDuration/2)));
      extractOneFrame( filename, workFilename4,(1+((3*intDuration)/4)));
      Vector<QImage> vQImages = new Vector<QImage>();
      vQImages.add(new QImage( workFilename1).scaled(new QSize(320,240)));
      vQImages.add(new QImage(workFilename2).scaled(new QSize(320,240)));
      vQImages.add(new QImage(workFilename3).scaled(new QSize(320,240)));
      vQImages.add(new QImage(workFilename4).scaled(new QSize(320,240)));
     
    	  
     // compose the four frames into a 2x2 mosaic
     QImage img =  new QImage(640,480, QImage.Format.Format_ARGB32);
    	  QPainter p = new QPainter();
    	  QBrush brush = new QBrush();
    	  p.begin(img);
    	  p.save();
    	  p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform);
    	  p.setPen(QPen.NoPen);
    	  for(int i = 0; i < 2;i++){
    		  for(int j = 0; j < 2;j++){
    			  brush.setTextureImage(vQImages.get((j * 2)+i));
    			  p.setBrush(brush);
    			  p.drawRect(320*i, 240*j, 320, 240);
    		  }
    	  }
    	  
    	  p.restore();
			p.end();
  	FileUtil.deleteAllRecursively(dirExecution);
    	
     return img;
	}
	
	private static void extractOneFrame(String filename, String pathOut, int i){
		String args = "-i \"" + filename + "\" -ss " + i + " -vframes 1 \"" + pathOut + "\"";
		ExternalAPI.executeFFmpeg(args);
	}
	
	private static int getDuration(String filename){
		  	String videoDir = IndexingAPI.getVideoDirFromFilename(filename);
	        File dirExecution = new File(videoDir);
	         if((dirExecution.exists() || dirExecution.mkdirs())){
	      
	        String args = "-i \"" + filename + "\"";
	        StringBuilder buffer = new StringBuilder();
            try {
		      String res = ExternalAPI.executeFFmpegWithIndirection(args, buffer);
		      int duration = extractDurationFromFFmpegOutput( res);
		      	return duration;
            }catch(Exception e){
            	// fall back to a duration of 1 second
            }
	      
	         }else{
			      	System.out.println("IndexVideoTask: Could not create directory to process videos");
			      	return 1;
	         }
	         return 1;
	}
	
	
	/***
	 * When ffmpeg terminates, it displays useful information concerning processed data. 
	 * This method will seek for the duration of the video (if available) and return it in seconds. 
	 * Expected format in input is: XX:YY:ZZ
	 * If no duration is found, 1 will be returned
	 * @param res the ffmpeg output
	 * @return the duration in seconds
	 */
	public static int  extractDurationFromFFmpegOutput(String res ) {
		int duration = 1;
		int pos1 = res.indexOf("Duration:");
		if (pos1 > 0) {
			int pos2 = res.indexOf(",", pos1);
			if (pos2 > 0) {
				int beginIndex = pos1 + "Duration:".length();
				int endIndex = pos2;
				String strDuration = res.substring(beginIndex, endIndex).trim();
				String[] arrDuration = strDuration.split(":");
				duration = Integer.valueOf(arrDuration[0]) * 3600 + Integer.valueOf(arrDuration[1]) * 60 + Double.valueOf(arrDuration[2]).intValue();				
			}
		}
		return duration;		
	}
	
	
	
	public static int extractCurrentFromFFmpegOutput(final String bufferOutput) {
		final int beginIndex = bufferOutput.lastIndexOf(" time=");
		if (beginIndex > 0) {
			final String s = bufferOutput.substring(beginIndex + " time=".length());
			final String[] arr = s.split(" ");
			int duration = 0;
			try {
				duration = (int) ((double) Double.valueOf(arr[0]));
			} catch (NumberFormatException e){
				// ignore malformed value
			}
			return duration;
		} else {
			return 0;
		}
	}	
	
	
	/**
	 * Extract one thumb per second for a particular video.<br>
	 * The extracted thumbnails will be written sequentially under the following folder:
	 * getVideoDirFromFilename(pathIN) 
	 * @param pathIn fullpath to video file
	 * @return the directory containing thumbnails
	 */
	public static File extractOneThumbnailPerSecond(String pathIn) {
		String videoDir = IndexingAPI.getVideoDirFromFilename(pathIn);
	    File dirExecution = new File(videoDir);
	      if((!dirExecution.exists() && !dirExecution.mkdirs())){
	      	System.out.println("IndexVideoTask: Could not create directory to process videos");
	      	return dirExecution;
	      }
	      
	       String pathOut =     videoDir + "/%8d.jpg";
	    	
	    String args = "-i \"" + pathIn + "\" -r 1 \"" + pathOut + "\"";
	    ExternalAPI.executeFFmpeg(args);
	    return dirExecution;	
	}
	
	
	/**
	 * Use Mplayer to extact the thumbnails of the input videos 
	 * @param filename fullpath of the video to process
	 * @param intFramestep the stepping value between each step
	 * @return the directory containing thumbnails
	 */
    public static File extractThumbnails(String filename, int intFramestep,int width, int height,int nbframes){
    	
      
      String videoDir = IndexingAPI.getVideoDirFromFilename(filename);
       File dirExecution = new File(videoDir);
        if((!dirExecution.exists() && !dirExecution.mkdirs())){
      	System.out.println("IndexVideoTask: Could not create directory to process videos");
      	return dirExecution;
       }
        
        StringBuffer bufCmd = new StringBuffer();
        bufCmd.append(" -benchmark -nosound -noautosub -quiet");
       if(nbframes >  0){
        	bufCmd.append(" -frames " + nbframes);
 	       }
	       bufCmd.append(" -vf framestep=" + intFramestep);
	       if(Util.isMac()){
	       	 bufCmd.append( " -vo png " ); 
	       	 
	       }else{
	      	 bufCmd.append( " -vo jpeg ");
	       }
	        bufCmd.append(" -ao null \"" + filename + "\"");
	       ExternalAPI.executeMplayer( videoDir, bufCmd.toString());
         
	   return dirExecution;
    }	   
	


	
	/**
	 * Return  a un-duplicated list of all video categories 
	 *
	 * @param listPresets
	 * @return
	 */
	public static List<String> getCategories(List<VideoPresets>listPresets){
	  	String[] forbidden = {"Rockbox", "Neuros OSD", "Palm", "Creative Zen", "LG", "walkman",  "Tuna-Vids", "Bravia"};
		List<String> list = new ArrayList<String>();
		for(VideoPresets v : listPresets){
			if(! list.contains(v.category)){
				boolean isForbidden = false;
				for (String forbid : forbidden) {
					if (forbid.equals(v.category)){
						isForbidden = true;
						break;
					}
				}
				if ( !isForbidden) {
					list.add(v.category);
				}
			}
		}
		return list;
	}	
	
	/**
	 * Return  a un-duplicated list of all video extensions 
	 *
	 * @param listPresets
	 * @return
	 */
	public static List<String> getExtensions(List<VideoPresets>listPresets){
	  	String[] forbidden = {"Rockbox", "Neuros OSD", "Palm", "Creative Zen", "LG", "walkman",  "Tuna-Vids", "Bravia"};
		List<String> list = new ArrayList<String>();
		for(VideoPresets v : listPresets){
			if(! list.contains(v.extension)){
				boolean isForbidden = false;
				for (String forbid : forbidden) {
					if (forbid.equals(v.extension)){
						isForbidden = true;
						break;
					}
				}
				if ( !isForbidden) {
					list.add(v.extension);
				}
			}
		}
		return list;
	}		
	
	/**
	 * Get all presets for a particular category 
	 * @param category
	 * @param listPresets
	 * @return
	 */
	public static List<VideoPresets> getPresetsForCategory(String category, List<VideoPresets> listPresets){
		List<VideoPresets> list = new ArrayList<VideoPresets>();
		for(VideoPresets v : listPresets){
			if(v.category.equals(category)){
				list.add(v);
			}
		}
		return list;
	}
	
	/**
	 * Get all categories for a particular format 
	 * @param listPresets
	 * @param format
	 * @return
	 */
	public static List<String> getCategoriesForFormat(List<VideoPresets> listPresets, String format){
	  	String[] forbidden = {"Rockbox", "Neuros OSD", "Palm", "Creative Zen", "LG", "walkman",  "Tuna-Vids", "Bravia"};
		List<String> list = new ArrayList<String>();
	    
		for(VideoPresets v : listPresets){
			if(! list.contains(v.category) && format.equals(v.extension)){
				boolean isForbidden = false;
				for (String forbid : forbidden) {
					if (forbid.equals(v.category)){
						isForbidden = true;
						break;
					}
				}
				if ( !isForbidden) {
					list.add(v.category);
				}
			}
		}
		return list;
	}	
	
	public static List<VideoPresets> 	 getPresetsForCategoryAndFormat(String category, String format, List<VideoPresets> listPresets){
		List<VideoPresets> list = new ArrayList<VideoPresets>();
		for(VideoPresets v : listPresets){
			if(v.category.equals(category) && v.extension.equals(format)){
				list.add(v);
			}
		}
		return list;
	
	}

	
	public static List<VideoPresets> 	 getPresetsForFormat(String format, List<VideoPresets> listPresets){
	  	String[] forbidden = {"Rockbox", "Neuros OSD", "Palm", "Creative Zen", "LG", "walkman",  "Tuna-Vids", "Bravia"};
		List<VideoPresets> list = new ArrayList<VideoPresets>();
		for(VideoPresets v : listPresets){
			if(v.extension.equals(format)){
				boolean isForbidden = false;
				for (String forbid : forbidden) {
					if (forbid.equals(v.category)){
						isForbidden = true;
						break;
					}
				}
				if ( !isForbidden) {
					list.add(v);
				}
			}
		}
		return list;
	
	}	
	
	

	public static List<VideoPresets> 	 getPresetsForFormatLargeMatch(String format, List<VideoPresets> listPresets){
	  	String[] forbidden = {"Rockbox", "Neuros OSD", "Palm", "Creative Zen", "LG", "walkman",  "Tuna-Vids", "Bravia"};
		List<VideoPresets> list = new ArrayList<VideoPresets>();

		if("h264".equals(format)) format = "h.264";
		
		for(VideoPresets v : listPresets){
			if(v.extension.equals(format) || v.label.toLowerCase().indexOf(format) >= 0 || v.name.toLowerCase().indexOf(format) >= 0){
				boolean isForbidden = false;
				for (String forbid : forbidden) {
					if (forbid.equals(v.category)){
						isForbidden = true;
						break;
					}
				}
				if ( !isForbidden) {
					list.add(v);
				}
			}
		}
		return list;
	
	}	
	
	
	/**
	 * Convert videos from one format to another <i>(or same)</i>.
	 * 
	 * @param pathIn The fullpath to the input video
	 * @param pathOut The fullpath to the resulting output video.
	 * @param p Provide the set of parameters for the video conversion.
	 * @param buffer receives the ffmpeg output
	 * @return the results of the conversion
	 */
	public static ConvertAPI.ErrorCode convert(String pathIn, String pathOut, ConvertParams p, StringBuilder buffer) {
		return convert(pathIn, pathOut, p.ffmpegParams, buffer);
	}

	/**
	 * Convert videos from one format to another <i>(or same)</i>.
	 * 
	 * File.delete() is called on the outpout file to ensure no file already exists, 
	 * then ffmpeg is called to process the conversion.
	 * @param pathIn The fullpath to the input video
	 * @param pathOut The fullpath to the resulting output video.
	 * @param params the ffmpeg parameters for the video conversion
	 * @param buffer FFMpeg will fill this buffer with diverse information such
	 *        as conversion parameters. Use this buffer also to display or log
	 *        information gathered after the conversion.
	 * @return the results of the conversion
	 */
	public static ConvertAPI.ErrorCode convert(String pathIn, String pathOut, String params, StringBuilder buffer) {
		final File f = new File(pathOut);
		f.delete();
		String args = "-i \"" + pathIn + "\" " + params + " \"" + pathOut + "\"";
		try {
			ExternalAPI.executeFFmpegWithIndirection(args, buffer);
			if (f.exists() && f.length() > 0) {
				return ConvertAPI.ErrorCode.OK;
			}
		} catch (ExifToolException e) {
			e.printStackTrace();
		}
		return ConvertAPI.ErrorCode.CANNOT_WRITE;
	}


	public static ConvertAPI.ErrorCode clip(String pathIn, String pathOut, int begin, int end) {	
		File f = new File(pathOut);
		f.delete();
		String params = " -ss " +Util.convertDurationInSecondsToString(begin);
		params = params + " -t " + Util.convertDurationInSecondsToString((end-begin));
		String args = "-i \"" + pathIn + "\" " + params + " -vcodec copy -acodec copy \"" + pathOut + "\"";
		if (ExternalAPI.executeFFmpeg(args) == 0) {
			return ConvertAPI.ErrorCode.OK;
		} else {
			return ConvertAPI.ErrorCode.CANNOT_WRITE;
		}
	}

	
	public static void abortClip() {
	}
	
	
	public static void abortVideoConversion() {
	}
	
	
	public static ConvertAPI.ErrorCode makeSlideshow(String folderIn, String pathOut, int delay, String pathMusic) {	
		String cmd = "ffmpeg -r 10 -b 1800 -i %03d.jpg test1800.mp4";
		
		String params = "";
		String args = "-i \"" + folderIn + "\" " + params + " \"" + pathOut + "\"";
		if (ExternalAPI.executeFFmpeg(args) == 0) {
			return ConvertAPI.ErrorCode.OK;
		} else {
			return ConvertAPI.ErrorCode.CANNOT_WRITE;
		}
	}
	
	
}
