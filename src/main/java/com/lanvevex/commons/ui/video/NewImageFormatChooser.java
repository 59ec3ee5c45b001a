/*
 * Builds a Qt panel for choosing an image output format and resize options, and converts its state
 * to and from a BasicParameters object. The constructor creates the widgets, places a format and
 * quality group beside a checkable resize group, wires signals to the slots below, and calls
 * profileChanged(0) so the Easy layout shows first. formatChanged and hideOrShowDependingFormat
 * show only the options that fit the chosen format, and profileChanged shows only the resize
 * controls of the chosen profile. getBasicParameters reads the widgets into the parameters and
 * setBasicParams writes them back; both rely on the same fixed combo index orders. Edits to size,
 * zoom, quality, gamma and some checkboxes end by emitting changed through estimateFilesSize.
 */
package com.lanvevex.commons.ui.video;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.help.Limitation;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.products.ProductInfo;
import com.lanvevex.commons.ui.printing.CropInfo;
import com.lanvevex.commons.ui.printing.CropWizard;
import com.lanvevex.commons.ui.printing.PrintInfo;
import com.lanvevex.commons.ui.printing.PrintWizard;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QColorDialog;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QDoubleSpinBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QShowEvent;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.List;

public class NewImageFormatChooser extends MultimediaFormatChooser {
	/**
	 * Side length in pixels of the square fill-colour swatch; updateColor paints a W by W image,
	 * and the swatch label is fixed to that size.
	 */
	private int W=20;

    /**
     * Labels of the preset sizes. Entry n pairs with predefinedW[n] and predefinedH[n], so all
     * three arrays must keep the same length and order. The size combo lists them as, for example,
     * "HD - 1920x1080" and then adds a trailing Other entry at index length, which is 6 here.
     */
    private static String[] predefinedSizeConfigs =  new String[]{
    	"1",
    	"2",
    	"3",
    	"4",
    	"HD",
    	"4K",
    };
    /**
     * Preset widths in pixels, parallel to predefinedSizeConfigs.
     */
    private static int[] predefinedW = new int[]{
    	1280,
		1024,
		800,
		640,
		1920,
		3840,
	};
    /**
     * Preset heights in pixels, parallel to predefinedSizeConfigs and predefinedW.
     */
    private static int[] predefinedH = new int[]{
    	1024,
		768,
		600,
		480,
		1080,
		2160,
	};
	/**
	 * Resize profile selector with four entries in a fixed order: 0 Easy, 1 Advanced, 2 percent of
	 * original, 3 crop to aspect ratio. profileChanged, getBasicParameters, setBasicParams and
	 * both wizards all depend on that order.
	 */
	private QComboBox cmbProfile=null;
	private QComboBox cmbPredefinedSizeConfigs=null;
    private QComboBox cmbFormat=null;
    private QGroupBox groupDoReduce = null;
    private QSpinBox spinTimeAnimation = null;
    private QSpinBox spinWidth=null, spinHeight=null;
    
    private QRadioButton radioFitinToPreserveAR=null, radioCropToPreserveAR=null, radioStretchAndNotPreserve=null;
    private QSpinBox spinAspectRatioX=null, spinAspectRatioY=null;
    /**
     * Alignment read by the aspect-ratio profile (index 3); cropWizard fills it.
     */
    private QComboBox comboAlignment=null;
    /**
     * Crop alignment read by the Advanced profile; printWizard fills it. Both combos hold the same
     * nine entries, so one stored scaleCropAlign index fits either.
     */
    private QComboBox comboAlignment2=null;
    private QLabel lblColorFill=null, lblAlignment=null;
    private QCheckBox chkis48bits=null;
    private QRadioButton  radioDoSingleMultipage=null, radioDoManyMultipage=null;
    private QCheckBox  chkPreserveMetadata=null;
    private QCheckBox  chkEmbedAsJPEG=null;
    private QCheckBox  chkIsAnimated=null;
    private QSlider sldQuality;
    private QDoubleSpinBox spinGamma;
    private QLabel lblQuality;
    private QSpinBox spinQuality2;
    private QLabel lblProfile, lblWidthHeight;
    private QCheckBox  chkExtractPreview=null;
    private QCheckBox  chkDoTransparentBackground=null;
    /**
     * When false, getBasicParameters forces doPreserveMetadata and doDpiResolution to false,
     * whatever the checkboxes show.
     */
    private boolean isNeededPreserveMetadata=false;
	private QLabel lblAnimation;
	/**
	 * When true, formatChanged refuses PS, EPS, PDF and SVG and shows the Limitation dialog
	 * instead.
	 */
	private boolean isFree=false;
    private ProductInfo info;
	private QRadioButton  radioDoSimpleImage;
	private QSpinBox spinZoom;
	private QLabel lblZoom;
	private QLabel lblAspectRatio;
	private QLabel lblAspectRatioX;
	private QLabel lblTimeBetweenPhotos;
	private QSpinBox edtResolution;
	private QCheckBox chkResolution;
	private QLabel lblPrintWizard;
	private QLabel lblCropWizard;
	private QRadioButton radioFitWithColor;
	/**
	 * Fill colour for the Advanced profile's fit-with-colour mode; it starts as opaque black, and
	 * its RGBA parts are copied into the scaleColor fields.
	 */
	private QColor colorFill;
	
	private QPushButton butOpenColorFill;
	private QLabel lblTools;
	/**
	 * Kept so that doReducedChanged can invoke the parent's own doReducedChanged slot by name.
	 */
	private QWidget parent;
	
