/*
 * Builds a format list from ConvertAPI.formatAppearance, a profile combo, and three combos for
 * channels, bitrate and sample rate. Selecting a format in the list rebuilds the profiles through
 * hideOrShowDependingFormat and setFormat. Picking a profile copies its values into the three
 * combos, and getSelectedParams returns either the profile's params or params built from the
 * combos. ConvertAPI's format arrays must be filled before construction, since the constructor
 * makes one item per format and selects the first.
 */
package com.lanvevex.commons.ui.video;

import com.lanvevex.commons.Icons;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.AudioAPI;
import com.lanvevex.commons.api.AudioPresets;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.parameters.BasicParameters;
import com.lanvevex.commons.products.ContentaAudioConverter;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLayout;
import com.trolltech.qt.gui.QListView;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chooses the output format among the edition's formats, then audio options, either from a preset
 * for that format or set by hand. A format or combo change emits changed.
 */
public class AudioFormatChooser extends MultimediaFormatChooser {
	/**
	 * All audio presets, loaded once; setFormat filters them.
	 */
	private List<AudioPresets> listPresets;
	/**
	 * Row 0 is Custom; row i holds lCurrentPresets[i - 1].
	 */
	private QComboBox listChoice;
	private List<AudioPresets> lCurrentPresets;
	/**
	 * Lowercased text of the selected format item; set only by setFormat.
	 */
	private String format;
	private QLabel lblChannels;
	private QComboBox cmbChannels;
	private QLabel lblBitrate;
	private QLabel lblSampleRate;
	private QComboBox cmbSampleRate;
	private QComboBox cmbBitrate;
	
	private List<String> bitRates;
	private List<String> channels = new ArrayList<String>();
	private List<String> sampleRates;

	private QListWidget listWidgetFormats;
	private List<QListWidgetItem> listItems = new ArrayList<QListWidgetItem>();

	public AudioFormatChooser() {
		this(null);
	}

	public AudioFormatChooser(QWidget parent) {
		super(parent);
		// Channels
		channels.add("Same as original");
		channels.add("1 - Mono");
		channels.add("2 - Stereo");
		channels.add("3 - 3 front");
		channels.add("4 - Surround 4");
		channels.add("5 - Surround 4.1");
		channels.add("6 - Surround 5.1");
		channels.add("7 - Surround 6.1");
		// Bit rate
		bitRates = new ArrayList<String>();
		// Entries read as a number followed by kbps; extractNumber turns index 0 into 0.
		bitRates.add("Same as original");
		bitRates.add("32 kbps");
		bitRates.add("64 kbps");
		bitRates.add("128 kbps");
		bitRates.add("160 kbps");
		bitRates.add("192 kbps");
		bitRates.add("256 kbps");
		bitRates.add("320 kbps");
		bitRates.add("384 kbps");
		bitRates.add("440 kbps");
		// Sample rate
		sampleRates = new ArrayList<String>();
		sampleRates.add("Same as original");
		sampleRates.add("4000 Hz");
		sampleRates.add("8000 Hz");
		sampleRates.add("11025 Hz");
		sampleRates.add("16000 Hz");
		sampleRates.add("22050 Hz");
		sampleRates.add("32000 Hz");
		sampleRates.add("44100 Hz");
		sampleRates.add("48000 Hz");
		
		// Components
		lblChannels = new QLabel(T.tr("Channels"));
		cmbChannels = new QComboBox();
		cmbChannels.addItems(channels);
		
		lblBitrate = new QLabel(T.tr("Bitrate"));
		cmbBitrate = new QComboBox();
		cmbBitrate.addItems(bitRates);

		lblSampleRate = new QLabel(T.tr("Sample_rate"));
		cmbSampleRate = new QComboBox();
		cmbSampleRate.addItems(sampleRates);

		// Item i is the format ConvertAPI.formatAppearance[i], whose extension is
		// ConvertAPI.formatExt[i]; the edition's setOutput fills both.
		listWidgetFormats = new QListWidget(this);
		listWidgetFormats.setSpacing(1);
		listWidgetFormats.setIconSize(new QSize(32,32));
		listWidgetFormats.setViewMode(QListView.ViewMode.IconMode);
		listWidgetFormats.setFlow(QListView.Flow.TopToBottom);
		listWidgetFormats.setResizeMode(QListView.ResizeMode.Adjust);
		listWidgetFormats.setMovement(QListView.Movement.Static);
		listWidgetFormats.setWordWrap(true);
		listWidgetFormats.setWrapping(true);
		listWidgetFormats.setSelectionMode(QAbstractItemView.SelectionMode.SingleSelection);
		for (String app : ConvertAPI.formatAppearance) {
			QListWidgetItem item = new QListWidgetItem(listWidgetFormats);
			item.setIcon(new QIcon(Icons.getAudioFormat(app)));
			item.setText(app);
			item.setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
			listItems.add(item);
		}
		
		String strSelectAudioOptions = T.tr("Select_the_audio_options");
		QGroupBox group = new QGroupBox(strSelectAudioOptions);
		QLayout audioOptions = createAudioOptionsWidget();
		
		listChoice = new QComboBox();
		QVBoxLayout profiles = new QVBoxLayout();
		profiles.addWidget(new QLabel(T.tr("Profiles")));
		profiles.addWidget(listChoice);
		
		QVBoxLayout hbox = new QVBoxLayout();
		hbox.addWidget(listWidgetFormats);
		hbox.addLayout(audioOptions);
		hbox.addLayout(profiles);
		
		group.setLayout(hbox);
		setLayout(group.layout());
		// Loaded before the initial selection below, whose handler reads the presets through
		// setFormat.
		listPresets = AudioPresets.getAll();

		// Connected before the first item is selected, so that selection runs formatChanged and
		// fills the profiles.
		listChoice.currentIndexChanged.connect(this, "changeRow(Integer)");
		cmbSampleRate.currentIndexChanged.connect(this, "changed()");
		cmbBitrate.currentIndexChanged.connect(this, "changed()");
		cmbChannels.currentIndexChanged.connect(this, "changed()");
		listWidgetFormats.itemSelectionChanged.connect(this, "formatChanged()");

		// This needs at least one format, or get(0) throws.
		listItems.get(0).setSelected(true);
	}

