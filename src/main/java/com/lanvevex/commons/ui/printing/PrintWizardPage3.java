/*
 * Summary page built each time it is entered. It reads the size from the wizard and the unit, dpi
 * and placement fields from the earlier pages, then converts the paper size to pixels. It rates
 * the smallest source image against that pixel size and writes the explanation into a text
 * browser. The results are stored in a PrintInfo, which getPrintInfo returns. Translated texts
 * carry %%%NAME%%% placeholders that are replaced with the computed values.
 */
package com.lanvevex.commons.ui.printing;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.T;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QTextBrowser;
import com.trolltech.qt.gui.QTextOption;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWizardPage;

import java.util.List;

public class PrintWizardPage3 extends QWizardPage
{

	private QTextBrowser browser;
	/**
	 * Refilled on every initializePage call; it holds only the defaults from its constructor until
	 * the page is first shown.
	 */
	private PrintInfo printinfo = new PrintInfo();
	private PrintWizard printWizard;
	final String strNOTGOODAdvice;

	public PrintWizardPage3(PrintWizard printWizard)
	{
		this.printWizard = printWizard;
		strNOTGOODAdvice = T.tr("NOT_SO_GOOD");

		browser = new QTextBrowser();
		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(browser);
		layout.addStretch();
		setLayout(layout);

	}

	/**
	 * QWizard calls this each time the page is entered, so the values are recomputed from the
	 * current state of the earlier pages. Combo fields arrive as index strings such as "1", and
	 * radio fields as "true" or "false".
	 */
	public void initializePage()
	{
		String strPleaseWait = T.tr("PleaseWait");
		String strYourPhotosWillBeResized = T.tr("YourPhotosWillBeResized");
		String strYourPhotosWillBeResized2 = T.tr("YourPhotosWillBeResized2");
		String strQualityDiagnostic = T.tr("QualityDiagnostic");
		String strSmallestOrig = T.tr("SmallestOrig");
		String strOriginalsHave = T.tr("OriginalsHave");
		String strAspectRatioDoesNotFitCrop = T.tr("AspectRatioDoesNotFitCrop");

		String strHorizontalCrop = field("horizontalCrop").toString();
		String strVerticalCrop = field("verticalCrop").toString();
		String strCenterStretch = field("centerStretch").toString();
		String strCenterFill = field("centerFill").toString();
		String strCenterCrop = field("centerCrop").toString();

		double paperW = printWizard.getW();
		double paperH = printWizard.getH();
		String strUnit = field("unit").toString();
		String strResolution = field("resolution").toString();
		int resolution = Integer.parseInt(strResolution);

		browser.setText(strPleaseWait);

		// Wait for metadata loading, with a bounded number of iterations
		long i = 0;
		// Runs the event loop while the flag stays set, so the window keeps painting and the wait
		// text can show. After 1000000 passes it stops waiting and continues with whatever sizes
		// are available.
		while (DynamicConfig.isMetadataLoading)
		{
			QApplication.processEvents();
			i++;
			if (i > 1000000)
			{
				break;
			}
		}

		double paperWInInches = convertToInches(paperW, strUnit);
		double paperHInInches = convertToInches(paperH, strUnit);

		// The pixel size is truncated, not rounded. Example: A4 at 300 dpi gives 210 mm * 0.03937
		// = 8.268 in, times 300 = 2480.3, so X = 2480; Letter gives 2550 by 3300.
		int X = (int) (paperWInInches * resolution);
		int Y = (int) (paperHInInches * resolution);

		String strAreaCrop = convertVert(strVerticalCrop) + "-" + convertHoriz(strHorizontalCrop);

		String text = strYourPhotosWillBeResized;
		// replaceAll treats its first argument as a regular expression; the placeholders contain
		// only % signs and letters, which have no special meaning, so they match literally.
		String details = strYourPhotosWillBeResized2.replaceAll("%%%X%%%", " " + X);
		details = details.replaceAll("%%%Y%%%", "" + Y);
		details = details.replaceAll("%%%paperW%%%", "" + paperW);
		details = details.replaceAll("%%%paperH%%%", "" + paperH);
		details = details.replaceAll("%%%strUnit%%%", "" + convertUnitToString(strUnit));
		details = details.replaceAll("%%%resolution%%%", "" + resolution);

		text += details;

		List<QSize> sizePhotos = DynamicConfig.instance().getImageSizes();
		boolean isMultipleSizes = false;
		if (sizePhotos != null && sizePhotos.size() > 0)
		{
			int nbTimes = 0;
			// Keeps the image with the smallest pixel area, seeded from the first entry; ties keep
			// the earlier one. Example: 4000x3000 and 3000x2000 give 3000x2000. More than one
			// entry selects the smallest-original wording, even if all the sizes are equal.
			int currentImageW = 1, currentImageH = 1;
			for (QSize s : sizePhotos)
			{
				if (nbTimes == 0)
				{
					currentImageW = s.width();
					currentImageH = s.height();
				}
				if (s.width() * s.height() < currentImageW * currentImageH)
				{
					currentImageW = s.width();
					currentImageH = s.height();
				}
				nbTimes++;
			}
			if (nbTimes > 1)
			{
				isMultipleSizes = true;
			}

			String quality = getQuality(currentImageW, currentImageH, X, Y);

			text += strQualityDiagnostic;
			if (isMultipleSizes)
			{
				String t = strSmallestOrig.replaceAll("%%%currentImageW%%%", "" + currentImageW);
				t = t.replaceAll("%%%currentImageH%%%", "" + currentImageH);
				t = t.replaceAll("%%%quality%%%", quality);
				text += t;
			}
			else
			{
				String t = strOriginalsHave.replaceAll("%%%currentImageW%%%", "" + currentImageW);
				t = t.replaceAll("%%%currentImageH%%%", "" + currentImageH);
				t = t.replaceAll("%%%quality%%%", quality);
				text += t;
			}
		}

		// The crop note is added only when the crop option was chosen.
		if ("true".equals(strCenterCrop))
		{
			text += strAspectRatioDoesNotFitCrop.replaceAll("%%%AreaCrop%%%", strAreaCrop);
		}
		browser.setText(text);

		// Fit has no flag of its own; it is the case where crop, fill and stretch are all false.
		printinfo.X = X;
		printinfo.Y = Y;
		printinfo.isCrop = "true".equals(strCenterCrop);
		printinfo.isFill = "true".equals(strCenterFill);
		printinfo.isStretch = "true".equals(strCenterStretch);
		printinfo.resolution = resolution;

		printinfo.alignment = placement(strHorizontalCrop, strVerticalCrop);
	}

