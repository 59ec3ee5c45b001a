/*
 * Video preview built as a stack of pages added with addWidget: a looping loading animation at
 * index 0, a LimitationNumberFiles notice at 1, and the video widget with player controls at 2.
 * Registration in CommonConfig picks between pages 1 and 2. Only registered users' loadPreview
 * calls pass the file to the Phonon MediaObject. The constructor builds the widgets, then
 * prepareMediaObject connects the media object to audio output, to the video widget and to signal
 * handlers. The playback methods of VideoParentInterface forward to the media object or the audio
 * output.
 */
package com.lanvevex.converter.previewimage;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.help.LimitationNumberFiles;
import com.lanvevex.commons.ui.QtUtil;
import com.lanvevex.commons.ui.videoplayer.MyVideoWidget;
import com.lanvevex.commons.ui.videoplayer.VideoParentInterface;
import com.lanvevex.commons.ui.videoplayer.VideoPlayer;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.MainUI;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QUrl;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QCursor;
import com.trolltech.qt.gui.QDesktopWidget;
import com.trolltech.qt.gui.QImage;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QMovie;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QProgressDialog;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;
import com.trolltech.qt.phonon.AudioOutput;
import com.trolltech.qt.phonon.MediaObject;
import com.trolltech.qt.phonon.MediaSource;
import com.trolltech.qt.phonon.Path;
import com.trolltech.qt.phonon.Phonon;

import java.util.ArrayList;
import java.util.List;

/**
 * In this class shall the video be previewed.
 * 
 */
public class VideoPreview extends MultimediaPreview implements VideoParentInterface {

    private MediaObject mediaObject;
    public AudioOutput audioOutput;
    public Path audioOutputPath;
    private LimitationNumberFiles preview;
    private QLabel movie;
    private VideoPlayer videoplayer;
    String path = null;
    ConvertParameters params = null;
    MainUI parent;
    /**
     * Defaults to false, and loadPreview clears it again. It decides the cursor and whether a
     * press opens the purchase link.
     */
    boolean isOnPay;
    double random = Math.random();
    public Object currentPreviewString;
    private MyVideoWidget videoWidget;
    
    /**
     * Refreshes the message on the notice page at index 1.
     */
    public void updatePreview() {
        preview.updateMessage();
    }

    public VideoPreview(MainUI p) {
        parent = p;
        setMinimumWidth(200);

        Qt.Alignment alignment = new Qt.Alignment();
        alignment.set(Qt.AlignmentFlag.AlignCenter);
        alignment.set(Qt.AlignmentFlag.AlignVCenter);
        QPalette pal = palette();

        pal.setColor(QPalette.ColorGroup.Active, QPalette.ColorRole.Window, QColor.white);
        pal.setColor(QPalette.ColorGroup.Inactive, QPalette.ColorRole.Window, QColor.white);

        // Must exist before prepareMediaObject, which the constructor calls last, after
        // videoWidget is built.
        mediaObject = new MediaObject();

        videoplayer = new VideoPlayer(this);
        videoplayer.hideInfo();
        videoWidget = new MyVideoWidget(this);
        videoWidget.setMinimumSize(100,100);

        QWidget wi = new QWidget();
        QVBoxLayout l = new QVBoxLayout();
        l.addWidget(videoWidget);
        l.addWidget(videoplayer);
        wi.setLayout(l);
        preview = new LimitationNumberFiles(Main.info, parent);
        movie = new QLabel(this);
        movie.setAlignment(alignment);
        // The order of these addWidget calls fixes the page indexes: movie is 0, preview is 1, wi
        // is 2.
        addWidget(movie);
        addWidget(preview);
        addWidget(wi);
        preview.setMinimumHeight(200);
        movie.setMinimumHeight(200);

        // CacheAll keeps every frame in memory, so the loading animation loops without reading the
        // file again.
        QMovie movie1 = new QMovie("classpath:roller.gif");
        movie1.setCacheMode(QMovie.CacheMode.CacheAll);
        movie1.start();
        movie.setMovie(movie1);

        setMouseTracking(true);
        preview.setMouseTracking(true);

        setAutoFillBackground(true);
        preview.setAutoFillBackground(true);
        movie.setAutoFillBackground(true);

        setPalette(pal);
        preview.setPalette(pal);
        movie.setPalette(pal);

        // Starts on the notice page. clearPreview then moves to the video page only for registered
        // users.
        setCurrentIndex(1);
        clearPreview();
        prepareMediaObject();
    }

    /**
     * Returns early with no loaded path or with no parameters from the parent. Otherwise it builds
     * the input list: the single current path, unless PDF mode is active with the album option, in
     * which case the parent supplies the page paths.
     */
    public void on_qualitypreview_clicked() {
        if (path == null) {
            return;
        }
        params = parent.getConvertParameters();
        if (params == null) {
            return;
        }
        List<String> in = new ArrayList<String>();
        if (!parent.pdfActive() || !params.pdfParams.doPDFAlbum) {
            in.add(path);
        } else {
            createPathListForPage(in);
        }
    }

