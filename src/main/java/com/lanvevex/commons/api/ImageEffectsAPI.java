/*
 * Applies image operations to QImage objects: mirroring with a fading reflection, rotation of
 * image files, crop, flip, rotate, several rescale modes, colour-temperature multipliers and text
 * or image watermarks. doAll is the main pipeline. It walks a list of Processing steps, applying
 * crop, flip and rotate at once. It gathers every other effect into one argument string for an
 * external effect tool, run on temporary PNG files, then applies frames and watermarks last. Three
 * static least-recently-used caches, for scale factors, prepared watermark images and fitted text
 * point sizes, are shared by all callers. Each is keyed by every value that shaped its entry.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.ui.TextPlacementWidget;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QFontMetricsF;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLinearGradient;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPolygonF;
import com.trolltech.qt.gui.QTextOption;
import com.trolltech.qt.gui.QTransform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All public methods are static; createReflection and rectForImage are the only instance methods.
 */
public class ImageEffectsAPI 
{
	/**
	 * mirrorImage uses the style to choose which end point of its gradient line moves off the
	 * origin; NoFade skips the fade pass entirely.
	 */
	public enum FadeStyle {NoFade, FadeDown, FadeRight, FadeUp, FadeLeft};
	/**
	 * MirrorOverX flips rows top to bottom and MirrorOverY flips columns left to right;
	 * mirrorImage passes them to QImage.mirrored as its vertical and horizontal flags.
	 */
	public enum MirrorStyle {NoMirror, MirrorOverX, MirrorOverY};