    /**
     * Creates the widgets with their ranges and defaults, nests them in layouts, connects signals
     * to the slots below and applies the Easy profile's visibility. Initial values are set before
     * any connect call, so setting them fires none of the slots.
     */
    public NewImageFormatChooser(QWidget parent, boolean _isNeededPreserveMetadata, boolean _isFree, ProductInfo _info) {
    	super(parent);
    	this.parent=parent;
        this.isFree=_isFree;
        this.info=_info;
        this.colorFill=new QColor(0,0,0,255);
        
    	// All translated captions are fetched up front. The key same_format_as_original is fetched
    	// again in hideOrShowDependingFormat, which uses it to recognise the trailing format entry
    	// by its text.
    	String lbl2tr=T.tr("quality");
        String lblPreserveMetadataTr=T.tr("preserve_metadatas");
        String lblDoReduceTr=T.tr("do_reduce_images_size");
        String lblFormatTr=T.tr("format");
        String lblProfileTr=T.tr("profile");
        String lblImageSizeTr=T.tr("Image_Size");
        String lblEmbedAsJpegTr=T.tr("embed_as_jpeg");
        String lbl48bitsTr=T.tr("is_48bits");
        String lblExtractPreviewTr = T.tr("only_extract_raw");
        String lblTransparentTr = T.tr("transparent_background");
        String lblEasyTr = T.tr("Easy");
        String lblCommonSizesTr = T.tr("Commonly_used_sizes");
        String lblAdvancedTr = T.tr("Advanced");
        String lblStayFormatTr = T.tr("same_format_as_original");
        String lblDoSimpleImageTr = T.tr("doJustTIFFImage");
        String lblDoSingleMultipage = T.tr("doSingleMultipage");
        String lblDomanyMultipage = T.tr("doManyMultipage");
        String lblIsAnimated=T.tr("isAnimated");
        String lblPercentoforiginal = T.tr("percentoforiginal");
        String lblPercentoforiginal2 = T.tr("percentoforiginal2");
        String lblTimeBetweenPhotosTr = T.tr("SlideshowTimebetweenphotos");
        String lblCropToMatchAspectRatio = T.tr("Crop_to_match_aspect_ratio");
        String lblRatio = T.tr("Aspect_ratio");
        String lblEnterResolution = T.tr("EnterResolution");
        String lblAreaToPreserve=T.tr("Area_to_preserve")+":";
        String lblFit=T.tr("Fit");
        String lblFitWithColor=T.tr("Fit_with_color");
        String lblCropAndPreserve=T.tr("Crop_and_preserve_area_in");
        String lblStretch=T.tr("Stretch");
        String lblRatioLabel=T.tr("Aspect_ratio")+":";
        String lblToolsTr=T.tr("Special_resize_tools_for");
        String lblPrintingTr=T.tr("Printing");
        String lblTopLeft =  T.tr("Top_left");
        String lblTopCenter =  T.tr("Top_center");
        String lblTopRight =  T.tr("Top_right");
        String lblCenterLeft =  T.tr("Center_left");
        String lblCenter =  T.tr("Center");
        String lblCenterRight =  T.tr("Center_right");
        String lblBottomLeft =  T.tr("Bottom_left");
        String lblBottomCenter =  T.tr("Bottom_center");
        String lblBottomRight =  T.tr("Bottom_right");

        // DPI resolution is a checkbox plus a spin box with a range of 10 to 10000 and a default
        // of 72. The spin box starts disabled and is enabled only while the box is ticked, through
        // the toggled connection made further down.
        chkResolution= new QCheckBox(lblEnterResolution);
           chkResolution.setChecked(false);
           edtResolution= new QSpinBox();
           edtResolution.setMinimum(10);
           edtResolution.setMaximum(10000);
           edtResolution.setValue(72);
           Qt.Alignment a=new Qt.Alignment();
            a.set(Qt.AlignmentFlag.AlignLeft);
           edtResolution.setEnabled(false);

        this.isNeededPreserveMetadata=_isNeededPreserveMetadata;
        lblAnimation=new QLabel("ms");
        // Gamma spin box, capped at 1 in steps of 0.01; its value is copied to and from the gamma
        // parameter, and a change to it emits changed.
        spinGamma=new QDoubleSpinBox();
        spinGamma.setMaximum(1);
        spinGamma.setSingleStep(0.01);
        
        lblQuality=new QLabel(lbl2tr);
        
        
        // Quality is shown twice, as this spin box and as the slider below. Both run from 0 to 100
        // and start at 90, and qualityChanged and qualityChanged2 keep them equal.
        spinQuality2=new QSpinBox();
        spinQuality2.setValue(90);
        spinQuality2.setSuffix("%");
        spinQuality2.setMinimum(0);
        spinQuality2.setMaximum(100);
        spinQuality2.setMaximumWidth(46);
        
        spinWidth=new QSpinBox();
        spinHeight=new QSpinBox();
        
        
    	// Nine alignment captions in row order from top left to bottom right. A caption's position
    	// in this list is the index stored in scaleCropAlign, so Center is 4.
    	List<String> alignmentList = new ArrayList<String>();
    	alignmentList.add(lblTopLeft);
    	alignmentList.add(lblTopCenter);
    	alignmentList.add(lblTopRight);
    	alignmentList.add(lblCenterLeft);
    	alignmentList.add(lblCenter);
    	alignmentList.add(lblCenterRight);
    	alignmentList.add(lblBottomLeft);
    	alignmentList.add(lblBottomCenter);
    	alignmentList.add(lblBottomRight);
        
        
        // Aspect ratio terms, each limited to 1 to 20, so a ratio such as 16:9 fits but 21:9 does
        // not.
        spinAspectRatioX=new QSpinBox();
        spinAspectRatioX.setMinimum(1);
        spinAspectRatioX.setMaximum(20);
        spinAspectRatioY=new QSpinBox();
        spinAspectRatioY.setMinimum(1);
        spinAspectRatioY.setMaximum(20);
        
        
        lblAlignment=new QLabel(lblAreaToPreserve);
        comboAlignment=new QComboBox();
        comboAlignment.addItems(alignmentList);
        comboAlignment2=new QComboBox();
        comboAlignment2.addItems(alignmentList);
        
        
        // Colour swatch fixed at W by W pixels; updateColor draws its pixmap.
        lblColorFill=new QLabel("   ");
        lblColorFill.setAutoFillBackground(true);
        lblColorFill.setMaximumSize(W, W);
        lblColorFill.setMinimumSize(W, W);
        
        butOpenColorFill=new QPushButton("...");
        
        lblAspectRatio=new QLabel(lblRatio+":");
        lblAspectRatioX=new QLabel("x");
        
        
        radioFitinToPreserveAR=new QRadioButton(lblFit);
        radioFitWithColor=new QRadioButton(lblFitWithColor);

        radioCropToPreserveAR=new QRadioButton(lblCropAndPreserve);
        radioStretchAndNotPreserve=new QRadioButton(lblStretch);
        
        
        QLabel lblCommonSizes=new QLabel(lblCommonSizesTr);
        
        
        // Percent-of-original spin box. The minimum of 0 set here is raised to 5 further down, so
        // the final range is 5 to 500, with 100 as the start value.
        spinZoom=new QSpinBox();
        spinZoom.setVisible(false);
        spinZoom.setMaximum(500);
        spinZoom.setValue(100);
        spinZoom.setMinimum(0);
        
        // Horizontal quality slider with a page step of 5. Its Ignored size policy lets the grid
        // stretch or shrink it freely.
        sldQuality=new QSlider();
            sldQuality.setSizePolicy(QSizePolicy.Policy.Ignored, QSizePolicy.Policy.Ignored); 
        sldQuality.setPageStep(5);
        sldQuality.setMaximum(100);
        sldQuality.setMinimum(0);
        sldQuality.setValue(90);
        sldQuality.setOrientation(Qt.Orientation.Horizontal);
        
        
            // Delay between animation frames in milliseconds, from 1 to 3600000 and starting at
            // 1000.
            spinTimeAnimation=new QSpinBox();
                      spinTimeAnimation.setMaximum(3600000);//one hour
                      spinTimeAnimation.setMinimum(1);
                      spinTimeAnimation.setValue(1000);

                      
        // All of these checkboxes start unchecked. The metadata box starts visible only if
        // metadata preservation was requested, but hideOrShowDependingFormat later sets the
        // visibility of every one of them per format.
        chkPreserveMetadata=new QCheckBox(this);
        chkPreserveMetadata.setText(lblPreserveMetadataTr);
        chkPreserveMetadata.setVisible(_isNeededPreserveMetadata);
        chkPreserveMetadata.setChecked(false);
        
        
        chkEmbedAsJPEG=new QCheckBox(this);
        chkEmbedAsJPEG.setText(lblEmbedAsJpegTr);
        chkEmbedAsJPEG.setChecked(false);

        
        
        chkExtractPreview=new QCheckBox(this);
        chkExtractPreview.setText(lblExtractPreviewTr);
        chkExtractPreview.setChecked(false);
        
        chkDoTransparentBackground=new QCheckBox(this);
        chkDoTransparentBackground.setText(lblTransparentTr);
        chkDoTransparentBackground.setChecked(false);

        chkis48bits=new QCheckBox(this);
        chkis48bits.setText(lbl48bitsTr);
        chkis48bits.setChecked(false);

        chkIsAnimated=new QCheckBox(this);
        chkIsAnimated.setChecked(false);
        chkIsAnimated.setVisible(false);
        chkIsAnimated.setText(lblIsAnimated);

        // TIFF output modes, with simple image as the default; group2 further down makes the three
        // choices exclusive.
        radioDoSimpleImage=new QRadioButton(this);
        radioDoSimpleImage.setChecked(true);

        radioDoSingleMultipage=new QRadioButton(this);
        radioDoSingleMultipage.setChecked(false);
        radioDoManyMultipage=new QRadioButton(this);
        radioDoManyMultipage.setChecked(false);
        
        
        radioDoSimpleImage.setText(lblDoSimpleImageTr);
        radioDoSingleMultipage.setText(lblDoSingleMultipage);
        radioDoManyMultipage.setText(lblDomanyMultipage);
        

        // Format entries follow ConvertAPI.formatAppearance, then one trailing same-format entry.
        // getBasicParameters maps an index to ConvertAPI.formatExt and treats index
        // formatExt.length as the trailing entry, so both arrays need the same length and order.
        cmbFormat=new QComboBox(this);
            for (String formatAppar:ConvertAPI.formatAppearance) {
    			cmbFormat.addItem(formatAppar);
    		}
            cmbFormat.addItem(lblStayFormatTr);
            
         cmbProfile=new QComboBox(this);
         cmbProfile.addItem(lblEasyTr);
         cmbProfile.addItem(lblAdvancedTr);
         cmbProfile.addItem(lblPercentoforiginal);
         cmbProfile.addItem(lblCropToMatchAspectRatio);
            
         lblProfile=new QLabel(lblProfileTr);
         lblWidthHeight=new QLabel(lblImageSizeTr);
         lblWidthHeight.setMinimumWidth(90);
         lblZoom=new QLabel(lblPercentoforiginal2+":");
         
         
         // One entry per preset plus a final Other entry; setIndexProfile selects Other when the
         // current size matches no preset.
         cmbPredefinedSizeConfigs=new QComboBox(this);
         for (int n=0; n<predefinedSizeConfigs.length; n++) {
        	 cmbPredefinedSizeConfigs.addItem(predefinedSizeConfigs[n]+" - "+predefinedW[n]+"x"+predefinedH[n]);
         }
         cmbPredefinedSizeConfigs.addItem(T.tr("Other"));

         
         // Checkable group whose check state becomes the doReduce parameter; toggling it runs
         // doReducedChanged.
         groupDoReduce=new QGroupBox(lblDoReduceTr);
        groupDoReduce.setCheckable(true);
        QHBoxLayout layout0 = new QHBoxLayout();
        layout0.addWidget(lblProfile);
        layout0.addWidget(cmbProfile);

        QHBoxLayout layout2 = new QHBoxLayout();
            layout2.addWidget(lblWidthHeight);
            layout2.addStretch();
          layout2.addWidget(spinWidth);
          layout2.addWidget(spinHeight);
          
          layout2.addWidget(cmbPredefinedSizeConfigs);
          

          QHBoxLayout layout3 = new QHBoxLayout();
          layout3.addWidget(lblCommonSizes);
          layout3.addWidget(cmbPredefinedSizeConfigs);

          
          QHBoxLayout layout2z = new QHBoxLayout();
          layout2z.addWidget(lblZoom);
          layout2z.addWidget(spinZoom);
          
          QHBoxLayout layout2a = new QHBoxLayout();
          layout2a.addWidget(lblAspectRatio);
          layout2a.addStretch();
          layout2a.addWidget(spinAspectRatioX);
          layout2a.addWidget(lblAspectRatioX);
          layout2a.addWidget(spinAspectRatioY);

          QHBoxLayout layout2b = new QHBoxLayout();
          layout2b.addWidget(lblAlignment);
          layout2b.addWidget(comboAlignment);

          QHBoxLayout layout2c = new QHBoxLayout();
          layout2c.addWidget(radioFitinToPreserveAR);
          layout2c.addStretch();
          
          QHBoxLayout layout2d = new QHBoxLayout();
          layout2d.addWidget(radioFitWithColor);
          layout2d.addStretch();
          layout2d.addWidget(lblColorFill);
          layout2d.addWidget(butOpenColorFill);

          
          QHBoxLayout layout2e = new QHBoxLayout();
          layout2e.addWidget(radioCropToPreserveAR);
          layout2e.addStretch();
          layout2e.addWidget(comboAlignment2);
          
          
          // Rows of the resize group, top to bottom: profile, size, percent, aspect ratio,
          // alignment, then the four scaling modes. profileChanged hides the rows that do not
          // belong to the current profile.
          QVBoxLayout layout=new QVBoxLayout();
          layout.addLayout(layout0);
	      layout.addLayout(layout2);
	      layout.addLayout(layout2z);
	      layout.addLayout(layout2a);
	      layout.addLayout(layout2b);
	      
	      layout.addLayout(layout2c);
	      layout.addLayout(layout2d);
	      layout.addLayout(layout2e);

	      layout.addWidget(radioStretchAndNotPreserve);
	      
	      lblTools=new QLabel(lblToolsTr);
	      
	      // Rich-text labels whose links are handled inside the program. With
	      // setOpenExternalLinks(false), a click raises linkActivated, which is connected further
	      // down to printWizard and cropWizard.
	      lblPrintWizard=new QLabel("<a href=#printwizard>"+lblPrintingTr+"</a>"); 
	      lblPrintWizard.setOpenExternalLinks(false);
	      lblCropWizard=new QLabel("<a href=#cropwizard>"+lblRatio+"</a>"); 
	      lblCropWizard.setOpenExternalLinks(false);
	      QHBoxLayout toolsLayout=new QHBoxLayout();
	      toolsLayout.addWidget(lblTools);
	      toolsLayout.addStretch();
	      toolsLayout.addWidget(lblPrintWizard);
	      toolsLayout.addWidget(lblCropWizard);
	      QVBoxLayout reduceLayout=new QVBoxLayout();
	      reduceLayout.addLayout(layout);
	      reduceLayout.addStretch();
	      reduceLayout.addLayout(toolsLayout);


        groupDoReduce.setLayout(reduceLayout);
        
        // Animation delay row with a caption, a spin box and the ms unit;
        // hideOrShowDependingFormat shows the row for GIF and ICO only.
        QHBoxLayout layoutC2 = new QHBoxLayout();
        lblTimeBetweenPhotos=new QLabel(lblTimeBetweenPhotosTr);
        layoutC2.addWidget(lblTimeBetweenPhotos);
        layoutC2.addWidget(spinTimeAnimation);
        layoutC2.addWidget(lblAnimation);
        
        
        // Format and quality options in a three-column grid; full-width rows span columns 0 to 2.
        QGroupBox groupQuality = new QGroupBox();
        QVBoxLayout layoutB=new QVBoxLayout();
            QGridLayout gridLayout=new QGridLayout();
	        gridLayout.addWidget(new QLabel(lblFormatTr), 0, 0);
	        gridLayout.addWidget(cmbFormat, 0, 1, 1, 2);



	        gridLayout.addWidget(lblQuality, 1, 0, 1, 1);
	        gridLayout.addWidget(sldQuality, 1, 1, 1, 1);
	        gridLayout.addWidget(spinQuality2, 1, 2, 1, 1);
	        gridLayout.addWidget(chkEmbedAsJPEG, 2, 0, 1, 3);
	        
	        gridLayout.addWidget(chkPreserveMetadata, 3, 0, 1, 3);
	        gridLayout.addWidget(chkIsAnimated, 4, 0, 1, 3);
	        gridLayout.addLayout(layoutC2, 5, 0, 1, 3);	        

	        gridLayout.addWidget(chkis48bits, 6, 0, 1, 3);
	        gridLayout.addWidget(chkExtractPreview, 7, 0, 1, 3);
	        gridLayout.addWidget(chkDoTransparentBackground, 8, 0, 1, 3);
	        gridLayout.addWidget(radioDoSimpleImage, 9, 0, 1, 3);
	        gridLayout.addWidget(radioDoSingleMultipage, 10, 0, 1, 3);
	        gridLayout.addWidget(radioDoManyMultipage, 11, 0, 1, 3);
	        gridLayout.addWidget(chkResolution, 12, 0, 1, 2);
	        gridLayout.addWidget(edtResolution, 12, 2, 1, 1);
	        
            
            layoutB.addLayout(gridLayout);
            layoutB.addStretch();
            
            
        groupQuality.setLayout(layoutB);
        
        // Groups the three TIFF radio buttons so that exactly one stays selected.
        QButtonGroup group2 = new QButtonGroup();
        group2.addButton(radioDoSimpleImage);
        group2.addButton(radioDoSingleMultipage);
        group2.addButton(radioDoManyMultipage);
        

        QHBoxLayout layoutA = new QHBoxLayout();
      layoutA.addWidget(groupQuality);
      layoutA.addWidget(groupDoReduce);
        
      
      setLayout(layoutA);
      
      
      // Each side of the image size is limited to 8 to 10000 pixels.
      spinWidth.setMinimum(8);
      spinHeight.setMinimum(8);
      
      spinWidth.setMaximum(10000);
      spinHeight.setMaximum(10000);
      
      spinZoom.setMinimum(5);
      spinZoom.setMaximum(500);
      
      // Signal wiring starts here, after all initial values are set. A width or height change
      // resyncs the preset combo, and choosing a preset writes its size back into the spin boxes.
      cmbFormat.currentStringChanged.connect(this, "formatChanged(String)");
      spinWidth.valueChanged.connect(this, "widthChanged(Integer)");
      spinHeight.valueChanged.connect(this, "heightChanged(Integer)");
      spinZoom.valueChanged.connect(this, "zoomChanged(Integer)");
      
      groupDoReduce.toggled.connect(this, "doReducedChanged()");
      sldQuality.valueChanged.connect(this, "qualityChanged()");
      spinQuality2.valueChanged.connect(this, "qualityChanged2()");
      
      cmbProfile.currentIndexChanged.connect(this, "profileChanged(Integer)");
      cmbPredefinedSizeConfigs.currentIndexChanged.connect(this, "predefinedSizeConfigsChanged(Integer)");
      
      // These edits only emit changed, through estimateFilesSize.
      chkExtractPreview.toggled.connect(this, "estimateFilesSize()");
      spinGamma.valueChanged.connect(this, "estimateFilesSize()");
      chkEmbedAsJPEG.toggled.connect(this, "estimateFilesSize()");
      chkResolution.toggled.connect(edtResolution, "setEnabled(boolean)");
      
      lblPrintWizard.linkActivated.connect(this, "printWizard()");
      lblCropWizard.linkActivated.connect(this, "cropWizard()");
      
      
      butOpenColorFill.clicked.connect(this, "openColor()");
      
      // The TIFF modes, the resolution controls and the percent label start hidden;
      // hideOrShowDependingFormat and profileChanged show them when their format or profile is
      // chosen.
      radioDoSingleMultipage.setVisible(false);
      radioDoManyMultipage.setVisible(false);
      radioDoSimpleImage.setVisible(false);
      
      chkResolution.setVisible(false);
      edtResolution.setVisible(false);
      
      lblZoom.setVisible(false);
      
      // Fit is the default scaling mode for the Advanced profile.
      radioFitinToPreserveAR.setChecked(true);
      
	  this.setSizePolicy(new QSizePolicy(QSizePolicy.Policy.Minimum, QSizePolicy.Policy.Minimum));
      // Applies the Easy profile's visibility once. The profile combo received its first item
      // before currentIndexChanged was connected, so profileChanged has not run yet.
      profileChanged(0);
      QApplication.processEvents();
    }
    
 
    /**
     * Shows the special resize tool links only while resizing is enabled. It then processes
     * pending events and uses a zero-delay timer to call the parent's doReducedChanged slot on the
     * next pass of the event loop; the parent must provide a slot with that name.
     */
    public void doReducedChanged(){
      boolean isReduce=groupDoReduce.isChecked();
        	      	
      lblTools.setVisible(isReduce);
      lblPrintWizard.setVisible(isReduce);
      lblCropWizard.setVisible(isReduce);
      
      QApplication.processEvents();
      // let the parent relayout once pending events are handled
      QTimer.singleShot(0, parent, "doReducedChanged()");
    }
    
    
    /**
     * QColorDialog returns an invalid colour when the user cancels, so colorFill then keeps its
     * old value. The swatch is redrawn in both cases.
     */
    public void openColor(){
    	QColor col=QColorDialog.getColor(colorFill);
    	if (col.isValid())
    		colorFill=col;
    	updateColor();
    }
    
