package com.lanvevex.commons.api;

import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.ui.QTextPlacement;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLinearGradient;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPolygonF;
import com.trolltech.qt.gui.QTextOption;
import com.trolltech.qt.gui.QTransform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ImageEffectsAPI {
	
	/**
	 * Preprocessing hook for images. Currently returns the image unchanged.
	 * 
	 * @param img
	 * @param params
	 * @return
	 */
	public static QImage preprocess(QImage img, ConvertParams params){
		if (img==null)return null;
		
		return img;
	}	
	
	
	public static QImage reflectImage(QImage logo, double prop){		
		QImage mirrored = ImageEffectsAPI.mirrorImage(logo, MirrorStyle.MirrorOverX, 
							FadeStyle.FadeDown, prop);
		
		QImage img = new QImage(logo.width(), (int)(logo.height()*(1+prop)), QImage.Format.Format_ARGB32_Premultiplied);
		QPainter p = new QPainter(img);
		p.fillRect(0, 0, img.width(), img.height(), new QBrush(QColor.white));
		p.drawImage(new QPoint(0,0), logo);
		p.drawImage(new QPoint(0, logo.height()), mirrored);
		p.end();
		return img;
	}
	
	public enum MirrorStyle { NoMirror, MirrorOverX, MirrorOverY};
	public enum FadeStyle { NoFade, FadeDown, FadeRight, FadeUp, FadeLeft };
	
	public static QImage mirrorImage(QImage img, MirrorStyle mirrorStyle, FadeStyle fadeStyle, double prop){
				
		//Draw over a tmpImage for alpha operations
		QImage tmpImage = new QImage(img.width(), img.height(), QImage.Format.Format_ARGB32_Premultiplied);
		tmpImage.fill(0);
		
		QPainter p = new QPainter(tmpImage);
		p.drawImage(0, 0, img);
		p.end();
		
		if (mirrorStyle != MirrorStyle.NoMirror)
			tmpImage = tmpImage.mirrored(mirrorStyle == MirrorStyle.MirrorOverY, mirrorStyle == MirrorStyle.MirrorOverX);
		
		if (fadeStyle != FadeStyle.NoFade){
			QPointF p1 = new QPointF();
			QPointF p2 = new QPointF();
			
			int w = (int)(tmpImage.width() * prop);
			int h = (int)(tmpImage.height() * prop);
			
			if (fadeStyle == FadeStyle.FadeDown){
				p2.setY(h);
			}
			else if (fadeStyle == FadeStyle.FadeUp){
				p1.setY(h);
			}
			else if (fadeStyle == FadeStyle.FadeRight){
				p2.setX(w);
			} 
			else if (fadeStyle == FadeStyle.FadeLeft){
				p1.setX(w);
			}
			
			
			QLinearGradient gradient = new QLinearGradient(p1, p2);
			
			gradient.setColorAt(0.0, new QColor(0, 0, 0, 100));
			gradient.setColorAt(1.0, QColor.transparent);
			
			p = new QPainter(tmpImage);
			p.setCompositionMode(QPainter.CompositionMode.CompositionMode_DestinationIn);
			p.fillRect(0, 0, tmpImage.width(), tmpImage.height(), new QBrush(gradient));
			p.end();
		}
		return tmpImage;
	}
	
	/**
	 * 
	 * Convert a QImage with the original image to a new image with something like the image, but with reflections
	 * 
	 * @param source
	 * @param size
	 * @return 
	 */
	   private QImage createReflection(QImage source, QSize size) {
			
	            if (source == null)
    				return null;
	    
	            QRect r = rectForImage(source, size);

	            QImage image = new QImage(size.width(),
	                    size.height() - r.height() - r.y(),
	                    QImage.Format.Format_ARGB32_Premultiplied);
	            image.fill(0);

	            double iw = image.width();
	            double ih = image.height();


	            QPainter pt = new QPainter(image);
	            pt.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform);
	            pt.setRenderHint(QPainter.RenderHint.Antialiasing);
	            pt.save();
	            
	            
	            QPolygonF imageQuad = new QPolygonF();
	            imageQuad.add(0, 0);
	            imageQuad.add(0, source.height());
	            imageQuad.add(source.width(), source.height());
	            imageQuad.add(source.width(), 0);

	            QPolygonF targetQuad = new QPolygonF();
	            targetQuad.add(0 , ih);
	            targetQuad.add(iw / 2.0 - r.width() / 2.0, 0);
	            targetQuad.add(iw / 2.0 + r.width() / 2.0 , 0);
	            targetQuad.add(iw, ih);

	            try {
	            	pt.setTransform(QTransform.quadToQuad(imageQuad, targetQuad));
	            	pt.drawImage(imageQuad.boundingRect(), source);
	            		            	
				} catch (java.lang.IllegalArgumentException ex) {	}
	            pt.restore();
	            
	            QLinearGradient lg = new QLinearGradient(0, 0, 0, image.height());
	            lg.setColorAt(0.1, QColor.fromRgbF(0, 0, 0, 0.4));
	            lg.setColorAt(0.6, QColor.transparent);
	            
	            pt.setCompositionMode(QPainter.CompositionMode.CompositionMode_DestinationIn);
	            pt.fillRect(image.rect(), new QBrush(lg));
	            pt.end();
	            	            
	            return image;
	        }
	   
	   /**
	    * Computes the rectangle of the image scaled to three quarters of the given size and centered in it.
	    * Note that the given size is modified.
	    *  
	    * @param image
	    * @param size
	    * @return
	    */
	   private QRect rectForImage(QImage image, QSize size) {
		   
	   		QSize isize = image.size();
	   		
	   		size.setHeight(size.height() * 3 / 4);
	   		size.setWidth(size.width() * 3 / 4);
	   		
	   		isize.scale(size, Qt.AspectRatioMode.KeepAspectRatio);
	   		return new QRect(size.width() / 2 - isize.width() / 2,
	           size.height() / 2 - isize.height() / 2, isize.width(), isize.height());
	   		
	   }
	   
	
	//Global matrix for conversion from XYZ to RGB
	private static final double [][] XYZ_to_RGB = 
		{ 		
			{ 		
				3.24071, -0.969258, 0.0556352 		
			},
			{		
				-1.53726, 1.87599, -0.203996 		
			}, 		
			{ 		
				-0.498571, 0.0415557, 1.05707 		
			} 
		};		
	
	/**
	 * Function for  converting from a color temperature to a RGB color pixel.
	 * 
	 * @param T color temperature
	 * @return RGB values
	 */
	public static double [] Temperature_to_RGB(double T){
		
		double [] RGB = new double[3];
		
		//	Values out of range must be clipped before passed to this function.
 		//	Data points for xD as a function of T

		double xD;
 		if 	(T <= 4000) xD = 0.27475E9 / (T * T * T) - 0.98598E6 / (T*T) + 1.17444E3 / T + 0.145986;
 		else if(T <= 7000) xD = -4.6070E9 / (T * T * T) + 2.9678E6 / (T * T) + 0.09911E3 / T + 0.244063;
 		else xD = -2.0064E9 / (T * T * T) + 1.9018E6 / (T * T) + 0.24748E3 / T + 0.237040;	
			// Data points for yD as a function of xD 		
 		double yD = -3 * xD * xD + 2.87 * xD - 0.275;		
			// Find XYZ from temperature and luminance 		
 		double X, Y, Z; 		
 		X = xD / yD;		
		Y = 1;		
 		Z = (1 - xD - yD) / yD;		
		double maxi = 0;		
 		for (int i = 0; i < 3; i++) { 			
 			RGB[i] = X * XYZ_to_RGB[0][i] + Y * XYZ_to_RGB[1][i] + Z * XYZ_to_RGB[2][i]; 			
 		}
 		// normalize against the green channel
 		maxi = RGB[1];

		for (int i = 0; i < 3; i++) 			
			RGB[i] = Math.round(1000 * maxi / RGB[i]) / 1000.0;
			
			return RGB; 		
	}	

	/**	
	 * Searches the color temperature whose RGB matches the blue/red ratio of the given color.
	 * @param RGB, given color value.
	 * @return the temperature and the green ratio between the test and the given color
	 */
	private static double[] RGB_to_Temperature(double[] RGB){
		
 		double [] testRGB = new double[3];

		double [] T_greater=new double[2];
 		double T, Tmax, Tmin;     
 		Tmin = 2000;     
		Tmax = 12000;     
		while(Tmax - Tmin > 10){         
			T = (Tmax + Tmin)/2;         
			T_greater[0] = T;	// keep track of the temperature
			testRGB = Temperature_to_RGB(T);
			if(testRGB[0]/testRGB[2] > RGB[2]/RGB[0]){
 				Tmax = T;         }         
 			else{
				Tmin = T;		}
 			}

		//ratio for the Green, comparing the test and actual		
 		T_greater[1] = (testRGB[0]/testRGB[1])/(RGB[1]/RGB[0]);
 		return T_greater;
 			
 	}
	
	
	/**
	 * Rotate left file physically. Jpeg files can be lossless transformed. 
	 * @param fileName
	 */
 	public static void rotateLeft(String fileName){
 		if (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg")){
 			//use jpegtran
 			String workFilename = ImageAPI.generateTempFilename("jpg");
 			
 			//Use a not modified new jpg
 			String cmd = " "
 				+ "-rotate 270"  // 270 = 90 left
 				+ " -outfile \"" + workFilename
 				+ "\" \"" + fileName + "\"";
 			
 			ExternalAPI.executeJpegtrans(cmd);
 			
 			File f = new File(workFilename);
 			if (f.exists() && f.length() > 0){
 				boolean restoreNeeded = false;
 				try {
 					FileUtil.moveFile(fileName, fileName + ".bak");
 					restoreNeeded = true;
 					FileUtil.moveFile(workFilename, fileName);
 					restoreNeeded = false;
 					String strTempFilename = fileName + ".bak" ;
					if (! FileUtil.deleteFile(strTempFilename)){
						System.out.println("rotateLeft: problem delete " + strTempFilename);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					if (restoreNeeded) restoreBackup(fileName);
				} catch (IOException e) {
					e.printStackTrace();
					if (restoreNeeded) restoreBackup(fileName);
				}
 			}
 		}
 		else {
 			//can be scale, etc.
 			//TODO: other lossless algorithms
 			QImage img = ImageAPI.loadImage(fileName);
 			QTransform trans = new QTransform();
 			trans.rotate(-90d);
 			QImage dest =  img.transformed(trans);
 			dest.save(fileName);
 		}
 	}
 	
 	
 	/**
 	 * Rotate right file physically. Jpeg files can be lossless transformed. 
 	 * @param fileName
 	 */
	 	public static void rotateRight(String fileName){
	 		if (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg")){
	 			String workFilename = ImageAPI.generateTempFilename("jpg");
	 			//Use a not modified new jpg
	 			String cmd = " "
	 				+ "-rotate 90"  // 90 = 90 right
	 				+ " -outfile \"" + workFilename	
	 				+ "\" \"" + fileName + "\"";

	 			ExternalAPI.executeJpegtrans(cmd);
	 			
	 			File f = new File(workFilename);
	 			if (f.exists() && f.length() > 0){
	 				boolean restoreNeeded = false;
	 				try {
	 					FileUtil.moveFile(fileName, fileName + ".bak");
	 					restoreNeeded = true;
						FileUtil.moveFile(workFilename, fileName);
						restoreNeeded = false;
						String strTempFileName = fileName + ".bak";
						if (!FileUtil.deleteFile(strTempFileName)){
							System.out.println("rotateLeft: problem delete " + strTempFileName);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						if (restoreNeeded) restoreBackup(fileName);
					} catch (IOException e) {
						e.printStackTrace();
						if (restoreNeeded) restoreBackup(fileName);
					}
	 			}
	 		}
	 		else {
	 			//can be scale, etc.
	 			//TODO: other lossless algorithms
	 			QImage img = ImageAPI.loadImage(fileName);	 			
	 			QTransform trans = new QTransform();
	 			trans.rotate(90d);
	 			QImage dest =  img.transformed(trans);
	 			dest.save(fileName);
	 		}
	 	}
	 	
	 	
	 	protected static QImage rescale(QImage img, int width, int height){
			
			QImage converted ;
					if ((img.width() > width || img.height() > height) && width > 0 && height > 0){
						QSize size = new QSize(width, height);
						
						converted = img.scaled(size, Qt.AspectRatioMode.KeepAspectRatio, 
																Qt.TransformationMode.SmoothTransformation);
					}
					else {
						//create a new Transparent image
						converted = new QImage(img.width(), img.height(), QImage.Format.Format_ARGB32_Premultiplied);
						converted.fill(0);
						QPainter painter = new QPainter(converted);
						painter.drawImage(0, 0, img);
						painter.end();
						
					}
					return converted;
		}
	 	
	 	
		

		/**
		 * Process the list of processings and return the converted QImage. Some of the operations are
		 * off-loaded to an external application.
		 * Available processings must have their related method and must be included into the switch corresponding.
		 * 
		 * @param converted
		 * @param processings
		 * @return
		 */
		public static QImage doAll(QImage converted, List<Processing>processings){
			if (processings == null){
				return converted;
			}
			for (Processing proc: processings){
				converted = doProcessing(converted, proc);
			}
			return converted;
		}
		
		private static QImage doProcessing(QImage converted, Processing proc) {
			
				if ("watermark".equals(proc.getName())){
					converted = watermark(converted, proc.getParams());
				}
				else if ("crop".equals(proc.getName())){
					converted = crop(converted, proc.getParams());
				}				
				else {
					//external conversions
					String in = ImageAPI.generateTempFilename("png");
					String out = ImageAPI.generateTempFilename("png");
					boolean b = converted.save(in);
					if (!b){
						return converted;
					}
					if ("blackwhite".equals(proc.getName())){
						blackWhite(in, out, proc.getParams());
					}					
					else if ("sepia".equals(proc.getName())){
						sepia(in, out);
					}
					else if ("brightnesscontrast".equals(proc.getName())){
						brightnessContrast(in, out, proc.getParams());
					}
					else if ("histogramequalization".equals(proc.getName())){
						histogramEqualization(in, out);
					}
					else if ("blur".equals(proc.getName())){
						blur(in, out);
					}
					else if ("sharpen".equals(proc.getName())){
						sharpen(in, out);
					}
					else if ("median".equals(proc.getName())){
						median(in, out);
					}
					
					
					File f = new File(out);
					if (f.exists()){
						QImage n = new QImage(out);
						if (n != null && ! n.isNull() && n.width()>0){
							FileUtil.deleteFile(in);
							FileUtil.deleteFile(out);
							converted.dispose();
							return n;
						}
					}
					//image has not been created or could not be loaded.
					FileUtil.deleteFile(in);
					FileUtil.deleteFile(out);
							
				}
				return converted;
 		}			
		
		

		private static QImage watermark(QImage img, HashMap<String, String> params) {
	
			String text = params.get("text");
			String strTransparency = params.get("transparency");
			String strPlacement = params.get("placement");
			String strColor_r= params.get("color_r"); 
			String strColor_g= params.get("color_g");
			String strColor_b= params.get("color_b");			
			
			int r=0;
			int g=0;
			int b=0;
			int p=0;
			int t=0;
			//Parsing the string parameters
			try{
				t = 255 * (100-Integer.valueOf(strTransparency))/ 100;
				r = Integer.valueOf(strColor_r);
				g = Integer.valueOf(strColor_g);
				b = Integer.valueOf(strColor_b);				
				p = Integer.valueOf(strPlacement);
			}
			catch (NumberFormatException ex){				
			}

			QPainter painter = new QPainter(img);
			String strFont = params.get("font");
			QFont font = new QFont();
			font.fromString(strFont);

			System.out.println ("Transparency=" + t);
			QColor color = new QColor (r, g, b, t);
			
			QTextOption placement;
			placement = new QTextOption();
			
			placement.setAlignment(QTextPlacement.convertValueToAligment(p));
			
			painter.setPen(color);
			painter.setFont(font);
			painter.drawText(new QRectF(0,0, img.width(), img.height()), text, placement);
			painter.end();
			return img;
		}
		
		private static QImage crop(QImage converted, HashMap<String, String> params) {
			//Un crop debe recibir solo X, Y y Ancho y Alto
			return converted;
		}

		private static void restoreBackup(String fileName) {
			File original = new File(fileName);
			if (original.exists()) original.delete();
			new File(fileName + ".bak").renameTo(original);
		}
		
		private static void blackWhite(String in, String out, HashMap<String, String> params) {
			String p = params.get("r") + ":" + params.get("g") + ":" + params.get("b");
			System.out.println(p);
			ExternalAPI.executeFastcEffect(in,out, "bw", p);
		}
		
		private static void sepia(String in, String out) {			
			ExternalAPI.executeFastcEffect(in,out, "sepia", "20"); // TODO: Texto del parametro de sepia
		}
		
		private static void median(String in, String out) {
			ExternalAPI.executeFastcEffect(in,out, "median", "null");
		}
		
		private static void sharpen(String in, String out) {
			ExternalAPI.executeFastcEffect(in,out, "sharpen", "null");
		}
		
		private static void blur(String in, String out) {
			ExternalAPI.executeFastcEffect(in,out, "blur", "null");
		}
		
		private static void histogramEqualization(String in, String out) {
			ExternalAPI.executeFastcEffect(in,out, "equalize", "null");
		}
		
		
		private static void brightnessContrast(String in, String out, HashMap<String, String> params) {
			
			int brigthness = Integer.valueOf(params.get("brightness"));
			int contrast = Integer.valueOf(params.get("contrast"));
			double gamma = Double.valueOf(params.get("gamma"));
			boolean invert = "true".equals(params.get("invert"));
			
			String strParams = brigthness + ":" + contrast + ":" + gamma + ":" + invert;
			
			ExternalAPI.executeFastcEffect(in,out, "colors", strParams);
		}

	
	}
