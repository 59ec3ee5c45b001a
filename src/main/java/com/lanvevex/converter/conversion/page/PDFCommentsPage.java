/*
 * Builds the page where the user chooses an optional title image for the album and how it fills
 * the page (tile, stretch or center), with a live thumbnail preview. The constructor places the
 * preview label and the option widgets inside one checkable group box. It connects the radio
 * buttons and the file chooser so that any change reaches updatePreview. The file name and the
 * loaded thumbnail are shared state: pickFilename and setPDFTitleParameters set both, then redraw.
 * updateSizeInformation takes the page layout, stores the pixel page rectangle that the preview
 * uses and flips the preview between portrait and landscape.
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

public class PDFCommentsPage extends QWidget implements Page
{
	/**
	 * Preview size in pixels. It starts as portrait, 120 wide by 156 high, to match the fixed
	 * label size set in the constructor; updateSizeInformation swaps the two values for landscape.
	 */
	private int		     previewH         = 156;
	private int		     previewW         = 120;

	private ConvertWidget parent;
	private QLabel		 lblSizeInformation;


	private QLabel		   background;
	final QRadioButton     radioTile;
	final QRadioButton     radioStretch;
	final QRadioButton     radioCenter;

	final FileChooser      fileChooser;

	private QColor		   backgroundColor      = QColor.white;

	private String		   titleFilename   = null;
	private QImage		   thumbnail            = null;

	private QLabel		   		lblImagePosition;
	private QButtonGroup   		group2;
	private QButtonGroup   		group1;
	/**
	 * Set only by updateSizeInformation, so until that runs updatePreview passes null to
	 * ImageAPI.createBackground.
	 */
	private QRect               finalPageRect;

	private QGroupBox groupboxDoTitle;
	private QLabel lblChooseTitleImage;



	public PDFCommentsPage(ConvertWidget parent)
	{
		super();

		final String str_tile        = T.tr("Tile");
		final String str_stretch     = T.tr("Stretch");
		final String str_center      = T.tr("Center");
		final String str_image_position =	T.tr("Title_image_options");;
		final String str_do_title    = T.tr("Do_title");
		final String str_choose_title_image = T.tr("Choose_title_image");

		this.parent = parent;

		Qt.Alignment flags = new Qt.Alignment();
		flags.set(Qt.AlignmentFlag.AlignCenter);
		flags.set(Qt.AlignmentFlag.AlignVCenter);

		background = new QLabel();
		background.setAutoFillBackground(true);
		// Fixed to the initial 120 x 156 preview size; updateSizeInformation resizes the label
		// again only when the orientation changes.
		background.setMaximumSize(120,156);
		background.setMinimumSize(120,156);
		background.setAlignment(flags);
		

		lblChooseTitleImage = new QLabel(str_choose_title_image);

		lblImagePosition = new QLabel(str_image_position);
		

		fileChooser = new FileChooser();

		radioTile    = new QRadioButton(str_tile);
		radioStretch = new QRadioButton(str_stretch);
		radioCenter  = new QRadioButton(str_center);
		

		lblSizeInformation = new QLabel();
		lblSizeInformation.setMaximumWidth(250);

		groupboxDoTitle = new QGroupBox(str_do_title);
		groupboxDoTitle.setCheckable(true);
		// The title is off by default; while a checkable group box is unchecked, Qt disables every
		// widget inside it.
		groupboxDoTitle.setChecked(false);

		QGroupBox groupPreview = new QGroupBox();
		QVBoxLayout vLayoutFormat = new QVBoxLayout();

		vLayoutFormat.addWidget(background);	
		vLayoutFormat.addStretch();

		groupPreview.setLayout(vLayoutFormat);
	
		QHBoxLayout layoutConvert = new QHBoxLayout();
		layoutConvert.addWidget(groupPreview);
		layoutConvert.addWidget(getBackgroundWidget());

		QFont font = new QFont("Verdana", 10);
		font.setBold(true);
	
		groupboxDoTitle.setLayout(layoutConvert);
	
		QHBoxLayout layoutTop = new QHBoxLayout();
		layoutTop.addWidget(groupboxDoTitle);
		this.setLayout(layoutTop);


		if (Main.isFree) {
			setEnabled(false);
		}

		// Clicking one button also unchecks the previously checked one, so one click can emit two
		// toggled signals and redraw twice.
		radioStretch.toggled.connect(this, "updatePreview()");
		radioCenter.toggled.connect(this, "updatePreview()");
		radioTile.toggled.connect(this, "updatePreview()");
		fileChooser.changed.connect(this, "pickFilename()");

		/*
		 * Make sure that only one radio button is found in one column
		 */

		group1 = new QButtonGroup();
		group1.addButton(radioTile);
		group1.addButton(radioStretch);
		group1.addButton(radioCenter);

		// The toggled connections already exist here, so this call draws the first preview, which
		// shows the no-image text because titleFilename is still null.
		radioTile.setChecked(true);

	} // end of constructor



	/**
	 * Reloads the thumbnail each time the chooser changes; a null image is shown by updatePreview
	 * as a load failure rather than as "no image".
	 */
	public void pickFilename()
	{
		titleFilename = fileChooser.filename();
		thumbnail = ImageAPI.loadImageWithNullReturn(titleFilename,new ConvertParams());
		updatePreview();
	}

	/**
	 * Picks one of three previews: no file name gives a white card with a "no image" text, a file
	 * that yielded no image gives a white card with a load-error text, and otherwise the thumbnail
	 * is laid out at the current previewW x previewH in the selected mode.
	 */
	private void updatePreview()
	{
		QImage img;
		int mode = getBackgroundModeFromUI();
		if (titleFilename == null) {
			// no filename found --> write "No image chosen"
			img = new QImage(previewW,previewH,QImage.Format.Format_ARGB32);
			QPainter p = new QPainter(img);
			p.fillRect(0,0,previewW,previewH,new QBrush(QColor.white));
			p.drawText(new QRectF(0,0,previewW,previewH),T.tr("No_image_chosen"),ImageAPI.getCenteredTextOption());
			// The painter is ended before the image is turned into a pixmap at the end of the
			// method.
			p.end();
		} else if (thumbnail == null) {
			img = new QImage(previewW,previewH,QImage.Format.Format_ARGB32);
			QPainter p = new QPainter(img);
			p.fillRect(0,0,previewW,previewH,new QBrush(QColor.white));
			p.drawText(new QRectF(0,0,previewW,previewH),T.tr("Could_not_load_image"),ImageAPI.getCenteredTextOption());
			p.end();
		} else {
			img = ImageAPI.createBackground(previewW,previewH,thumbnail,mode, finalPageRect);
		}

		background.setPixmap(QPixmap.fromImage(img));
	}

	// 0 = tile, 1 = stretch, 2 = center
	private int getBackgroundModeFromUI()
	{
		// Tile (0) is the fallback when neither stretch nor center is checked; these numbers must
		// match the switch in setPDFTitleParameters.
		int mode = 0;
		if (radioStretch.isChecked()) {
			mode = 1;
		} else if(radioCenter.isChecked()) {
			mode = 2;
		}
		return mode;
	}



	/**
	 * Draws a one-pixel black frame. The -1 keeps the right and bottom edges inside the image: at
	 * 120 x 156 the frame runs from pixel 0 to column 119 and row 155.
	 */
	private void writeBorder(QImage img)
	{
		QPainter p = new QPainter(img);
		p.setPen(new QPen(QColor.black));
		p.drawRect(0,0,previewW-1,previewH-1);
		p.end();
	}


	public String helpMessage()
	{
		return T.tr("EXPLANATION_ALBUM");
	}

	/**
	 * Reads the live widgets, so titleFilename is null if no file has been picked yet.
	 */
	public PDFTitleParameters getPDFTitleParameters()
	{
		PDFTitleParameters params = new PDFTitleParameters();
		params.doTitle = groupboxDoTitle.isChecked();
		params.titleFilename = titleFilename;
		params.modeTitle = getBackgroundModeFromUI();
		return params;
	}


	public void setPDFTitleParameters(PDFTitleParameters params)
	{
		if (params.doTitle) {
			groupboxDoTitle.setChecked(true);
		} else {
			groupboxDoTitle.setChecked(false);
		}
		
		// Any value other than 1 or 2 falls back to tile; for example 5 selects radioTile.
		switch(params.modeTitle) {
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
		// The radio buttons above redraw the preview while the old file name is still set, so this
		// final reload and updatePreview are what show the new image.
		titleFilename = params.titleFilename;
		thumbnail = ImageAPI.loadImageWithNullReturn(titleFilename,new ConvertParams());
		updatePreview();
	}



	/**
	 * Builds the right-hand column: the caption, then the file chooser, then the size text placed
	 * beside the three mode buttons.
	 */
	private QWidget getBackgroundWidget() {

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


	public void updateSizeInformation(final PageLayoutParameters layout)
	{
		// The placeholders in the translated text are replaced by the pixel size; for example a
		// 2480 x 3508 rectangle puts 2480 for %%%W%%% and 3508 for %%%H%%%.
		finalPageRect = ExportAPI.getPixelSizeFromPageInfo(layout,Main.isSandis);
		String str_info = T.tr("info_page_size");
		str_info = str_info.replaceAll("%%%W%%%", ""+finalPageRect.width());
		str_info = str_info.replaceAll("%%%H%%%", ""+finalPageRect.height());
		boolean updateNecessary = false;
        if (layout.isPortrait) {
        	// previewH is always 156 or 120, so it alone tells the current orientation. The
        	// label is resized only when the orientation flips.
        	if (previewH != 156) {
        		updateNecessary = true;
        	}
        	previewH = 156;
        	previewW = 120;
        } else {
        	if (previewH != 120) {
        		updateNecessary = true;
        	}
        	previewH = 120;
        	previewW = 156;
        }
        
        lblSizeInformation.setText(str_info);
        if (updateNecessary) {
        	background.setMaximumSize(previewW,previewH);
        	background.setMinimumSize(previewW,previewH);
        }
        // Redraws even when the orientation is unchanged, because finalPageRect, which the preview
        // layout uses, may have changed.
        updatePreview();
	}
}