	/**
	 * Redraws the swatch each time the panel is shown, so it matches colorFill when it appears.
	 */
	@Override
    public void showEvent(QShowEvent event) {
		updateColor();
    }
    /**
     * Paints a W by W image filled with colorFill and framed by a one-pixel black border. The
     * frame is drawn to W-1 because a rectangle of width w drawn with a one-pixel pen covers w+1
     * pixels; with W=20, drawRect(0,0,19,19) touches pixels 0 to 19 and stays inside the image.
     */
    public void updateColor(){
        QImage image1=new QImage(W, W, QImage.Format.Format_ARGB32_Premultiplied);
        QPainter painter =new QPainter(image1);
        painter.fillRect(0, 0, W, W, new QBrush(colorFill));
        painter.setPen(new QColor(0, 0, 0));
        painter.drawRect(0, 0, W-1, W-1);
        painter.end();
        lblColorFill.setPixmap(QPixmap.fromImage(image1));
        
    }    
    
    
    /**
     * Opens a modal print wizard. Only when the user accepts does it switch to the Advanced
     * profile and copy the page size, DPI, scaling mode, fill colour and alignment from the
     * result. The alignment goes to comboAlignment2 because the Advanced profile reads its crop
     * alignment there. Setting the profile index runs profileChanged through the signal, and the
     * width and height writes resync the preset combo.
     */
    public void printWizard(){
    	PrintWizard printWizard=new PrintWizard();
    	printWizard.setModal(true);
    	int retCode=printWizard.exec();
    	if (retCode==QDialog.DialogCode.Accepted.value()){
    		PrintInfo printInfo=printWizard.printInfo();
    		
    		//profile
    		cmbProfile.setCurrentIndex(1);
    		
    		spinWidth.setValue(printInfo.X);
    		spinHeight.setValue(printInfo.Y);
    		
    		//resolution
    		chkResolution.setChecked(true);
    		edtResolution.setValue(printInfo.resolution);
    		
    		//Printing resolve
    		if (printInfo.isFill){
    			// The flags are tested in the order fill, crop, stretch, and fit is used when none
    			// of them is set, so exactly one scaling mode gets selected.
    			radioFitWithColor.setChecked(true);
    		}else if (printInfo.isCrop){
    			radioCropToPreserveAR.setChecked(true);
    		}else if (printInfo.isStretch){
    			radioStretchAndNotPreserve.setChecked(true);
    		}else{
    			radioFitinToPreserveAR.setChecked(true);
    		}

    		//color
    		colorFill=printInfo.colorFill;
    		updateColor();
    		
    		//Alignement
    		comboAlignment2.setCurrentIndex(printInfo.alignment);
    		
    	}
    }
    
