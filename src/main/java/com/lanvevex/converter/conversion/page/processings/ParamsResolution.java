/*
 * Qt panel where the user picks a resolution in a spin box, and which trades that value as string
 * parameters. getParams packs it as an annotation entry, and setParams loads it back.
 */
package com.lanvevex.converter.conversion.page.processings;

import com.lanvevex.commons.T;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.HashMap;

public class ParamsResolution extends ProcessingWidget {
	 private QSpinBox edtResolution;

	 public ParamsResolution() {
	  String str_resolution = T.tr("EnterResolution");

	  edtResolution = new QSpinBox();
	  // Allowed range is 10 to 10000, starting at 72, the same fallback setParams uses.
	  edtResolution.setMinimum(10);
	  edtResolution.setMaximum(10000);
	  edtResolution.setValue(72);

	  Qt.Alignment flag = new Qt.Alignment(Qt.AlignmentFlag.AlignLeft);

	  QVBoxLayout vlayout = new QVBoxLayout();
	  vlayout.addWidget(new QLabel(str_resolution));
	  vlayout.addWidget(edtResolution);
	  vlayout.addStretch();
	  addMetadataText(vlayout);
	  vlayout.addStretch();
	  setLayout(vlayout);
	 }

	 public HashMap<String, String> getParams() {
	  HashMap<String, String> hm = new HashMap<String, String>();

	  hm.put("isAnnotation", "true");
	  hm.put("field1", "Resolution");
	  // Stored as decimal text, so 300 becomes "300".
	  hm.put("value1", "" + edtResolution.value());

	  return hm;
	 }

	 public void setParams(HashMap<String, String> params) {
	  if (params == null)
	   return;
	  String str = null;
	  int val = 72;
	  str = params.get("value1");
	  // A missing or non-numeric value1 throws NumberFormatException, so val stays 72. setValue
	  // clamps out-of-range numbers, so 5 becomes 10.
	  try {
	   val = Integer.valueOf(str);
	  } catch (NumberFormatException nfe) {
	  }
	  edtResolution.setValue(val);
	 }

}
