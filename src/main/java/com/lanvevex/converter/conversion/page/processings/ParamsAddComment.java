/*
 * Edits one comment for a page processing step. The constructor builds a labelled editor,
 * getParams packs its text into an annotation map, and setParams puts that text back from such a
 * map.
 */
package com.lanvevex.converter.conversion.page.processings;

import com.lanvevex.commons.T;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QTextEdit;
import com.trolltech.qt.gui.QVBoxLayout;

import java.util.HashMap;

public class ParamsAddComment extends ProcessingWidget {
	private QTextEdit edtComment;

	public ParamsAddComment() {
		String strComment = T.tr("Comment");

		edtComment = new QTextEdit();
		edtComment.setMaximumWidth(200);
		
		QVBoxLayout vLayout = new QVBoxLayout();
		vLayout.addWidget(new QLabel(strComment));
		vLayout.addWidget(edtComment);
		
		// The stretch takes up spare vertical space, so the label and editor stay packed at the
		// top.
		vLayout.addStretch();
		
		addMetadataText(vLayout);

		setLayout(vLayout);
	}
	
	/**
	 * Annotation format: an isAnnotation flag plus numbered field/value pairs. This widget fills
	 * only pair 1.
	 */
	@Override
	public HashMap<String, String> getParams() {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("isAnnotation", "true");
		p.put("field1", "Comment");
		// Only plain text is stored, so any rich formatting in the editor is dropped.
		p.put("value1", edtComment.toPlainText());		
		return p;
	}
	@Override
	public void setParams(HashMap<String, String> params) {
		// A missing value1 clears the editor.
		String text = "";
		if (params.get("value1") != null) {
			text = params.get("value1");
		}
		edtComment.setPlainText(text);
	}

}