    /**
     * Runs the crop wizard. Only when the user accepts does it switch to the aspect-ratio profile
     * (index 3) and copy the ratio terms and alignment into the controls that profile reads. The
     * ratio spin boxes clamp any value outside 1 to 20.
     */
    public void cropWizard(){
    	CropWizard cropWizard=new CropWizard();
    	
    	int retCode=cropWizard.exec();
    	if (retCode==QDialog.DialogCode.Accepted.value()){
    		CropInfo cropInfo=cropWizard.cropInfo();
    		
    		//profile
    		cmbProfile.setCurrentIndex(3);
    		
    		spinAspectRatioX.setValue(cropInfo.X);
    		spinAspectRatioY.setValue(cropInfo.Y);
    		
    		
    		//Alignement
    		comboAlignment.setCurrentIndex(cropInfo.alignment);
    		
    	}
    }
    
    /**
     * Enables or disables the profile, size and percent controls together and then emits changed;
     * the values themselves stay as they are.
     */
    public void withTransform(boolean val){
    	lblProfile.setEnabled(val);
    	lblWidthHeight.setEnabled(val);
    	cmbProfile.setEnabled(val);
    	spinWidth.setEnabled(val);
    	spinHeight.setEnabled(val);
    	spinZoom.setEnabled(val);
    	
    	estimateFilesSize();
    }
    
    
    /**
     * Copies the chosen preset into the width and height spin boxes. Indices outside the preset
     * range return at once, which covers the trailing Other entry (index 6) and any negative
     * index. Example: choosing HD while the size is 1280x1024 first sets the width to 1920.
     * widthChanged finds no preset for 1920x1024 and moves the combo to Other, which returns here
     * at once. The height of 1080 then matches HD and moves the combo back to index 4.
     */
    public void predefinedSizeConfigsChanged(Integer index){
    	if (index<0) return;
    	if (index>predefinedSizeConfigs.length-1) return;

    	spinWidth.setValue(predefinedW[index]);
    	spinHeight.setValue(predefinedH[index]);
    	
    }
    
