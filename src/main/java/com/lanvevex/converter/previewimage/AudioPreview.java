/*
 * Shows an audio preview as a stack of pages, added in the order loading animation, limitation
 * message and audio player, and switches between them with setCurrentIndex(1) and
 * setCurrentIndex(2). The constructor builds the pages and schedules prepareMediaObject through a
 * timer; that method creates the audio output and path and wires the MediaObject signals to
 * updateInfo and stateChanged. loadPreview hands a file to setFile only for a registered user and
 * an audio path. The player's controls come back through AudioParentInterface and all act on the
 * one shared MediaObject. setVolume and mute need audioOutput, so they depend on
 * prepareMediaObject having run first.
 */
package com.lanvevex.converter.previewimage;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.api.AudioAPI;
import com.lanvevex.commons.help.LimitationNumberFiles;
import com.lanvevex.commons.ui.QtUtil;
import com.lanvevex.commons.ui.audioplayer.AudioParentInterface;
import com.lanvevex.commons.ui.audioplayer.AudioPlayer;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.MainUI;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.trolltech.qt.core.QTime;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QCursor;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QMovie;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QProgressDialog;
import com.trolltech.qt.phonon.AudioOutput;
import com.trolltech.qt.phonon.MediaObject;
import com.trolltech.qt.phonon.MediaSource;
import com.trolltech.qt.phonon.Path;
import com.trolltech.qt.phonon.Phonon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A class to preview an audio file. It shows a loading animation, a
 * limitation message and an audio player for the selected file.
 * 
 */
public class AudioPreview extends MultimediaPreview implements AudioParentInterface{
	/**
	 * Created in the constructor and shared by every playback method; its signals are connected
	 * only once prepareMediaObject runs.
	 */
	private MediaObject mediaObject; 

	/** Output channel */
	public AudioOutput audioOutput;
	
	/** Path from the Output Channel to the Media Object*/
	public Path audioOutputPath;

	private AudioPlayer audioplayer;

	private LimitationNumberFiles preview;

	private QLabel movie;
	
	/**
	 * Last path given to loadPreview; while it is null, on_qualitypreview_clicked returns at once.
	 */
	String path = null;

	ConvertParameters params = null;

	MainUI parent;

	/**
	 * Cleared by loadPreview; it picks the cursor shape in mouseMoveEvent and whether a click
	 * opens the buy link.
	 */
	boolean isOnPay;

	double random = Math.random();

	public Object currentPreviewString;
	
	/**
	 * Refreshes the text of the limitation page.
	 */
	public void updatePreview() {
		preview.updateMessage();
	}

	public AudioPreview(MainUI parent) {

		this.parent = parent;
		setMinimumWidth(200);

		// StackedWidget

		Qt.Alignment align = new Qt.Alignment();

		align.set(new Qt.AlignmentFlag[] { Qt.AlignmentFlag.AlignCenter });
		align.set(new Qt.AlignmentFlag[] { Qt.AlignmentFlag.AlignVCenter });

		QPalette pal = palette();
		pal.setColor(QPalette.ColorGroup.Active, QPalette.ColorRole.Window,
				QColor.white);
		pal.setColor(QPalette.ColorGroup.Inactive, QPalette.ColorRole.Window,
				QColor.white);

		this.mediaObject = new MediaObject();
		this.audioplayer = new AudioPlayer(this);		
		this.preview = new LimitationNumberFiles(Main.info, parent);
		movie = new QLabel(this);
		movie.setAlignment(align);
		// Pages are added in stack order: animation, limitation message, player.
		addWidget(movie);
		addWidget(preview);
		addWidget(audioplayer);

		preview.setMinimumHeight(200);
		movie.setMinimumHeight(200);

		// The animation is cached whole and started at once, so it is already running whenever its
		// page is shown.
		QMovie mymovie = new QMovie("classpath:roller.gif");
		mymovie.setCacheMode(QMovie.CacheMode.CacheAll);
		mymovie.start();

		

		movie.setMovie(mymovie);

		setMouseTracking(true);
		preview.setMouseTracking(true);

		setAutoFillBackground(true);
		preview.setAutoFillBackground(true);
		movie.setAutoFillBackground(true);

		setPalette(pal);
		preview.setPalette(pal);
		movie.setPalette(pal);
		// Runs prepareMediaObject from the event loop about 5 ms later, not inside the
		// constructor; until then audioOutput and audioOutputPath are null.
		QTimer.singleShot(5, this, "prepareMediaObject()");		
				
		// Starts on the limitation page; clearPreview then moves to the player for a registered
		// user.
		setCurrentIndex(1);
		clearPreview();
		
	}