	/**
	 * Compares width with width and height with height, with no orientation swap. Example for a
	 * 2550x3300 target: 6000x8000 is excellent, 3000x4000 is good, and 2400x3100 passes the third
	 * test because 1.1 times each side exceeds the target. 2000x3000 falls through to the advice
	 * text.
	 */
	private String getQuality(int currentImageW, int currentImageH, int x, int y)
	{
		if (currentImageW > (2 * x) && currentImageH > (2 * y))
		{
			return T.tr("EXCELLENT");
		}
		else if (currentImageW > (x) && currentImageH > (y))
		{
			return T.tr("GOOD");
		}
		else if ((1.1 * currentImageW) > x && (1.1 * currentImageH) > y)
		{
			return T.tr("OK2");
		}
		else
			return strNOTGOODAdvice;
	}

	/**
	 * The unit field is the combo index from PrintWizardPage1: "1" is cm, "2" is mm, and anything
	 * else is treated as inches. The factors are close to 1/2.54 and 1/25.4.
	 */
	private double convertToInches(double value, String strUnit)
	{
		if ("1".equals(strUnit))
		{
			// cm
			return 0.3937007784843445d * value;
		}
		if ("2".equals(strUnit))
		{
			// mm
			return 0.03937007859349251d * value;
		}

		// in
		return value;
	}

	/**
	 * Maps the crop combo indices to Qt flags, defaulting to left and top for "0" or any
	 * unexpected value, and packs them through a QTextOption into one int. Example: center and
	 * bottom, "1" and "2", give 1 + 3 * 2 = 7.
	 */
	private static int placement(String strHorizontalCrop, String strVerticalCrop)
	{
		Qt.AlignmentFlag flagHoriz = Qt.AlignmentFlag.AlignLeft;
		if ("1".equals(strHorizontalCrop))
		{
			flagHoriz = Qt.AlignmentFlag.AlignHCenter;
		}
		else if ("2".equals(strHorizontalCrop))
		{
			flagHoriz = Qt.AlignmentFlag.AlignRight;
		}

		Qt.AlignmentFlag flagVert = Qt.AlignmentFlag.AlignTop;
		if ("1".equals(strVerticalCrop))
		{
			flagVert = Qt.AlignmentFlag.AlignVCenter;
		}
		else if ("2".equals(strVerticalCrop))
		{
			flagVert = Qt.AlignmentFlag.AlignBottom;
		}

		QTextOption opt = new QTextOption();
		opt.setAlignment(flagHoriz, flagVert);

		return convertAligmentToValue(opt);
	}

	/**
	 * Encodes the alignment as x + 3 * y, where x and y are 0, 1 or 2
	 * (left/top, center, right/bottom).
	 * @param opt
	 * @return
	 */
	public static int convertAligmentToValue(QTextOption opt)
	{
		int x = 0;
		int y = 0;
		// Horizontal center is tested before right, and vertical center before bottom; left, top
		// or no flags leave 0.
		Qt.Alignment flags = opt.alignment();
		// Horizontal
		if (flags.isSet(Qt.AlignmentFlag.AlignHCenter))
		{
			x = 1;
		}
		else if (flags.isSet(Qt.AlignmentFlag.AlignRight))
		{
			x = 2;
		}
		// Vertical
		if (flags.isSet(Qt.AlignmentFlag.AlignVCenter))
		{
			y = 1;
		}
		else if (flags.isSet(Qt.AlignmentFlag.AlignBottom))
		{
			y = 2;
		}
		return x + (y * 3);
	}

	/**
	 * Any value other than "0" or "2", including "1", gives Center.
	 */
	private static String convertHoriz(String str)
	{
		String strLeft = T.tr("Left");
		String strCenter = T.tr("Center");
		String strRight = T.tr("Right");
		if ("0".equals(str))
		{
			return strLeft;
		}
		if ("2".equals(str))
		{
			return strRight;
		}
		return strCenter;
	}

	private static String convertVert(String str)
	{
		String strTop = T.tr("Top");
		String strBottom = T.tr("Bottom");
		String strCenter = T.tr("Center");
		if ("0".equals(str))
		{
			return strTop;
		}
		if ("2".equals(str))
		{
			return strBottom;
		}
		return strCenter;
	}

	private String convertUnitToString(String strUnit)
	{
		if ("1".equals(strUnit))
		{
			// cm
			return "cm";
		}
		if ("2".equals(strUnit))
		{
			// mm
			return "mm";
		}
		// in
		return "in";
	}

	/**
	 * Returns the same object each time, so callers see the values from the most recent visit to
	 * this page.
	 */
	public PrintInfo getPrintInfo()
	{
		return printinfo;
	}
}