    /**
     * Hides every resize control, then shows the set for the chosen profile. Profile 3 shows the
     * ratio terms and their alignment, and 2 shows the percent box. Profile 1 shows the size,
     * presets, the four scaling modes, the crop alignment and the colour picker. Any other index,
     * 0 included, shows only the size and presets. Because everything is hidden first, each call
     * fully replaces the previous profile's layout.
     */
    public void profileChanged(Integer profileIndex){
    	spinWidth.setVisible(false);
    	spinHeight.setVisible(false);
    	lblWidthHeight.setVisible(false);
    	
    	spinZoom.setVisible(false);
    	lblZoom.setVisible(false);
    	cmbPredefinedSizeConfigs.setVisible(false);
    	
    	spinAspectRatioX.setVisible(false);
    	spinAspectRatioY.setVisible(false);
    	lblAlignment.setVisible(false);
    	comboAlignment.setVisible(false);
    	lblAspectRatio.setVisible(false);
    	lblAspectRatioX.setVisible(false);
    	comboAlignment2.setVisible(false);
    	lblColorFill.setVisible(false);
    	butOpenColorFill.setVisible(false);
    	radioFitinToPreserveAR.setVisible(false);
    	radioFitWithColor.setVisible(false);
    	radioCropToPreserveAR.setVisible(false);
    	radioStretchAndNotPreserve.setVisible(false);
    	
    	if (profileIndex==3){//aspect ratio
        	spinAspectRatioX.setVisible(true);
        	spinAspectRatioY.setVisible(true);
        	comboAlignment.setVisible(true);
        	lblAspectRatio.setVisible(true);
        	lblAspectRatioX.setVisible(true);
        	lblAlignment.setVisible(true);
    	}else if (profileIndex==2){//percent
	    	spinZoom.setVisible(true);
    		lblZoom.setVisible(true);
	    	
    	}else if (profileIndex==1){
        	spinWidth.setVisible(true);
	    	spinHeight.setVisible(true);
	    	lblWidthHeight.setVisible(true);
	    	cmbPredefinedSizeConfigs.setVisible(true);
	    	
        	radioFitWithColor.setVisible(true);
        	radioFitinToPreserveAR.setVisible(true);
        	radioCropToPreserveAR.setVisible(true);
        	radioStretchAndNotPreserve.setVisible(true);
        	comboAlignment2.setVisible(true);
            lblColorFill.setVisible(true);
            butOpenColorFill.setVisible(true);
    	}else{
        	spinWidth.setVisible(true);
	    	spinHeight.setVisible(true);
	    	lblWidthHeight.setVisible(true);
	    	
	    	cmbPredefinedSizeConfigs.setVisible(true);
	    	
    	}
    	
    
    }
    /**
     * Only emits changed; getBasicParameters reads spinZoom itself.
     */
    public void zoomChanged(Integer index){
    	
    	estimateFilesSize();
    }    
    /**
     * The width and height handlers both resync the preset combo with the new size and then emit
     * changed.
     */
    public void widthChanged(Integer width){
    	setIndexProfile(width, spinHeight.value());
    	estimateFilesSize();
    }
    public void heightChanged(Integer height){
    	setIndexProfile(spinWidth.value(), height);
    	estimateFilesSize();
    }
    /**
     * Selects the preset that matches spinWidth's value and the given height, or the trailing
     * Other entry when none matches. For example, 640x480 selects index 3 and 800x480 selects
     * Other at index 6. On a match, the combo's handler writes back the same values, so the spin
     * boxes raise no further change signals.
     */
    private void setIndexProfile(Integer width, Integer height){
    	for (int n=0; n<predefinedSizeConfigs.length; n++) {
    		if (spinWidth.value()==predefinedW[n] && height==predefinedH[n]){
    			cmbPredefinedSizeConfigs.setCurrentIndex(n);
    			return;
    		}
    	}
    	cmbPredefinedSizeConfigs.setCurrentIndex(cmbPredefinedSizeConfigs.count()-1);
	}
    
    
    /**
     * When isFree is set, the four premium formats open the Limitation dialog with an HTML list of
     * those formats, and the combo falls back to index 0. If that changes the index,
     * currentStringChanged re-enters this method with the first entry's text. For any other format
     * the visible options are refreshed; hideOrShowDependingFormat reads the combo text itself, so
     * val matters only for the premium check.
     */
    @Override
    public void formatChanged(String val){
    	if (isFree){
    		if ("PS".equals(val) || 
    				"EPS".equals(val) || 
    				"PDF".equals(val) || 
    				"SVG".equals(val)){
    	    	StringBuffer sb=new StringBuffer();
                String lblpleaseUpgrade=T.tr("please_upgrade_premium");
                String lblfollowing_saved_premium=T.tr("following_saved_premium");
                sb.append(lblpleaseUpgrade+"<br>"+lblfollowing_saved_premium+"<ul>");

		    	sb.append("<li>SVG");
		    	sb.append("<li>PS");
		    	sb.append("<li>EPS");
		    	sb.append("<li>PDF");
		    	sb.append("</ul>");

		    	Limitation limitationDialog=new Limitation(this.info);
		    	limitationDialog.setBrowserText(sb.toString());
		    	limitationDialog.exec();
		    	
		    	cmbFormat.setCurrentIndex(0);
		    	return;
    		}
    	}
    	
    	hideOrShowDependingFormat();
    }
	/**
	 * Hides every format-specific option, then shows the ones that fit the current combo text.
	 * JPEG, JPEG 2000 and the same-format entry show quality, metadata, preview extraction and
	 * DPI. WEBP shows quality and extraction, and HEIC shows quality. TIFF shows metadata,
	 * extraction, 48-bit, the multipage modes and DPI. EPS shows JPEG embedding, ICO and GIF show
	 * animation and its delay, PNG shows extraction and transparency, and SVG shows transparency.
	 * Any other text leaves all of them hidden.
	 */
	@Override
	public void hideOrShowDependingFormat() {
        
        String val=cmbFormat.currentText();
        // The trailing format entry is recognised by its translated caption, so this key must
        // match the one used in the constructor.
        String stayFormat=T.tr("same_format_as_original");
        qualityVisible(false);
        chkPreserveMetadata.setVisible(false);
        chkis48bits.setVisible(false);
        chkExtractPreview.setVisible(false);
        chkEmbedAsJPEG.setVisible(false);
        chkIsAnimated.setVisible(false);
        radioDoSimpleImage.setVisible(false);
        radioDoSingleMultipage.setVisible(false);
        radioDoManyMultipage.setVisible(false);
        spinTimeAnimation.setVisible(false);
        lblTimeBetweenPhotos.setVisible(false);
        lblAnimation.setVisible(false);
        chkDoTransparentBackground.setVisible(false);

        
        showResolution(false);
        
        
    	if (
    			"JPEG".equals(val)
    			|| stayFormat.equals(val)
    			){
    		chkExtractPreview.setVisible(true);
    		chkPreserveMetadata.setVisible(true);
    		qualityVisible(true);
    		showResolution(true);
    	}else if ("JPEG 2000".equals(val)){
    		chkExtractPreview.setVisible(true);
    		chkPreserveMetadata.setVisible(true);
    		qualityVisible(true);
    		showResolution(true);
    	}else if ("WEBP".equals(val)){
    		chkExtractPreview.setVisible(true);
    		qualityVisible(true);
    	}else if ("HEIC".equals(val)){
    		qualityVisible(true);
    	}else if ("TIFF".equals(val)){
    		chkExtractPreview.setVisible(true);
    		chkPreserveMetadata.setVisible(true);
    		radioDoSimpleImage.setVisible(true);
    		radioDoSingleMultipage.setVisible(true);
    		radioDoManyMultipage.setVisible(true);
    		chkis48bits.setVisible(true);
    		showResolution(true);
    	}else if ("EPS".equals(val)){
    		chkEmbedAsJPEG.setVisible(true);
    	}else if ("ICO".equals(val)){
    		chkIsAnimated.setVisible(true);
    		spinTimeAnimation.setVisible(true);
    		lblTimeBetweenPhotos.setVisible(true);
    		lblAnimation.setVisible(true);
    	}else if ("GIF".equals(val)){
    		chkIsAnimated.setVisible(true);
    		spinTimeAnimation.setVisible(true);
    		lblTimeBetweenPhotos.setVisible(true);
    		lblAnimation.setVisible(true);
    	}else if ("PNG".equals(val)){
    		chkExtractPreview.setVisible(true);
    		chkDoTransparentBackground.setVisible(true);
    	}else if ("SVG".equals(val)){
    		chkDoTransparentBackground.setVisible(true);
    	}

	}