	/**
	 * Prepares the audio engine so that it can be used later
	 */
	public void prepareMediaObject() {
		
		// A range of 0 to 0 makes Qt show a busy indicator; the dialog is closed once the output
		// and signals are set up.
		QProgressDialog progDlg = QtUtil.createProgressDialog(
				"Preparing audio engine...",
				null, 0, 0, Main.info.name(), this);
		audioOutput = new AudioOutput(Phonon.Category.MusicCategory);
		audioOutputPath = Phonon.createPath(mediaObject, audioOutput);
	
		// connect update of UI signals
		mediaObject.currentSourceChanged.connect(this, "updateInfo()");
		mediaObject.metaDataChanged.connect(this, "updateInfo()");
		mediaObject.totalTimeChanged.connect(this, "updateInfo()");
		mediaObject.tick.connect(this, "updateInfo()");
		mediaObject.finished.connect(this, "updateInfo()");
		// Phonon$State is the binary name of the nested enum, which the string signature needs to
		// match the slot.
		mediaObject.stateChanged.connect(this, "stateChanged(Phonon$State, Phonon$State)");
		
		// Makes tick fire every 50 ms, so updateInfo refreshes the time display about 20 times a
		// second during playback.
		mediaObject.setTickInterval(50);
		progDlg.close();
	}
	
	/**
	 * With a path and convert parameters, collects the page list from the parent in PDF album
	 * mode, else only the current path.
	 */
	public void on_qualitypreview_clicked() {

		if (path == null) {
			return;
		}
		
		params = parent.getConvertParameters();
		if (params == null) {
			return;
		}

		List<String> list = new ArrayList<String>();
		if (parent.pdfActive() && params.pdfParams.doPDFAlbum) {
			createPathListForPage(list);
		} else {
			list.add(path);
		}
	}

	private void createPathListForPage(List<String> list) {
		list.addAll(parent.createPathListForPage());

	}

	/**
	 * The image itself is not shown; a non-null image only selects the player page when
	 * registered, else the limitation page.
	 */
	public void setPreview(QImage img) {
		if (img == null) {
			return;
		}
		if (CommonConfig.instance().isRegistered()) {
			setCurrentIndex(2);
		} else {
			setCurrentIndex(1);
		}
	}

	@Override
	public void loadPreview(String path, ConvertParameters params) {
		if (path == null) {
			return;
		}
		isOnPay = false;
		this.path = path;
		
		// An unregistered user or a non-audio file leaves the current page as it is.
		if (!CommonConfig.instance().isRegistered() || !AudioAPI.isAudio(path)) {
			// Do nothing
		} else {
			setCurrentIndex(2);			
			setFile(path,"loadPreview");
		}
	}

	@Override
	public void clearPreview() {
		// Only a registered user is moved to the player page; otherwise the page is unchanged.
		if (CommonConfig.instance().isRegistered()) {
			setCurrentIndex(2);
			
		}
	}

	@Override
	public void mouseMoveEvent(QMouseEvent event) {
		if (isOnPay) {
			setCursor(new QCursor(Qt.CursorShape.PointingHandCursor));
		} else {
			setCursor(new QCursor(Qt.CursorShape.ArrowCursor));
		}

	}

