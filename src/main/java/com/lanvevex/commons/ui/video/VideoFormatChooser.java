/*
 * Builds a Qt panel for picking an output format or target device, then one of its presets, with a
 * dialog that can override frame size, video bitrate and frame rate, and audio channels, bitrate
 * and sample rate. Selecting an icon in the list runs formatChanged, which reloads lCurrentPresets
 * and refills the profile combo so its rows line up with that list. profileChanged copies the
 * chosen preset into the shared option widgets while the profileChange flag holds back per-widget
 * notifications. User edits to those widgets emit the changed signal through optionsChanged.
 * getBasicParameters reads the widgets back and folds them into the selected preset.
 */
package com.lanvevex.commons.ui.video;

import com.lanvevex.commons.Icons;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.AudioAPI;
import com.lanvevex.commons.api.ConvertAPI;
import com.lanvevex.commons.api.Preset;
import com.lanvevex.commons.api.VideoAPI;
import com.lanvevex.commons.api.VideoPresets;
import com.lanvevex.commons.parameters.BasicParameters;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QAbstractItemView;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QComboBox;
import com.trolltech.qt.gui.QDialog;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QGroupBox;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QLayout;
import com.trolltech.qt.gui.QListView;
import com.trolltech.qt.gui.QListWidget;
import com.trolltech.qt.gui.QListWidgetItem;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoFormatChooser  extends MultimediaFormatChooser {

	/**
	 * Parallel arrays of 19 entries each: entry i of predefinedW pairs with entry i of
	 * predefinedH, in the same order as cmbProfileFrameSize, so index 3 is 320x200 and index 11 is
	 * 640x480.
	 */
	private static int[] predefinedW = {128, 176, 260, 320, 320, 352, 352, 368, 480, 480, 480, 640, 720, 720, 800, 848, 960, 1280, 1920};
	private static int[] predefinedH = {96,  144, 240, 200, 240, 240, 288, 208, 272, 320, 360, 480, 480, 576, 480, 480, 640, 720, 1080};
	

	private QListWidget 		listWidgetFormatDevices;
	private QComboBox			cmbProfiles;
	
	/**
	 * Presets for the selected format, in the same order as the rows of cmbProfiles, so a combo
	 * index is used directly as a list index; null until formatChanged first assigns it.
	 */
	private List<VideoPresets>	lCurrentPresets;
	/**
	 * List items in widget row order: every formatAppearance entry, then every device;
	 * setCurrentFormatIndex looks rows up here.
	 */
	private List<QListWidgetItem> listItems = new ArrayList<QListWidgetItem>();
	
	private QPushButton			butMoreOptions;
	
	private QSpinBox spinWidth;
	private QSpinBox spinHeight;
	private QLabel lblBitrateVideo;
	private QComboBox cmbBitrateVideo;
	private QLabel lblFrameRate;
	private QComboBox cmbFrameRate;
	
	private QLabel lblChannels;
	private QComboBox cmbChannels;
	private QLabel lblBitrate;
	private QLabel lblSampleRate;
	private QComboBox cmbSampleRate;
	private QComboBox cmbBitrate;
	
	private List<String> bitRates;
	private List<String> channels;
	private List<String> sampleRates;
	private List<String> bitRatesVideo;
	private List<String> frameRate;

	private QGroupBox groupDoReduce;
	private QComboBox cmbProfileFrameSize;
	private QLabel lblWidth;
	private QLabel lblHeight;
	private QLabel lblProfileFrameSize;

	private QLabel lblProfile;

	/**
	 * True while profileChanged pushes preset values into the widgets, so optionsChanged ignores
	 * the signals those programmatic updates raise and a single changed() is emitted at the end.
	 */
	private boolean profileChange = false;
	
public VideoFormatChooser() {
		this(null);
	}

/**
 * Builds the format and device list, the profile row and the option widgets, then wires the
 * signals and selects the first row.
 */
public VideoFormatChooser(QWidget parent) {
		super(parent);
		
		String str_format = T.tr("format"); str_format = str_format.replaceAll(":", "");
		
		T.tr("or_device");
		String str_advanced_options = T.tr("advanced_options");
		// Checking this group means a frame-size override; createPresets passes its checked state
		// as doReduce.
		groupDoReduce = new QGroupBox("Change frame size");

		
		groupDoReduce.setCheckable(true);
		groupDoReduce.setChecked(false);
		
		listWidgetFormatDevices = new QListWidget(this);
		listWidgetFormatDevices.setSpacing(1);
		listWidgetFormatDevices.setIconSize(new QSize(48,48));
		listWidgetFormatDevices.setViewMode(QListView.ViewMode.IconMode);
		listWidgetFormatDevices.setFlow(QListView.Flow.TopToBottom);
		listWidgetFormatDevices.setResizeMode(QListView.ResizeMode.Adjust);
		listWidgetFormatDevices.setMovement(QListView.Movement.Static);
		listWidgetFormatDevices.setWordWrap(true);
		listWidgetFormatDevices.setWrapping(true);
		listWidgetFormatDevices.setMinimumHeight(140);
		listWidgetFormatDevices.setSelectionMode(QAbstractItemView.SelectionMode.SingleSelection);
		
		for (String app : ConvertAPI.formatAppearance) {
			QIcon icon;
			// a dummy file name lets the extension decide between audio and video
			if (AudioAPI.isAudio("toto." + app))
				icon = new QIcon(Icons.getAudioFormat(app));
			else
				icon = new QIcon(Icons.getVideoFormat(app));
			QListWidgetItem item = new QListWidgetItem(listWidgetFormatDevices);
			item.setIcon(icon);
			item.setText(app);
			// Only selectable and enabled, so items cannot be edited or dragged.
			item.setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
			listItems.add(item);
		}

		for (String app : ConvertAPI.devices) {
			QIcon icon = new QIcon(Icons.getDevice(app));
			QListWidgetItem item = new QListWidgetItem(listWidgetFormatDevices);
			item.setIcon(icon);
			item.setText(app);
			item.setFlags(Qt.ItemFlag.ItemIsSelectable, Qt.ItemFlag.ItemIsEnabled);
			listItems.add(item);
		}
		listWidgetFormatDevices.setIconSize(new QSize(32,32));
		
		cmbProfiles = new QComboBox();
		cmbProfiles.setIconSize(new QSize(32,32));
		cmbProfiles.setMinimumWidth(280);
		cmbProfiles.setMinimumHeight(34);
		lblProfile = new QLabel();
		lblProfile.setWordWrap(true);
		
		initVideoAudioOptionsWidgets();
		
		butMoreOptions = new QPushButton(str_advanced_options);
		butMoreOptions.setIcon(new QIcon("classpath:query.png"));
		butMoreOptions.setMinimumHeight(34);
		
		QLabel lblProfiles = new QLabel(T.tr("Profiles"));
		QHBoxLayout layoutMoreOptions = new QHBoxLayout();
		layoutMoreOptions.addStretch();
		layoutMoreOptions.addWidget(lblProfiles);
		layoutMoreOptions.addWidget(cmbProfiles);
		layoutMoreOptions.addWidget(butMoreOptions);
		
		QVBoxLayout b = new QVBoxLayout();
		b.addWidget(listWidgetFormatDevices);
		b.addLayout(layoutMoreOptions);
		setLayout(b);
		
		
		// Connected after the combos and list are filled, so filling them does not reach these
		// handlers.
		cmbProfiles.currentIndexChanged.connect(this, "profileChanged(Integer)");
		listWidgetFormatDevices.itemSelectionChanged.connect(this, "formatChanged()");
		butMoreOptions.clicked.connect(this, "showAdvancedOptions()");
		butMoreOptions.setChecked(false);
		
		// formatChanged must have set lCurrentPresets before profileChanged(0) runs, since
		// profileChanged dereferences it and the field starts null.
		listItems.get(0).setSelected(true);
		formatChanged();
		profileChanged(0);
	}


	/**
	 * Creates the shared option widgets used by the advanced dialog. The combos are filled from
	 * the Preset arrays, so a combo index equals a position in those arrays; createPresets passes
	 * these indices and profileChanged sets them from the preset's own indices.
	 */
	private void initVideoAudioOptionsWidgets() {

		String str_profile = T.tr("profile");			
		String str_width = T.tr("width");			
		String str_height = T.tr("height");			
		String str_other = T.tr("other");	

		frameRate = Arrays.asList(Preset.arrFramerateVideo);
		bitRatesVideo = Arrays.asList (Preset.arrBitrateVideo);
		channels = Arrays.asList(Preset.arrChannels);
		bitRates = Arrays.asList(Preset.arrBitrate);
		sampleRates = Arrays.asList(Preset.arrSamplerate);

		// One entry per predefined pair, plus the "other" entry last, at index predefinedW.length.
		cmbProfileFrameSize = new QComboBox();
		for (int i=0;i<predefinedW.length;i++)
		{
			cmbProfileFrameSize.addItem(predefinedW[i]+"x"+predefinedH[i]);
		}
		
		cmbProfileFrameSize.addItem(str_other);
		
		lblProfileFrameSize = new QLabel(str_profile);
		lblWidth = new QLabel(str_width);
		lblHeight = new QLabel(str_height);
		
		spinWidth = new QSpinBox();
		// Both spin boxes accept 32 to 5000.
		spinWidth.setMaximum(5000);
		spinWidth.setMinimum(32);
		spinHeight = new QSpinBox();
		spinHeight.setMaximum(5000);
		spinHeight.setMinimum(32);
		
		lblFrameRate = new QLabel(T.tr("Frame_rate"));
		cmbFrameRate = new QComboBox();
		cmbFrameRate.addItems(frameRate);
		
		lblBitrateVideo = new QLabel(T.tr("Bitrate"));
		cmbBitrateVideo = new QComboBox();
		cmbBitrateVideo.addItems(bitRatesVideo);
				
		lblChannels = new QLabel(T.tr("Channels"));
		cmbChannels = new QComboBox();
		cmbChannels.addItems(channels);
		
		lblBitrate = new QLabel(T.tr("Bitrate"));
		cmbBitrate = new QComboBox();
		cmbBitrate.addItems(bitRates);
		
		lblSampleRate = new QLabel(T.tr("Sample_rate"));
		cmbSampleRate = new QComboBox();
		cmbSampleRate.addItems(sampleRates);
		
		
		
	
		// Signals are connected after the combos are filled, so adding items does not call
		// optionsChanged.
		cmbProfileFrameSize.currentIndexChanged.connect(this, "profileFrameSizeChanged()");
		
		spinWidth.valueChanged.connect(this, "optionsChanged()");
		spinHeight.valueChanged.connect(this, "optionsChanged()");
		cmbFrameRate.currentIndexChanged.connect(this, "optionsChanged()");
		cmbBitrateVideo.currentIndexChanged.connect(this, "optionsChanged()");
		
		cmbChannels.currentIndexChanged.connect(this, "optionsChanged()");
		cmbBitrate.currentIndexChanged.connect(this, "optionsChanged()");
		cmbSampleRate.currentIndexChanged.connect(this, "optionsChanged()");
	}
	
	
	/**
	 * Copies a predefined frame size into the spin boxes by parsing the combo text: "720x576"
	 * splits into 720 and 576. Choosing "other" or text that fails to parse leaves the spin boxes
	 * as they are.
	 */
	public void profileFrameSizeChanged()
	{
		boolean optionsChanged = false;
		
		int index = cmbProfileFrameSize.currentIndex();
		// The last entry is "other", which carries no size.
		if (index<cmbProfileFrameSize.count()-1)
		{
			String resolution = cmbProfileFrameSize.currentText();
			String[] arr = resolution.split("x");
			if (arr!=null && arr.length==2)
			{
				int[] res = new int[2];
				try
				{
					res[0] = Integer.valueOf(arr[0]);
					res[1] = Integer.valueOf(arr[1]);
					
					if (res[0] != spinWidth.value()) 
					{
						spinWidth.setValue(res[0]);
						optionsChanged = true;
					}
					if (	res[1] != spinHeight.value()) 
					{
						spinHeight.setValue(res[1]);
						optionsChanged = true;
					}
				}
				catch(NumberFormatException e){ }
			}
		}
		
		// Reports a change only when at least one spin box value actually moved.
		if (optionsChanged)
			optionsChanged();
	}
	
	/**
	 * Forwards user edits as the changed signal, except while profileChanged is applying a preset.
	 */
	public void optionsChanged()
	{
		
		if (!profileChange)
			{
			changed();
			System.out.println("optionschanged");
			
			}
	}
	
	
	/**
	 * row is the cmbProfiles index, and is -1 when the combo has been cleared. With a valid row
	 * the preset's description goes to lblProfile, and its params string is rebuilt into a Preset
	 * whose values are copied into the option widgets. A width, height or index of zero or less
	 * leaves that widget as it is. With an empty list or a negative row, every option combo falls
	 * back to its last entry and the resize group is unchecked.
	 */
	public void profileChanged(Integer row)
	{
		profileChange = true;
		
		if (lCurrentPresets.size()>0 && row>=0)
		{
			VideoPresets videoPresets = lCurrentPresets.get(row);
			
			String string = videoPresets.description();
			lblProfile.setText(string);
			lblProfile.setToolTip(string);
			
			if (row<lCurrentPresets.size())
			{	
				Preset preset = Preset.buildFromParams(videoPresets.params);
				boolean hasResize = preset.hasResize();
				groupDoReduce.setChecked(hasResize);
								
				if (hasResize)
				{
					if (preset.width()>0)
						spinWidth.setValue(preset.width());
					if (preset.height()>0)
						spinHeight.setValue(preset.height());
					
					// Looks for a predefined pair equal to the preset size; a 640x480 preset
					// matches index 11.
					int index = -1;
					for (int i=0;i<predefinedW.length;i++)
					{
						if (predefinedW[i]==preset.width() && 
							predefinedH[i] == preset.height())
						{
							index = i;
							break;
						}
					}
					if (index>=0)
						cmbProfileFrameSize.setCurrentIndex(index);
					else
						cmbProfileFrameSize.setCurrentIndex(predefinedW.length); // index of "other"
				}
				
				if (preset.bitrateVideoIndex() > 0)
					cmbBitrateVideo.setCurrentIndex(preset.bitrateVideoIndex());
				if (preset.framerateVideoIndex() > 0)
					cmbFrameRate.setCurrentIndex(preset.framerateVideoIndex());
					
				if (preset.channelsIndex() > 0)
					cmbChannels.setCurrentIndex(preset.channelsIndex());
				if (preset.bitrateIndex() > 0)
					cmbBitrate.setCurrentIndex(preset.bitrateIndex());
				if (preset.samplerateIndex() > 0)
					cmbSampleRate.setCurrentIndex(preset.samplerateIndex());
				
			}
		}
		else 
		{
			groupDoReduce.setChecked(false);
			cmbBitrateVideo.setCurrentIndex(cmbBitrateVideo.count()-1);
			cmbFrameRate.setCurrentIndex(cmbFrameRate.count()-1);

			cmbChannels.setCurrentIndex(cmbChannels.count()-1);
			cmbBitrate.setCurrentIndex(cmbBitrate.count()-1);
			cmbSampleRate.setCurrentIndex(cmbSampleRate.count()-1);
		}
		
		// One notification for the whole preset instead of one per widget, which profileChange
		// suppressed.
		changed();
		
		// Runs pending events before the flag is cleared, so anything they dispatch to
		// optionsChanged is still suppressed.
		QApplication.processEvents();			
		profileChange = false;
	}
	
	
	
	



	/**
	 * Opens a new non-modal dialog on each call, placing the shared option widgets and lblProfile
	 * into new layouts. The dialog edits the same widgets createPresets reads, so values persist
	 * after it closes. OK only accepts the dialog.
	 */
	public void showAdvancedOptions()
	{
		
		String str_video_options = T.tr("video_options");
		String str_audio_options = T.tr("audio_options"); 
		String str_advanced_options = T.tr("advanced_options"); 
		
		QDialog w = new QDialog(this);
		w.setWindowTitle(str_advanced_options);
		w.setWindowIcon(new QIcon(Icons.WINDOW_ICON("")));
		
		QLayout audioOptions = createAudioOptionsWidget();
		QLayout videoOptions = createVideoOptionsWidget();
		QPushButton butOK = new QPushButton(T.tr("ok"));
		butOK.setIcon(new QIcon("classpath:iconshock/48/ok_48.png"));
		QHBoxLayout layoutOK = new QHBoxLayout();
		layoutOK.addStretch();
		layoutOK.addWidget(butOK);
		
		
		QGroupBox groupVideo = new QGroupBox(str_video_options);
		groupVideo.setLayout(videoOptions);
		QGroupBox groupAudio = new QGroupBox(str_audio_options);
		groupAudio.setLayout(audioOptions);
		QHBoxLayout layoutAudiovideoOptions = new QHBoxLayout();
		layoutAudiovideoOptions.addWidget(groupVideo);
		layoutAudiovideoOptions.addWidget(groupAudio);
		
		QVBoxLayout layout = new QVBoxLayout();
		layout.addLayout(layoutAudiovideoOptions);
		layout.addWidget(lblProfile);
		layout.addLayout(layoutOK);
		
		butOK.clicked.connect(w, "accept()");
		w.setLayout(layout);		
		w.setModal(false);
		w.show();
	}
	
	
	private QLayout createVideoOptionsWidget() {
		
		String str_profile = T.tr("profile");			
		String str_width = T.tr("width");			
		String str_height = T.tr("height");			
		
		// The group's inner layout is built only the first time; later dialogs reuse the group as
		// it is.
		if (groupDoReduce.layout() == null)
		{
		QVBoxLayout vLayoutImageSize = new QVBoxLayout();
		QGridLayout layoutImageSize = new QGridLayout();
		layoutImageSize.addWidget(lblProfileFrameSize,0,0);
		layoutImageSize.addWidget(cmbProfileFrameSize,0,1);
		layoutImageSize.addWidget(lblWidth,1,0);
		layoutImageSize.addWidget(spinWidth,1,1);
		layoutImageSize.addWidget(lblHeight,2,0);
		layoutImageSize.addWidget(spinHeight,2,1);
		vLayoutImageSize.addLayout(layoutImageSize);
		vLayoutImageSize.addStretch();
		groupDoReduce.setLayout(vLayoutImageSize);
		
		lblProfileFrameSize = new QLabel(str_profile);
		lblWidth = new QLabel(str_width);
		lblHeight = new QLabel(str_height);
		}

		// video bitrate and frame rate below the frame size group
		
		QGridLayout layoutFormat = new QGridLayout();
		// The frame-size group spans both columns of row 0.
		layoutFormat.addWidget(groupDoReduce, 0, 0, 1, 2);
		layoutFormat.addWidget(lblBitrateVideo,1,0);
		layoutFormat.addWidget(cmbBitrateVideo,1,1);
		layoutFormat.addWidget(lblFrameRate,2,0);
		layoutFormat.addWidget(cmbFrameRate,2,1);
		
		return layoutFormat;
	}
	
	
	private QLayout createAudioOptionsWidget() {
		
		QGridLayout layoutFormat = new QGridLayout();
		
		layoutFormat.addWidget(lblChannels,0,0);
		layoutFormat.addWidget(cmbChannels,0,1);
		layoutFormat.addWidget(lblBitrate,1,0);
		layoutFormat.addWidget(cmbBitrate,1,1);
		layoutFormat.addWidget(lblSampleRate,2,0);
		layoutFormat.addWidget(cmbSampleRate,2,1);
		return layoutFormat;
	}
	

	private void resetListChoice() {
		cmbProfiles.clear();
	}


	/**
	 * Returns the selected profile's raw params string without any widget overrides, or null when
	 * there are no presets; a -1 combo index falls back to row 0.
	 */
	@Override
	public String getSelectedParams() {
		if (lCurrentPresets!=null && lCurrentPresets.size()>0)
		{
			int currentRow = cmbProfiles.currentIndex();
			if (currentRow<0) currentRow = 0;
			
			VideoPresets videoPresets = lCurrentPresets.get(currentRow);
			return videoPresets.params;
		}
		return null;
	}
	
	public void changed()
	{					
		changed.emit();
	}

	


	/**
	 * Fills format and ffmpegParams in the given object from createPresets and returns that same
	 * object.
	 */
	@Override
	public BasicParameters getBasicParameters(BasicParameters params) {
		VideoPresets p = createPresets();
		params.format = p.extension;
		params.ffmpegParams = p.params;
		System.out.println(params.format);
		System.out.println(params.ffmpegParams);
		return params;
	}


	/**
	 * Calls modifyWith on the element stored in lCurrentPresets and returns that element, passing
	 * combo indices rather than values. lCurrentPresets must be non-empty.
	 */
	private VideoPresets createPresets() {
		int currentRow = cmbProfiles.currentIndex();
		if (currentRow<0) currentRow = 0;

		boolean doReduce = groupDoReduce.isChecked();
		int width = spinWidth.value();
		int height = spinHeight.value();
		
		int bitratevideo = cmbBitrateVideo.currentIndex();
		int framerate = cmbFrameRate.currentIndex();
		
		int channels = cmbChannels.currentIndex();
		int sampleRate = cmbSampleRate.currentIndex();
		int bitRateaudio = cmbBitrate.currentIndex();

		VideoPresets videoPresets = lCurrentPresets.get(currentRow);
		videoPresets.modifyWith(doReduce, width, height, bitratevideo, framerate,
							   channels, sampleRate, bitRateaudio);
		return videoPresets;
	}


	/**
	 * Does nothing; the constructor already performs all setup.
	 */
	@Override
	public void init() {
	}
	
	/**
	 * Row of the list's current index; falls back to 0 when there is no index object.
	 */
	public int getCurrentFormatIndex()
	{
		QModelIndex currentIndex = listWidgetFormatDevices.currentIndex();
		if (currentIndex != null)
			 return currentIndex.row();
		return 0;
	}
	/**
	 * index must lie within listItems. In single-selection mode, making an item current also
	 * selects it, so formatChanged reloads the profiles.
	 */
	public void setCurrentFormatIndex(int index)
	{
		listWidgetFormatDevices.setCurrentItem(listItems.get(index));
	}



	public void formatChanged(int index) {
		
	}



	@Override
	public void formatChanged(String format) {
		
	}


	@Override
	public void hideOrShowDependingFormat() {
		
	}


	/**
	 * Selects the row whose position in ConvertAPI.formatExt equals params.format; a null or
	 * unknown format selects row 0.
	 */
	@Override
	public void setBasicParams(BasicParameters params) {
		String format = params.format;
		int indexOf = 0;
		if (format!=null)
		{
			int i = 0;
			// The position in formatExt is used as the list row, so it relies on formatExt
			// following the same order as the formatAppearance rows built in the constructor.
			for (String app : ConvertAPI.formatExt) {
				if (format.equals(app)) {
					indexOf = i;
					break;
				}
				i++;
			}
		}
		setCurrentFormatIndex(indexOf);
	}
	
	
	/**
	 * Reloads the profiles for the single selected item, using its lowercased text as the key for
	 * VideoAPI.getPresetsForFormat. With no selection, lCurrentPresets and the combo stay
	 * unchanged.
	 */
	public void formatChanged()
	{
		QListWidgetItem now = null;
		List<QListWidgetItem> selectedItems = listWidgetFormatDevices.selectedItems();
		if (selectedItems != null && selectedItems.size() == 1) {
			now = selectedItems.get(0);
			}
		
		if (now != null) {
			String format = now.text().toLowerCase();
			// Clearing can emit currentIndexChanged with -1, which profileChanged handles through
			// its row check.
			resetListChoice();
			QIcon currentIcon = now.icon();
			lCurrentPresets = VideoAPI.getPresetsForFormat(format);
			// Each preset label gets the format's icon, so combo rows match lCurrentPresets one
			// for one.
			for (VideoPresets p : lCurrentPresets) {
				if (currentIcon != null)
				{
					cmbProfiles.addItem(currentIcon, p.label);
				}
				else
				{
					cmbProfiles.addItem(p.label);
				}
			}
		}
	}

}