	/**
	 * The slider, caption and spin box are shown or hidden as one unit.
	 */
	private void qualityVisible(boolean visible){
    	sldQuality.setVisible(visible);
    	lblQuality.setVisible(visible);
    	spinQuality2.setVisible(visible);
	}
	/**
	 * The DPI checkbox and spin box are shown or hidden together.
	 */
	private void showResolution(boolean visible){
          chkResolution.setVisible(visible);
          edtResolution.setVisible(visible);
    }
    
    /**
     * Returns null in every case; the settings are read through getBasicParameters.
     */
    @Override
    public String getSelectedParams(){
    	return null;
    }
    
    
    /**
     * Copies the slider value into the spin box. The inequality check stops the echo: moving the
     * slider to 75 sets the spin box to 75, the spin box's handler then finds both values equal
     * and does nothing, so changed is emitted once.
     */
    public void qualityChanged(){
    	if (sldQuality.value()!=spinQuality2.value()){
    		spinQuality2.setValue(sldQuality.value());
    		estimateFilesSize();
    	}
    }
    
    /**
     * Mirror of qualityChanged for edits made in the spin box.
     */
    public void qualityChanged2(){
    	if (sldQuality.value()!=spinQuality2.value()){
    		sldQuality.setValue(spinQuality2.value());
    		estimateFilesSize();
    	}
    }


