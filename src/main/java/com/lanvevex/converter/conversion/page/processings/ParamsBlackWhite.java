/*
 * Offers a choice of simulated black-and-white films and turns the chosen one into three integer
 * weights keyed r, b and g. Row N of filmValues belongs to combo item N, so getParams indexes the
 * table by the current index and setParams searches the table to recover the index. Each change of
 * film calls changed(), and the constructor connects changed to the parent's loadPreviewSelected.
 */
package com.lanvevex.converter.conversion.page.processings;

import com.lanvevex.converter.conversion.ConvertWidget;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.HashMap;

public class ParamsBlackWhite extends ProcessingWidget {
	private QComboBox cmbFilm;

	/**
	 * Rows must stay in the same order as the combo items added in the constructor; each row sums
	 * to 100, for example 34+33+33 for None.
	 */
	int filmValues[][] = {
			{34,33,33}, //None
			{18,41,41}, //Agfa 200X
			{25,39,36}, //Agfapan 25
			{21,40,39}, //Agfapan 100
			{20,41,39}, //Agfapan 400
			{21,42,37}, //Ilford Delta 100
			{22,42,36}, //Ilford Delta 400
			{31,36,33}, //Ilford Delta 400 Pro & 3200
			{28,41,31}, //Ilford FP4
			{23,37,40}, //Ilford HP5
			{33,36,31}, //Ilford Pan F
			{36,31,33}, //Ilford SFX
			{21,42,37}, //Ilford XP2 Super
			{24,37,39}, //Kodak Tmax 100
			{27,36,37}, //Kodak Tmax 400
			{25,35,40} //Kodak Tri-X
	};

	public ParamsBlackWhite(ConvertWidget parent) {
		String strFilm = "Simulate film:";

		changed.connect(parent, "loadPreviewSelected()");
		cmbFilm = new QComboBox();
		cmbFilm.addItem("None");
		cmbFilm.addItem("Agfa 200X");
		cmbFilm.addItem("Agfapan 25");
		cmbFilm.addItem("Agfapan 100");
		cmbFilm.addItem("Agfapan 400");
		cmbFilm.addItem("Ilford Delta 100");
		cmbFilm.addItem("Ilford Delta 400");
		cmbFilm.addItem("Ilford Delta 400 Pro & 3200");
		cmbFilm.addItem("Ilford FP4");
		cmbFilm.addItem("Ilford HP5");
		cmbFilm.addItem("Ilford Pan F");
		cmbFilm.addItem("Ilford SFX");
		cmbFilm.addItem("Ilford XP2 Super");
		cmbFilm.addItem("Kodak Tmax 100");
		cmbFilm.addItem("Kodak Tmax 400");
		cmbFilm.addItem("Kodak Tri-X");

		QVBoxLayout vlayout = new QVBoxLayout();
		QGridLayout grid = new QGridLayout();
		grid.addWidget(new QLabel(strFilm), 0, 0, 1, 1);
		grid.addWidget(cmbFilm, 0, 1, 1, 1);

		vlayout.addLayout(grid);
		vlayout.addStretch();

		setLayout(vlayout);

		cmbFilm.currentIndexChanged.connect(this, "filmChanged()");
	}

	public void filmChanged() {
		changed();
	}

	@Override
	public HashMap<String, String> getParams() {
		int index = cmbFilm.currentIndex();
		int[] arrValues = filmValues[index];

		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("r", arrValues[0]+"");
		hm.put("b", arrValues[1]+"");
		hm.put("g", arrValues[2]+"");

		return hm;
	}

	@Override
	public void setParams(HashMap<String, String> hm) {
		// A missing r, g or b key makes Integer.valueOf throw a NumberFormatException.
		int r = Integer.valueOf(hm.get("r"));
		int g = Integer.valueOf(hm.get("g"));
		int b = Integer.valueOf(hm.get("b"));

		int index = 0;
		// same layout as getParams: "b" holds arr[1], "g" holds arr[2]
		for (int[] arr:filmValues) {
			// There is no break, so when two rows match, as {21,42,37} does for Ilford Delta 100
			// and Ilford XP2 Super, the later index wins; when no row matches, the combo keeps its
			// current film.
			if (r == arr[0]
					&& b == arr[1]
							&& g == arr[2]) {
				cmbFilm.setCurrentIndex(index);
			}
			index++;
		}
	}

}
