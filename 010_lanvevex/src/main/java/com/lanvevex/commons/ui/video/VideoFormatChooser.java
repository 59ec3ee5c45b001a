/*
 * Shows the video presets that match one target format in a single list and reports the encoder
 * parameters of the chosen row. The constructor loads every preset once into listPresets.
 * setFormat narrows them into lCurrentPresets and fills the list in the same order, so a list row
 * index maps straight to a preset. getSelectedParams returns null until setFormat has run and a
 * row is selected.
 */
package com.lanvevex.commons.ui.video;

import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.api.VideoPresets;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

public class VideoFormatChooser extends QWidget {

	private List<VideoPresets> listPresets; 

	private QListWidget listChoice;
	private List<VideoPresets> lCurrentPresets;

	private String format;

	public VideoFormatChooser() { 
		QGroupBox group = new QGroupBox("Select the video options");

		listChoice =  new QListWidget();

		QHBoxLayout hbox = new QHBoxLayout();
		hbox.addWidget(listChoice);

		group.setLayout(hbox);

		this.setLayout(group.layout());

		listPresets = VideoPresets.getAll();
	}

	private void resetListChoice() {
		if(listChoice.model()!=null) 
			listChoice.model().removeRows(0, listChoice.model().rowCount());
	}


	public String getSelectedParams() {
		if(lCurrentPresets==null)
			return null;
		
		int currentRow = listChoice.currentRow();
		if(currentRow<0) return null;
		
		if(lCurrentPresets==null) return null;
		// The row index is valid here because the list rows were added one per element of
		// lCurrentPresets, in order.
		VideoPresets videoPresets = lCurrentPresets.get(currentRow);
		return videoPresets.params;
	}


	/**
	 * Set the new target format, this resets the form.
	 */
	public void setFormat(String format) {
		// A null format throws NullPointerException here; lower-casing makes "AVI" and "avi"
		// select the same presets.
		this.format = format.toLowerCase();

		resetListChoice();

		lCurrentPresets = VideoAPI.getPresetsForFormat(this.format, listPresets);
		
		for(VideoPresets p : lCurrentPresets) {
			new QListWidgetItem(p.label, listChoice);
		}
		
	}


	public static void main(String[] args) {
		QApplication.initialize(args);

		VideoFormatChooser w = new VideoFormatChooser();
		w.show();
		QApplication.exec();
	}

}