	/**
	 * Runs formatChanged for the current format so that the option visibility matches it. The
	 * trailing same-format entry sits at index formatExt.length and is passed as Same.
	 */
	@Override
	public void init() {
    	int currentFormatIndex=cmbFormat.currentIndex();
    	if (currentFormatIndex==ConvertAPI.formatExt.length){
    		formatChanged("Same");
    	}else{
			formatChanged(ConvertAPI.formatExt[currentFormatIndex]);
    	}
		
	}


	/**
	 * Writes the widget state into the given parameters object and returns that same object. The
	 * profile is identified by counting back from the end of the four-entry list: count()-1 is 3
	 * (aspect ratio), count()-2 is 2 (percent) and count()-3 is 1 (Advanced). Easy, at index 0,
	 * leaves doAdvancedResize false. The scaling settings are written only when the resize group
	 * is checked.
	 */
	@Override
	public BasicParameters getBasicParameters(BasicParameters highParameters) {
		int currentFormatIndex=this.cmbFormat.currentIndex();
		
    	
		// Index formatExt.length is the trailing same-format entry and is stored as Same; any
		// lower index maps straight to its extension.
		if (currentFormatIndex==ConvertAPI.formatExt.length){
			highParameters.format="Same";
    	 }else{
 			highParameters.format=ConvertAPI.formatExt[currentFormatIndex];
    	 }
		
		highParameters.doReduce=groupDoReduce.isChecked();
		highParameters.width=spinWidth.value();
		highParameters.height=spinHeight.value();
		
        
        highParameters.quality=sldQuality.value();
        highParameters.gamma=(float) spinGamma.value();
        
        // The metadata and DPI flags are used only when they were requested at construction; the
        // DPI value itself is always copied.
        if (isNeededPreserveMetadata){
        	highParameters.doPreserveMetadata=chkPreserveMetadata.isChecked();
            highParameters.doDpiResolution=chkResolution.isChecked();
        }else{
        	highParameters.doPreserveMetadata=false;
        	highParameters.doDpiResolution=false;
        }
        highParameters.dpiresolution= edtResolution.value();
        
        
        // Hiding a checkbox on a format change does not uncheck it. Each format-specific flag is
        // therefore also gated on the chosen extension or on its box being shown, so a stale tick
        // cannot carry over to another format.
        highParameters.is48bits=chkis48bits.isChecked() && "tif".equals(highParameters.format);
        highParameters.onlyExtractPreview=chkExtractPreview.isChecked() && !chkExtractPreview.isHidden();
        highParameters.doEmbedAsJPEG=chkEmbedAsJPEG.isChecked() && "eps".equals(highParameters.format);
        highParameters.isAnimated=chkIsAnimated.isChecked() && ("gif".equals(highParameters.format) || "ico".equals(highParameters.format));
        highParameters.animationTime=spinTimeAnimation.value();
        highParameters.isTransparentBackground=chkDoTransparentBackground.isChecked() && 
                !chkDoTransparentBackground.isHidden();
              
        highParameters.doSimpleImage=radioDoSimpleImage.isChecked() && 
                                     "tif".equals(highParameters.format);        
        highParameters.doSingleMultipage=radioDoSingleMultipage.isChecked() &&  "tif".equals(highParameters.format);        
        highParameters.doManyMultipage=radioDoManyMultipage.isChecked() &&  "tif".equals(highParameters.format);        

        // Auto-rotation is turned on in every case.
        highParameters.autorotate= true;
        
        // Percent profile, index 2 of four; this flag is set whether or not the resize group is
        // checked.
        if (cmbProfile.currentIndex()==cmbProfile.count()-2){
        	highParameters.doReducePercentoforiginal=true;
        	highParameters.percentoforiginal=this.spinZoom.value();
        }

        highParameters.doAdvancedResize=false;

        if (highParameters.doReduce){
            
        	// Aspect-ratio profile: only aspect-ratio scaling is enabled, and the alignment comes
        	// from comboAlignment.
        	if (cmbProfile.currentIndex()==cmbProfile.count()-1){
                	
        		highParameters.doAdvancedResize=true;
            	
            	highParameters.scaleDoAspectRatio=true;
            	highParameters.scaleDoFitIn=false;
            	highParameters.scaleDoFitWithColor=false;
                
            	
            	highParameters.scaleDoCrop=false;
            	highParameters.scaleDoStretch=false;
            	highParameters.aspectRatioX=spinAspectRatioX.value();
    			highParameters.aspectRatioY=spinAspectRatioY.value();
            	highParameters.scaleCropAlign=comboAlignment.currentIndex();
	         }
        	
        
       
        	
        	// Advanced profile: the four scaling flags mirror the radio buttons, the fill colour
        	// is split into RGBA channels from 0 to 255, and the alignment comes from
        	// comboAlignment2.
        	if (cmbProfile.currentIndex()==cmbProfile.count()-3){
            	
                highParameters.doAdvancedResize=true;
                
            	
                highParameters.scaleDoAspectRatio=false;
                highParameters.scaleDoFitIn=radioFitinToPreserveAR.isChecked();
                highParameters.scaleDoFitWithColor=radioFitWithColor.isChecked();
                
                highParameters.scaleColorR=colorFill.red();
                highParameters.scaleColorG=colorFill.green();
                highParameters.scaleColorB=colorFill.blue();
                highParameters.scaleColorA=colorFill.alpha();
                
                highParameters.scaleDoCrop=radioCropToPreserveAR.isChecked();
            	highParameters.scaleCropAlign=comboAlignment2.currentIndex();
                highParameters.scaleDoStretch=radioStretchAndNotPreserve.isChecked();
            	
        	}
        }
        
        
        
		return highParameters;
	}


