/*
 * Builds the conversion settings page and keeps its widgets in step with each other and with the
 * owning ConvertWidget. The constructor creates the output-directory row, the format options and
 * the size-reduction group, and connects their signals to handler methods by name. Handlers keep
 * the profile combo box matched to the width and height spin boxes, and show only the options that
 * apply to the chosen format. Most handlers then call parent.estimateFilesSize().
 * getBasicParameters and setBasicParams copy the widget state out to a BasicParameters object and
 * back in.
 */
package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.help.Limitation;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.ui.DirectoryChooser;
import com.lanvevex.commons.ui.QtUtil;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.QUtil;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDoubleSpinBox;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.util.regex.Matcher;

public class BasicPage extends QWidget implements Page
{
	/**
	 * These three arrays run in parallel: entry i gives the label, width and height of preset i,
	 * so they must keep the same length and order. The combo box gets one extra "other" entry at
	 * index predefinedSizeConfigs.length (12).
	 */
	private static String[] predefinedSizeConfigs=new String[]{"Desktop screen","Desktop screen","Desktop screen","Desktop screen","DVD (PAL)","DVD (NTSC)","HDTV","HDTV","iPod Video","Sony PSP","Thumbnail","Icon"};
	private static int[] predefinedW=new int[]{1280	,1024	,800	,640	,720	,720	,1280,	1920,	320	,480	,200	,32 };
	private static int[] predefinedH=new int[]{1024,	768	,600,	480		,576	,480	,720	,1080	,240	,272	,200	,32};
	private QComboBox cmbProfile;
	private QComboBox cmbFormat;
	private QSpinBox spinTimeAnimation;
	private QSpinBox spinWidth;
	private QSpinBox spinHeight;
	private QGroupBox groupDoReduce;
	/**
	 * Owning widget that receives the estimateFilesSize() and formatChanged(String) calls from
	 * this page.
	 */
	private ConvertWidget parent;
	private QCheckBox chkis48bits;
	private QCheckBox chkisMultipage;
	private QCheckBox chkPreserveMetadata;
	private QCheckBox chkEmbedAsJPEG;
	private QSlider sldQuality;
	private QDoubleSpinBox spinGamma;
	private QLabel lblQuality;
	private QGroupBox groupboxDoConvert;
	private QLabel lblProfile;
	private QLabel lblWidth;
	private QLabel lblHeight;
	private DirectoryChooser directoryChooser;
	/**
	 * When false, the conversion group box cannot be unchecked and getBasicParameters always
	 * reports doConvert as true.
	 */
	private boolean isNeededToAskforConversion;
	/**
	 * When false, the preserve-metadata checkbox stays hidden and getBasicParameters reports
	 * doPreserveMetadata as false.
	 */
	private boolean isNeededPreserveMetadata;
	private QLabel lblAnimation=new QLabel("ms");
	private QPushButton butCleanDirectory;
	private QPushButton butOpenDirectory;
	private QCheckBox chkExtractPreview;
	private QCheckBox chkDoTransparentBackground;