	private QLayout createAudioOptionsWidget() {
		QGridLayout layoutFormat = new QGridLayout();
		layoutFormat.addWidget(lblChannels, 0, 0);
		layoutFormat.addWidget(cmbChannels, 0, 1);
		layoutFormat.addWidget(lblBitrate, 1, 0);
		layoutFormat.addWidget(cmbBitrate, 1, 1);
		layoutFormat.addWidget(lblSampleRate, 2, 0);
		layoutFormat.addWidget(cmbSampleRate, 2, 1);
		return layoutFormat;
	}
	
	/**
	 * setFormat's clear and its Custom item fire this with -1 and 0; both leave the combos as they
	 * are.
	 */
	public void changeRow(Integer row) {
		// Row 0 is "Custom"; presets start at row 1
		if (row >= 1) {
			AudioPresets audioPresets = lCurrentPresets.get(row - 1);
			syncCombo(audioPresets);

		}
	}

	private void syncCombo(AudioPresets audioPresets) {
		// Bitrate
		int findBitRateIndex = findBitRateIndex(audioPresets.getBitrate());
		// Index 0 means the preset gives no value or one not listed; the combo then keeps its
		// current choice. Each index set here emits changed through the combo.
		if (findBitRateIndex > 0) {
			cmbBitrate.setCurrentIndex(findBitRateIndex);
		}
		// Sample rate
		int findSampleRateIndex = findSampleRateIndex(audioPresets.getSampleRate()); 
		if (findSampleRateIndex > 0) {
			cmbSampleRate.setCurrentIndex(findSampleRateIndex);
		}
		// Channels
		int findChannelsIndex = findChannelsIndex(audioPresets.getChannels());
		if (findChannelsIndex > 0) {
			cmbChannels.setCurrentIndex(findChannelsIndex);
		}
	}

	private int findSampleRateIndex(String string) {
		if (string == null) return 0;
		// Example: 44100 becomes 44100 Hz, found at index 7.
		string = string + " Hz";
		int position = sampleRates.indexOf(string);
		if (position < 0) position = 0;
		return position;
	}
	private int findChannelsIndex(String string) {
		if (string == null) return 0;
		int i = 0;
		for (String ch : channels) {
			// Prefix match: 2 finds 2 - Stereo at index 2.
			if (ch.startsWith(string)) {
				return i;
			}
			i++;
		}
		return 0;
	}
	private int findBitRateIndex(String string) {
		if (string == null) return 0;
		// Example: 128kb becomes 128 kbps, found at index 3.
		string = string.replaceAll("kb", " kbps");
		int position = bitRates.indexOf(string);
		if (position < 0) position = 0;
		return position;
	}

