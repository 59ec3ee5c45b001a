/*
 * Static image-processing helpers on top of Qt Jambi's QImage and QPainter: fitting images into
 * target boxes, mirroring and reflections, file rotation, watermarking and a color-temperature
 * conversion. The main path is doAll. It watermarks first, then walks the processing list,
 * applying crop, flip and rotate in memory as it goes and gathering every other effect into one
 * argument string. doProcessing hands that string to an external tool through temporary PNG files,
 * and any frame is applied in a second external run. Three synchronized, size-bounded LRU maps
 * shared by all callers cache crop scale factors, prepared watermark images and fitted watermark
 * point sizes.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.parameters.Processing;
import com.lanvevex.commons.ui.TextPlacementWidget;
import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.core.Qt.AspectRatioMode;
import com.trolltech.qt.core.Qt.TransformationMode;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QFontMetricsF;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLinearGradient;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPainter.CompositionMode;
import com.trolltech.qt.gui.QPainter.RenderHint;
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
 * Advanced API for images (rescaling, watermarking, rotating and flipping,
 * cropping, rotating and reflecting, colors manipulating).
 */
@SuppressWarnings("unchecked")
public class ImageEffectsAPI {

    /**
     * Direction in which mirrorImage fades the image out; NoFade skips the gradient pass entirely.
     */
    public static enum FadeStyle {
        NoFade, FadeDown, FadeRight, FadeUp, FadeLeft
    };

    /**
     * Axis for mirrorImage: MirrorOverX flips top to bottom, MirrorOverY flips left to right,
     * NoMirror keeps the orientation.
     */
    public static enum MirrorStyle {
        NoMirror, MirrorOverX, MirrorOverY
    };