	/**
	 * Signals are connected only at the end, so the setValue and setChecked calls made while
	 * building the widgets do not run any handler.
	 */
	@SuppressWarnings("deprecation")
	public BasicPage(ConvertWidget parent,
			boolean isNeededToAskforConversion, boolean isNeededPreserveMetadata)
	{
		String str_del_output_dir=T.tr("Clean");
		String str_output_dir=T.tr("output_dir");
		String str_directory=T.tr("directory");
		String str_quality=T.tr("quality");
		String str_preserve_metadatas=T.tr("preserve_metadatas");
		String str_do_reduce_images_size=T.tr("do_reduce_images_size");
		String str_do_convert_to_format=T.tr("do_convert_to_format");
		String str_other=T.tr("other");
		String str_format=T.tr("format");
		String str_profile=T.tr("profile");
		String str_width=T.tr("width");
		String str_height=T.tr("height");
		String str_embed_as_jpeg=T.tr("embed_as_jpeg");
		String str_is48_bits=T.tr("is_48bits");
		String str_extract_preview=T.tr("only_extract_raw");
		String str_Open_Folder=T.tr("Open_Folder");
		String str_transparent_background=T.tr("transparent_background");

		this.parent=parent;
		this.isNeededToAskforConversion=isNeededToAskforConversion;
		this.isNeededPreserveMetadata=isNeededPreserveMetadata;
		
		
		directoryChooser=new DirectoryChooser();
		
		
		butCleanDirectory=new QPushButton(str_del_output_dir);
		butCleanDirectory.setIcon(new QIcon("classpath:iconshock/48/trash_48.png"));
		
		butOpenDirectory=new QPushButton(str_Open_Folder);
		butOpenDirectory.setIcon(new QIcon("classpath:contenta.png"));
		

		spinGamma=new QDoubleSpinBox();
		// With a maximum of 1 and a step of 0.01, the gamma value stays a fraction;
		// getBasicParameters narrows it to float.
		spinGamma.setMaximum(1);
		spinGamma.setSingleStep(0.01);
		
		// Starts as "quality 90" to match the slider's initial value of 90; qualityChanged
		// rebuilds the text on each later change.
		lblQuality=new QLabel(str_quality+" 90");
		spinWidth=new QSpinBox();
		spinHeight=new QSpinBox();
		sldQuality=new QSlider();
		sldQuality.setSizePolicy(QSizePolicy.Policy.Ignored,QSizePolicy.Policy.Ignored);
		sldQuality.setPageStep(5);
		sldQuality.setMaximum(100);
		sldQuality.setMinimum(0);
		sldQuality.setValue(90);
		sldQuality.setOrientation(Qt.Orientation.Horizontal);
		
		sldQuality.setMaximumHeight(24);
		
		
		spinTimeAnimation=new QSpinBox();
		// The upper limit is one hour in milliseconds: 60*60*1000 = 3,600,000.
		spinTimeAnimation.setMaximum(60*60*1000);
		spinTimeAnimation.setMinimum(1);
		spinTimeAnimation.setValue(1000);
		chkPreserveMetadata=new QCheckBox(this);
		chkPreserveMetadata.setText(str_preserve_metadatas);
		chkPreserveMetadata.setChecked(true);
		chkPreserveMetadata.setVisible(isNeededPreserveMetadata);
		
		
		chkEmbedAsJPEG=new QCheckBox(this);
		chkEmbedAsJPEG.setText(str_embed_as_jpeg);
		chkEmbedAsJPEG.setChecked(false);
		
		
		chkExtractPreview=new QCheckBox(this);
		chkExtractPreview.setText(str_extract_preview);
		chkExtractPreview.setChecked(false);
		
		
		chkDoTransparentBackground=new QCheckBox(this);
		chkDoTransparentBackground.setText(str_transparent_background);
		chkDoTransparentBackground.setChecked(false);
		
		
		chkis48bits=new QCheckBox(this);
		chkis48bits.setText(str_is48_bits);
		chkis48bits.setChecked(false);
		
		
		// Gets no text here; hideOrShowDependingFormat sets it to the multipage or animated label,
		// depending on the format.
		chkisMultipage=new QCheckBox(this);
		chkisMultipage.setChecked(false);
		chkisMultipage.setVisible(false);
		
		
		cmbFormat=new QComboBox(this);
		// Items are added in the order of ConvertAPI.formatAppearance, and getBasicParameters and
		// setBasicParams map the combo index straight into ConvertAPI.formatExt. The two arrays
		// must therefore line up index by index.
		for (String app:ConvertAPI.formatAppearance)
		{
			cmbFormat.addItem(app);
		}
		cmbProfile=new QComboBox(this);
		for (int i=0;i<predefinedSizeConfigs.length;i++)
		{
			// Builds labels such as "HDTV - 1920x1080".
			cmbProfile.addItem(predefinedSizeConfigs[i]+" - "+predefinedW[i]+"x"+predefinedH[i]);
		}
		cmbProfile.addItem(str_other);
		
		
		groupDoReduce=new QGroupBox(str_do_reduce_images_size);
		groupDoReduce.setCheckable(true);
		groupboxDoConvert=new QGroupBox(str_do_convert_to_format);
		// groupboxDoConvert is checkable only when the caller asked for the conversion to be
		// optional.
		if (isNeededToAskforConversion)
		groupboxDoConvert.setCheckable(true);
		else
		groupboxDoConvert.setCheckable(false);


		
		QGroupBox groupFormat=new QGroupBox();
		QVBoxLayout vLayoutFormat=new QVBoxLayout();
		QGridLayout layoutFormat=new QGridLayout();
		layoutFormat.addWidget(new QLabel(str_format), 0, 0);
		layoutFormat.addWidget(cmbFormat, 0, 1);
		layoutFormat.addWidget(lblQuality, 1, 0);
		layoutFormat.addWidget(sldQuality, 1, 1);
		layoutFormat.addWidget(chkEmbedAsJPEG,2,0,1,2);
		layoutFormat.addWidget(chkPreserveMetadata,3,0,1,2);
		layoutFormat.addWidget(chkisMultipage,4,0,1,2);
		layoutFormat.addWidget(spinTimeAnimation,5,0,1,1);
		layoutFormat.addWidget(lblAnimation,5,1,1,1);
		layoutFormat.addWidget(chkis48bits,6,0,1,2);
		layoutFormat.addWidget(chkExtractPreview,7,0,1,2);
		layoutFormat.addWidget(chkDoTransparentBackground,8,0,1,2);

		
		vLayoutFormat.addLayout(layoutFormat);
		vLayoutFormat.addStretch();
		
		groupFormat.setLayout(vLayoutFormat);
		
		
		QVBoxLayout vLayoutImageSize=new QVBoxLayout();
		QGridLayout layoutImageSize=new QGridLayout();

		
		lblProfile=new QLabel(str_profile);
		lblWidth=new QLabel(str_width);
		lblHeight=new QLabel(str_height);

		
		layoutImageSize.addWidget(lblProfile, 0, 0);
		layoutImageSize.addWidget(cmbProfile, 0, 1);
		
		layoutImageSize.addWidget(lblWidth, 1, 0);
		layoutImageSize.addWidget(spinWidth, 1, 1);
		layoutImageSize.addWidget(lblHeight, 2, 0);
		layoutImageSize.addWidget(spinHeight, 2, 1);
		vLayoutImageSize.addLayout(layoutImageSize);
		vLayoutImageSize.addStretch();
		
		
		groupDoReduce.setLayout(vLayoutImageSize);
		
		
		QHBoxLayout layoutConvert=new QHBoxLayout();
		layoutConvert.addWidget(groupFormat);
		layoutConvert.addWidget(groupDoReduce);
		groupboxDoConvert.setLayout(layoutConvert);
		
		
		//outputSettings
	
		QFont font=new QFont("Verdana",10);
		font.setBold(true);
		
		
		QHBoxLayout layoutCleanDirectory=new QHBoxLayout();
		layoutCleanDirectory.addStretch();
		layoutCleanDirectory.addWidget(butOpenDirectory);
		layoutCleanDirectory.addWidget(butCleanDirectory);
		
		
		QGroupBox groupboxOutput=new QGroupBox(str_output_dir);
		QGridLayout layoutOutput=new QGridLayout();
		layoutOutput.addWidget(new QLabel(str_directory), 0, 0);
		layoutOutput.addWidget(directoryChooser, 0, 1);
		layoutOutput.addLayout(layoutCleanDirectory, 1, 1);
		groupboxOutput.setLayout(layoutOutput);
		

		QVBoxLayout mainlayout=new QVBoxLayout();
		mainlayout.addWidget(groupboxOutput);
		mainlayout.addWidget(groupboxDoConvert);
		this.setLayout(mainlayout);
		// The range 8..10000 is set before the valueChanged handlers are connected, so these calls
		// raise no profile or estimate updates.
		spinWidth.setMinimum(8);
		spinHeight.setMinimum(8);
		spinWidth.setMaximum(10000);
		spinHeight.setMaximum(10000);

		
		// Slots are bound by method signature strings, so renaming a handler or changing its
		// parameter type silently breaks that connection.
		butOpenDirectory.clicked.connect(this,"openDirectory()");
		butCleanDirectory.clicked.connect(this,"cleanDirectory()");
		cmbFormat.currentStringChanged.connect(this,"formatChanged(String)");
		spinWidth.valueChanged.connect(this,"widthChanged(Integer)");
		spinHeight.valueChanged.connect(this,"heightChanged(Integer)");
		groupDoReduce.toggled.connect(this,"doReducedChanged()");
		// Toggles that only affect the size estimate go straight to the parent, with no handler on
		// this page.
		groupboxDoConvert.toggled.connect(parent,"estimateFilesSize()");
		chkExtractPreview.toggled.connect(parent,"estimateFilesSize()");
	
		spinGamma.valueChanged.connect(parent,"estimateFilesSize()");
		
		
		sldQuality.valueChanged.connect(this,"qualityChanged()");
		
		cmbProfile.currentIndexChanged.connect(this,"profileChanged(Integer)");
		chkEmbedAsJPEG.toggled.connect(parent, "estimateFilesSize()");
	}
	public void openDirectory()
	{
		// If the folder is missing, the user is asked whether to create it. A No answer or a
		// failed mkdirs stops here. Any other answer falls through and opens the folder without
		// creating it.
		String directory=directoryChooser.directory();
				
		File f=new File(directory);
		if (!f.exists())
	    {
			String str_output_dir_does_not_exists=T.tr("output_dir_does_not_exists");
			String str_output_dir_could_not_be_created=T.tr("output_dir_could_not_be_created");
			QUtil.StandardAnswer answer=	QUtil.questionYesNo(null, Main.info.name(), str_output_dir_does_not_exists);
		    if (QUtil.StandardAnswer.Yes.equals(answer))
		    {
		    	boolean ok=f.mkdirs();
		    	if (!ok)
		    	{
		    		QMessageBox.warning(this, Main.info.name(), str_output_dir_could_not_be_created,
		    				QMessageBox.StandardButton.Ok, QMessageBox.StandardButton.Ok);
		    		return;
		    	}
		    }
		    else if (QUtil.StandardAnswer.No.equals(answer))
		    {
		    	return;
		    
		    }
		}

		Util.openFolder(directory);
	}
	
