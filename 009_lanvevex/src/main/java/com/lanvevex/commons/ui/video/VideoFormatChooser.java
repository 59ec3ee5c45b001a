/*
 * Lists the video presets that match a chosen format and shows the description of the highlighted
 * one beside the list. All presets are loaded once in the constructor. Each setFormat call clears
 * the list, asks VideoAPI for the presets of the lowercased format and rebuilds the items in that
 * order, so a row index is also an index into lCurrentPresets. getSelectedParams reads the
 * parameters of the current row, and changeRow updates the description whenever the selection
 * moves.
 */
package com.lanvevex.commons.ui.video;

import com.lanvevex.commons.T;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.api.VideoPresets;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;

import java.util.List;

public class VideoFormatChooser extends MultimediaFormatChooser {
	private List<VideoPresets> listPresets;
	private QListWidget listChoice;
	private QLabel lblInfoFormat;
	/**
	 * Presets for the current format, in list row order; null until setFormat first runs.
	 */
	private List<VideoPresets> lCurrentPresets;
	private String format;

	public VideoFormatChooser() {
		String strSelectVideoOptions = T.tr("Select_the_video_options");
		QGroupBox group =  new QGroupBox(strSelectVideoOptions);
		lblInfoFormat = new QLabel();
		lblInfoFormat.setWordWrap(true);
		listChoice = new QListWidget(); 
		QHBoxLayout hbox = new QHBoxLayout();
		hbox.addWidget(listChoice);
		hbox.addWidget(lblInfoFormat);
		group.setLayout(hbox);
		this.setLayout(group.layout());
		
		listPresets = VideoPresets.getAll();
		listChoice.currentRowChanged.connect(this, "changeRow(Integer)");

	}
	/**
	 * Row -1 means there is no current item, which Qt reports when the list is empty or cleared,
	 * so the guard keeps the lookup from going out of range.
	 */
	public void changeRow(Integer row){

		if(row >= 0){

			VideoPresets videoPresets = lCurrentPresets.get(row);
			String description = videoPresets.description();
			lblInfoFormat.setText(description);
		}
	}
	private void resetListChoice() {
		if(listChoice.model() != null){
			listChoice.model().removeRows(0, listChoice.model().rowCount());
		}
	}

	@Override
	public String getSelectedParams() {
		if(lCurrentPresets != null && lCurrentPresets.size() > 0){
			int currentRow = listChoice.currentRow();
			// No selection yet: fall back to the first preset
			if(currentRow  < 0){
				currentRow = 0;
			}
			VideoPresets videoPresets = lCurrentPresets.get(currentRow);
			return videoPresets.params;
		}
		// Reached before setFormat has run, or when no preset matches the format.
		return null;
	}

	@Override
	public void setFormat(String format) {
		// A null format throws NullPointerException here; lowercasing lets "MP4" and "mp4" pick
		// the same presets.
		this.format = format.toLowerCase();
		// Old items are removed before the new ones are added so that rows stay aligned with
		// lCurrentPresets.
		resetListChoice();
		lCurrentPresets = VideoAPI.getPresetsForFormat(this.format, listPresets);
		for (VideoPresets p : lCurrentPresets) {
			new QListWidgetItem(p.label,listChoice);
		}
		// Shows the first description, which matches the first preset that getSelectedParams falls
		// back to when no row is current.
		if( lCurrentPresets.size()  > 0){
			String description = lCurrentPresets.get(0).description();
			lblInfoFormat.setText(description);
		}
		
	}

	/**
	 * Opens the chooser on its own with no format set, so the list starts empty.
	 */
	public static void main(String[] args) {
		QApplication.initialize(args);

		VideoFormatChooser w = new VideoFormatChooser();
		w.show();

		QApplication.exec();
	}
}