	/**
	 * Loads a parameters object into the widgets, the reverse of getBasicParameters. The format is
	 * looked up in ConvertAPI.formatExt, and a null or unmatched format leaves formatIndex at 0.
	 * Widget changes along the way fire the connected slots, so the preset combo and the changed
	 * signal follow each step.
	 */
	@Override
	public void setBasicParams(BasicParameters highParameters) {
		int index=0, formatIndex=0;
		if (highParameters.format!=null){
			for (String f: ConvertAPI.formatExt) {
				if (highParameters.format.equals(f)){
					formatIndex=index;
					break;
				}
				index++;
			}
		}
		
		
		spinWidth.setValue(highParameters.width);
		spinHeight.setValue(highParameters.height);
		groupDoReduce.setChecked(highParameters.doReduce);
		
		sldQuality.setValue(highParameters.quality);
		spinGamma.setValue(highParameters.gamma);
		
        
        
        
        chkPreserveMetadata.setChecked(highParameters.doPreserveMetadata);
        chkResolution.setChecked(highParameters.doDpiResolution);
        edtResolution.setValue(highParameters.dpiresolution);
        
        chkEmbedAsJPEG.setChecked(highParameters.doEmbedAsJPEG);
        
        radioDoSimpleImage.setChecked(highParameters.doSimpleImage);
        radioDoSingleMultipage.setChecked(highParameters.doSingleMultipage);
        chkIsAnimated.setChecked(highParameters.isAnimated);
        spinTimeAnimation.setValue(highParameters.animationTime);
        chkis48bits.setChecked(highParameters.is48bits);
        chkExtractPreview.setChecked(highParameters.onlyExtractPreview);
        chkDoTransparentBackground.setChecked(highParameters.isTransparentBackground);
        radioDoManyMultipage.setChecked(highParameters.doManyMultipage);
		
		cmbFormat.setCurrentIndex(formatIndex);
		
		// The profile is restored from the flags in this order: percent gives 2, advanced with
		// aspect ratio gives 3, advanced alone gives 1, and anything else gives Easy.
		if (highParameters.doReducePercentoforiginal){
			cmbProfile.setCurrentIndex(2);
		}else if (highParameters.doAdvancedResize && highParameters.scaleDoAspectRatio){
			cmbProfile.setCurrentIndex(3);
		}else if (highParameters.doAdvancedResize){
			cmbProfile.setCurrentIndex(1);
		}else{
			cmbProfile.setCurrentIndex(0);
		}
		
		radioFitinToPreserveAR.setChecked(highParameters.scaleDoFitIn);
		radioFitWithColor.setChecked(highParameters.scaleDoFitWithColor);
		radioCropToPreserveAR.setChecked(highParameters.scaleDoCrop);
		radioStretchAndNotPreserve.setChecked(highParameters.scaleDoStretch);
        spinAspectRatioX.setValue(highParameters.aspectRatioX);
        spinAspectRatioY.setValue(highParameters.aspectRatioY);
    	// scaleCropAlign indexes the nine alignments in alignmentList order.
    	comboAlignment.setCurrentIndex(highParameters.scaleCropAlign);
    	comboAlignment2.setCurrentIndex(highParameters.scaleCropAlign);

        // The stored channels, alpha included, rebuild the fill colour; updateColor at the end
        // repaints the swatch.
        colorFill=new QColor(highParameters.scaleColorR, highParameters.scaleColorG, highParameters.scaleColorB, highParameters.scaleColorA);
        

        // Called explicitly because setCurrentIndex emits nothing when the index is already
        // current, which would leave the old profile's visibility in place.
        profileChanged(cmbProfile.currentIndex());
        // Resyncs the preset combo against the final width and height.
        setIndexProfile(highParameters.width, highParameters.height);
        

		System.out.println("colorFill: "+colorFill.name());
        updateColor();
	}
    
	
	
    /**
     * Computes nothing itself; it only emits the inherited changed signal after a setting changes.
     */
    private void estimateFilesSize(){
    	changed.emit();
    }   


}
