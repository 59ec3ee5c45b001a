/*
 * Builds the settings page for an optional title image: a checkable group turns it on, a file
 * chooser picks the image, and three radios choose how it fills the page (tile 0, stretch 1,
 * center 2). Picking a file loads a thumbnail, and any change of file, mode or page layout redraws
 * a small preview label through updatePreview, which shows placeholder text when no file is set or
 * the image fails to load. The preview passes finalPageRect to ImageAPI.createBackground, and only
 * updateSizeInformation sets that field from the page layout. get/setPDFTitleParameters move the
 * state to and from PDFTitleParameters, and the page is disabled when Main.isFree is set.
 */
package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ConvertParams;
import com.lanvevex.commons.api.ExportAPI;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.parameters.PDFTitleParameters;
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
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QRadioButton;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

public class PDFTitlePage extends QWidget implements Page{
	
	/**
	 * Preview size in pixels: 120 by 156 for portrait, swapped to 156 by 120 for landscape by
	 * updateSizeInformation.
	 */
	private int previewH = 156;
	private int previewW = 120;
	
	private ConvertWidget parent;
	private QLabel lblSizeInformation;
	private QLabel background;
	final QRadioButton radioTile;
	final QRadioButton radioStretch;
	final QRadioButton radioCenter;
	final FileChooser fileChooser;
	private QColor backgroundColor = QColor.white;
	private String titleFilename = null;
	private QImage thumbnail = null;
	private QLabel lblImagePosition;
	private QButtonGroup group2;
	private QButtonGroup group1;
	private QRect finalPageRect;
	private QGroupBox groupboxDoTitle;
	private QLabel lblChooseTitleImage;
	
	public PDFTitlePage(ConvertWidget parent){
		String str_tile = T.tr("Tile");
		String str_stretch = T.tr("Stretch");
		String str_center = T.tr("Center");
		String str_image_position = T.tr("Title_image_options");
		String str_do_title = T.tr("Do_title");
		String str_choose_title_image = T.tr("Choose_title_image");
		this.parent = parent;
		
		Qt.Alignment flags = new Qt.Alignment();
		flags.set(Qt.AlignmentFlag.AlignCenter);
		flags.set(Qt.AlignmentFlag.AlignVCenter);
		
		background = new QLabel();
		background.setAutoFillBackground(true);
		background.setMaximumSize(previewW,previewH);
		background.setMinimumSize(previewW,previewH);
		background.setAlignment(flags);
		
		lblChooseTitleImage = new QLabel(str_choose_title_image);
		
		
		lblImagePosition = new QLabel(str_image_position);
		fileChooser = new FileChooser();
		radioTile = new QRadioButton(str_tile);
		radioStretch = new QRadioButton(str_stretch);
		radioCenter = new QRadioButton(str_center);
		
		lblSizeInformation = new QLabel();
		lblSizeInformation.setMaximumWidth(250);
		
		groupboxDoTitle = new QGroupBox(str_do_title);
		groupboxDoTitle.setCheckable(true);
		groupboxDoTitle.setChecked(false);
		
		QGroupBox groupPreview = new QGroupBox();
		QVBoxLayout vLayoutFormat = new QVBoxLayout();
		vLayoutFormat.addWidget(background);
		vLayoutFormat.addStretch();
		groupPreview.setLayout(vLayoutFormat);
		
		QHBoxLayout layoutConvert = new QHBoxLayout();
		layoutConvert.addWidget(groupPreview);
		layoutConvert.addWidget(getBackgroundWidget());
		
		QFont font = new QFont("Verdana",10);
		font.setBold(true);
		
		groupboxDoTitle.setLayout(layoutConvert);
		
		QHBoxLayout layoutTop = new QHBoxLayout();
		layoutTop.addWidget(groupboxDoTitle);
		setLayout(layoutTop);
		
		if(Main.isFree)
			this.setEnabled(false);
		
		// Each mode radio fires toggled both when it turns on and when it turns off, so switching
		// modes redraws the preview twice.
		radioStretch.toggled.connect(this, "updatePreview()");
		radioCenter.toggled.connect(this, "updatePreview()");
		radioTile.toggled.connect(this, "updatePreview()");
		fileChooser.changed.connect(this, "pickFilename()");
		
		group1 = new QButtonGroup();
		group1.addButton(radioTile);
		group1.addButton(radioStretch);
		group1.addButton(radioCenter);
		// Connected before this call, so checking tile runs updatePreview and draws the
		// "No_image_chosen" placeholder at startup.
		radioTile.setChecked(true);
	}

	/**
	 * The loaded thumbnail may be null when the image cannot be read; updatePreview then shows
	 * "Could_not_load_image" instead of a layout.
	 */
	public void pickFilename(){
		titleFilename = fileChooser.filename();
		thumbnail = ImageAPI.loadImageWithNullReturn(titleFilename, new ConvertParams());
		updatePreview();
	}
	