	public void cleanDirectory()
	{
		String str_Warning=T.tr("Warning");
		String str_Message=T.tr("Warning_Delete_Folder_Message");
		String folder=directoryChooser.directory();
		// escape backslashes and dollar signs so they survive as a regex replacement
		folder=Matcher.quoteReplacement(folder);
		// The existing text is searched for the placeholder and the escaped path is put in its
		// place. For example, C:\out is escaped to C:\\out so that replaceAll inserts C:\out
		// literally.
		str_Message=str_Message.replaceAll("%%%FOLDER%%%",folder);
		QMessageBox.StandardButton answer=QMessageBox.warning(this,str_Warning, str_Message,
				new QMessageBox.StandardButtons(QMessageBox.StandardButton.Yes, QMessageBox.StandardButton.No));
		if (QMessageBox.StandardButton.Yes.equals(answer))
		{
			
			// The directory is read again because the folder variable holds the escaped form,
			// which is only meant for message text.
			File f=new File(directoryChooser.directory());
			
			QtUtil.waitCursor();
			// The extension list is passed along with the folder. If the folder no longer exists
			// afterwards, it is recreated empty, so the output directory stays in place.
			FileUtil.deleteAllRecursively(f, ConvertAPI.formatExt);
			if (!f.exists())
				f.mkdir();
			QtUtil.normalCursor();
			
		}
	}
	
	
	/**
	 * Enables or disables the profile, width and height controls together, then refreshes the size
	 * estimate.
	 */
	public void withTransform(boolean isTransform)
	{
		lblProfile.setEnabled(isTransform);
		lblWidth.setEnabled(isTransform);
		lblHeight.setEnabled(isTransform);
		cmbProfile.setEnabled(isTransform);
		spinWidth.setEnabled(isTransform);
		spinHeight.setEnabled(isTransform);
		

		parent.estimateFilesSize();
		
	}
	