	// small LRU cache of prepared watermark images
	private static Map<String, QImage> hmCacheImageWatermarkCache = Collections.synchronizedMap(new LinkedHashMap<String, QImage>(15, 0.75f, true) {
        // The true access-order flag makes every get move its entry to the end, so dropping the
        // eldest once size passes 15 evicts the least recently used watermark.
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > 15;
        }
    });

	/**
	 * Holds factors from getScaleFactor under the same least-recently-used rule with a 256-entry
	 * limit; the synchronizedMap wrapper guards each single call, including the reordering a get
	 * performs in access order.
	 */
	private static Map<String, Float> hmCacheScaleFactor = Collections.synchronizedMap(new LinkedHashMap<String, Float>(256, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > 256;
        }
    });

	/**
	 * Holds point sizes fitted by makeTextWatermark, keyed by text, font string, image size and
	 * preview width, evicting the least recently used beyond 256 entries.
	 */
	private static Map<String, Integer> hmPointSizeCache = Collections.synchronizedMap(new LinkedHashMap<String, Integer>(256, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > 256;
        }
    });

	/**
	 * Temperature_to_RGB reads this column-wise: entry [j][i] is the weight of input j (X, Y, Z)
	 * in output channel i, so each inner array is one input's share of R, G and B.
	 */
	private final static double [][] 		XYZ_to_RGB = { //	XYZ to RGB transform matrix
	    		{ 3.24071,	-0.969258,  0.0556352  },
	    		{-1.53726,	1.87599,   -0.203996   },
	    		{-0.498571,  0.0415557,  1.05707    } };

	/**
	 * Returns the same image object, or null for a null image; convertParams is not read.
	 */
	public static QImage preprocess(QImage image, ConvertParams convertParams)
	{
		if (image ==null)
			return null;

		return image;
	}

	/**
	 * Stacks the input over its own faded upside-down copy on a canvas that is ratio times taller.
	 */
	public static QImage reflectImage(QImage input, double ratio)
	{
		// The mirror's fade reaches full transparency at ratio times its height, which is exactly
		// the strip that fits below the original on the expanded canvas.
		QImage mirrorImage = mirrorImage(input, MirrorStyle.MirrorOverX, FadeStyle.FadeDown, ratio);
		// Example: a 400-pixel-tall input with ratio 0.3 gives a 520-pixel canvas; the int cast
		// truncates any fraction.
		QImage expanded = new QImage(input.width(), (int)(input.height()*(1.0+ratio)), QImage.Format.Format_ARGB32_Premultiplied);

		QPainter painter = new QPainter(expanded);
		// The white fill shows through where the reflection is partly transparent, so the final
		// image has no transparent pixels.
		painter.fillRect(0, 0, expanded.width(), expanded.height(), new QBrush(QColor.white));
		painter.drawImage(new QPoint(0, 0), input);
		// The mirror is drawn at full height, but the painter clips at the canvas edge, so only
		// its top ratio times height rows appear.
		painter.drawImage(new QPoint(0, input.height()), mirrorImage);
		painter.end();

		return expanded;
	}

	/*
	 * Mirror image about the reflection point
	 */
	public static QImage mirrorImage(QImage input, MirrorStyle mirrorAbout, FadeStyle fadeStyle, double degree)
	{
		// Copying onto a transparent premultiplied ARGB image lets the fade alter alpha even when
		// the input has no alpha channel.
		QImage output = new QImage(input.width(), input.height(), QImage.Format.Format_ARGB32_Premultiplied);
		output.fill(0);
		QPainter painter = new QPainter(output);
		painter.drawImage(0, 0, input);
		painter.end();

		if (mirrorAbout != MirrorStyle.NoMirror)
		{
			// Example: MirrorOverX passes (false, true), a vertical flip.
			output = output.mirrored((mirrorAbout==MirrorStyle.MirrorOverY), (mirrorAbout==MirrorStyle.MirrorOverX));
		}

		if (fadeStyle != FadeStyle.NoFade)
		{
			// Both points start at (0,0) and only one coordinate of one point moves, so the
			// gradient runs along a single axis from an edge.
			QPointF linePoint1, linePoint2;
			linePoint1 = new QPointF(); linePoint2 = new QPointF();

			// Example: width 300 with degree 0.4 gives fadeX 120; the cast truncates.
			int fadeX = (int) (output.width() * degree);
			int fadeY = (int) (output.height() *degree);

			// FadeDown runs from alpha 100 at the top to transparent at fadeY. Past fadeY the
			// default pad spread keeps the end colour, so those rows vanish. FadeUp reverses the
			// points, so the top edge is clear and alpha 100 holds from fadeY downward.
			if (fadeStyle ==FadeStyle.FadeDown)
			{
				linePoint2.setY(fadeY);
			}
			else
			if (fadeStyle ==FadeStyle.FadeUp)
			{
				linePoint1.setY(fadeY);
			}
			else
			if (fadeStyle ==FadeStyle.FadeRight)
			{
				linePoint2.setX(fadeX);
			}
			else
			if (fadeStyle ==FadeStyle.FadeLeft)
			{
				linePoint1.setX(fadeX);
			}

			QLinearGradient gradient = new QLinearGradient(linePoint1, linePoint2);
			// Alpha 100 of 255 caps the kept opacity at about 39 percent at the strong end.
			gradient.setColorAt(0.0, new QColor(0, 0, 0, 100));
			gradient.setColorAt(1, QColor.transparent);

			QPainter fadePainter = new QPainter(output);
			// DestinationIn multiplies the existing pixels by the brush alpha and ignores its
			// colour, so the black only matters through its alpha.
			fadePainter.setCompositionMode(QPainter.CompositionMode.CompositionMode_DestinationIn);
			fadePainter.fillRect(0, 0, output.width(), output.height(), new QBrush(gradient));
			fadePainter.end();
		}

		return output;
	}

	/**
	 * Builds a perspective reflection meant for the space below an image placed on a canvas by
	 * rectForImage. Its height is the canvas height minus the image's bottom edge. A null image
	 * gives null.
	 */
	private QImage createReflection(QImage image, QSize canvasSize)
	{
		if (image ==null)
			return null;

		// rectForImage shrinks canvasSize in place to three quarters, so every canvasSize value
		// read after this line is the reduced one.
		QRect bounds = rectForImage(image, canvasSize);
	    QImage reflection = new QImage(canvasSize.width(),
	    		   			canvasSize.height() - bounds.height() - bounds.y(), QImage.Format.Format_ARGB32_Premultiplied);
	    // Starting fully transparent means pixels the transform never covers stay invisible.
	    reflection.fill(0);

	    double width = reflection.width();
	    double height = reflection.height();

	    QPainter painter = new QPainter(reflection);
	    painter.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform);
	    painter.setRenderHint(QPainter.RenderHint.Antialiasing);
	    painter.save();

	    // Source corners run top-left, bottom-left, bottom-right, top-right. The destination maps
	    // the source top to the full-width bottom edge and the source bottom to a centred top edge
	    // the width of bounds, flipping and narrowing the image toward the top.
	    QPolygonF srcPolygon = new QPolygonF();
	    srcPolygon.add(0.0, 0.0);
	    srcPolygon.add(0.0, image.height());
	    srcPolygon.add(image.width(), image.height());
	    srcPolygon.add(image.width(), 0.0);

	    QPolygonF dstPolygon = new QPolygonF();
	    dstPolygon.add(0.0, height);
	    dstPolygon.add(width / 2 - bounds.width() / 2.0, 0.0);
	    dstPolygon.add(width / 2 + bounds.width() / 2.0, 0.0);
	    dstPolygon.add(width, height);

	    try {
	        // If quadToQuad throws, the catch leaves the reflection transparent and the gradient
	        // pass still runs.
	        painter.setTransform(QTransform.quadToQuad(srcPolygon, dstPolygon));
	        painter.drawImage(srcPolygon.boundingRect(), image);
	    } catch (IllegalArgumentException e) {
	        // quad to quad failed, no reflection is drawn
	    }

	    // Restoring drops the perspective transform, so the gradient fill below covers the whole
	    // reflection in plain pixel coordinates.
	    painter.restore();
	    // DestinationIn is a fast way to do gradients

	    QLinearGradient gradient = new QLinearGradient(0.0, 0.0, 0.0, reflection.height());
	    // Kept alpha is 0.4 down to 10 percent of the height, falls to zero at 60 percent and
	    // stays zero below that.
	    gradient.setColorAt(0.1, QColor.fromRgbF(0.0, 0.0, 0.0, 0.4));
	    gradient.setColorAt(0.6, QColor.transparent);

	    painter.setCompositionMode(QPainter.CompositionMode.CompositionMode_DestinationIn);
	    painter.fillRect(reflection.rect(), new QBrush(gradient));
	    painter.end();

	    return reflection;
	}

	// calculate image to canvas rectangle
	private QRect rectForImage(QImage image, QSize canvasSize)
	{
	    // Example: canvas 800x600 shrinks to 600x450; a 1000x500 image fits as 600x300, giving
	    // rect (0, 75, 600, 300) relative to the shrunk canvas.
	    QSize size = image.size();
	    // These setters change the caller's QSize object, not a copy.
	    canvasSize.setHeight(canvasSize.height() * 3 / 4);
	    canvasSize.setWidth(canvasSize.width() * 3 / 4);
	    size.scale(canvasSize, Qt.AspectRatioMode.KeepAspectRatio);

	    return new QRect(canvasSize.width() / 2 - size.width() / 2,
	    		canvasSize.height() / 2 - size.height() / 2, size.width(), size.height());
	}

	/**
	 * Computes per-channel multipliers for a colour temperature in kelvin. It finds chromaticity x
	 * from a cubic in 1/temp, then y from x. It converts to XYZ with Y fixed at 1 and maps XYZ to
	 * linear RGB through XYZ_to_RGB. Each channel is then replaced by green divided by it, so
	 * green always comes out 1.0. temp must be nonzero, since it is a divisor.
	 */
	public static double[] Temperature_to_RGB(double temp)
	{
		double x, y, M, Y, Z;
		double [] XYZ, RGB;  // RGB color space
		double scale;

		XYZ = new double[3];
		RGB = new double[3];

		// Three fits cover temperatures up to 4000, 4001 to 7000 and above 7000, each with its own
		// coefficients.
		if (temp <= 4000)
			x = 0.27475e9/(temp*temp*temp) - 0.98598e6/(temp*temp) + 1.17444e3/temp + 0.145986;
		else if (temp <= 7000)
			x = -4.6070e9/(temp*temp*temp) + 2.9678e6/(temp*temp) + 0.09911e3/temp + 0.244063;
		else
			x = -2.0064e9/(temp*temp*temp) + 1.9018e6/(temp*temp) + 0.24748e3/temp + 0.237040;

		// y is a quadratic in x; x and y must not make y zero, since y divides X and Z next.
		y = -3.0*x*x + 2.87*x - 0.275;

		// Find relative XYZ co-ordinates (let Y=1)
		M = x/y;
		Y = 1.0;
		Z = (1.0 - x - y)/y;

		// Transform to RGB space
		scale = 0;
		for (int i=0; i<3; i++)
		{
			// Output channel i sums X, Y and Z weighted by column i of the matrix.
			XYZ[i] = M * XYZ_to_RGB[0][i] + Y * XYZ_to_RGB[1][i] + Z * XYZ_to_RGB[2][i];

			RGB[i] = XYZ[i];
		}

		// Green is the reference channel that the other two are expressed against.
		double gScale = RGB[1];

		for (int i=0; i<3; i++)
			RGB[i] = Math.round(1000.0 * gScale/RGB[i])/1000.0; // rounded to 3 decimals

		return RGB;
	}

	/**
	 * Try to convert RGB values to temperature, use binary search
	 * @param RGB
	 * @return temp and saturation compensation value
	 */
	private static double[] RGB_to_Temperature(double[] RGB)
	{
		// Bisects temperatures between 2000 and 12000, probing with Temperature_to_RGB. It returns
		// the last probed temperature and a compensation ratio.
		double[] Temperature = new double[3];
		double[] ColorCompensation = new double[2];
		double temperatureStep; // starting binary search step
		double lowBound, highBound; // the low (min) temperature and high (max) temperature
		lowBound = 2000;
		highBound = 12000;
		temperatureStep = (highBound + lowBound) / 2;
		// The interval halves each pass, from 10000 down to about 9.77 after ten passes, so the
		// loop runs ten times.
		while ((highBound - lowBound) > 10)
		{
			// The first result slot always holds the temperature just probed, not the final
			// midpoint computed at the loop's end.
			ColorCompensation[0] = temperatureStep;
			Temperature = Temperature_to_RGB(temperatureStep);
			// When the probe's first-to-third multiplier ratio exceeds the input's third-to-first
			// ratio, the upper bound drops to the probe; otherwise the lower bound rises to it.
			if ((Temperature[0] / Temperature[2]) > (RGB[2] / RGB[0]))
			{
				highBound = temperatureStep;
			}
			else lowBound = temperatureStep;
			temperatureStep = (highBound + lowBound) / 2;
		}
		// Uses the multipliers from the last probe. A zero RGB[0] or RGB[1] makes this division
		// yield infinity or NaN rather than throw, since the values are doubles.
		ColorCompensation[1] = (Temperature[0] / Temperature[1]) / (RGB[1]/RGB[0]);
		return ColorCompensation;
	}

	/**
	 * A .jpg or .jpeg path, in any case, is rotated by the external tool into a temp file. The
	 * original is replaced only if that file exists and is non-empty. Moving the original to .bak
	 * before moving the temp file in lets it be put back if the second move fails. Other formats are
	 * decoded, rotated by -90 and saved over the same path.
	 */
	public static void rotateLeft(String path)
	{
		// Lower-casing before the suffix test makes .JPG and .Jpeg take this branch too.
		if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg"))
		{
			String tmpFn = ImageAPI.generateTempFilename("jpg");

			// The external tool reads the original and writes only to the temp file, so the
			// original is untouched until the moves below.
			String mySpecialCommand = " -rotate 270 -outfile \""+tmpFn+"\" \""+path+"\"";
			ExternalAPI.executeJpegtrans(mySpecialCommand);

			File myNewFile = new File(tmpFn);
			if (myNewFile.exists())
			{
				if (myNewFile.length()>0)
				{
					boolean restoreNeeded = false;
					try
					{
						String newName = path+".bak";

						FileUtil.moveFile(path, newName);
						// Set only after the first move succeeds, so the catch blocks restore only
						// when the .bak file really holds the original.
						restoreNeeded = true;
						FileUtil.moveFile(tmpFn, path);
						// Cleared before the .bak delete, so a later failure there never
						// overwrites the new rotated file.
						restoreNeeded = false;

						if (!FileUtil.deleteFile(newName))
							System.out.println("rotateLeft: problem delete "+newName);
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
						if (restoreNeeded) restoreBackup(path);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						if (restoreNeeded) restoreBackup(path);
					}
				}
			}
		}
		else
		{
			// A negative QTransform angle turns counterclockwise on screen. QImage.save picks the
			// format from the path's suffix.
			QImage img = ImageAPI.loadImage(path, false);

			QTransform t = new QTransform();
			t.rotate(-90);

			QImage result = img.transformed(t);
			if (!result.save(path))
				System.out.println("ImageEffectAPI::rotateLeft: QImage save fail "+path);
		}
	}

	/**
	 * Puts the .bak copy back in place of a partly moved file.
	 */
	private static void restoreBackup(String path)
	{
		// Whatever partial file sits at path is removed before the .bak is renamed back; the
		// boolean results of delete and renameTo are not checked.
		File original = new File(path);
		if (original.exists()) original.delete();
		new File(path+".bak").renameTo(original);
	}

	/**
	 * Same steps as rotateLeft, but the external tool rotates by 90 and the non-JPEG branch
	 * rotates by +90, which is clockwise.
	 */
	public static void rotateRight(String path)
	{
		if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg"))
		{
			String tmpFn = ImageAPI.generateTempFilename("jpg");

			String mySpecialCommand = " -rotate 90 -outfile \""+tmpFn+"\" \""+path+"\"";
			ExternalAPI.executeJpegtrans(mySpecialCommand);

			File myNewFile = new File(tmpFn);
			if (myNewFile.exists()==true)
			{
				if (myNewFile.length()>0)
				{
					boolean restoreNeeded = false;
					try
					{
						String newName = path+".bak";

						FileUtil.moveFile(path, newName);
						restoreNeeded = true;
						FileUtil.moveFile(tmpFn, path);
						restoreNeeded = false;
						if (!FileUtil.deleteFile(newName))
							System.out.println("rotateLeft: problem delete "+newName);
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
						if (restoreNeeded) restoreBackup(path);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						if (restoreNeeded) restoreBackup(path);
					}
				}
			}
		}
		else
		{
			QImage img = ImageAPI.loadImage(path, false);

			QTransform t = new QTransform();
			t.rotate(90);

			QImage result = img.transformed(t);
			if (!result.save(path))
				System.out.println("ImageEffectAPI::rotateLeft: QImage save fail "+path);
		}
	}

	/**
	 * Both branches make the same call, so any size difference with both targets positive fits the
	 * image inside width by height with aspect kept. Example: 4000x3000 and 400x300 both become
	 * 800x600 in an 800x800 box. A non-positive target, or an image already exactly that size,
	 * returns img itself.
	 */
	protected static QImage rescale(QImage img, int width, int height)
	{
		if ((img.width() >width || img.height() >height) && (width >0 && height >0))
		{
			QImage scaled = img.scaled(new QSize(width, height), Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);

			if (scaled==null)
				System.out.println("ImageEffectAPI.rescale: QImage scaled fail.");

			return scaled;
		}
		else
		if ((img.width() <width || img.height() <height) && (width >0 && height >0))
		{
			QImage scaled = img.scaled(new QSize(width, height), Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);

			if (scaled==null)
				System.out.println("ImageEffectAPI.rescale: QImage scaled fail.");

			return scaled;
		}

		return img;
	}

	/**
	 * Crop, flip and rotate steps run at once in list order; all other effects run afterwards in
	 * one external pass. So geometric steps always happen before pixel effects, whatever the list
	 * order. A frame pass follows, then the Effects-page watermark, then the Watermark-page one,
	 * so the latter lands on top.
	 */
	public static QImage doAll(QImage inImage, ConvertParams cps, String srcFileName)
	{
		if (inImage ==null)
			return inImage;

		String frameName = null;
		HashMap<String, String> watermarkEffect = null;

		StringBuffer sb = new StringBuffer();

		List<Processing> lProcessings = new ArrayList<Processing>();
		// The loop walks a copy, so changes to cps.lProcessings while it runs do not affect this
		// pass.
		lProcessings.addAll(cps.lProcessings);

		for (Processing p: lProcessings)
		{
			if ("crop".equals(p.getName()))
			{
				// The factor relates crop coordinates to the current image's width; see
				// getScaleFactor.
				float scaleFactor = getScaleFactor(srcFileName, inImage, cps.doReduce, cps.width, cps.height);
				inImage = ImageEffectsAPI.crop(inImage, p.getParams(), scaleFactor);
			}
			else
			if ("flip".equals(p.getName()))
			{
				inImage = ImageEffectsAPI.flip(inImage, p.getParams());
			}
			else
			if ("rotate".equals(p.getName()))
			{
				inImage = ImageEffectsAPI.rotate(inImage, p.getParams());
			}
			else
			if ("frames".equals(p.getName()))
			{
				// Only the name is kept, and a later frames step replaces an earlier one.
				frameName = p.getParams().get("framename");
			}
			else
			if ("watermark".equals(p.getName()))
			{
				// the Effects page's text watermark, drawn last as the Watermark page's is
				watermarkEffect = new HashMap<String, String>(p.getParams());
				// These two keys make watermark take its text path instead of its image path.
				watermarkEffect.put("doWatermark", "true");
				watermarkEffect.put("textorimage", "true");
			}
			else
			if (Util.isMac() && "noisy".equals(p.getName()))
			{
				// the noisy effect is skipped on Mac
			}
			else
			{
				// Names createParameters doesn't know add nothing to sb.
				ImageEffectsAPI.createParameters(sb, p);
			}
		}

		// All collected effects go to the external tool in one call; an empty sb returns inImage
		// unchanged.
		inImage = ImageEffectsAPI.doProcessing(inImage, sb.toString(), ImageAPI.hasAlphaChannel(srcFileName));

		if (frameName !=null)
		{
			// Frames get their own external call after the effects, so effects never alter the
			// frame.
			inImage = doProcessing(inImage, " -frame "+frameName, ImageAPI.hasAlphaChannel(srcFileName));
		}

		if (watermarkEffect != null)
			inImage = watermark(inImage, watermarkEffect);

		// A null watermarkParams, or one that isn't enabled, skips this step.
		if (cps.watermarkParams !=null && cps.watermarkParams.isDoWatermark())
			inImage = watermark(inImage, cps.watermarkParams.asProcessing().getParams());

		return inImage;
	}

	/**
	 * Returns the ratio of the source file's width, after the same reduction the pipeline applies,
	 * to the width of current. Crop coordinates arrive at that reduced size and are divided by it.
	 * -1 means no factor: current is null or empty, or the source can't be loaded.
	 */
	private static float getScaleFactor(String srcFileName, QImage current, boolean doReduce, int width,	int height)
	{

		if (current ==null || current.isNull())
			return -1;

		String key = srcFileName;

		if (doReduce)
		{
			// The target size enters the key only when reducing, since without reduction it does
			// not affect the result.
			key += "_s="+width+"x"+height;
		}
		key += "_c="+current.width();
		// The key holds the file name, target size and current's width, so each width gets its
		// own factor. A -1 result is never stored,
		// so a failed load is retried on every call.
		if (hmCacheScaleFactor.get(key)==null)
		{
			// Reloaded with default ConvertParams, so the calibration width is the file's own
			// width before any reduction.
			QImage calibration = ImageAPI.loadImageWithNullReturn(srcFileName, new ConvertParams());

			if (calibration ==null|| calibration.isNull())
				return -1;

			// rescale with -1, -1 returns the image untouched, keeping its full width.
			if (!doReduce)
				calibration = rescale(calibration, -1, -1);
			else
			{
				calibration = rescale(calibration, width, height);
			}

			// Example: calibration 1600 wide and current 400 wide give 4.0, so a crop x of 800
			// becomes 200.
			float scaleFactor = (float)calibration.width()/(float)current.width();
			hmCacheScaleFactor.put(key, scaleFactor);

		}

		return hmCacheScaleFactor.get(key);
	}


	/**
	 * Linear scan by exact name; a null list gives false and duplicates don't matter, since the
	 * first match returns.
	 */
	public static boolean isAlreadyInProcessingList(String name, List<Processing> lProcessings)
	{
		if (lProcessings==null)
			return false;

		for (Processing p: lProcessings)
		{
			if (name.equals(p.getName()))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Turns one Processing step into an argument fragment for the external effect tool, of the
	 * form " -effect name a:b:c", and appends it to sb. Integer.valueOf and Double.valueOf on a
	 * missing or non-numeric value throw NumberFormatException out of this method. Values read
	 * straight from the map appear as the text null when absent.
	 */
	public static void createParameters(StringBuffer sb, Processing p)
	{
		String parameterString = " -effect ";
		if ("blackwhite".equals(p.getName()))
		{
			String blackWhiteEffectString = " -effect ";

			// Example: r 30, g 59, b 11 give " -effect bw 30:59:11".
			blackWhiteEffectString = blackWhiteEffectString + "bw ";
			blackWhiteEffectString = blackWhiteEffectString + p.getParams().get("r") + ":";
			blackWhiteEffectString = blackWhiteEffectString + p.getParams().get("g") + ":";
			blackWhiteEffectString = blackWhiteEffectString + p.getParams().get("b");

			parameterString = blackWhiteEffectString;
		}
		else
		if ("sepia".equals(p.getName()))
		{
			String sepiaEffectString = " -effect ";
			// Sepia always uses a fixed 20 and reads no parameters.
			sepiaEffectString = sepiaEffectString + "sepia 20";
			parameterString = sepiaEffectString;
		}
		else
		if ("colorbrightnesscontrast".equals(p.getName()))
		{
			String brightnessContrastString = " -effect ";
			String params = "";
			// Order is brightness, contrast, gamma, invert; invert becomes true only for the exact
			// string "true".
			params += Integer.valueOf(p.getParams().get("brightness")) + ":";
			params += Integer.valueOf(p.getParams().get("contrast")) + ":";
			params += Double.valueOf(p.getParams().get("gamma")) + ":";
			params += "true".equals(p.getParams().get("invert"));
			brightnessContrastString = brightnessContrastString + "colors "+params;
			parameterString = brightnessContrastString;
		}
		else
		if ("lighten".equals(p.getName()))
		{
			String brightnessString = " -effect ";

			String params = "";

			// Example: level 20 gives " -effect colors 20:0:1.0:false"; Double.valueOf(1) prints
			// as 1.0.
			params += Integer.valueOf(p.getParams().get("level")) + ":";
			params += Integer.valueOf(0) + ":";

			params += Double.valueOf(1) + ":";
			params += false;

			brightnessString = brightnessString + "colors "+params;
			parameterString = brightnessString;

		}
		else
		if ("darken".equals(p.getName()))
		{
			String brightnessString = " -effect ";

			String params = "";
			// Builds exactly the same string form as lighten, with level as the brightness
			// argument.
			params += Integer.valueOf(p.getParams().get("level")) + ":";
			params += Integer.valueOf(0) + ":";

			params += Double.valueOf(1) + ":";
			params += false;

			brightnessString = brightnessString + "colors "+params;
			parameterString = brightnessString;

		}
		else
		if ("contrast".equals(p.getName()))
		{
			String brightnessString = " -effect ";

			String params = "";
			params += Integer.valueOf(0) + ":";
			// Here level goes in the contrast slot, with brightness fixed at 0.
			params += Integer.valueOf(p.getParams().get("level")) + ":";

			params += Double.valueOf(1) + ":";
			params += false;

			brightnessString = brightnessString + "colors "+params;
			parameterString = brightnessString;

		}
		else
		if ("colortone".equals(p.getName()))
		{
			String colortoneEffectString = " -effect ";
			String params = "";
			params += Integer.valueOf(p.getParams().get("red"))+":";
			params += Integer.valueOf(p.getParams().get("green"))+":";
			params += Integer.valueOf(p.getParams().get("blue"))+":";
			params += Integer.valueOf(p.getParams().get("saturation"));
			colortoneEffectString = colortoneEffectString + "colortone "+params;
			parameterString = colortoneEffectString;
		}
		else
		if ("huesaturation".equals(p.getName()))
		{
			String colortoneEffectString = " -effect ";
			String params = "";
			params += Integer.valueOf(p.getParams().get("hue"))+":";
			params += Integer.valueOf(p.getParams().get("saturation"));
			colortoneEffectString = colortoneEffectString + "huesaturation "+params;
			parameterString = colortoneEffectString;
		}
		else
		if ("autocolorlevel".equals(p.getName()))
		{
			String colortoneEffectString = " -effect ";
			// The tool is sent the literal word null as the argument for this effect.
			colortoneEffectString = colortoneEffectString + "autocolorlevel null";

			parameterString = colortoneEffectString;
		}
		else
		if ("colorlevel".equals(p.getName()))
		{
			String hrgbEffectString = " -effect ";

			String params = "";

			// Order is input low, input high, output low, output high, gamma, then the channel
			// number.
			params += Integer.valueOf(p.getParams().get("input_low"))+":";
			params += Integer.valueOf(p.getParams().get("input_high"))+":";
			params += Integer.valueOf(p.getParams().get("output_low"))+":";
			params += Integer.valueOf(p.getParams().get("output_high"))+":";
			params += Double.valueOf(p.getParams().get("gamma"))+":";
			params += Integer.valueOf(p.getParams().get("color_channel"));

			hrgbEffectString = hrgbEffectString + "colorlevel "+params;
			parameterString = hrgbEffectString;

		}
		else
		if ("colorbalance".equals(p.getName()))
		{
			String colortoneEffectString = " -effect ";

			String params = "";
			// Boolean.valueOf accepts "true" in any case; anything else, including absence, gives
			// false.
			params += Boolean.valueOf(p.getParams().get("preserve_lum"))+":";
			params += Integer.valueOf(p.getParams().get("tone_region"))+":";
			params += Integer.valueOf(p.getParams().get("cyan_red"))+":";
			params += Integer.valueOf(p.getParams().get("magenta_green"))+":";
			params += Integer.valueOf(p.getParams().get("yellow_blue"));

			colortoneEffectString = colortoneEffectString + "colorbalance " + params;
			parameterString = colortoneEffectString;
		}
		else
		if ("emboss".equals(p.getName()))
		{
			String colortoneEffectString = " -effect ";
			colortoneEffectString = colortoneEffectString + "emboss " + Integer.valueOf(p.getParams().get("angle"));
			parameterString = colortoneEffectString;
		}
		else
		if ("invert".equals(p.getName()))
		{
			String invertString = " -effect ";
			String params = "";
			// The same colors form as colorbrightnesscontrast with neutral values and invert set:
			// " -effect colors 0:0:1.0:true".
			params += Integer.valueOf(0) + ":";
			params += Integer.valueOf(0) + ":";
			params += Double.valueOf(1) + ":";
			params += "true";
			invertString = invertString + "colors "+params;
			parameterString = invertString;
		}
		else
		if ("histogramequalization".equals(p.getName()))
		{
			String colortoneEffectString = " -effect ";

			String params = "null";
			colortoneEffectString = colortoneEffectString + "equalize " + params;

			parameterString = colortoneEffectString;
		}
		else
		if ("blur".equals(p.getName()))
		{
			String blurEffectString = " -effect ";
			blurEffectString = blurEffectString + "blur "+ p.getParams().get("window");

			parameterString = blurEffectString;
		}
		else
		if ("sharpen".equals(p.getName()))
		{
			String blurEffectString = " -effect ";
			blurEffectString = blurEffectString + "sharpen "+ p.getParams().get("window");

			parameterString = blurEffectString;
		}
		else
		if ("median".equals(p.getName()))
		{

			String blurEffectString = " -effect ";
			blurEffectString = blurEffectString + "median "+ p.getParams().get("window");

			parameterString = blurEffectString;
		}
		else
		if ("saturationequalization".equals(p.getName()))
		{

			String colortoneEffectString = " -effect ";

			String params = "null";
			colortoneEffectString = colortoneEffectString + "saturationequalize " + params;

			parameterString = colortoneEffectString;
		}
		else
		if ("refocus".equals(p.getName()))
		{
			String refocusEffectString = " -effect ";
			// Only the window size varies; the remaining four refocus arguments are fixed.
			refocusEffectString += "refocus "+p.getParams().get("window")+":1.0:0.0:0.5:0.01";
			parameterString = refocusEffectString;
		}
		else
		if ("colortemp".equals(p.getName()))
		{
			String refocusEffectString = " -effect ";
			refocusEffectString += "colortemp "+p.getParams().get("temperature");
			parameterString = refocusEffectString;
		}
		else
		if ("noisy".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "noisy "+p.getParams().get("amount")+":"+p.getParams().get("iscolor");
			parameterString = effecString;
		}
		else
		if ("pencilsketch".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "pencilsketch "+p.getParams().get("pensize")+":"+p.getParams().get("rough");
			parameterString = effecString;
		}
		else
		if ("oilpaint".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "oilpaint "+p.getParams().get("pensize")+":"+p.getParams().get("rough");
			parameterString = effecString;
		}
		else
		if ("splash".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "splash "+p.getParams().get("level");
			parameterString = effecString;
		}
		else
		if ("posterize".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "posterize "+p.getParams().get("level");
			parameterString = effecString;
		}
		else
		if ("threshold".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "threshold "+p.getParams().get("level");
			parameterString = effecString;
		}
		else
		if ("solarize".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "solarize "+p.getParams().get("level");
			parameterString = effecString;
		}
		else
		if ("glow".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "glow "+p.getParams().get("soft")+":"+p.getParams().get("brightness")+":"+p.getParams().get("contrast");
			parameterString = effecString;
		}
		else
		if ("softportrait".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "softportrait "+p.getParams().get("soft")+":"+p.getParams().get("brightness")+":"+p.getParams().get("warm");
			parameterString = effecString;
		}
		else
		if ("softedge".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "softedge "+p.getParams().get("soft");
			parameterString = effecString;
		}
		else
		if ("mosaic".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "mosaic "+p.getParams().get("size");
			parameterString = effecString;
		}
		else
		if ("motionblur".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "motionblur "+p.getParams().get("speed")+":"+p.getParams().get("angle");
			parameterString = effecString;
		}
		else
		if ("radialblur".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "radialblur "+p.getParams().get("level");
			parameterString = effecString;
		}
		else
		if ("zoomblur".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "zoomblur "+p.getParams().get("level");
			parameterString = effecString;
		}
		else
		if ("oldphoto".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "oldphoto "+p.getParams().get("window");
			parameterString = effecString;
		}
		else

		if ("shift".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "shift "+p.getParams().get("level");
			parameterString = effecString;
		}
		else
		if ("ribbon".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "ribbon "+p.getParams().get("amplitude")+":"+p.getParams().get("frequency");
			parameterString = effecString;
		}
		else
		if ("bulge".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "bulge "+p.getParams().get("level");
			parameterString = effecString;
		}
		else
		if ("twist".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "twist "+p.getParams().get("twist")+":"+p.getParams().get("size");
			parameterString = effecString;
		}
		else
		if ("illusion".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "illusion "+p.getParams().get("level");
			parameterString = effecString;
		}
		else
		if ("wave".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "wave "+p.getParams().get("wavelength")+":"+p.getParams().get("amplitude");
			parameterString = effecString;
		}
		else
		if ("ripple".equals(p.getName()))
		{
			String effecString = " -effect ";
			effecString += "ripple "+p.getParams().get("length")+":"+p.getParams().get("amount")+":"+p.getParams().get("type");
			parameterString = effecString;
		}

		// An unrecognised name leaves parameterString equal to the bare prefix, so nothing is
		// appended.
		if (parameterString.length() >(" -effect ").length())
		{
			sb.append(parameterString);
		}
	}

	/**
	 * Round-trips the image through the external effect tool using two temporary PNG files. Every
	 * failure returns inImage unchanged. On success it returns a new image and disposes inImage,
	 * so callers must switch to the returned object. hasAlphaChannel is not read.
	 */
	private static QImage doProcessing(QImage inImage, String parameterString, boolean hasAlphaChannel)
	{
		// No arguments means no effect, so the tool isn't started and the same object is returned.
		if (inImage ==null || "".equals(parameterString))
			return inImage;

		String srcImageFile = ImageAPI.generateTempFilename("png");
		String dstImageFile = ImageAPI.generateTempFilename("png");

		// The tool works on files, so the image must be written out first.
		if (!inImage.save(srcImageFile))
		{
			System.out.println("ImageEffectAPI::doProcessing: QImage save fail");
			return inImage;
		}

		// The tool is expected to write dstImageFile; only that file's existence and loadability
		// are checked afterwards.
		ExternalAPI.executeFastcEffect(srcImageFile, dstImageFile, parameterString);

		File outputFile = new File(dstImageFile);
		if (outputFile.exists()==true)
		{
			QImage processedImage = new QImage(dstImageFile);
			// An output the tool wrote but QImage cannot decode counts as failure.
			if (processedImage ==null || processedImage.isNull() || processedImage.width()<=0)
			{
				FileUtil.deleteFile(srcImageFile);
				FileUtil.deleteFile(dstImageFile);

				return inImage;
			}

			FileUtil.deleteFile(srcImageFile);
			FileUtil.deleteFile(dstImageFile);
			// Disposing frees inImage's native memory; it must not be used after this return.
			inImage.dispose();
			return processedImage;
		}
		else
		{
			FileUtil.deleteFile(srcImageFile);
			FileUtil.deleteFile(dstImageFile);
			return inImage;
		}
	}

	/**
	 * Draws a text or image watermark onto the image in place and returns the same object. The
	 * placement value is turned into a Qt alignment that decides where the mark sits. Both kinds
	 * are sized so they cover the same share of the image width as on a preview previewwidth
	 * pixels wide. Unparsable numbers fall back to the defaults below.
	 */
	public static QImage watermark(QImage image, HashMap<String, String> params)
	{
		// Only the exact string "true" enables drawing; otherwise the image comes back untouched.
		boolean doWatermark = "true".equals(params.get("doWatermark"));
		if (!doWatermark)
			return image;

		boolean dotext = "true".equals(params.get("textorimage"));

		String imagefn = params.get("imagefile");
		String text = params.get("text");

		String paramTransparency = params.get("transparency");
		String paramPlacement = params.get("placement");
		String sR = params.get("color_r");
		String sG = params.get("color_g");
		String sB = params.get("color_b");
		String paramPreviewWidth = params.get("previewwidth");
		String paramScale = params.get("scale");

		int R = 0,G = 0 ,B = 0 ,placement = 0;
		int transparency = 0,scaleValue = 100;
		int previewImageWidth = 270;

		try
		{
			// transparency is a percentage turned into an alpha: 25 gives 255*75/100 = 191. A
			// missing or non-numeric value leaves alpha 0, which draws nothing visible.
			transparency = 255 * (100 - Integer.valueOf(paramTransparency)) / 100;
		}
		catch (NumberFormatException e1)
		{
		}
		// Integer.valueOf on null also throws NumberFormatException, so absent keys keep their
		// defaults.
		try { R =Integer.valueOf(sR).intValue();} catch (NumberFormatException e) {}
		try { G =Integer.valueOf(sG).intValue();} catch (NumberFormatException e) {}
		try { B =Integer.valueOf(sB).intValue();} catch (NumberFormatException e) {}
		try { placement =Integer.valueOf(paramPlacement).intValue();} catch (NumberFormatException e) {}
		try { scaleValue =Integer.valueOf(paramScale).intValue();} catch (NumberFormatException e) {}
		try { previewImageWidth =Integer.valueOf(paramPreviewWidth).intValue();} catch (NumberFormatException e) {}

		int oldDPImx = image.dotsPerMeterX();
		int oldDPImy = image.dotsPerMeterY();

		// 72 dpi becomes 2834 dots per metre, so one font point maps to one image pixel while
		// drawing.
		double dpi = 72.0;
		image.setDotsPerMeterX((int)((dpi / 25.4) * 1000));
		image.setDotsPerMeterY((int)((dpi / 25.4) * 1000));

		// The painter works on the input image itself, so the original pixels are changed.
		QPainter painter = new QPainter(image);
		painter.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing);
		painter.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform);
		painter.setRenderHint(QPainter.RenderHint.TextAntialiasing);

		QTextOption opt = new QTextOption();
		opt.setAlignment(TextPlacementWidget.convertValueToAligment(placement));

		if (dotext)
			makeTextWatermark(image, params, text, R, G, B, transparency, previewImageWidth, painter, opt);
		else
			makeImageWatermark(image, imagefn, transparency, scaleValue, previewImageWidth, painter, opt);

		painter.end();

		// The original resolution is put back after painter.end, leaving only the pixels changed.
		image.setDotsPerMeterX(oldDPImx);
		image.setDotsPerMeterY(oldDPImy);

		return image;
	}

	/**
	 * Loads, scales and fades the watermark image, caches it, then draws it at the aligned
	 * position. If the file can't be loaded, nothing is drawn.
	 */
	private static void makeImageWatermark(QImage image,
			String imagefn, int transparency, int scaleValue,
			int previewImageWidth, QPainter painter, QTextOption opt)
	{
		QImage watermark = null;

		// The cached image already carries the scaled width and alpha, so the key must include
		// every value used to build it, previewImageWidth included.
		String key = imagefn+"-"+scaleValue+"x"+image.width()+"x"+transparency+"x"+previewImageWidth;

		watermark = hmCacheImageWatermarkCache.get(key);
		if (watermark==null)
		{
			watermark = ImageAPI.loadImageWithNullReturn(imagefn, new ConvertParams());
			if (watermark !=null)
			{
				int imgWidth = watermark.width();
				int imgHeight = watermark.height();

				// The mark's preview width is imgWidth times scaleValue over 100, and it keeps the
				// same share of the full width. Example: image 2700, scale 20, preview 270,
				// watermark 270 wide gives 2700*20/100 = 540. image.width() times scaleValue is
				// computed in int before the float division.
				int tferSize = (int)(image.width() * scaleValue / ((float)previewImageWidth/imgWidth*100.0f));

				// 3000 is a hard upper limit on the watermark's scaled width.
				if (tferSize>3000)
					tferSize = 3000;

				watermark = watermark.scaledToWidth(tferSize, Qt.TransformationMode.SmoothTransformation);

				imgWidth = watermark.width();
				imgHeight = watermark.height();

				// The mask is one uniform colour, so the whole watermark gets a single alpha level
				// taken from transparency.
				QImage alphamask = new QImage(imgWidth, imgHeight, QImage.Format.Format_ARGB32_Premultiplied);
				QPainter p = new QPainter(alphamask);
				p.fillRect(alphamask.rect(), new QColor(transparency, transparency, transparency, transparency));
				p.end();

				watermark.setAlphaChannel(alphamask);
				// The cached QImage is shared by later calls and is only drawn from, never
				// changed, after this point.
				hmCacheImageWatermarkCache.put(key, watermark);

			}
		}

		if (watermark !=null)
		{
			int imgWidth = watermark.width();
			int imgHeight = watermark.height();

			QPoint tpnt = new QPoint();
			// AlignTop wins over AlignBottom, and neither means vertical centring. Example: image
			// 1000 tall with a 200-tall mark gives y 400 when centred.
			if (opt.alignment().isSet(Qt.AlignmentFlag.AlignTop))
				tpnt.setY(0);
			else
			if (opt.alignment().isSet(Qt.AlignmentFlag.AlignBottom))
				tpnt.setY(image.height() - imgHeight);
			else
				tpnt.setY((image.height() - imgHeight)/2); //AlignVCenter

			// The same precedence as vertically: AlignLeft, then AlignRight, otherwise horizontal
			// centring.
			if (opt.alignment().isSet(Qt.AlignmentFlag.AlignLeft))
				tpnt.setX(0);
			else
			if (opt.alignment().isSet(Qt.AlignmentFlag.AlignRight))
				tpnt.setX(image.width() - imgWidth);
			else
				tpnt.setX((image.width() - imgWidth)/2); //AlignHCenter

			// SourceOver blends the mark over the photo using the alpha set from transparency.
			painter.setCompositionMode(QPainter.CompositionMode.CompositionMode_SourceOver);
			painter.drawImage(tpnt, watermark);
		}
	}

	/**
	 * Picks a point size so the text covers the same share of the image width as it does on the
	 * preview. It then draws it in colour R, G, B with alpha transparency, aligned by opt. Fitted
	 * sizes are cached, so the search runs once per key.
	 */
	private static void makeTextWatermark(QImage image, HashMap<String, String> params, String text, int R, int G,
			int B, int transparency, int previewImageWidth, QPainter painter, QTextOption opt)
	{
		String ttffn = params.get("font"); //should return a string like "Bitstream Vera Serif,12,-1, 50,0,0,0,0,0"

		// The font comes from a serialised QFont string stored in the font parameter.
		QFont font = new QFont();
		font.fromString(ttffn);

		// The size from the font string is both the preview size and the search's starting point.
		int pointSize = font.pointSize();

		painter.setFont(font);

		// The key includes previewImageWidth, so a change of preview width computes a new size.
		String key = text+"-"+ttffn+"x"+image.width()+"x"+image.height()+"x"+previewImageWidth;
		Integer cachedPointSize = hmPointSizeCache.get(key);
		if (cachedPointSize ==null)
		{
			QFontMetricsF fm = new QFontMetricsF(painter.fontMetrics());

			double txtSize = fm.width(text);
			// Example: text 90 wide at preview width 270 on a 2700-wide image gives a target of
			// 900.
			int tferSize = (int)(image.width()*((float)txtSize/(float)previewImageWidth));

			// Grows the point size until the measured width reaches the target or the size reaches
			// 512. If the text already reaches the target, the loop is skipped and the parsed size
			// stays.
			while (txtSize <tferSize && pointSize<512)
			{
				// The size is set before measuring, so the first pass re-measures the starting
				// size.
				font.setPointSize(pointSize);
				painter.setFont(font);

				fm = new QFontMetricsF(painter.fontMetrics());
				txtSize = fm.width(text);

				if (txtSize>=tferSize)
				{
					// Stepping back one on overshoot keeps the size just below the one that first
					// reached the target.
					pointSize--;
					break;
				}
				else
				{
					// Step sizes shrink as the gap closes: 8 points above 800 pixels short, 4
					// above 600, 3 above 450, 2 above 300, else 1.
					if (tferSize - txtSize > 800)
						pointSize = pointSize+8;
					else
					if (tferSize - txtSize > 600)
						pointSize = pointSize+4;
					else
					if (tferSize - txtSize > 450)
						pointSize = pointSize+3;
					else
					if (tferSize - txtSize > 300)
						pointSize = pointSize+2;
					else
						pointSize = pointSize+1;
				}
			}
			// Stored even when the loop never ran, so the same key later skips measuring
			// altogether.
			hmPointSizeCache.put(key, pointSize);
			font.setPointSize(pointSize);
		}
		else
		{
			font.setPointSize(cachedPointSize);
		}

		painter.setFont(font);

		// The alpha channel of the pen colour carries the watermark's transparency.
		QColor color = new QColor(R,G,B, transparency);
		painter.setPen(color);

		// The layout box is the whole image, so opt's alignment alone decides where the text
		// lands.
		QRectF rect = new QRectF(0, 0, image.width(), image.height());
		painter.drawText(rect, text, opt);
	}

	/**
	 * x, y, w and h are in calibration coordinates and are divided by scaleFactor unless it is -1.
	 * Example: factor 2 turns x=200, w=600 into 100, 300. Missing or non-numeric values, or a size
	 * that ends up non-positive, return inImage unchanged, and so does a step without a map.
	 * On success inImage is disposed.
	 */
	private static QImage crop(QImage inImage, HashMap<String, String> params, float scaleFactor)
	{
		if (params == null)
			return inImage;
		try
		{
			int left = Integer.valueOf(params.get("x"));
			int top =  Integer.valueOf(params.get("y"));
			int width =  Integer.valueOf(params.get("w"));
			int height =  Integer.valueOf(params.get("h"));

			// -1 marks an unavailable factor, and the values are then used as given.
			if (scaleFactor != -1)
			{
				left = (int)(left / scaleFactor);
				top = (int)(top / scaleFactor);
				width = (int)(width / scaleFactor);
				height = (int)(height / scaleFactor);
			}

			// keep the crop rectangle inside the image
			if (inImage.width() < (left+width))
				width = (inImage.width() - left);
			// An overrunning rectangle is shortened to the remaining space.
			// Example: image width 500, left 100, width 450 gives 400.
			if (inImage.height() < (top+height))
				height = (inImage.height() - top);

			if (width<=0 || height<=0)
				return inImage;

			QImage dstImage = null;

			dstImage = new QImage (new QSize(width, height), QImage.Format.Format_ARGB32_Premultiplied);

			QPainter p = new QPainter(dstImage);
			// The white backing means any transparent source pixels come out white after the crop.
			p.fillRect(new QRect(0,0,width, height), QColor.white);

			p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform, true);
			p.setRenderHint(QPainter.RenderHint.TextAntialiasing, true);
			p.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
			p.setRenderHint(QPainter.RenderHint.Antialiasing, true);

			QRect rect2 = dstImage.rect();

			System.out.println("CROP");
			System.out.println(inImage.width()+"-"+inImage.height());
			System.out.println(rect2.width()+"-"+rect2.height());
			System.out.println((left+"-"+top));
			System.out.println((width+"-"+height));
			System.out.println(inImage.depth());
			System.out.println(inImage.hasAlphaChannel());
			System.out.println(dstImage.depth());
			System.out.println(dstImage.hasAlphaChannel());


			// The source rectangle is the crop region in inImage's pixels, drawn one to one into
			// the same-sized destination.
			p.drawImage(dstImage.rect(), inImage.convertToFormat(QImage.Format.Format_ARGB32_Premultiplied), new QRect(left, top, width, height));
			p.end();

			inImage.dispose();

			return dstImage;
		} catch (NumberFormatException e)
		{
		}

		return inImage;
	}

	/**
	 * Mirrors in place of flip steps; keys that are absent or not exactly "true" count as false.
	 */
	private static QImage flip(QImage inImage, HashMap<String, String> params)
	{
		boolean flipv = "true".equals(params.get("vertical"));
		boolean fliph = "true".equals(params.get("horizontal"));

		return inImage.mirrored(fliph, flipv);
	}

	/**
	 * Rotates by angle degrees, clockwise for positive values. QImage.transformed sizes the result
	 * to hold the rotated image, so 90 turns 400x300 into 300x400. A missing or non-numeric angle
	 * returns the input.
	 */
	private static QImage rotate(QImage inImage, HashMap<String, String> params)
	{
		if (params ==null || params.get("angle")==null)
			return inImage;

		try
		{
			double angle = Double.valueOf(params.get("angle"));

			//rotate
			QTransform t = new QTransform();
			t.rotate(angle);

			inImage = inImage.transformed(t, Qt.TransformationMode.SmoothTransformation);
		} catch (NumberFormatException e)
		{
		}

		return inImage;
	}

	/**
	 * Example: 800x600 into 400x400 fills the box exactly by squeezing the width more than the
	 * height.
	 */
	public static QImage rescaleStretch(QImage inImage, int width, int height)
	{
		return inImage.scaled(new QSize(width, height), Qt.AspectRatioMode.IgnoreAspectRatio, Qt.TransformationMode.SmoothTransformation);
	}

	/**
	 * Returns the source offset into an image that covers the canvas. canvas - image is zero or
	 * negative there, and abs makes it positive. Example: canvas 400 wide, scaled 600 wide,
	 * centered: -100 becomes 100. 0 is top-left, 1 top-center, 2 top-right, 3 middle-left, 4 center,
	 * 5 middle-right, 6 bottom-left, 7 bottom-center, 8 bottom-right; any other value gives 0,0.
	 */
	private static QPoint calculateXYFromAlignment(QImage img, int canvasWidth, int canvasHeight, int align)
	{
		int tx = 0;
		int ty = 0;

		switch (align)
		{
			case 0: 	tx = 0; 										ty = 0; 										break;
			case 1: 	tx = ((canvasWidth / 2) - (img.width() / 2)); 	ty = 0; 										break;
			case 2: 	tx = (canvasWidth - img.width()) - 0; 			ty = 0; 										break;
			case 3: 	tx = 0; 										ty = ((canvasHeight / 2) - (img.height() / 2)); break;
			case 4: 	tx = ((canvasWidth / 2) - (img.width() / 2)); 	ty = ((canvasHeight / 2) - (img.height() / 2)); break;
			case 5: 	tx = (canvasWidth - img.width()) - 0; 			ty = ((canvasHeight / 2) - (img.height() / 2)); break;
			case 6: 	tx = 0; 										ty = (canvasHeight - img.height()) - 0; 		break;
			case 7: 	tx = ((canvasWidth / 2) - (img.width() / 2)); 	ty = (canvasHeight - img.height()) - 0; 		break;
			case 8: 	tx = (canvasWidth - img.width()) - 0; 			ty = (canvasHeight - img.height()) - 0; 		break;
		}

		tx = Math.abs(tx);
		ty = Math.abs(ty);

		return new QPoint(tx,ty);
	}

	/**
	 * Fills width by height completely, cutting the overflow at the side chosen by alignment.
	 * Example: 800x600 into 400x400 scales to 533x400; alignment 4 starts the source at x 66. A
	 * null return means the painter couldn't start on the new image.
	 */
	public static QImage rescaleCrop(QImage inImage, int width, int height, int alignment)
	{
		QImage scaled = inImage.scaled(new QSize(width, height), Qt.AspectRatioMode.KeepAspectRatioByExpanding, Qt.TransformationMode.SmoothTransformation);
		QPoint pnt = calculateXYFromAlignment(scaled, width, height, alignment);

		QImage dstImage = new QImage (new QSize(width, height), QImage.Format.Format_ARGB32_Premultiplied);

		QPainter p = new QPainter(dstImage);

		if (!p.isActive())
			return null;

		p.fillRect(new QRect(0,0,width, height), QColor.white);

		p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform, true);
		p.setRenderHint(QPainter.RenderHint.TextAntialiasing, true);
		p.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
		p.setRenderHint(QPainter.RenderHint.Antialiasing, true);

		// The source rectangle is the window of the scaled image that lands on the canvas, taken
		// at pnt.
		p.drawImage(dstImage.rect(), scaled.convertToFormat(QImage.Format.Format_ARGB32_Premultiplied), new QRect(pnt.x(), pnt.y(), width, height));
		p.end();

		return dstImage;
	}

	/**
	 * Letterboxes: the whole image fits inside width by height with aspect kept, and bgColor fills
	 * the leftover bands. Example: 800x600 into 400x400 gives 400x300 with 50-pixel bands above
	 * and below.
	 */
	public static QImage rescaleColor(QImage inImage, int width, int height, QColor bgColor)
	{
		QImage scaled = inImage.scaled(new QSize(width, height), Qt.AspectRatioMode.KeepAspectRatio, Qt.TransformationMode.SmoothTransformation);

		QImage dstImage = new QImage (new QSize(width, height), QImage.Format.Format_ARGB32_Premultiplied);

		QPainter p = new QPainter(dstImage);

		if (!p.isActive())
			return null;

		p.fillRect(new QRect(0,0,width, height), bgColor);

		p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform, true);
		p.setRenderHint(QPainter.RenderHint.TextAntialiasing, true);
		p.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
		p.setRenderHint(QPainter.RenderHint.Antialiasing, true);

		QRect rect = dstImage.rect();
		// Integer halves centre the image, dropping a pixel of odd leftover on one side.
		int offsetX = rect.width()/2 - scaled.width()/2;
		int offsetY = rect.height()/2 - scaled.height()/2;

		p.drawImage(new QRect(offsetX, offsetY, scaled.width(), scaled.height()), scaled.convertToFormat(QImage.Format.Format_ARGB32_Premultiplied), scaled.rect());
		p.end();

		// Only the temporary scaled copy is disposed; inImage stays usable.
		scaled.dispose();

		return dstImage;
	}

	/**
	 * Cuts the largest region of the ratio ratioWidth to ratioHeight from the image without
	 * rescaling it, positioned by alignment. When the two ratio values differ, both are divisors
	 * and must be nonzero.
	 */
	public static QImage rescaleAspectRatio(QImage inImage, int ratioWidth, int ratioHeight, int alignment)
	{
		//Now get the width and height
		int width = inImage.width();
        int height = inImage.height();

        // Equal ratio values give a square with the shorter side: after the swap both sides hold
        // the smaller dimension.
        if (ratioHeight == ratioWidth) //a square
        {
           if (width > height)
           {
        	   width = height;
        	   height = width;
           }
           else
           {
        	   height = width;
        	   width = height;
           }
        }
        else
        if (ratioHeight < ratioWidth) //a horizontal rectangle
        {
           // Example: 1200x900 at 16:9 gives newHeight 675, which fits, so the region is 1200x675;
           // 1200x600 at 4:3 gives newHeight 900, too tall, so width becomes 800.
           int newHeight = (width * ratioHeight) / ratioWidth;
           int newwidth = (height * ratioWidth) / ratioHeight;

           if (newHeight > height)
              width = newwidth;
           else
              height = newHeight;
        }
        else//a vertical
        {
            // The same test as the horizontal case. Example: 1200x900 at 3:4 gives newHeight 1600,
            // too tall, so width becomes 900*3/4 = 675.
            int newHeight = (width * ratioHeight) / ratioWidth;
            int newwidth = (height * ratioWidth) / ratioHeight;

            if (newHeight > height)
            {
                width = newwidth;
            }
            else height = newHeight;
        }

        // Integer division can round a side to zero on tiny images, so each side is held at least
        // 1.
        if (width<=0)
			width = 1;
		if (height<=0)
			height = 1;

		int nwidth  = width;
		int nheight = height;

		// One side already matches the original and the other is smaller, so covering the box
		// keeps the original size: 1200x900 stays 1200x900 for a 1200x675 target.
		QImage scaled = inImage.scaled(new QSize(nwidth, nheight), Qt.AspectRatioMode.KeepAspectRatioByExpanding, Qt.TransformationMode.SmoothTransformation);
		// Example: the 1200x900 image in a 1200x675 box with alignment 4 gives y offset 113,
		// trimming top and bottom evenly.
		QPoint pnt = calculateXYFromAlignment(scaled, nwidth, nheight, alignment);

		QImage dstImage = new QImage (new QSize(nwidth, nheight), QImage.Format.Format_ARGB32_Premultiplied);

		QPainter p = new QPainter(dstImage);

		if (!p.isActive())
			return null;

		p.fillRect(new QRect(0,0,nwidth, nheight), QColor.white);

		p.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform, true);
		p.setRenderHint(QPainter.RenderHint.TextAntialiasing, true);
		p.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing, true);
		p.setRenderHint(QPainter.RenderHint.Antialiasing, true);

		p.drawImage(dstImage.rect(), scaled.convertToFormat(QImage.Format.Format_ARGB32_Premultiplied), new QRect(pnt.x(), pnt.y(), nwidth, nheight));
		p.end();

		scaled.dispose();

		return dstImage;
	}
}