    public void prepareMediaObject() {

        // A 0..0 range makes the dialog a busy indicator. It is closed once all connections are
        // made.
        QProgressDialog pg = QtUtil.createProgressDialog("Preparing video engine...", null, 0, 0, Main.info.name(), this);

        audioOutput = new AudioOutput(Phonon.Category.VideoCategory);
        // The audio path is kept in a field, while the video path from the next call is not
        // stored.
        audioOutputPath = Phonon.createPath(mediaObject, audioOutput);
        mediaObject.setObjectName("myMediaObject");
        videoWidget.setObjectName("myVideoWidget");

        Phonon.createPath(mediaObject, videoWidget);

            // Metadata, total-time and tick signals all go to updateInfo. With a 50 ms tick
            // interval that is up to 20 calls per second during playback.
            mediaObject.metaDataChanged.connect(this, "updateInfo()");
            mediaObject.totalTimeChanged.connect(this, "updateInfo()");
            mediaObject.tick.connect(this, "updateInfo()");
            mediaObject.stateChanged.connect(this, "stateChanged(Phonon$State, Phonon$State)");
            mediaObject.setTickInterval(50);
        pg.close();
    }

    /**
     * Forwards state changes so the player controls match playback.
     */
    public void stateChanged(Phonon.State newState, Phonon.State oldState) {
        videoplayer.stateChanged(newState, oldState);
    }
    
    public void handleVideoChanged(boolean fitSize)
    {
        // With fitSize, the widget is clamped to the screen by intersecting its size hint, placed
        // at the origin, with the screen geometry. For example, a hint of 1920x1080 on a 1280x800
        // screen at the origin gives 1280x800.
        if (fitSize) {
            QDesktopWidget desktopWidget = new QDesktopWidget();
            QRect videoRect = new QRect(new QPoint(0, 0), videoWidget.sizeHint());
            QRect desktopRect = desktopWidget.screenGeometry();
            QRect finalRect = desktopRect.intersected(videoRect);
            videoWidget.resize(finalRect.size());
        }
        
        videoWidget.setVisible(true);
    }
    
    private void createPathListForPage(List<String> out){
        out.addAll(parent.createPathListForPage());
    }

    /**
     * Ignores the image content. A non-null image only selects the page based on registration.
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

    /**
     * path must be non-null because equals is called on it. Returns false without restarting when
     * the same file is already the source. Any string containing "://" is treated as a URL,
     * anything else as a local file path.
     */
    public synchronized boolean setFile(String path, String info) {
        if (videoWidget.isFullScreen())videoWidget.setFullScreen2(false);
        if (mediaObject.currentSource() != null && path.equals(mediaObject.currentSource().fileName()))
            return false;
        mediaObject.stop();
        if (path.contains("://"))
            mediaObject.setCurrentSource(new MediaSource(new QUrl(path)));
        else
            mediaObject.setCurrentSource(new MediaSource(path));
        return true;
    }

    /**
     * Stores the path even for unregistered users so on_qualitypreview_clicked can use it. Those
     * users stay on the notice page, and no media source is set for them.
     */
    public void loadPreview(String path, ConvertParameters params) {
        if (path == null) {
            return;
        }
        isOnPay = false;
        this.path = path;
        if (!CommonConfig.instance().isRegistered()) {
            setCurrentIndex(1);
        } else {
            setCurrentIndex(2);
            setFile(path, "loadPreview");
        }
    }

    /**
     * For unregistered users the current page is left as it is.
     */
    public void clearPreview() {
        if (CommonConfig.instance().isRegistered()) {
            setCurrentIndex(2);
        }
    }

    public void mouseMoveEvent(QMouseEvent event) {
        if (isOnPay) {
            setCursor(new QCursor(Qt.CursorShape.PointingHandCursor));
        } else {
            setCursor(new QCursor(Qt.CursorShape.ArrowCursor));
        }
    }

    public void mousePressEvent(QMouseEvent event) {
        // Opens the purchase page in the configured language.
        if (isOnPay) {
     Util.openLink(Main.info.getBuyURL(CommonConfig.instance().language()));
        }
    }

    public String getPath() {
        return path;
    }
    public void showMyPreview() {
    }
    public void bookmark(long pos,String tag) {
    }
    public void browse() {
    }
    public void browse(int value) {
    }
    public void fullscreen() {
        videoWidget.showFullscreen();
    }
    public void mute(boolean mode) {
        audioOutput.setMuted(mode);
    }
    public MediaObject mediaObject(){
        return mediaObject;
    }
    public void stop() {
        mediaObject.stop();
    }
    public void pause() {
        mediaObject.pause();
    }
    public void play() {
        showVideo();
        mediaObject.play();
    }
    /**
     * Resets the tick interval, seeks to the start and refreshes the info, without changing
     * whether playback is running.
     */
    public void rewind() {
        mediaObject.setTickInterval(50);
        mediaObject.seek(0);
        updateInfo();
    }

    public void preview() {
    }

    public void previous() {
    }

    /**
     * Seeks and then plays, so seeking also resumes paused playback.
     */
    public void seekTo(long position){
        showVideo();
        mediaObject.seek(position);
        mediaObject.play();
    }
    private void showVideo() {
    }

    public void setVolume(int volume) {
        // Scales 0–100 to Phonon's 0.0–1.0 range; for example, 75 becomes 0.75.
        audioOutput.setVolume(volume / 100.0F);
    }

    public void updateInfo() {
    }
}
