/*
 * Builds the PDF background settings page: a fixed-size preview label next to a group box that
 * chooses a plain color or an image file drawn tiled, stretched or centered. The color dialog, the
 * file chooser and the radio toggles update the shared fields backgroundColor, backgroundFilename
 * and thumbnail, then redraw the preview through updatePreview. Changes that can alter the output
 * size also ask the owning ConvertWidget to re-estimate file sizes. updateSizeInformation supplies
 * the target page rectangle used for image previews and swaps the preview dimensions with the page
 * orientation. getPDFBackgroundParameters and setPDFBackgroundParameters map the UI state to and
 * from PDFBackgroundParameters.
 */
package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.api.ExportAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.parameters.PDFBackgroundParameters;
import com.lanvevex.commons.parameters.PageLayoutParameters;
import com.lanvevex.commons.ui.FileChooser;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QButtonGroup;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QColorDialog;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class PDFBackgroundPage extends QWidget implements Page {
	
    /**
     * Preview size in pixels, portrait by default; updateSizeInformation swaps the two values for
     * landscape pages.
     */
    private int   previewH=156;
    private int   previewW=120;
	
	private ConvertWidget parent;
	private QLabel lblSizeInformation;
	private QLabel background;
	private QRadioButton radioBackgroundColor;
	private QRadioButton radioBackgroundImage;
	private QPushButton butPickColor;
	final QRadioButton radioTile;
	final QRadioButton radioStretch;
	final QRadioButton radioCenter;
	final FileChooser fileChooser;
	/**
	 * Kept when the color dialog is cancelled, so the last valid choice survives.
	 */
	private QColor backgroundColor=QColor.white;
	private String backgroundFilename=null;
	/**
	 * Decoded background image; null both when no file is chosen and when loading fails, and
	 * updatePreview tells these apart through backgroundFilename.
	 */
	private QImage thumbnail=null;
	private QLabel lblImagePosition;
	private QButtonGroup group1;
	private QButtonGroup group2;
	/**
	 * Page size in pixels; stays null until updateSizeInformation is first called, and is passed
	 * as is to createBackground.
	 */
	private QRect finalPageRect;
	
	public PDFBackgroundPage(ConvertWidget parent){
		String strPickColor=T.tr("PickColor");
		@SuppressWarnings("unused")
        String strBackground=T.tr("Background");
		String str_background_color=T.tr("BackgroundColor");
		String str_background_image=T.tr("BackgroundImage");
		String str_tile=T.tr("Tile");
		String str_stretch=T.tr("Stretch");
		String str_center=T.tr("Center");
		String str_image_position=T.tr("Background_image_options");
		String strPreview=T.tr("Preview");

		this.parent=parent;
		Qt.Alignment flags=new Qt.Alignment();
		flags.set(new Qt.AlignmentFlag[]{Qt.AlignmentFlag.AlignCenter});
		flags.set(new Qt.AlignmentFlag[]{Qt.AlignmentFlag.AlignVCenter});
		background=new QLabel();
		background.setAutoFillBackground(true);
		// Matches the initial 120x156 portrait preview; updateSizeInformation later replaces these
		// limits with setFixedSize.
		background.setMaximumSize(120,156);
		background.setMinimumSize(120,156);
		background.setAlignment(flags);
		lblImagePosition=new QLabel(str_image_position);
		
		fileChooser=new FileChooser();
		butPickColor=new QPushButton(strPickColor);

		radioTile =new QRadioButton(str_tile);
		radioStretch =new QRadioButton(str_stretch);
		radioCenter =new QRadioButton(str_center);
	
		lblSizeInformation=new QLabel();
		lblSizeInformation.setMaximumWidth(250);
		radioBackgroundColor=new QRadioButton(str_background_color);
		radioBackgroundImage=new QRadioButton(str_background_image);
		
		QGroupBox groupPreview=new QGroupBox(strPreview);
		QVBoxLayout  vLayoutFormat=new QVBoxLayout();
		vLayoutFormat.addWidget(background);
		vLayoutFormat.addStretch();
		groupPreview.setLayout(vLayoutFormat);
		   
          QHBoxLayout layoutConvert=new QHBoxLayout();
        layoutConvert.addWidget(groupPreview);
        
        layoutConvert.addWidget(getBackgroundWidget());
        QFont font=new QFont("Verdana",10);
        font.setBold(true);
		
		setLayout(layoutConvert);
		// Disabling this widget also disables every child control on the page.
		if(Main.isFree){
		    setEnabled(false);
		}
        // All five radios share one parent widget, so without these groups Qt's auto-exclusivity
        // would make choosing a draw mode uncheck the color/image choice; each group keeps one set
        // exclusive on its own.
        group1=new QButtonGroup();
        group1.addButton(radioTile);
        group1.addButton(radioStretch);
        group1.addButton(radioCenter);
        
        group2=new QButtonGroup();
        group2.addButton(radioBackgroundColor);
        group2.addButton(radioBackgroundImage);
        
        
        // These checks run before any signal is connected, so no slot fires here and the preview
        // label stays blank until a toggle or updateSizeInformation draws it. The disabled image
        // controls match what changeBackgroundMethod sets for color mode.
        radioBackgroundColor.setChecked(true);
        radioTile.setChecked(true);
        fileChooser.setEnabled(false);
        lblImagePosition.setEnabled(false);
        radioCenter.setEnabled(false);
        radioStretch.setEnabled(false);
        radioTile.setEnabled(false);
	
        butPickColor.clicked.connect(this,"pickColor()");
        
        // A switch emits toggled on both radios (one unchecked, one checked), so
        // changeBackgroundMethod runs twice per switch; each run reads the current state, so the
        // result is the same. The mode radios likewise call updatePreview twice.
        radioBackgroundColor.toggled.connect(this, "changeBackgroundMethod()");
        radioBackgroundImage.toggled.connect(this, "changeBackgroundMethod()");
        radioStretch.toggled.connect(this, "updatePreview()");
        radioCenter.toggled.connect(this, "updatePreview()");
        radioTile.toggled.connect(this, "updatePreview()");
        
        fileChooser.changed.connect(this,"pickFilename()");
	}
	
	//======================
	// EVENT 
	//======================
	
	@SuppressWarnings("unused")
    public void pickColor(){
		// QColorDialog returns an invalid color when cancelled; the preview is redrawn either way.
		QColor res=QColorDialog.getColor(backgroundColor);
		if(res.isValid())
			backgroundColor=res;

		updatePreview();
	}
	
    @SuppressWarnings("unused")
    public void pickFilename(){
        // Loads the chosen file with default conversion settings; on failure the thumbnail is null
        // and the preview shows the load-error text.
        backgroundFilename=fileChooser.filename();
        ConvertParams convertParams=new ConvertParams();
        thumbnail=ImageAPI.loadImageWithNullReturn(backgroundFilename, convertParams);
        parent.estimateFilesSize();
      
        updatePreview();
    }
    
    
    /**
     * In image mode there are three cases: no filename gives a "no image" placeholder, a filename
     * whose load failed gives an error placeholder, and otherwise the thumbnail is laid out for
     * the page. Color mode ignores the filename and paints the color.
     */
    private void updatePreview(){
        QImage img;
        
        //On va voir ce que l'utilisateur a coché dans les cases
        if(radioBackgroundImage.isChecked()){
            int mode=getBackgroundModeFromUI();
            if(backgroundFilename==null){
                // A new QImage's pixels are uninitialized, so the placeholder is filled white
                // before the text is drawn.
                img=new QImage(previewW, previewH, QImage.Format.Format_ARGB32);
                QPainter p=new QPainter(img);
                 p.fillRect(0, 0, previewW, previewH, new QBrush(QColor.white));
                p.drawText(new QRectF(0, 0, previewW, previewH),T.tr("No_image_chosen"),ImageAPI.getCenteredTextOption());
                p.end();
            }else if(thumbnail==null){
                img=new QImage(previewW, previewH, QImage.Format.Format_ARGB32);
                QPainter p=new QPainter(img);
                p.fillRect(0, 0, previewW, previewH, new QBrush(QColor.white));
                p.drawText(new QRectF(0, 0, previewW,previewH),T.tr("Could_not_load_image"),ImageAPI.getCenteredTextOption());
                p.end();
            }else{
                // mode is 0, 1 or 2 as computed by getBackgroundModeFromUI; finalPageRect is null
                // if no page layout has been supplied yet.
                img=ImageAPI.createBackground(previewW, previewH, thumbnail, mode, finalPageRect);
            }
        
         
            
        }else{
            img=ImageAPI.createImageFromColor(previewW,previewH,backgroundColor);
        }
        
        
        background.setPixmap(QPixmap.fromImage(img));
     
    }

    // 0 = tile, 1 = stretch, 2 = center
    private int getBackgroundModeFromUI(){
        // Falls back to tile (0) when neither stretch nor center is checked.
        int mode=0;
        if(radioStretch.isChecked())
            mode=1;
        else if(radioCenter.isChecked())
            mode=2;
        return mode;
    }
    
    private void writeBorder(QImage img){
        //On affiche le cadre de l'image
        QPainter p=new QPainter(img);
        p.setPen(new QPen(QColor.black));
        // Drawn at width-1 and height-1 so the 1-pixel outline stays inside the image; for a
        // 120x156 preview the last column is 119 and the last row is 155.
        p.drawRect(0,0,previewW-1,previewH-1);
        
        p.end();
    }
    
	@SuppressWarnings("unused")
    public void changeBackgroundMethod(){
		boolean isEnabled;
		if(radioBackgroundColor.isChecked())
		    isEnabled=false;
		else
		    isEnabled=true;
		
		// The color button and the image controls are always in opposite enabled states.
		butPickColor.setEnabled(!isEnabled);
		fileChooser.setEnabled(isEnabled);
		lblImagePosition.setEnabled(isEnabled);
		radioCenter.setEnabled(isEnabled);
		radioStretch.setEnabled(isEnabled);
        radioTile.setEnabled(isEnabled);
        // Switching between color and image can change the estimated output size, so the estimate
        // is refreshed before the preview.
        parent.estimateFilesSize();
       
        updatePreview();
	}
	
	public String helpMessage(){
		return T.tr("EXPLANATION_ALBUMBACKGROUND");
	}

    public PDFBackgroundParameters getPDFBackgroundParameters() {
        PDFBackgroundParameters params=new PDFBackgroundParameters();
        // true means color mode, false means image mode.
        params.isColorOrImage=radioBackgroundColor.isChecked();
        params.setColor(backgroundColor);
        params.backgroundFilename=this.backgroundFilename;
        params.modeBackground=getBackgroundModeFromUI();
        
        return params;
    }

    /**
     * Setting the radios fires the preview slots while the old filename and thumbnail are still in
     * place; the final updatePreview, after the fields are assigned, draws the restored state.
     */
    public void setPDFBackgroundParameters(PDFBackgroundParameters params) {
        if(params.isColorOrImage)
            radioBackgroundColor.setChecked(true);
        else
            radioBackgroundImage.setChecked(true);
        
        switch(params.modeBackground){
        case 1:
            radioStretch.setChecked(true);
            break;
        case 2:
            radioCenter.setChecked(true);
            break;
        // Covers 0 and any out-of-range mode, so unknown values restore as tile.
        default:
            radioTile.setChecked(true);
            break;
        }
        
        backgroundColor=params.color();
        this.backgroundFilename=params.backgroundFilename;
        fileChooser.setFilename(params.backgroundFilename);
        ConvertParams convertParams=new ConvertParams();
        // The thumbnail is reloaded from the stored path; a file that is missing or fails to load
        // leaves it null and shows the error placeholder.
        thumbnail=ImageAPI.loadImageWithNullReturn(backgroundFilename,convertParams);
        updatePreview();
    }
    
    /**
     * Called from the constructor after the radios, labels, file chooser and color button exist;
     * it only arranges them, so it must not run earlier.
     */
    private QWidget getBackgroundWidget(){
        
        QVBoxLayout vImagePosition=new QVBoxLayout();
        vImagePosition.addWidget(lblImagePosition);
        
        vImagePosition.addWidget(radioTile);
        vImagePosition.addWidget(radioStretch);
			vImagePosition.addWidget(radioCenter);
		
        
		QHBoxLayout hImageLayout=new QHBoxLayout();
		hImageLayout.addWidget(lblSizeInformation);
		hImageLayout.addLayout(vImagePosition);
		
		
        QHBoxLayout colorLayout=new QHBoxLayout();
		    	  colorLayout.addWidget(radioBackgroundColor);
		    	  colorLayout.addWidget(butPickColor);
		    	  colorLayout.addStretch();

		    	QHBoxLayout filenameLayout=new QHBoxLayout();
		    	 filenameLayout.addWidget(new QLabel("Select a filename:"));
	             filenameLayout.addWidget(fileChooser);
	             filenameLayout.addStretch();
            	  
	             QHBoxLayout backgroundLayout=new QHBoxLayout();
		    	  backgroundLayout.addWidget(radioBackgroundImage);
		    	  backgroundLayout.addStretch();
		    	
		    	  QGroupBox groupbox=new QGroupBox();
            	  QVBoxLayout vLayout=new QVBoxLayout();
            	  vLayout.addLayout(colorLayout);
            	  vLayout.addLayout(backgroundLayout);
            	  vLayout.addWidget(fileChooser);
            	  vLayout.addLayout(hImageLayout);
            	  
            	  groupbox.setLayout(vLayout);
            	  return groupbox;
    }

    public void updateSizeInformation(PageLayoutParameters layout) {
        boolean updateNecessary=false;
        // Converts the page layout to a pixel rectangle, and the info text takes its width and
        // height. For a 2480x3508 page, "%%%W%%%" becomes 2480 and "%%%H%%%" becomes 3508; the
        // percent signs have no special meaning in the regex.
        finalPageRect=ExportAPI.getPixelSizeFromPageInfo(layout,Main.isSandis);
        String str_info=T.tr("info_page_size");
        str_info=str_info.replaceAll("%%%W%%%",finalPageRect.width()+"");
        str_info=str_info.replaceAll("%%%H%%%",finalPageRect.height()+"");
        
        // Preview dimensions follow the page orientation
        if(layout.isPortrait){
            // Width and height always swap together, so comparing the height alone is enough to
            // detect an orientation change.
            if(previewH!=156)
                updateNecessary=true;
            previewH=156;
            previewW=120;
        }else{
            if(previewH!=120)
                updateNecessary=true;
            previewH=120;
            previewW=156;
        }
        
        lblSizeInformation.setText(str_info);
        // Fixes the label to the swapped size so the landscape preview is not held at the
        // constructor's 120x156 limits.
        background.setFixedSize(previewW, previewH);
        updatePreview();
    }
    
    

}