	public void doReducedChanged()
	{
	
		parent.estimateFilesSize();
		
	}
	
	
	/**
	 * The "other" index (12) and -1 fall outside the range and leave the spin boxes unchanged.
	 * Setting the width fires widthChanged before the new height is set. For example, going from
	 * 1280x1024 to preset 1 first sees 1024x1024 and selects "other". heightChanged then sees
	 * 1024x768 and selects index 1 again, which calls this method once more with values that are
	 * already equal.
	 */
	public void profileChanged(Integer index)
	{
		if (index>=0&&index<predefinedSizeConfigs.length)
		{
			spinWidth.setValue(predefinedW[index]);
			spinHeight.setValue(predefinedH[index]);
			
		}

		
	}
	
	
	/**
	 * Looks for the first preset whose width equals w and whose height equals the current height
	 * spin value.
	 */
	public void widthChanged(Integer w)
	{
		boolean isFound=false;
		for (int i=0;i<predefinedSizeConfigs.length;i++)
		{
			if (w==predefinedW[i]&&spinHeight.value()==predefinedH[i])
			{
				cmbProfile.setCurrentIndex(i);
				isFound=true;
				break;
			}
		}
		// no matching preset: select the trailing "other" entry
		if (!isFound)
			cmbProfile.setCurrentIndex(predefinedSizeConfigs.length);


		parent.estimateFilesSize();

	}
	
