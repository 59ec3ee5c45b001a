package com.lanvevex.converter.previewimage;

import com.lanvevex.converter.conversion.page.MetadataPage;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QWidget;

/**
 * Header bar of a section: a bold title, or a check box titled so when the section can be
 * switched on and off.
 */
public class TitleToolbar extends QWidget {
	private QCheckBox checkBox;

	public TitleToolbar(String title) {
		this(null, title, false);
	}

	/**
	 * A checkable header starts unchecked, like MetadataParameters.doDates; each toggle tells the
	 * page to enable or disable its date fields.
	 */
	public TitleToolbar(MetadataPage page, String title, boolean checkable) {
		setBackgroundRole(QPalette.ColorRole.Dark);
		setAutoFillBackground(true);

		QFont font = new QFont();
		font.setBold(true);
		QHBoxLayout layout = new QHBoxLayout();
		if (checkable) {
			checkBox = new QCheckBox(title);
			checkBox.setFont(font);
			layout.addWidget(checkBox);
			if (page != null)
				checkBox.toggled.connect(page, "dateTimeGroupChecked()");
		} else {
			QLabel label = new QLabel(title);
			label.setFont(font);
			layout.addWidget(label);
		}
		layout.addStretch();
		setLayout(layout);
	}

	/**
	 * A header without a check box counts as checked.
	 */
	public boolean isChecked() {
		return checkBox == null || checkBox.isChecked();
	}

	public void setChecked(boolean checked) {
		if (checkBox != null)
			checkBox.setChecked(checked);
	}
}