    /**
     * Map cache: prepared watermark images; at most 15 entries
     */
    private static Map<String, QImage> hmCacheImageWatermarkCache = Collections.synchronizedMap(new LinkedHashMap<String, QImage>(
            15, 0.75F, true) {
        // The map is access-ordered (third constructor argument true), so with this override it
        // acts as an LRU cache: when a put grows it to 16 entries, the entry least recently read
        // or written is dropped. The synchronizedMap wrapper makes each single get or put atomic;
        // a get followed by a put is two separate steps.
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            if (size() > 15) {
                return true;
            }
            return false;
        }
    });

    /**
     * Map cache: scale factor cache; <string, scaleFactor>; at most 256 entries
     */
    private static Map<String, Float> hmCacheScaleFactor = Collections.synchronizedMap(new LinkedHashMap<String, Float>(
            256, 0.75F, true) {
        // Same LRU scheme as the watermark cache, bounded at 256 entries; keys are built in
        // getScaleFactor from the source path, the optional reduce box and the converted width.
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            if (size() > 256) {
                return true;
            }
            return false;
        }
    });

    /**
     * Map cache: pointsize cache; <string, int>; at most 256 entries
     */
    private static Map<String, Integer> hmPointSizeCache = Collections.synchronizedMap(new LinkedHashMap<String, Integer>(
            256, 0.75F, true) {
        // Same LRU scheme, bounded at 256 entries; keys come from makeTextWatermark and combine
        // text, font string, image size and preview width, so a hit skips the point-size search.
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            if (size() > 256) {
                return true;
            }
            return false;
        }
    });

    /**
     * Preprocess the image before thumbnail preview. The image is currently
     * returned unchanged.
     * 
     * @param img
     *            The source image
     * @param params
     *            The conversion specification (not used)
     * @return The preprocessed image (or null if img is null)
     */
    public static QImage preprocess(QImage img, ConvertParams params) {
        // A null image passes through as null; any other image is returned as the same instance,
        // not a new one.
        if (img == null)
            return null;
        return img;
    }

    /**
     * Add a mirror reflection of the image below the original, height is set to
     * the height of the original image * (1 + prop).
     * 
     * @param prop
     *            The height percents of the reflection part in size of original
     *            image. Example. 0.7 means from 70% of original image height
     */
    public static QImage reflectImage(QImage logo, double prop) {
        // mirrorImage flips top to bottom and fades downward over prop of the height, so only the
        // first prop fraction of the flipped rows carries visible pixels. Example: a
        // 200-pixel-tall logo with prop 0.7 gives a 340-pixel canvas, and the mirror drawn at y
        // 200 shows its first 140 rows, exactly the span the gradient fades across.
        QImage mirrored = mirrorImage(logo, MirrorStyle.MirrorOverX,
                FadeStyle.FadeDown, prop);
        // The canvas is filled opaque white, so transparent parts of the logo and the faded
        // reflection blend onto white; the full-height mirrored image is clipped at the canvas
        // bottom.
        QImage img = new QImage(logo.width(), (int)(logo.height() * (1 + prop)),
                QImage.Format.Format_ARGB32_Premultiplied);
        QPainter p = new QPainter(img);
        p.fillRect(0, 0, img.width(), img.height(), new QBrush(QColor.white));
        p.drawImage(new QPoint(0, 0), logo);
        p.drawImage(new QPoint(0, logo.height()), mirrored);
        p.end();
        return img;
    }

    /**
     * Return a mirrored image.
     * 
     * @param img
     *            The source to mirror
     * @param mirrorStyle
     *            The type of mirror to generate
     * @param fadeStyle
     *            The fading effect for mirrored image (direction)
     * @param prop
     *            The height percents of the mirror effect
     * @return The mirror image
     */
    public static QImage mirrorImage(QImage img, MirrorStyle mirrorStyle,
            FadeStyle fadeStyle, double prop) {
        // The source is painted onto a new premultiplied ARGB image cleared to transparent, so the
        // later flip and alpha compositing work on an image with an alpha channel and leave the
        // caller's image untouched.
        QImage tmpImage = new QImage(img.width(), img.height(),
                QImage.Format.Format_ARGB32_Premultiplied);
        tmpImage.fill(0);
        QPainter p = new QPainter(tmpImage);
        p.drawImage(0, 0, img);
        p.end();

        // QImage.mirrored takes (horizontal, vertical): mirroring over the Y axis is a horizontal
        // flip and over the X axis a vertical flip.
        if (mirrorStyle != MirrorStyle.NoMirror)
            tmpImage = tmpImage.mirrored(mirrorStyle == MirrorStyle.MirrorOverY,
                    mirrorStyle == MirrorStyle.MirrorOverX);

        if (fadeStyle != FadeStyle.NoFade) {
            QPointF p1 = new QPointF();
            QPointF p2 = new QPointF();
            // Fade length is prop of the width or height, truncated to int; for a 300-pixel-tall
            // image and prop 0.5 the fade spans 150 rows.
            int w = (int)(tmpImage.width() * prop);
            int h = (int)(tmpImage.height() * prop);
            // The gradient runs from p1 (alpha 100 of 255) to p2 (transparent). FadeDown and
            // FadeRight start at the 0 edge and fade outward; FadeUp and FadeLeft start at h or w
            // and fade toward 0. Beyond its end points the gradient pads, so past p2 the image
            // becomes fully transparent and on the far side of p1 it keeps alpha 100.
            if (fadeStyle == FadeStyle.FadeDown)
                p2.setY(h);
            else if (fadeStyle == FadeStyle.FadeUp)
                p1.setY(h);
            else if (fadeStyle == FadeStyle.FadeRight)
                p2.setX(w);
            else if (fadeStyle == FadeStyle.FadeLeft) {
                p1.setX(w);
            }
            QLinearGradient gradient = new QLinearGradient(p1, p2);
            gradient.setColorAt(0.0, new QColor(0, 0, 0, 100));
            gradient.setColorAt(1.0, QColor.transparent);

            p = new QPainter(tmpImage);
            // DestinationIn scales the existing pixels by the gradient's alpha and draws none of
            // the gradient's own color, so only transparency changes; a fully opaque pixel under
            // the starting stop ends with alpha 100.
            p.setCompositionMode(CompositionMode.CompositionMode_DestinationIn);
            p.fillRect(0, 0, tmpImage.width(), tmpImage.height(), new QBrush(
                    gradient));
            p.end();
        }
        return tmpImage;
    }

    /**
     * Builds a perspective reflection sized from the box in size: the source is fitted into three
     * quarters of that box, and the result covers the strip left below the fitted rectangle. size
     * is shrunk in place by rectForImage, and a null source yields null.
     */
    private QImage createReflection(QImage source, QSize size) {
        if (source == null)
            return null;

        // Example: a 400x400 box becomes 300x300 and a 400x300 source fits as 300x225 at (0, 38),
        // so the reflection image is 300 wide and 300 − 225 − 38 = 37 rows tall.
        QRect r = rectForImage(source, size);

        QImage image = new QImage(size.width(), size.height() - r.height()
                - r.y(), QImage.Format.Format_ARGB32_Premultiplied);
        image.fill(0);

        double iw = image.width();
        double ih = image.height();
        QPainter pt = new QPainter(image);
        pt.setRenderHint(RenderHint.SmoothPixmapTransform);
        pt.setRenderHint(RenderHint.Antialiasing);

        // save and restore bracket the perspective transform so the later gradient fill is drawn
        // in plain image coordinates.
        pt.save();

        QPolygonF imageQuad = new QPolygonF();
        imageQuad.add(0, 0);
        imageQuad.add(0, source.height());
        imageQuad.add(source.width(), source.height());
        imageQuad.add(source.width(), 0);

        // The corner order pairs source top-left with the wide bottom-left and source bottom-left
        // with the narrow top edge, so the mapping flips the source vertically. Its bottom edge
        // lands on a top edge r.width wide, centered in the strip, and its top edge spreads over
        // the full bottom width.
        QPolygonF targetQuad = new QPolygonF();
        targetQuad.add(0, ih);
        targetQuad.add(iw / 2.0 - r.width() / 2.0, 0);
        targetQuad.add(iw / 2.0 + r.width() / 2.0, 0);
        targetQuad.add(iw, ih);

        try {
            pt.setTransform(QTransform.quadToQuad(imageQuad, targetQuad));
            pt.drawImage(imageQuad.boundingRect(), source);
        }
        catch (IllegalArgumentException e) { // no valid transform: skip drawing
        }

        pt.restore();

        // Over the strip's height the mask keeps alpha 0.4 through the top tenth, fades to zero by
        // 60 percent of the height and pads to transparent below; DestinationIn applies it to the
        // drawn reflection.
        QLinearGradient lg = new QLinearGradient(0, 0, 0, image.height());
        lg.setColorAt(0.1, QColor.fromRgbF(0, 0, 0, 0.4));
        lg.setColorAt(0.6, QColor.transparent);

        pt.setCompositionMode(QPainter.CompositionMode.CompositionMode_DestinationIn);
        pt.fillRect(image.rect(), new QBrush(lg));

        pt.end();

        return image;
    }

    /**
     * Reduces the caller's size to three quarters of each side (integer division) before fitting,
     * then returns the image's aspect-preserving fit centered inside that reduced box.
     */
    private QRect rectForImage(QImage image, QSize size) {
        QSize isize = image.size();

        size.setHeight(size.height() * 3 / 4);
        size.setWidth(size.width() * 3 / 4);
        isize.scale(size, AspectRatioMode.KeepAspectRatio);

        return new QRect(size.width() / 2 - isize.width() / 2, size.height() / 2
                - isize.height() / 2, isize.width(), isize.height());
    }

    //
    // Color temperature methods
    //

    // XYZ to RGB conversion matrix.
    private static final double[][] XYZ_to_RGB = {
            { 3.24071, -0.969258, 0.0556352 },
            { -1.53726, 1.87599, -0.203996 }, { -0.498571, 0.0415557, 1.05707 } };

    // Converts temperature to RGB.
    // Returns a 3-element array of per-channel factors relative to green.
    public static double[] Temperature_to_RGB(double T) {
        // T is in kelvin and must be nonzero, since the terms divide by powers of T. The factors
        // are green divided by each channel, so a channel weaker than green gets a factor above 1.
        // Green always comes out as 1.0.
        double[] RGB = new double[3];

        // Calculate xD
        double xD;
        // xD is a cubic in 1/T with separate coefficient sets for T up to 4000, up to 7000 and
        // above; yD then follows from xD by a fixed quadratic.
        if (T <= 4000) {
            xD = 0.27475e9 / (T * T * T) - 0.98598e6 / (T * T) + 1.17444e3
                    / T + 0.145986;
        }
        else if (T <= 7000) {
            xD = -4.6070e9 / (T * T * T) + 2.9678e6 / (T * T) + 0.09911e3 / T
                    + 0.244063;
        }
        else {
            xD = -2.0064e9 / (T * T * T) + 1.9018e6 / (T * T) + 0.24748e3 / T
                    + 0.237040;
        }

        // Calculate yD
        double yD = -3 * xD * xD + 2.87 * xD - 0.275;

        // Calculate XYZ
        double X = xD / yD;
        double Y = 1;
        double Z = (1 - xD - yD) / yD;
        double max = 0;

        // Calculate RGB
        for (int c = 0; c < 3; c++) {
            // Each output channel c is the dot product of (X, Y, Z) with column c of XYZ_to_RGB,
            // reading its X, Y and Z rows in turn.
            RGB[c] = X * XYZ_to_RGB[0][c] + Y * XYZ_to_RGB[1][c] + Z
                    * XYZ_to_RGB[2][c];
        }

        // Normalize against the green channel
        max = RGB[1];
        // Dividing green by each channel inverts the ratio: if R came out twice G, RGB[0] becomes
        // 0.5. Math.round on 1000 times the ratio keeps three decimals.
        for (int c = 0; c < 3; c++) {
            RGB[c] = Math.round(1000.0d * max / RGB[c]) / 1000.0d;
        }
        return RGB;
    }

    // Converts isolated RGB to colour temperature.
    // RGB parameter is a 3-element array representing RGB values.
    // Returns a temperature found by bisection between 2000 K and 12000 K.
    // The second value returned in the array is the green correction factor.
    private static double[] RGB_to_Temperature(double[] RGB) {
        // Bisection between 2000 and 12000 K: the 10000 K interval halves until it is at most 10 K
        // wide, which takes ten passes, so testRGB always holds a computed result after the loop.
        double[] testRGB = new double[3];
        double[] T_Green = new double[2];
        double Tmin = 2000.0d;
        double Tmax = 12000.0d;
        double T = (Tmax + Tmin) / 2;

        while (Tmax - Tmin > 10) { // Set temperature res to within 10 k
            // The stored temperature is the last one tested inside the loop, not the midpoint
            // recomputed after the final pass.
            T_Green[0] = T;
            // Temperature_to_RGB returns green-over-channel factors, so testRGB[0] / testRGB[2]
            // equals the candidate's blue-to-red ratio. It is compared with the input's blue over
            // red; a larger candidate ratio lowers the upper bound.
            testRGB = Temperature_to_RGB(T);

            // Compare ratios between blue and red
            if ((testRGB[0] / testRGB[2]) > (RGB[2] / RGB[0]))
                Tmax = T;
            else
                Tmin = T;

            T = (Tmax + Tmin) / 2;
        }
        // testRGB[0] is the candidate's green over red, so this divides it by the input's green
        // over red; it equals 1 when both share the same green-to-red balance.
        T_Green[1] = (testRGB[0] / testRGB[1]) / (RGB[1] / RGB[0]);

        return T_Green;
    }

    /**
     * Optimized rotate left on JPG file, otherwise normal rotation
     */
    public static void rotateLeft(String fileName) {
        // The extension test is case-insensitive; only .jpg and .jpeg files go to the external
        // tool, and every other format is decoded, rotated and re-encoded in memory.
        if (fileName.toLowerCase().endsWith(".jpg")
                || fileName.toLowerCase().endsWith(".jpeg")) {
            // The external tool writes to a fresh temporary file; 270 degrees clockwise is a
            // quarter turn to the left.
            String workFilename = ImageAPI.generateTempFilename("jpg");
            String cmd = " -rotate 270 -outfile \"" + workFilename + "\" \""
                    + fileName + "\"";
            ExternalAPI.executeJpegtrans(cmd);
            File f = new File(workFilename);
            // A missing or empty output means the tool failed, and the original file is left as it
            // was.
            if (f.exists() && f.length() > 0) {
                // restoreNeeded is true only after the original is renamed to .bak and before the
                // rotated file takes its name. A failure in that window puts the backup back, and
                // a failure on the first move leaves the original in place. After the second move,
                // only the backup's deletion remains.
                boolean restoreNeeded = false;
                try {
                    FileUtil.moveFile(fileName, fileName + ".bak");
                    restoreNeeded = true;
                    FileUtil.moveFile(workFilename, fileName);
                    restoreNeeded = false;
                    String strTempFilename = fileName + ".bak";
                    // A failed delete of the backup is reported on standard output and does not
                    // undo the rotation.
                    if (!FileUtil.deleteFile(strTempFilename))
                        System.out.println("rotateLeft: problem delete "
                                + strTempFilename);
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                    if (restoreNeeded)
                        restoreBackup(fileName);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    if (restoreNeeded)
                        restoreBackup(fileName);
                }
            }
        }
        else {
            // Positive QTransform angles turn clockwise on screen, so -90 is a quarter turn left;
            // the result overwrites the file in the format implied by its extension.
            QImage img = ImageAPI.loadImage(fileName, false);
            // +90 CW, -90 CCW
            QTransform trans = new QTransform();
            trans.rotate(-90);
            QImage dest = img.transformed(trans);
            dest.save(fileName);
        }
    }

    /**
     * Optimized rotate right on JPG file, otherwise normal rotation
     */
    public static void rotateRight(String fileName) {
        // Same flow as rotateLeft but a quarter turn clockwise: 90 degrees for the external tool
        // and +90 for the in-memory path.
        if (fileName.toLowerCase().endsWith(".jpg")
                || fileName.toLowerCase().endsWith(".jpeg")) {
            String workFilename = ImageAPI.generateTempFilename("jpg");
            String cmd = " -rotate 90 -outfile \"" + workFilename + "\" \""
                    + fileName + "\"";
            ExternalAPI.executeJpegtrans(cmd);
            File f = new File(workFilename);
            if (f.exists() && f.length() > 0) {
                boolean restoreNeeded = false;
                try {
                    // Same backup window as rotateLeft: restoreNeeded marks the moment the
                    // original exists only as fileName.bak.
                    FileUtil.moveFile(fileName, fileName + ".bak");
                    restoreNeeded = true;
                    FileUtil.moveFile(workFilename, fileName);
                    restoreNeeded = false;
                    String strTempFilename = fileName + ".bak";
                    if (!FileUtil.deleteFile(strTempFilename))
                        System.out.println("rotateRight: problem delete "
                                + strTempFilename);
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                    if (restoreNeeded)
                        restoreBackup(fileName);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    if (restoreNeeded)
                        restoreBackup(fileName);
                }
            }
        }
        else {
            QImage img = ImageAPI.loadImage(fileName, false);
            // +90 CW, -90 CCW
            QTransform trans = new QTransform();
            trans.rotate(90);
            QImage dest = img.transformed(trans);
            dest.save(fileName);
        }
    }

    /**
     * Deletes whatever is at fileName, possibly a partial copy, then renames fileName.bak back;
     * neither File call's result is checked.
     */
    private static void restoreBackup(String fileName) {
        File original = new File(fileName);
        if (original.exists())
            original.delete();
        new File(fileName + ".bak").renameTo(original);
    }

    /**
     * Returns the same instance when either target dimension is zero or negative (getScaleFactor
     * passes -1, -1 for no scaling) or when the size already matches. Otherwise the result fits
     * inside the box with aspect kept: 4000x3000 into 800x800 gives 800x600.
     */
    protected static QImage rescale(QImage img, int width, int height) {
        if (width <= 0 || height <= 0) {
            return img;
        }
        if (img.width() == width && img.height() == height) {
            return img;
        }

        QSize qSize = new QSize(width, height);
        QImage converted = img.scaled(qSize, AspectRatioMode.KeepAspectRatio,
                TransformationMode.SmoothTransformation);
        return converted;
    }

    /**
     * Apply effects and transformations on the image.
     * 
     * @param converted
     *            The source image
     * @param params
     *            The processing info and parameters
     * @param originalPath
     *            The original source file (used by crop to get the scale
     *            factor)
     * @return The modified image (or null if converted is null)
     */
    public static QImage doAll(QImage converted, ConvertParams params,
            String originalPath) {

        // A null image returns null before params is read.
        if (converted == null)
            return converted;

        String framename = null;

        // The watermark is drawn before any crop, flip, rotate or effect, so it is transformed and
        // filtered along with the picture.
        if (params.watermarkParams != null && params.watermarkParams.isDoWatermark()) {
            converted = watermark(converted, params.watermarkParams.asProcessing().getParams());
        }

        StringBuffer bufEffects = new StringBuffer();
        List<Processing> lProcessings = new ArrayList<Processing>();
        lProcessings.addAll(params.lProcessings);
        // Crop, flip and rotate change converted immediately, in list order. Every other effect is
        // only appended to bufEffects and runs after the loop, so an effect listed before a crop
        // still runs on the cropped image. Only the last frames entry takes effect.
        for (Processing proc : lProcessings) {
            if ("crop".equals(proc.getName())) {
                // The factor relates the reference image's width to the current width; -1 means it
                // could not be computed, and crop then uses its coordinates unscaled.
                float scaleCrop = getScaleFactor(originalPath, converted,
                        params.doReduce, params.width, params.height);
                converted = crop(converted, proc.getParams(), scaleCrop);
            }
            else if ("flip".equals(proc.getName())) {
                converted = flip(converted, proc.getParams());
            }
            else if ("rotate".equals(proc.getName())) {
                converted = rotate(converted, proc.getParams());
            }
            else if ("frames".equals(proc.getName())) {
                framename = (String)proc.getParams().get("framename");
            }
            else {
                // Names that createParameters does not recognize add nothing to the string.
                createParameters(bufEffects, proc);
            }
        }// end-for

        // All collected effects run in one external call, and an empty string skips the tool. The
        // frame runs in a second call, on the already filtered image. doProcessing may dispose the
        // image it receives, so only the returned image is used afterwards.
        QImage processing = doProcessing(converted, bufEffects.toString(), ImageAPI.hasAlphaChannel(originalPath));
        if (framename != null) {
            processing = doProcessing(processing, " -frame " + framename, ImageAPI.hasAlphaChannel(originalPath));
        }
        return processing;
    }

    /**
     * Scale factor is the reference image's width divided by img2's width; the reference is the
     * original file, reduced into the width x height box when doReduce is set. Example: a
     * 4000-pixel-wide original reduced into 800x800 is 800 wide; with img2 400 wide the factor is
     * 2.0. A null image or an unreadable file returns -1, which is not cached.
     */
    private static float getScaleFactor(String path, QImage img2,
            boolean doReduce, int width, int height) {

        if (img2 == null || img2.isNull())
            return -1;

        String key;
        if (doReduce) {
            key = path + "_s=" + width + "x" + height;
        }
        else {
            key = path;
        }
        // Adding img2's width to the key keeps results apart for differently sized working copies
        // of the same file.
        key += "_c=" + img2.width();
        if (hmCacheScaleFactor.get(key) == null) {
            QImage img = ImageAPI.loadImageWithNullReturn(path, new ConvertParams());
            if (img == null || img.isNull())
                return -1;
            if (!doReduce) {
                // rescale with -1, -1 returns the image unchanged, so without doReduce the
                // reference is the full-size original.
                img = ImageEffectsAPI.rescale(img, -1, -1);
            }
            else {
                img = ImageEffectsAPI.rescale(img, width, height);
            }
            float factor = (float)img.width() / img2.width();
            hmCacheScaleFactor.put(key, factor);
        }

        return hmCacheScaleFactor.get(key);
    }

    /**
     * Linear scan by exact name. A null list gives false, and a null processingname throws
     * NullPointerException once the list has an entry.
     */
    public static boolean isAlreadyInProcessingList(String processingname,
            List<Processing> processings) {
        if (processings == null)
            return false;
        for (Processing proc : processings) {
            if (processingname.equals(proc.getName()))
                return true;
        }
        return false;
    }

    /**
     * Turns one processing entry into the fragment " -effect name args" and appends it to
     * bufEffects, joining the arguments with colons in a fixed order per effect. Example:
     * colorbrightnesscontrast with brightness 10, contrast 5, gamma 1.2 and invert true appends "
     * -effect colors 10:5:1.2:true".
     */
    public static void createParameters(StringBuffer bufEffects, Processing proc) {
        String p = " -effect ";
        // Each call prints the effect name to standard output.
        System.out.println(proc.getName());
        if ("blackwhite".equals(proc.getName())) {
            // Values taken with get and concatenated directly are passed through unparsed; a
            // missing key becomes the text null in the fragment.
            p += "bw " + proc.getParams().get("r") + ":"
                    + proc.getParams().get("g") + ":"
                    + proc.getParams().get("b");
        }
        else if ("sepia".equals(proc.getName())) {
            // Sepia strength is fixed at 20 whatever the params hold.
            p += "sepia " + 20;
        }
        else if ("colorbrightnesscontrast".equals(proc.getName())) {

            // Integer.valueOf and Double.valueOf throw on missing or non-numeric values, and
            // nothing here catches them, so a bad parameter aborts doAll. "true".equals and
            // Boolean.valueOf never throw and read anything else as false.
            int brigthness = Integer.valueOf(proc.getParams().get("brightness"));
            int contrast = Integer.valueOf(proc.getParams().get("contrast"));
            double gamma = Double.valueOf(proc.getParams().get("gamma"));
            boolean invert = "true".equals(proc.getParams().get("invert"));
            String strParams = brigthness + ":" + contrast + ":" + gamma + ":"
                    + invert;
            p += "colors " + strParams;
        }
        else if ("lighten".equals(proc.getName())) {
            // lighten and darken build identical fragments from level with contrast 0, gamma 1.0
            // and no inversion, so any difference between them comes from the level value itself.
            // Example: level -20 gives "colors -20:0:1.0:false".
            int brigthness = Integer.valueOf(proc.getParams().get("level"));
            int contrast = Integer.valueOf(0);
            double gamma = Double.valueOf(1);
            boolean invert = false;
            String strParams = brigthness + ":" + contrast + ":" + gamma + ":"
                    + invert;
            p += "colors " + strParams;
        }
        else if ("darken".equals(proc.getName())) {
            int brigthness = Integer.valueOf(proc.getParams().get("level"));
            int contrast = Integer.valueOf(0);
            double gamma = Double.valueOf(1);
            boolean invert = false;
            String strParams = brigthness + ":" + contrast + ":" + gamma + ":"
                    + invert;
            p += "colors " + strParams;

        }
        else if ("contrast".equals(proc.getName())) {
            // contrast reuses the colors effect with brightness 0 and gamma 1.0, passing level as
            // the contrast.
            int brigthness = Integer.valueOf(0);
            int contrast = Integer.valueOf(proc.getParams().get("level"));
            double gamma = Double.valueOf(1);
            boolean invert = false;
            String strParams = brigthness + ":" + contrast + ":" + gamma + ":"
                    + invert;
            p += "colors " + strParams;

        }
        else if ("colortone".equals(proc.getName())) {
            int red = Integer.valueOf(proc.getParams().get("red"));
            int green = Integer.valueOf(proc.getParams().get("green"));
            int blue = Integer.valueOf(proc.getParams().get("blue"));
            int saturation = Integer.valueOf(proc.getParams().get("saturation"));
            String strParams = red + ":" + green + ":" + blue + ":"
                    + saturation;
            p += "colortone " + strParams;
        }
        else if ("huesaturation".equals(proc.getName())) {
            int hue = Integer.valueOf(proc.getParams().get("hue"));
            int saturation = Integer.valueOf(proc.getParams().get("saturation"));
            String strParams = hue + ":" + saturation;
            p += "huesaturation " + strParams;
        }
        else if ("autocolorlevel".equals(proc.getName())) {
            // Effects without arguments still send the literal word null as their argument.
            p += "autocolorlevel null";
        }
        else if ("colorlevel".equals(proc.getName())) {
            int input_low = Integer.valueOf(proc.getParams().get("input_low"));
            int input_high = Integer.valueOf(proc.getParams().get("input_high"));
            int output_low = Integer.valueOf(proc.getParams().get("output_low"));
            int output_high = Integer.valueOf(proc.getParams()
                    .get("output_high"));
            double fGamma = Double.valueOf(proc.getParams().get("gamma"));
            int color_channel = Integer.valueOf(proc.getParams()
                    .get("color_channel"));

            String strParams = input_low + ":" + input_high + ":" + output_low
                    + ":" + output_high + ":" + fGamma + ":" + color_channel;
            p += "colorlevel " + strParams;
        }
        else if ("colorbalance".equals(proc.getName())) {
            boolean bPreserveLuminosity = Boolean.valueOf(proc.getParams()
                    .get("preserve_lum"));
            int tone_region = Integer.valueOf(proc.getParams().get("tone_region"));
            int cyan_red = Integer.valueOf(proc.getParams().get("cyan_red"));
            int magenta_green = Integer.valueOf(proc.getParams()
                    .get("magenta_green"));
            int yellow_blue = Integer.valueOf(proc.getParams().get("yellow_blue"));
            
            String strParams = bPreserveLuminosity + ":" + tone_region + ":"
                    + cyan_red + ":" + magenta_green + ":" + yellow_blue;
            p += "colorbalance " + strParams;
        }
        else if ("emboss".equals(proc.getName())) {
            int angle = Integer.valueOf(proc.getParams().get("angle"));
            p += "emboss " + angle;
        }
        else if ("invert".equals(proc.getName())) {
            // invert is the colors effect with neutral brightness, contrast and gamma and the
            // invert flag set, giving "colors 0:0:1.0:true".
            int brigthness = Integer.valueOf(0);
            int contrast = Integer.valueOf(0);
            double gamma = Double.valueOf(1);
            String strParams = brigthness + ":" + contrast + ":" + gamma
                    + ":true";
            p += "colors " + strParams;
        }
        else if ("histogramequalization".equals(proc.getName())) {
            p += "equalize null";
        }
        else if ("blur".equals(proc.getName())) {
            p += "blur " + proc.getParams().get("window");
        }
        else if ("sharpen".equals(proc.getName())) {
            p += "sharpen " + proc.getParams().get("window");
        }
        else if ("median".equals(proc.getName())) {
            p += "median " + proc.getParams().get("window");
        }
        else if ("saturationequalization".equals(proc.getName())) {
            p += "saturationequalize null";
        }
        else if ("refocus".equals(proc.getName())) {
            // refocus sends window followed by four fixed extra values.
            p += "refocus " + proc.getParams().get("window")
                    + ":1.0:0.0:0.5:0.01";
        }
        else if ("colortemp".equals(proc.getName())) {
            p += "colortemp " + proc.getParams().get("temperature");
        }
        else if ("pencilsketch".equals(proc.getName())) {
            p += "pencilsketch " + proc.getParams().get("pensize") + ":"
                    + proc.getParams().get("rough");
        }
        else if ("oilpaint".equals(proc.getName())) {
            p += "oilpaint " + proc.getParams().get("pensize") + ":"
                    + proc.getParams().get("rough");
        }
        else if ("noisy".equals(proc.getName())) {
            p += "noisy " + proc.getParams().get("amount") + ":"
                    + proc.getParams().get("iscolor");
        }
        else if ("splash".equals(proc.getName())) {
            p += "splash " + proc.getParams().get("level");
        }
        else if ("posterize".equals(proc.getName())) {
            p += "posterize " + proc.getParams().get("level");
        }
        else if ("threshold".equals(proc.getName())) {
            p += "threshold " + proc.getParams().get("level");
        }
        else if ("solarize".equals(proc.getName())) {
            p += "solarize " + proc.getParams().get("level");
        }
        else if ("glow".equals(proc.getName())) {
            p += "glow " + proc.getParams().get("soft") + ":"
                    + proc.getParams().get("brightness") + ":"
                    + proc.getParams().get("contrast");
        }
        else if ("softportrait".equals(proc.getName())) {
            p += "softportrait " + proc.getParams().get("soft") + ":"
                    + proc.getParams().get("brightness") + ":"
                    + proc.getParams().get("warm");
        }
        else if ("softedge".equals(proc.getName())) {
            p += "softedge " + proc.getParams().get("soft");
        }
        else if ("mosaic".equals(proc.getName())) {
            p += "mosaic " + proc.getParams().get("size");
        }
        else if ("motionblur".equals(proc.getName())) {
            p += "motionblur " + proc.getParams().get("speed") + ":"
                    + proc.getParams().get("angle");
        }
        else if ("radialblur".equals(proc.getName())) {
            p += "radialblur " + proc.getParams().get("level");
        }
        else if ("zoomblur".equals(proc.getName())) {
            p += "zoomblur " + proc.getParams().get("level");
        }
        else if ("oldphoto".equals(proc.getName())) {
            p += "oldphoto " + proc.getParams().get("window");
        }
        else if ("shift".equals(proc.getName())) {
            p += "shift " + proc.getParams().get("level");
        }
        else if ("ribbon".equals(proc.getName())) {
            p += "ribbon " + proc.getParams().get("amplitude") + ":"
                    + proc.getParams().get("frequency");
        }
        else if ("bulge".equals(proc.getName())) {
            p += "bulge " + proc.getParams().get("level");
        }
        else if ("twist".equals(proc.getName())) {
            p += "twist " + proc.getParams().get("twist") + ":"
                    + proc.getParams().get("size");
        }
        else if ("illusion".equals(proc.getName())) {
            p += "illusion " + proc.getParams().get("level");
        }
        else if ("wave".equals(proc.getName())) {
            // wavelength - amplitude
            p += "wave " + proc.getParams().get("wavelength") + ":"
                    + proc.getParams().get("amplitude");
        }
        else if ("ripple".equals(proc.getName())) {
            p += "ripple " + proc.getParams().get("length") + ":"
                    + proc.getParams().get("amount") + ":"
                    + proc.getParams().get("type");
        }
        // An unrecognized name leaves p equal to the bare prefix, and nothing is appended.
        if (p.length() > " -effect ".length())
            bufEffects.append(p);
    }

    /**
     * Round trip through the external tool: save to a temporary PNG, run the effect string, load
     * the output PNG. On success the input image is disposed and the new one returned; if saving,
     * running or loading fails, the input comes back unchanged. Once the tool has run, both
     * temporary files are deleted on every path.
     */
    private static QImage doProcessing(QImage converted, String strEffects, boolean hasAlphaChannel) {
        if (converted != null && !"".equals(strEffects)) {

            String in = ImageAPI.generateTempFilename("png");
            String out = ImageAPI.generateTempFilename("png");

            boolean b = converted.save(in);

            if (!b) {
                return converted;
            }

            ExternalAPI.executeFastcEffect(in, out, strEffects);

            File f = new File(out);

            if (f.exists()) {
                QImage n = new QImage(out);
                // An output file that exists but does not decode to an image of positive width
                // counts as failure, and the input is kept.
                if (n == null || n.isNull() || n.width() <= 0) {
                    FileUtil.deleteFile(in);
                    FileUtil.deleteFile(out);
                    return converted;
                }
                FileUtil.deleteFile(in);
                FileUtil.deleteFile(out);
                // The input is released only once a valid replacement exists; callers must drop
                // their reference to it.
                converted.dispose();
                return n;
            }
            FileUtil.deleteFile(in);
            FileUtil.deleteFile(out);
        }
        return converted;
    }
    
    //Watermark
    
    public static QImage watermark(QImage img, HashMap<String, String> params) {
        // Only the exact string true in doWatermark enables watermarking; otherwise the image
        // comes back untouched. When enabled, the watermark is painted into img itself, which is
        // also the return value.
        if (!"true".equals(params.get("doWatermark")))
            return img;
    
        boolean isTextOrImage = "true".equals(params.get("textorimage"));
        String strImageFile = params.get("imagefile");
        String text = params.get("text");
        String strTransparency = params.get("transparency");
        String strPlacement = params.get("placement");
        String strColor_r = params.get("color_r");
        String strColor_g = params.get("color_g");
        String strColor_b = params.get("color_b");
        String strPreviewWidth = params.get("previewwidth");
        String strScale = params.get("scale");
    
        int r = 0;
        int g = 0;
        int b = 0;
        int p = 0;
        int t = 0;
        int scale = 100;
        int previewwidth = 270;
    
        // Each numeric parameter keeps its default when missing or unparsable, since
        // Integer.valueOf throws NumberFormatException for null as well as bad text. The
        // transparency percent becomes an alpha: 30 gives 255 × 70 / 100 = 178 in integer math.
        // With no transparency value, t stays 0, fully transparent.
        try {
            t = (255 * (100 - Integer.valueOf(strTransparency))) / 100;
        }
        catch (java.lang.NumberFormatException e) {
        }
    
        try {
            r = Integer.valueOf(strColor_r);
        }
        catch (java.lang.NumberFormatException e) {
        }
        try {
            g = Integer.valueOf(strColor_g);
        }
        catch (java.lang.NumberFormatException e) {
        }
        try {
            b = Integer.valueOf(strColor_b);
        }
        catch (java.lang.NumberFormatException e) {
        }
    
        try {
            p = Integer.valueOf(strPlacement);
        }
        catch (java.lang.NumberFormatException e) {
        }
    
        try {
            scale = Integer.valueOf(strScale);
        }
        catch (java.lang.NumberFormatException e) {
        }
        try {
            previewwidth = Integer.valueOf(strPreviewWidth);
        }
        catch (java.lang.NumberFormatException e) {
        }
    
        // During painting the image's resolution is set to 72 dpi, about 2834 dots per meter (72 /
        // 25.4 × 1000 truncated). At that resolution font point sizes map one to one onto pixels,
        // whatever resolution the file stores. Both original values are restored after
        // painter.end.
        int backupDPM_X = img.dotsPerMeterX();
        int backupDPM_Y = img.dotsPerMeterY();
        double dotsPerInch = 72d;
        img.setDotsPerMeterX((int)(dotsPerInch / 25.4 * 1000));
        img.setDotsPerMeterY((int)(dotsPerInch / 25.4 * 1000));
    
        QPainter painter = new QPainter(img);
        painter.setRenderHint(QPainter.RenderHint.HighQualityAntialiasing);
        painter.setRenderHint(QPainter.RenderHint.SmoothPixmapTransform);
        painter.setRenderHint(QPainter.RenderHint.TextAntialiasing);
        QTextOption placement = new QTextOption();
        // The numeric placement code becomes Qt alignment flags; the text path passes them to
        // drawText, and the image path turns them into an origin.
        placement.setAlignment(TextPlacementWidget.convertValueToAligment(p));
    
        // textorimage true selects text; any other value, including a missing one, selects the
        // image file.
        if (isTextOrImage)
            makeTextWatermark(img, params, text, r, g, b, t, previewwidth, painter, placement); 
        else 
            makeImageWatermark(img, strImageFile, t, scale, previewwidth, painter, placement);
        
        painter.end();
        img.setDotsPerMeterX(backupDPM_X);
        img.setDotsPerMeterY(backupDPM_Y);
    
        return img;
    }
    
    /**
     * The key combines file name, scale, target image width, alpha and preview width. The cache
     * holds the scaled, alpha-adjusted watermark, so repeated calls for images of the same width
     * skip loading and scaling. A watermark file that cannot be loaded is not cached, and nothing
     * is drawn.
     */
    private static void makeImageWatermark(QImage img, String strImageFile, int t, int scale, int previewwidth,
            QPainter painter, QTextOption placement) {
        
        String key = strImageFile + "-" + scale + "x" + img.width() + "x" + t + "x" + previewwidth;
        QImage watermarkImage = hmCacheImageWatermarkCache.get(key);
        if (watermarkImage == null) {
            
            //Load the watermark
            watermarkImage = ImageAPI.loadImageWithNullReturn(strImageFile, new ConvertParams());
            if (watermarkImage != null){
                int watermarkwidth = watermarkImage.width();
                int watermarkheight = watermarkImage.height();
                // The watermark keeps the share of the image width that it had of the preview
                // width, times scale percent. Example: a 135-pixel watermark on a 270-pixel
                // preview gives ratio 2.0. On a 1080-pixel image at scale 100 that makes 1080 ×
                // 100 / 200 = 540 pixels, and any result is capped at 3000.
                float ratio = ((float)previewwidth) / watermarkwidth;
                int wX = (int)(img.width() * scale / (ratio * 100));
                if (wX > 3000)
                    wX = 3000;
                watermarkImage = watermarkImage.scaledToWidth(wX, TransformationMode.SmoothTransformation);
                
                //Apply transparency
                watermarkwidth = watermarkImage.width();
                watermarkheight = watermarkImage.height();
                // A same-sized image filled with (t, t, t, t) serves as the new alpha channel; its
                // uniform intensity gives the whole watermark one transparency level taken from t.
                QImage alphaChannel = new QImage(watermarkwidth, watermarkheight, QImage.Format.Format_ARGB32_Premultiplied);
                QPainter p2 = new QPainter(alphaChannel);
                p2.fillRect(alphaChannel.rect(), new QColor(t, t, t, t));
                p2.end();
                watermarkImage.setAlphaChannel(alphaChannel);
                
                hmCacheImageWatermarkCache.put(key, watermarkImage);
            }
        }
        
        if (watermarkImage != null) {
            //Draw watermark
            int watermarkwidth = watermarkImage.width();
            int watermarkheight = watermarkImage.height();
            QPoint origin = new QPoint();
            // Vertical, then horizontal flags pick the origin: top or left at 0, bottom or right
            // flush to the far edge, centered otherwise. Example: a 540-pixel watermark centered
            // on a 1080-pixel image starts at x 270. A watermark larger than the image gets a
            // negative origin and is clipped.
            if (placement.alignment().isSet(Qt.AlignmentFlag.AlignTop)) { 
                origin.setY(0);
            } else if (placement.alignment().isSet(Qt.AlignmentFlag.AlignBottom)) { 
                origin.setY(img.height() - watermarkheight); 
            } else {
                origin.setY((img.height() - watermarkheight) / 2);
            }
            
            if (placement.alignment().isSet(Qt.AlignmentFlag.AlignLeft)) { 
                origin.setX(0);
            } else if (placement.alignment().isSet(Qt.AlignmentFlag.AlignRight)) { 
                origin.setX(img.width() - watermarkwidth);
            } else {
                origin.setX((img.width() - watermarkwidth) / 2);
            }
            // SourceOver blends the watermark by its own alpha, which was set from t.
            painter.setCompositionMode(CompositionMode.CompositionMode_SourceOver);
            painter.drawImage(origin, watermarkImage);
        }
    }
    
    /**
     * The font comes from the font string, and its point size is grown until the text covers the
     * same fraction of the full image's width as it did of the preview. The size found is cached
     * per text, font, image size and preview width.
     */
    private static void makeTextWatermark(QImage img,
            HashMap<String, String> params, String text, int r, int g, int b,
            int t, int previewwidth, QPainter painter, QTextOption placement) {
        //Font
        String strFont = params.get("font");
        QFont font = new QFont();
        font.fromString(strFont);
        int pointSize = font.pointSize();
        painter.setFont(font);
        
        String key = text + "-" + strFont + "x" + img.width() + "x" + img.height() + "x" + previewwidth;
        Integer pointSizeCached = hmPointSizeCache.get(key);
        if (pointSizeCached == null) {
            //Calculate the pointsize before draw
            //1. Get the ratio between text width and preview width
            QFontMetricsF fm = new QFontMetricsF(painter.fontMetrics());
            // Example: text measuring 135 pixels at the initial size on a 270-pixel preview gives
            // ratio 0.5, so on a 2000-pixel image the target width is 1000 pixels.
            double widthText = fm.width(text);
            float ratio = (float)widthText / previewwidth;
            int widthRecommended = (int)(img.width() * ratio);
            
            //2. Increase the pointsize until the text reaches the recommended width
            while (widthText < widthRecommended && pointSize < 512) {
                // The loop runs while the text is narrower than the target and the size is below
                // 512. Steps are 8, 4, 3, 2 or 1 points as the remaining gap falls past 800, 600,
                // 450 and 300 pixels. The first pass re-measures the initial size. Reaching the
                // target drops the size by one and ends the loop; stopping at the 512 limit keeps
                // the size as is.
                font.setPointSize(pointSize);
                painter.setFont(font);
                
                fm = new QFontMetricsF(painter.fontMetrics());
                widthText = fm.width(text);
                
                if (widthText >= widthRecommended) {
                    pointSize--;
                    break;
                }
                
                if (widthRecommended - widthText > 800) {
                    pointSize += 8;
                }
                else if (widthRecommended - widthText > 600) {
                    pointSize += 4;
                }
                else if (widthRecommended - widthText > 450) {
                    pointSize += 3;
                }
                else if (widthRecommended - widthText > 300) {
                    pointSize += 2;
                }
                else {
                    pointSize += 1;
                }
                // Each step is printed to standard output.
                System.out.println("pointSize=" + pointSize);
            }
            
            hmPointSizeCache.put(key, pointSize);
            font.setPointSize(pointSize);
        }
        else {
            font.setPointSize(pointSizeCached);
        }
    
        painter.setFont(font);
        
        //Draw text
        QColor color = new QColor(r, g, b, t);
        // The color carries alpha t, so transparency applies to the text itself; drawText aligns
        // it within the whole image rectangle using the placement flags.
        painter.setPen(color);
        painter.drawText(new QRectF(0, 0, img.width(), img.height()), text, placement);
    }
    
    /**
     * Crop the image; the crop rectangle is divided by scaleCrop when it is
     * not -1 (image scaled for the preview window).
     */
    private static QImage crop(QImage img, HashMap<String, String> params, float scaleCrop) {
        
        // A missing or non-numeric x, y, w or h throws NumberFormatException, caught below, and
        // the image is returned uncropped.
        try {
            
            //Read params
            int x = Integer.valueOf(params.get("x"));
            int y = Integer.valueOf(params.get("y"));
            int w = Integer.valueOf(params.get("w") );
            int h = Integer.valueOf(params.get("h"));
            
            //If there is a preview window, scale the rectangle
            if (scaleCrop != -1) {
                // Dividing by the scale factor maps coordinates from the reference image to the
                // current one: with factor 2.0, x 100 and w 500 become 50 and 250. Results are
                // truncated toward zero.
                x = (int)(x / scaleCrop);
                y = (int)(y / scaleCrop);
                w = (int)(w / scaleCrop);
                h = (int)(h / scaleCrop);
            }
            
            //Try to adapt the crop rectangle to the image
            if (img.width() < x + w) {
                // Only the far edges are clamped: with x 50 and w 250 on a 280-pixel-wide image, w
                // becomes 230. A rectangle starting past the image leaves w or h at zero or below,
                // and the image is returned unchanged.
                w = img.width() - x;
            }
            if (img.height() < y + h) {
                h = img.height() - y;
            }
            if (w <= 0 || h <= 0)
                return img;
            
            //Crop
            QImage cropped = new QImage(new QSize(w, h), QImage.Format.Format_ARGB32_Premultiplied);
            QPainter p = new QPainter(cropped);
            // The target is filled white first, so transparent source pixels end up composited
            // over white.
            p.fillRect(new QRect(0, 0, w, h), QColor.white);
            p.setRenderHint(RenderHint.SmoothPixmapTransform, true);
            p.setRenderHint(RenderHint.TextAntialiasing, true);
            p.setRenderHint(RenderHint.HighQualityAntialiasing, true);
            p.setRenderHint(RenderHint.Antialiasing, true);
            QRect rect = cropped.rect(); 
            
            // The crop geometry and both images' depth and alpha state are printed to standard
            // output.
            System.out.println("CROP");
            System.out.println(img.width() + "-" + img.height());
            System.out.println(rect.width() + "-" + rect.height());
            System.out.println(x+"-"+y);
            System.out.println(w+"-"+h);
            System.out.println(img.depth());
            System.out.println(img.hasAlphaChannel());
            System.out.println(cropped.depth());
            System.out.println(cropped.hasAlphaChannel());
            
            // The x, y, w, h region is copied 1:1 into the new image. The source is then disposed,
            // so callers may use only the returned image.
            p.drawImage(cropped.rect(), img.convertToFormat(QImage.Format.Format_ARGB32_Premultiplied), new QRect(x, y, w, h));
            p.end();
            img.dispose();
            return cropped;
        }
        catch (java.lang.NumberFormatException e) {}
        
        return img;
    }
    
    private static QImage flip(QImage img, HashMap<String, String> params) {
        // Each axis flips only when its value is exactly true; with both false, the image is not
        // flipped.
        boolean isHorizontal = "true".equals(params.get("horizontal"));
        boolean isVertical = "true".equals(params.get("vertical"));
        return img.mirrored(isHorizontal, isVertical);
    }
    
    private static QImage rotate(QImage img, HashMap<String, String> params) {
        // Missing params, a missing angle or an unparsable angle leave the image as it is.
        if (params == null || params.get("angle") == null)
            return img;
        
        try {
            // The angle is in degrees, positive clockwise on screen, and the result is sized to
            // the bounding box of the rotated image.
            double angle = Double.valueOf(params.get("angle"));
            QTransform transf = new QTransform();
            transf.rotate(angle);
            img = img.transformed(transf, TransformationMode.SmoothTransformation);
        }
        catch (java.lang.NumberFormatException e) {}

        return img;
    }
    
    public static QImage rescaleStretch(QImage img, int width, int height) {
        // Scales to exactly width by height, ignoring aspect: 1600x900 into 800x800 gives 800x800
        // with the picture squeezed horizontally.
        QSize qSize = new QSize(width, height);
        QImage converted = img.scaled(qSize, AspectRatioMode.IgnoreAspectRatio,
                TransformationMode.SmoothTransformation);
        return converted;
    }

    /**
     * Alignment codes 0 to 8 walk a 3x3 grid row by row: 0 to 2 are the top row from left to
     * right, 3 to 5 the middle row, 6 to 8 the bottom row. Any other code keeps (0, 0).
     */
    private static QPoint calculateXYFromAlignment(QImage img, int width,
            int height, int alignment) {
        int x = 0;
        int y = 0;
        switch (alignment) {
            case 0:
                // top left
                break;
            case 1:
                // top center
                x = width / 2 - img.width() / 2;
                break;
            case 2:
                // top right
                x = width - img.width();
                break;
            case 3:
                x = 0;
                y = height / 2 - img.height() / 2;
                break;
            case 4:
                x = width / 2 - img.width() / 2;
                y = height / 2 - img.height() / 2;
                break;
            case 5:
                x = width - img.width();
                y = height / 2 - img.height() / 2;
                break;
            case 6:
                // bottom left
                x = 0;
                y = height - img.height();
                break;
            case 7:
                // bottom center
                x = width / 2 - img.width() / 2;
                y = height - img.height();
                break;
            case 8:
                // bottom right
                x = width - img.width();
                y = height - img.height();
                break;
        }
        // The rescale methods pass an image at least as large as the box, so offsets come out zero
        // or negative. Absolute values turn them into the crop window's position inside the larger
        // image. Example: a 1200x800 image in an 800x800 box with code 4 gives x = 400 − 600 =
        // −200, so the window starts at x 200.
        x = Math.abs(x);
        y = Math.abs(y);

        return new QPoint(x, y);
    }

    /**
     * Scale the image to fill the view field (using KeepAspectRatioByExpanding
     * option)
     */
    public static QImage rescaleCrop(QImage img, int width, int height,
            int alignment) {
        // KeepAspectRatioByExpanding scales so the image covers the whole box and overflows on one
        // side; the alignment picks which part is kept. Example: 1600x900 into 800x800 scales to
        // 1422x800, and code 4 keeps columns from 311.
        QSize qSize = new QSize(width, height);
        QImage converted = img.scaled(qSize,
                AspectRatioMode.KeepAspectRatioByExpanding,
                TransformationMode.SmoothTransformation);

        QPoint origin = calculateXYFromAlignment(converted, width, height,
                alignment);

        QImage cropped = new QImage(new QSize(width, height),
                QImage.Format.Format_ARGB32_Premultiplied);
        QPainter p = new QPainter(cropped);
        // If the painter cannot start on the new image, for example for a zero-sized box, null is
        // returned instead of an image.
        if (!p.isActive())
            return null;
        // The white fill shows only where the source has transparency, since the copied region
        // covers the whole box.
        p.fillRect(new QRect(0, 0, width, height), QColor.white);
        p.setRenderHint(RenderHint.SmoothPixmapTransform, true);
        p.setRenderHint(RenderHint.TextAntialiasing, true);
        p.setRenderHint(RenderHint.HighQualityAntialiasing, true);
        p.setRenderHint(RenderHint.Antialiasing, true);
        QRect rect = cropped.rect();
        p.drawImage(
                rect,
                converted.convertToFormat(QImage.Format.Format_ARGB32_Premultiplied),
                new QRect(origin.x(), origin.y(), width, height));
        p.end();

        return cropped;
    }

    /**
     * Scale the image without losing the aspect ratio and fill the resulting
     * sides with a color
     */
    public static QImage rescaleColor(QImage img, int width, int height,
            QColor color) {
        // Letterboxing: the image is fitted inside the box and centered on a background of color.
        // Example: 1600x900 into 800x800 becomes 800x450 at y 400 − 225 = 175, leaving 175-pixel
        // bands above and below.
        QSize qSize = new QSize(width, height);
        QImage converted = img.scaled(qSize, AspectRatioMode.KeepAspectRatio,
                TransformationMode.SmoothTransformation);
        QImage cropped = new QImage(new QSize(width, height),
                QImage.Format.Format_ARGB32_Premultiplied);
        QPainter p = new QPainter(cropped);
        if (!p.isActive())
            return null;
        p.fillRect(new QRect(0, 0, width, height), color);
        p.setRenderHint(RenderHint.SmoothPixmapTransform, true);
        p.setRenderHint(RenderHint.TextAntialiasing, true);
        p.setRenderHint(RenderHint.HighQualityAntialiasing, true);
        p.setRenderHint(RenderHint.Antialiasing, true);

        QRect rect = cropped.rect();
        int x = rect.width() / 2 - converted.width() / 2;
        int y = rect.height() / 2 - converted.height() / 2;

        p.drawImage(new QRect(x, y, converted.width(), converted.height()),
                converted.convertToFormat(QImage.Format.Format_ARGB32_Premultiplied),
                converted.rect());

        p.end();

        // Only the scaled intermediate is disposed; the caller's img is left alone.
        converted.dispose();

        return cropped;
    }

    /**
     * Crops to the largest rectangle with ratio aspectRatioX:aspectRatioY that fits in the image,
     * placed by alignment, without upscaling. Both terms must be positive, since a zero term makes
     * the unequal branches divide by zero. Products such as width times aspectRatioY are int, so
     * they must stay within int range.
     */
    public static QImage rescaleAspectRatio(QImage img, int aspectRatioX,
            int aspectRatioY, int alignment) {

        int currentImageW = img.width();
        int currentImageH = img.height();

        int finalW = 0;
        int finalH = 0;

        // Equal terms give a square on the shorter side: 4000x3000 becomes 3000x3000.
        if (aspectRatioY == aspectRatioX) {
            /**
             * Square ratio: use the shorter side for both dimensions
             */
            if (currentImageW>currentImageH) {
                finalW = currentImageH;
                finalH = currentImageH;
            } else {
                finalW = currentImageW;
                finalH = currentImageW;
            }
        } else if (aspectRatioY < aspectRatioX) {
            /**
             * Try the first approach, keeping the horizontal side and
             * calculating the vertical side
             */
            int try1W = currentImageW;
            // Example 16:9 on 4000x3000: keeping the width gives 4000x2250, which fits, so it is
            // used.
            int try1H = (currentImageW * aspectRatioY) / aspectRatioX;

            // Try the second approach, keeping the vertical side and
            // calculating the horizontal side
            int try2H = currentImageH;
            int try2W = (currentImageH * aspectRatioX) / aspectRatioY;

            /**
             * If the first try is taller than the image, use the second
             * approach
             */
            if (try1H > currentImageH) {
                finalW = try2W;
                finalH = try2H;
            }
            else {
                finalW = try1W;
                finalH = try1H;
            }

        } else {
            /**
             * Try the first approach, keeping the horizontal side and
             * calculating the vertical side
             */
            int try1W = currentImageW;
            // Example 9:16 on 4000x3000: keeping the width would need 7111 rows, more than 3000,
            // so the height is kept and the width becomes 3000 × 9 / 16 = 1687.
            int try1H = (currentImageW * aspectRatioY) / aspectRatioX;

            // Try the second approach, keeping the vertical side and
            // calculating the horizontal side
            int try2H = currentImageH;
            int try2W = (currentImageH * aspectRatioX) / aspectRatioY;

            /**
             * If the first try is taller than the image, use the second
             * approach
             */
            if (try1H > currentImageH) {
                finalW = try2W;
                finalH = try2H;
            }
            else {
                finalW = try1W;
                finalH = try1H;
            }
        }
        // Tiny images or extreme ratios can round a side down to zero; it is raised to one pixel
        // so the target image is never empty.
        if (finalW <= 0) finalW = 1;
        if (finalH <= 0) finalH = 1;
        
        int width = finalW;
        int height = finalH;

        QSize qSize = new QSize(width, height);
        // The target never exceeds the image, so the expanding scale is at most 1:1 and the crop
        // mostly keeps full resolution. Example: 4000x3000 scaled to cover 4000x2250 stays
        // 4000x3000, and code 4 starts the window at y 375.
        QImage converted = img.scaled(qSize,
                AspectRatioMode.KeepAspectRatioByExpanding,
                TransformationMode.SmoothTransformation);
        
        QPoint origin = calculateXYFromAlignment(converted, width, height,
                alignment);
        QImage cropped = new QImage(new QSize(width, height),
                QImage.Format.Format_ARGB32_Premultiplied);
                
        QPainter p = new QPainter(cropped);
        if (!p.isActive())
            return null;
        p.fillRect(new QRect(0, 0, width, height), QColor.white);
        p.setRenderHint(RenderHint.SmoothPixmapTransform, true);
        p.setRenderHint(RenderHint.TextAntialiasing, true);
        p.setRenderHint(RenderHint.HighQualityAntialiasing, true);
        p.setRenderHint(RenderHint.Antialiasing, true);
        QRect rect = cropped.rect();
        
        p.drawImage(
                rect,
                converted.convertToFormat(QImage.Format.Format_ARGB32_Premultiplied),
                new QRect(origin.x(), origin.y(), width, height));
        p.end();
        // The intermediate scaled image is disposed after copying; img itself stays valid.
        converted.dispose();

        return cropped;
    }
}