	@Override
	public String getSelectedParams() {
		// With no presets for the format this returns null, even when Custom is chosen.
		if (lCurrentPresets == null || lCurrentPresets.size() == 0) return null;
		int currentRow = listChoice.currentIndex();
		
		// Custom, or no current row: params come from the combos, and Same as original gives 0 for
		// that setting.
		if (currentRow < 1) {
			int sampleRate = extractNumber(cmbSampleRate.currentText());
			int bitrate = extractNumber(cmbBitrate.currentText());
			int channels = extractNumber(cmbChannels.currentText());
			return AudioPresets.create(sampleRate, bitrate, channels, format).params;
		}
		AudioPresets audioPresets = lCurrentPresets.get(currentRow - 1);
		return audioPresets.params;
	}


	private int extractNumber(String currentText) {
		// Takes the first word: 128 kbps gives 128 and 2 - Stereo gives 2, while Same fails to
		// parse and gives 0.
		String [] arr = currentText.split(" ");
		try {
			return Integer.valueOf(arr[0]);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void setFormat(String format) {
		this.format = format.toLowerCase();
		// Clearing fires changeRow with -1, which it ignores; lCurrentPresets is replaced right
		// after.
		listChoice.clear();
		lCurrentPresets = AudioAPI.getPresetsForFormat(this.format, listPresets);
		// Custom comes first, so each preset sits one row below its list index.
		listChoice.addItem("Custom");
		for (AudioPresets p : lCurrentPresets) {
			listChoice.addItem(p.label);
		}
	}
	

	/**
	 * The format is the extension of the audio files to write.
	 */
	@Override
	public BasicParameters getBasicParameters(BasicParameters params) {
		params.format = format;
		return params;
	}

	/**
	 * Only an extension of ConvertAPI.formatExt is taken. Any other format, such as the image
	 * format stored as the converter's default, leaves the chosen one.
	 */
	@Override
	public void setBasicParams(BasicParameters params) {
		int index = Arrays.asList(ConvertAPI.formatExt).indexOf(params.format);
		if (index >= 0)
			listWidgetFormats.setCurrentItem(listItems.get(index));
	}

	/**
	 * format is a name of ConvertAPI.formatAppearance, as BasicPage passes it; another name is
	 * ignored.
	 */
	@Override
	public void formatChanged(String format) {
		int index = Arrays.asList(ConvertAPI.formatAppearance).indexOf(format);
		if (index >= 0)
			listWidgetFormats.setCurrentItem(listItems.get(index));
	}

	/**
	 * Called when the format list's selection changes.
	 */
	public void formatChanged() {
		// The profiles are rebuilt before changed is emitted, so listeners see the new format's
		// params.
		hideOrShowDependingFormat();
		changed();
	}

	/**
	 * Run each time the conversion page is shown: the profiles are those of the chosen format.
	 */
	@Override
	public void init() {
		hideOrShowDependingFormat();
	}

	/**
	 * The profiles offered depend on the format chosen in the list. They are rebuilt only when
	 * that format differs from the current one, so a chosen profile stays.
	 */
	@Override
	public void hideOrShowDependingFormat() {
		List<QListWidgetItem> selectedItems = listWidgetFormats.selectedItems();
		if (selectedItems.size() == 1 && !selectedItems.get(0).text().equalsIgnoreCase(format))
			setFormat(selectedItems.get(0).text());
	}

	public static void main(String[] args) {
		QApplication.initialize(args);
		// Fills ConvertAPI's format arrays before the constructor reads them.
		ContentaAudioConverter.setOutput();
		AudioFormatChooser w = new AudioFormatChooser();
		w.show();
		// This class overrides setFormat, so this fills the AC3 profiles without moving the list's
		// selection.
		w.setFormat("AC3");
		QApplication.exec();
	}

	public void changed() {
		// Slot for the three option combos; re-emits the base class signal.
		changed.emit();
	}
}