	@Override
	public void mousePressEvent(QMouseEvent event) {
		// Opens the buy link in the configured language only while isOnPay is set.
		if (isOnPay) {
			Util.openLink(Main.info
					.getBuyURL(CommonConfig.instance().language()));
		}
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public void showMyPreview() {
	}

	public void browse() {
	}

	@Override
	public MediaObject mediaObject() {
		return mediaObject;
	}

	@Override
	public void setVolume(int volume) {
		// Maps the 0–100 player scale to Phonon's 0.0–1.0 volume, e.g. 50 becomes 0.5.
		audioOutput.setVolume(volume / 100f);
	}

	/**
	 * Builds an HTML block of title or file name, artist and time, and passes it to the player.
	 */
	public void updateInfo() {
		final long totalTime = mediaObject.totalTime();
		final long aheadTime = mediaObject.currentTime();
		String title, artist;
		String font = "<font color=#ffffd0>";
		String fontItalic = "<font family=\"monospace,courier new\" color=#ffffd0>";

		Map<String, List<String>> metaData = mediaObject.metaData();
		List<String> metaDataArtist = metaData.get("ARTIST");
		List<String> metaDataTitle = metaData.get("TITLE");
		// Only the first value of each tag is used; a missing tag gives an empty string.
		artist = metaDataArtist != null ? metaDataArtist.get(0) : "";
		title = metaDataTitle != null ? metaDataTitle.get(0) : "";

		String timeString = "";
		// The time line is left out while both the current and the total time are 0.
		if (aheadTime != 0 || totalTime != 0) {

			// Splits milliseconds into fields, e.g. 3723456 ms gives 3723 s, 62 min and 1 h, so
			// QTime(1, 2, 3, 456) prints 01:02:03:456.
			long aheadSecsAll = aheadTime / 1000;
			long aheadMinutsAll = aheadSecsAll / 60;
			long aheadHoursAll = aheadMinutsAll / 60;
			QTime aheadTimeQt = new QTime((int) aheadHoursAll % 60, (int) aheadMinutsAll % 60,
					(int) aheadSecsAll % 60, (int) aheadTime % 1000);

			long totalSecsAll = totalTime / 1000;
			long totalMinutsAll = totalSecsAll / 60;
			long totalHoursAll = totalMinutsAll / 60;
			QTime totalTimeQt = new QTime((int) totalHoursAll % 60,
					(int) totalMinutsAll % 60, (int) totalSecsAll % 60,
					(int) totalTime % 1000);

			timeString = aheadTimeQt.toString("hh:mm:ss:zzz") + "</font>";
			// The duration is added only once the total time is known, i.e. not 0.
			if (totalTime != 0) {
				timeString += "&nbsp; Duration: " + fontItalic
						+ totalTimeQt.toString("hh:mm:ss:zzz") + "</font>";
			}
			timeString = "Time: " + font + timeString + "</font>";
		}

		String fileName = mediaObject.currentSource().fileName();

		String titleString = "";
		// Falls back to the source file name when there is no title tag; with neither, the title
		// line is empty.
		if (title.length() > 0) {
			titleString = "Title: " + font + title + "<br></font>";
		} else {
			if (fileName.length() > 0) {
				titleString = "File: " + font + fileName + "<br></font>";
			}
		}

		String artistString = "";
		if (artist.length() > 0) {
			artistString = "Artist:  " + font + artist + "<br></font>";
		}

		audioplayer.updateInfo(titleString + artistString + timeString);
	}

	@Override
	public void stop() {
				mediaObject.stop();
	}

	@Override
	public void pause() {
				mediaObject.pause();
	}

	@Override
	public void play() {
				mediaObject.play();
	}

	/**
	 * Resets the tick interval, jumps to the start and redraws the info at once, without waiting
	 * for the next tick.
	 */
	public void rewind() {
				mediaObject.setTickInterval(50);
				mediaObject.seek(0);
				updateInfo();
	}

	public void finished() {
		updateInfo();
	}

	@Override
	public void seekTo(long time) {
		// Seeking also resumes playback, even if the player was paused or stopped.
		mediaObject.seek(time);
		mediaObject.play();
	}

	@Override
	public void previous() {
		mediaObject.setTickInterval(50);
		mediaObject.seek(0);
		updateInfo();
	}

	@Override
	public void mute(boolean checked) {
		audioOutput.setMuted(checked);
	}
	
	public boolean hasNoActiveFile() {
		return mediaObject.currentSource() == null;
	}

	public synchronized boolean setFile(String filename,String info) {

		// Loading the file that is already the current source returns false and keeps the playback
		// position.
		if (mediaObject.currentSource() != null && filename.equals(mediaObject.currentSource().fileName())) {
			return false;
		}

		mediaObject.stop();
		// A name containing "://" is loaded as a URL; any other name is treated as a local file
		// name.
		if (filename.contains("://")) {
			mediaObject.setCurrentSource(new MediaSource(new QUrl(filename)));
		} else {
			mediaObject.setCurrentSource(new MediaSource(filename));
		}
		
		//to set the scale,beginning and end to be the default value.
		CommonConfig cc = CommonConfig.instance();
		// Each new file resets the shared config to scale 25, beginning 0 and end
		// Integer.MAX_VALUE.
		cc.setScale(25);
		cc.setBeginning(0);
		cc.setEnd(Integer.MAX_VALUE);
		
		return true;

	}
	
	/**
	 * Forwards Phonon state changes to the player so it can update its own controls.
	 */
	public void stateChanged(final Phonon.State newstate, final Phonon.State oldstate){
		audioplayer.stateChanged(newstate, oldstate);
	}
}