	/**
	 * Mirror of widthChanged, pairing the current width spin value with the new height h.
	 */
	public void heightChanged(Integer h)
	{
		boolean isFound=false;
		for (int i=0;i<predefinedSizeConfigs.length;i++)
		{
			if (spinWidth.value()==predefinedW[i]&&h==predefinedH[i])
			{
				cmbProfile.setCurrentIndex(i);
				isFound=true;
				break;
			}
		}
		if (!isFound)
			cmbProfile.setCurrentIndex(predefinedSizeConfigs.length);
		

		parent.estimateFilesSize();

	
	}

	/**
	 * While Main.isFree is true, picking PS, EPS, PDF or SVG shows the Limitation dialog and
	 * resets the combo box to index 0. That reset fires this handler again with the first format.
	 * The return stops the rejected format from reaching hideOrShowDependingFormat and the parent.
	 */
	public void formatChanged(String format)
	{
		if (Main.isFree)
		{
			
			if ("PS".equals(format)
				||"EPS".equals(format)
				||"PDF".equals(format)
				||"SVG".equals(format))
			{

				StringBuffer bufBrowserText=new StringBuffer();
				String str_following_saved_premium=T.tr("following_saved_premium");
				String str_please_upgrade_premium=T.tr("please_upgrade_premium");
				bufBrowserText.append(str_please_upgrade_premium+"<br>"+str_following_saved_premium+"<ul>");
				bufBrowserText.append("<li>SVG");
				bufBrowserText.append("<li>PS");
				bufBrowserText.append("<li>EPS");
				bufBrowserText.append("<li>PDF");
				bufBrowserText.append("</ul>");

				final Limitation limitation=new Limitation(Main.info);
				limitation.setBrowserText(bufBrowserText.toString());
				limitation.exec();
				cmbFormat.setCurrentIndex(0);
				return;
			}
			
		}
		hideOrShowDependingFormat();
		
		
		parent.formatChanged(format);
		
	}
	
	
	/**
	 * Every format-specific control is hidden first, then only those for the current display text
	 * are shown. A format not listed here therefore shows none of them. The final check overrides
	 * any format that shows the metadata option when the page was built without it.
	 */
	public void hideOrShowDependingFormat()
	{
		String format=cmbFormat.currentText();
		String str_is_multipage=T.tr("isMultipage");
		String str_is_animated=T.tr("isAnimated");
		
		sldQuality.setVisible(false);
		lblQuality.setVisible(false);
		chkPreserveMetadata.setVisible(false);
		chkis48bits.setVisible(false);
		chkExtractPreview.setVisible(false); 
		chkEmbedAsJPEG.setVisible(false);
		chkisMultipage.setVisible(false);
		spinTimeAnimation.setVisible(false);
		lblAnimation.setVisible(false);
		chkDoTransparentBackground.setVisible(false);
		
		
		if ("JPEG".equals(format))
		{
			chkExtractPreview.setVisible(true);
			
			chkPreserveMetadata.setVisible(true);
			sldQuality.setVisible(true);
			lblQuality.setVisible(true);
		}
		else if ("JPEG 2000".equals(format))
		{
			chkPreserveMetadata.setVisible(true);
			sldQuality.setVisible(true);
			lblQuality.setVisible(true);
		}
		else if ("TIFF".equals(format))
		{
			chkPreserveMetadata.setVisible(true);
			chkisMultipage.setText(str_is_multipage);
			chkisMultipage.setVisible(true);
			chkis48bits.setVisible(true);
		}
		else if ("EPS".equals(format))
		{
			chkEmbedAsJPEG.setVisible(true);
		}
		else if ("ICO".equals(format))
		{
			// ICO and GIF share the same animated-checkbox label and the delay spin box.
			chkisMultipage.setText(str_is_animated);
			chkisMultipage.setVisible(true);
			spinTimeAnimation.setVisible(true);
			lblAnimation.setVisible(true);
		}
		else if ("GIF".equals(format))
		{
			chkisMultipage.setText(str_is_animated);
			chkisMultipage.setVisible(true);
			spinTimeAnimation.setVisible(true);
			lblAnimation.setVisible(true);
		}
		else if ("PNG".equals(format))
		{
			chkDoTransparentBackground.setVisible(true);
		}
		else if ("SVG".equals(format))
		{
			chkDoTransparentBackground.setVisible(true);
		}
		if (!isNeededPreserveMetadata)
			chkPreserveMetadata.setVisible(false);
	
	}
	
	
	public void qualityChanged()
	{
		String str_quality=T.tr("quality");
	
	
		lblQuality.setText(str_quality+" "+sldQuality.value());
		parent.estimateFilesSize();
	
	}
	
	
	/**
	 * Builds a new parameter object from the current widget state on each call, without caching
	 * it.
	 */
	public BasicParameters getBasicParameters()
	{
		BasicParameters params=new BasicParameters();
	
		// When Main.info.tinyURL() equals this literal, conversion is turned off whatever the
		// group box state.
		if ("imagebundle.example".equals(Main.info.tinyURL()))
		{
			params.doConvert=false;

		}
		else if (isNeededToAskforConversion)
			params.doConvert=groupboxDoConvert.isChecked();
		else
			params.doConvert=true;
		
			
		params.format=ConvertAPI.formatExt[cmbFormat.currentIndex()];
		
		
		params.directory=directoryChooser.directory();
		
		
		params.doReduce=groupDoReduce.isChecked();
		params.width=spinWidth.value();
		params.height=spinHeight.value();
	
		
		params.quality=sldQuality.value();
		
		
		params.gamma=(float)spinGamma.value();
		
		
		if (isNeededPreserveMetadata)
			params.doPreserveMetadata=chkPreserveMetadata.isChecked();
		else
			params.doPreserveMetadata=false;
		
		params.is48bits=chkis48bits.isChecked();
		params.onlyExtractPreview=chkExtractPreview.isChecked();
		
		params.doEmbedAsJPEG=chkEmbedAsJPEG.isChecked();
		
		// A checkbox left checked under another format is still ignored. Only the tif, gif and ico
		// extensions keep the multipage flag, and every other format gets false.
		params.doMultipage=chkisMultipage.isChecked()&&
				("tif".equals(params.format)||"gif".equals(params.format)||"ico".equals(params.format));
		
		params.animationTime=spinTimeAnimation.value();
		
		params.isTransparentBackground=chkDoTransparentBackground.isChecked();
		return params;
	}
	
	
	/**
	 * A null or unknown format falls back to index 0. Changing the combo index fires formatChanged
	 * through the signal. Setting width and height fires the profile matching and estimate
	 * handlers, so the widgets end up in the same state a user's edits would give.
	 */
	public void setBasicParams(BasicParameters params)
	{
		int index=0;
		String format=params.format;
		if (format!=null)
		{
			int i=0;
			for (String app:ConvertAPI.formatExt)
			{
				if (format.equals(app))
				{
					index=i;
					break;
				}
				i++;
			}
		}
		
		cmbFormat.setCurrentIndex(index);
	
		
		spinWidth.setValue(params.width);
		spinHeight.setValue(params.height);
		
		groupDoReduce.setChecked(params.doReduce);
	
		
		groupboxDoConvert.setChecked(params.doConvert);
		
		
		sldQuality.setValue(params.quality);
		
	
		spinGamma.setValue(params.gamma);
		directoryChooser.setDirectory(params.directory);
		chkPreserveMetadata.setChecked(params.doPreserveMetadata);
		chkEmbedAsJPEG.setChecked(params.doEmbedAsJPEG);
		chkisMultipage.setChecked(params.doMultipage);
		spinTimeAnimation.setValue(params.animationTime);
		chkis48bits.setChecked(params.is48bits);
		chkExtractPreview.setChecked(params.onlyExtractPreview);
		chkDoTransparentBackground.setChecked(params.isTransparentBackground);

	}
	@Override
	public String helpMessage()
	{
		return T.tr("EXPLANATION_CONVERT");
	}

	public void setDirectory(String directory)
	{
		directoryChooser.setDirectory(directory);
	}

	/**
	 * Runs formatChanged once for the current combo index, passing that index's
	 * ConvertAPI.formatExt entry. This sets the option visibility and notifies the parent before
	 * the user changes anything.
	 */
	public void init()
	{
		this.formatChanged(ConvertAPI.formatExt[cmbFormat.currentIndex()]);
	}

}
