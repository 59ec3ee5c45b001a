/*
 * Collects watermark settings (text, font, color, placement and transparency) and signals each
 * change through the inherited changed signal. The constructor connects that signal to the
 * parent's loadPreviewSelected slot, so every edit reloads the preview. Buttons open Qt's font and
 * color dialogs or the placement picker and store the chosen value in a field. A slider and a spin
 * box show the same 0–100 percentage and are kept in step by two slots. getParams flattens the
 * state into strings, and setParams parses it back.
 */
package com.lanvevex.converter.conversion.page.processings;

import com.lanvevex.commons.ui.QTextPlacement;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QColorDialog;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QFontDialog;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QSpinBox;

import java.util.HashMap;

public class ParamsWatermark extends ProcessingWidget {

	private QFont font = new QFont();
	private QColor color = QColor.black;
	private QSlider sldTransparency = new QSlider();
	private QSpinBox spinTransparency = new QSpinBox();
	private QLineEdit edtText = new QLineEdit();
	/**
	 * Holds whatever int QTextPlacement.getPlacement returns; getParams and setParams pass it
	 * through unchanged.
	 */
	private int placement = 0;
	private static final String strFont = "Font:";
	
	
	public ParamsWatermark(ConvertWidget parent) {
        
		String strText = "Text:";
		String strColor = "Color:";
		String strPlacement = "Placement:";
		String strTransparency = "Transparency:";
		String strSelectFont = "Select font";
		String strSelectColor = "Select color";
		String strSelectPlacement = "Select placement";
		changed.connect(parent, "loadPreviewSelected()");
		
		sldTransparency.setOrientation((Qt.Orientation.Horizontal));
		sldTransparency.setMaximum(100);
		sldTransparency.setMinimum(0);
		sldTransparency.setValue(0);

		spinTransparency.setMaximum(100);
		spinTransparency.setMinimum(0);
		spinTransparency.setValue(0);
		spinTransparency.setSuffix("%");

		QPushButton butFont = new QPushButton(strSelectFont);
		QPushButton butColor = new QPushButton(strSelectColor);
		QPushButton butPlacement = new QPushButton(strSelectPlacement);


		QHBoxLayout layoutTransparency = new QHBoxLayout();
		layoutTransparency.addWidget(sldTransparency);
		layoutTransparency.addWidget(spinTransparency);

		QGridLayout grid = new QGridLayout();
		grid.addWidget(new QLabel(strText), 0, 0,1,1);
		grid.addWidget(edtText, 0, 1,1,1);

		grid.addWidget(new QLabel(strFont), 1, 0,1,1);
		grid.addWidget(butFont, 1, 1,1,1);

		grid.addWidget(new QLabel(strColor), 2, 0,1,1);
		grid.addWidget(butColor, 2, 1,1,1);
		
		grid.addWidget(new QLabel(strPlacement), 3, 0,1,1);
		grid.addWidget(butPlacement, 3, 1,1,1);
		

		grid.addWidget(new QLabel(strTransparency), 4, 0,1,1);
		grid.addLayout(layoutTransparency, 4, 1,1,1);

		setLayout(grid);

		butFont.clicked.connect(this, "selectFont()");
		butColor.clicked.connect(this, "selectColor()");
		butPlacement.clicked.connect(this, "selectPlacement()");
		sldTransparency.valueChanged.connect(this, "transpChanged()");
		spinTransparency.valueChanged.connect(this, "transpChanged2()");
		edtText.textChanged.connect(changed, "emit()");
				
	}
	
	
	/**
	 * Copies the slider value into the spin box and emits changed only when the two differ. The
	 * spin box's valueChanged then runs transpChanged2, which finds the slider already equal and
	 * stays silent, so each move emits once.
	 */
	public void transpChanged() {
		int value = sldTransparency.value();
		if (spinTransparency.value() != value) {
			spinTransparency.setValue(value);
			changed.emit();
		}
	}

	/**
	 * Does the same as transpChanged for edits made in the spin box.
	 */
	public void transpChanged2() {
		int value = spinTransparency.value();
		if (sldTransparency.value() != value) {
			sldTransparency.setValue(value);
			changed.emit();
		}
	}

	public void selectPlacement() {
		placement = QTextPlacement.getPlacement(placement);
		changed.emit();
	}

	public void selectColor() {
		
		QColor res = QColorDialog.getColor(color);
		// Qt returns an invalid color when the dialog is cancelled, so the previous color and
		// preview are kept.
		if (res.isValid()) {
			color = res;
			changed.emit();
		}
		
	}

	public void selectFont() {	
		QFontDialog.Result res;
		if (font == null)
			res = QFontDialog.getFont();
		else
			res = QFontDialog.getFont(font);
		
		// res.ok is false on cancel, which leaves the font unchanged.
		if (res.ok) {
			font = res.font;
			changed.emit();
		}
	}
	
	public HashMap<String,String> getParams() {
        HashMap<String,String> hm = new HashMap<String,String>();
        hm.put("text", edtText.text());
        // QFont.toString gives a comma-separated description that setParams feeds back to
        // fromString; the color is split into three 0–255 integers.
        hm.put("font", font.toString());
        hm.put("color_r", color.red()+"");        
        hm.put("color_g", color.green()+"");
        hm.put("color_b", color.blue()+"");
        hm.put("placement", ""+placement);
        hm.put("transparency", spinTransparency.value()+"");
        return hm;
	}
	
	public void setParams(HashMap<String,String> params) {
        String strText = params.get("text");
        String strTransparency = params.get("transparency");
        String strPlacement = params.get("placement");
        String strColor_r = params.get("color_r");
        String strColor_g = params.get("color_g");
        String strColor_b = params.get("color_b");
        int r=0,g=0,b=0,p=0,t=0;
        // Parsing stops at the first missing or non-numeric entry, because Integer.valueOf also
        // throws NumberFormatException on null, and every later value stays 0. For example, with
        // color_g absent, r is kept but g, b, placement and transparency all become 0.
        try {
            r = Integer.valueOf(strColor_r).intValue();
            g = Integer.valueOf(strColor_g).intValue();
            b = Integer.valueOf(strColor_b).intValue();        
            p = Integer.valueOf(strPlacement).intValue();
            t = Integer.valueOf(strTransparency).intValue();
        }
        catch(NumberFormatException e) {}
        
        String strFont = params.get("font");
        font = new QFont();
        font.fromString(strFont);
        color = new QColor(r,g,b);
        placement = p;        
        edtText.setText(strText);
        // Only the slider is set here; its valueChanged runs transpChanged, which copies the value
        // into the spin box that getParams reads and emits changed if the two differed.
        sldTransparency.setValue(t);
	
	}
}