	/**
	 * Three cases: no filename gives a white placeholder with a message, a filename whose image
	 * failed to load gives another message, and otherwise the thumbnail is laid out at preview
	 * size.
	 */
	private void updatePreview(){
		QImage img;
		int mode = getBackgroundModeFromUI();
		if(titleFilename == null){
			img = new QImage(previewW,previewH,QImage.Format.Format_ARGB32);
			QPainter p = new QPainter(img);
			p.fillRect(0, 0, previewW, previewH, new QBrush(QColor.white));
			p.drawText(new QRectF(0,0,previewW,previewH),T.tr("No_image_chosen"),ImageAPI.getCenteredTextOption());
			p.end();
		}else{
			if(thumbnail == null){
				img = new QImage(previewW,previewH,QImage.Format.Format_ARGB32);
				QPainter p = new QPainter(img);
				p.fillRect(0, 0, previewW, previewH, new QBrush(QColor.white));
				p.drawText(new QRectF(0,0,previewW,previewH),T.tr("Could_not_load_image"),ImageAPI.getCenteredTextOption());
				p.end();	
			}else{
				// The thumbnail is placed according to mode, with finalPageRect passed along as
				// the page rectangle.
				img = ImageAPI.createBackground(previewW, previewH, thumbnail, mode, finalPageRect);
			}				
		}
		background.setPixmap(QPixmap.fromImage(img));
	}
	
	/**
	 * Tile (0) is the result whenever neither stretch nor center is checked.
	 */
	private int getBackgroundModeFromUI(){
		int mode = 0;
		if(radioStretch.isChecked())
			mode = 1;
		else if(radioCenter.isChecked())
			mode = 2;
		return mode;
	}
	
	private void writeBorder(QImage img){
		QPainter p = new QPainter(img);
		// Draw the actual border
		p.setPen(new QPen(QColor.black));
		// The -1 keeps the right and bottom edges inside the image, e.g. a 120 wide preview gets
		// its right line at x 119.
		p.drawRect(0, 0, previewW-1, previewH-1);
		p.end();
	}
	
	public String helpMessage(){
		return T.tr("EXPLANATION_ALBUMTITLE");
	}
	
	public PDFTitleParameters getPDFTitleParameters(){
		PDFTitleParameters params = new PDFTitleParameters();
		params.doTitle = groupboxDoTitle.isChecked();
		params.titleFilename = titleFilename;
		// Same mode code as the preview: 0 tile, 1 stretch, 2 center.
		params.modeTitle = getBackgroundModeFromUI();
		
		return params;
	}
	
	public void setPDFTitleParameters(PDFTitleParameters params){
		if(params.doTitle)
			groupboxDoTitle.setChecked(true);
		else
			groupboxDoTitle.setChecked(false);
		
		// Any mode other than 1 or 2 falls back to tile.
		switch (params.modeTitle) {
			case 1:
				radioStretch.setChecked(true);
			break;
	
			case 2:
				radioCenter.setChecked(true);
				break;
			
			default:
				radioTile.setChecked(true);
				break;
			}
		
		// The thumbnail is reloaded from the stored filename, as in pickFilename, so a null or
		// unreadable file shows its placeholder in the preview.
		titleFilename = params.titleFilename;
		fileChooser.setFilename(params.titleFilename);
		thumbnail = ImageAPI.loadImageWithNullReturn(titleFilename, new ConvertParams());
		updatePreview();
	}
	
	/**
	 * Builds the right-hand column: a label and the file chooser on top, then the size text beside
	 * the mode label and radios.
	 */
	private QWidget getBackgroundWidget(){
		QVBoxLayout vImagePosition = new QVBoxLayout();
		vImagePosition.addWidget(lblImagePosition);
		vImagePosition.addWidget(radioTile);
		vImagePosition.addWidget(radioStretch);
		vImagePosition.addWidget(radioCenter);
		
		QHBoxLayout hImageLayout = new QHBoxLayout();
		hImageLayout.addWidget(lblSizeInformation);
		hImageLayout.addLayout(vImagePosition);
		
		QHBoxLayout filenameLayout = new QHBoxLayout();
		filenameLayout.addWidget(new QLabel("Select a filename:"));
		filenameLayout.addWidget(fileChooser);
		filenameLayout.addStretch();
	    
		QGroupBox groupbox = new QGroupBox();
		QVBoxLayout vLayout = new QVBoxLayout();
		vLayout.addWidget(lblChooseTitleImage);
		vLayout.addWidget(fileChooser);
		vLayout.addLayout(hImageLayout);
		groupbox.setLayout(vLayout);
		
		return groupbox;
	}

	
	
	public void updateSizeInformation(PageLayoutParameters layout) {
		// The layout is converted to the page size in pixels, which also becomes the rectangle the
		// preview lays the image out in.
		finalPageRect = ExportAPI.getPixelSizeFromPageInfo(layout, Main.isSandis);
		String str_info = T.tr("info_page_size");
		// The %%%W%%% and %%%H%%% markers in the translated text are replaced by the pixel width
		// and height; % has no special meaning in a regex, so replaceAll matches them literally.
		str_info = str_info.replaceAll("%%%W%%%", ""+finalPageRect.width());
		str_info = str_info.replaceAll("%%%H%%%", ""+finalPageRect.height());
		// The label is resized only when the orientation flips, but the preview and the size text
		// are updated on every call, as the preview follows the page size.
		boolean updateNecessary = false;
		// previewH doubles as the current orientation marker: 156 means the label is already sized
		// for portrait and 120 for landscape.
		if(layout.isPortrait){
			if(previewH!=156)
				updateNecessary =true;
			previewH = 156;
			previewW = 120;
			
		}else{
			if(previewH!=120)
				updateNecessary = true;
			previewH = 120;
			previewW = 156;
		}
		lblSizeInformation.setText(str_info);		
		if(updateNecessary){
			background.setMaximumSize(previewW,previewH);
			background.setMinimumSize(previewW,previewH);
		}
		updatePreview();
	}
}
