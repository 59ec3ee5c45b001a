package com.lanvevex.converter.conversion.page;

import com.lanvevex.commons.T;
import com.lanvevex.commons.metadata.Metadata;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.ui.commonpages.Page;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.lanvevex.converter.previewimage.TitleToolbar;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLineEdit;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

/**
 * Page of the ID3 tags written into every converted audio file. A field left empty keeps the
 * file's own tag.
 */
public class MusicTagsPage extends QWidget implements Page {
	private static final String GROUP = "ID3";
	/** The ID3 tags offered, in the order of the form. */
	private static final String[] TAGS = { "Title", "Artist", "Album", "Year", "Genre", "Track" };
	private QLineEdit[] edits = new QLineEdit[TAGS.length];

	public MusicTagsPage(ConvertWidget convertWidget) {
		QGridLayout grid = new QGridLayout();
		for (int i = 0; i < TAGS.length; i++) {
			edits[i] = new QLineEdit();
			grid.addWidget(new QLabel(T.tr(TAGS[i])), i, 0, 1, 1);
			grid.addWidget(edits[i], i, 1, 1, 1);
		}
		QVBoxLayout layout = new QVBoxLayout();
		layout.addWidget(new TitleToolbar(T.tr("Audio_Tags")));
		layout.addLayout(grid);
		layout.addStretch();
		setLayout(layout);
	}

	@Override
	public String helpMessage() {
		return T.tr("EXPLANATION_MUSIC_TAGS");
	}

	/**
	 * The filled fields as ID3 metadata; empty when every field is empty, so the files' own tags
	 * and covers are still copied.
	 */
	public MetadataMap getMusicTagsParameters() {
		MetadataMap map = new MetadataMap();
		for (int i = 0; i < TAGS.length; i++) {
			if (edits[i].text().length() > 0)
				map.put(GROUP, TAGS[i], edits[i].text());
		}
		return map;
	}

	/**
	 * Null, or a tag missing from the map, empties the field.
	 */
	public void setMusicTagsParameters(MetadataMap map) {
		for (int i = 0; i < TAGS.length; i++) {
			Metadata meta = map == null ? null : map.get(GROUP, TAGS[i]);
			edits[i].setText(meta == null || meta.value == null ? "" : meta.value);
		}
	}
}
