package com.lanvevex.commons.api;

import com.lanvevex.commons.filter.VideoFilter;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;

import java.io.File;
import java.util.Vector;

/**
 * Grouped various videos functions
 */
public class VideoAPI {
	
	private final static VideoFilter video_pif = new VideoFilter();
	

	/**
	 * 
	 * @param filename
	 * @return
	 */
	public static boolean isVideo(String filename){
		return video_pif.accept(null, filename);
	}
	
	/**
	 * Decide the framestep for extracting the frames from a video
	 * 
	 * @param filename, the file we will extract the thumbnails
	 * @return the # of the framestep for extracting the frames from a video
	 */
	public static int decideFrameStep(String filename){
		
		File dirVideo = new File(filename);
		
		int intFramestep = 90; //default value for short videos

		//use a higher framestep for large files
		if (dirVideo.length() > 100000000)
			intFramestep = 90*8;
		
		return intFramestep;
	}
	
	
	/**
	 * Extract four frames of a video and compose them into a single thumbnail.
	 * @param filename
	 * @return
	 */
	public static QImage extractThumbFromVideo(String filename){
		
		int intFramestep = VideoAPI.decideFrameStep(filename);
		File dirExecution = VideoAPI.extractThumbnails(filename, intFramestep, 320,240, 4);
		
		String workFilename = IndexingAPI.getVideoDirFromFilename(filename);
		String workFilename1 = workFilename + "/00000001.jpg";
		String workFilename2 = workFilename + "/00000002.jpg";
		String workFilename3 = workFilename + "/00000003.jpg";
		String workFilename4 = workFilename + "/00000004.jpg";
		
		Vector images = new Vector <QImage>();
		images.add(new QImage(workFilename1));
		images.add(new QImage(workFilename2));
		images.add(new QImage(workFilename3));
		images.add(new QImage(workFilename4));

		//Foto picture thumbnail
		QImage img = new QImage(640, 480, QImage.Format.Format_ARGB32);
		
		QPainter p = new QPainter();
		QBrush brush = new QBrush();
		
		p.begin(img);
		p.save();
		p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform);
		p.setPen(QPen.NoPen);
		
		for (int i=0;i< 2;i++){
     		for (int j=0;j< 2;j++){
     			brush.setTextureImage((QImage)images.get(j*2+i));
     			p.setBrush(brush);
     			p.drawRect(320*i, 240*j, 320, 240);
     		}
		}
    	p.restore();
    	p.end();
		
    	//delete the files
    	FileUtil.deleteAllRecursively(dirExecution);

		return img;
	}
	
	
	


	/**
	 * Extract thumbnails using MPlayer from a given file and resize them.
	 * 
	 * @param filename
	 * @return the directory holding the extracted thumbnails
	 */
	public static File extractThumbnails(String filename, int intFramestep, int width, int height, int nbframes){
		
		String videoDir = IndexingAPI.getVideoDirFromFilename(filename);
		File dirExecution = new File(videoDir);
		if (!dirExecution.exists()){
			if (!dirExecution.mkdir()){
				System.out.println("IndexVideoTask: Could not create directory to process videos");
				return dirExecution;
			}
		}		
		
						
		StringBuffer bufCmd = new StringBuffer();
		bufCmd.append(" -benchmark -nosound -noautosub -quiet");
		
		if (nbframes > 0){
			bufCmd.append(" -frames " + nbframes);
		}
		
		bufCmd.append(" -vf framestep=" + intFramestep);
		bufCmd.append(" -vo jpeg -ao null \"" + filename + "\"");
					
		System.out.println("Starting MPlayer on " + filename);
		ExternalAPI.executeMplayer(videoDir, bufCmd.toString());
		
		
		//resize images
		String[]  names = dirExecution.list();
		for (String name: names){
			String fullpath = videoDir + "/" + name;
			QImage img = ImageAPI.loadImage(fullpath);
			QImage qthumbnail =  ImageAPI.resizeToThumbnail(img, width, height);
			qthumbnail.save(fullpath);
			
			qthumbnail.dispose();
			img.dispose();
		}		
		return dirExecution;
	}
	

}
