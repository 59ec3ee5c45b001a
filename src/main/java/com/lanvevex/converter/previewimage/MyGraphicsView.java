/*
 * Shows a pixmap in a graphics scene with both scrollbars off and can lay a half-transparent crop
 * rectangle over it. startCrop and endCrop switch the overlay on and off, and each call rebuilds
 * the scene through reload. Nothing is drawn until setPixmap has supplied an image. While
 * cropping, mouse moves set a resize cursor near the rectangle's corners. Mouse presses are
 * ignored if they come within 500 ms of the last accepted press; accepted ones either open the
 * purchase link or call the parent's quality-preview handler, depending on isOnPay.
 */
package com.lanvevex.converter.previewimage;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.util.Util;
import com.lanvevex.converter.Main;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QCursor;
import com.trolltech.qt.gui.QGraphicsRectItem;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QGraphicsView;
import com.trolltech.qt.gui.QMouseEvent;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;

public class MyGraphicsView extends QGraphicsView {

    QGraphicsScene scene;
    /**
     * Crop rectangle in scene coordinates. startCrop sets it, and reload and the corner tests in
     * mouseMoveEvent read it.
     */
    private int xCrop;
    private int yCrop;
    private int wCrop;
    private int hCrop;
    private QPixmap pixmap;
    /**
     * Decides whether reload draws the overlay and which cursor rules mouseMoveEvent applies.
     */
    private boolean doCrop = false;
    /**
     * Starts true, so accepted presses open the purchase link unless a subclass or same-package
     * code clears it.
     */
    protected boolean isOnPay = true;
    double random = Math.random();
    ImagePreview parent;
    public MyGraphicsView(ImagePreview parent) {
        super(parent);
        this.parent = parent;
        scene = new QGraphicsScene();
        setHorizontalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);
        setVerticalScrollBarPolicy(Qt.ScrollBarPolicy.ScrollBarAlwaysOff);

        setScene(scene);
    }

    public void setPixmap(QPixmap aPixmap) {
        pixmap = aPixmap;
        reload();
    }

    /**
     * Insets the rectangle by 30 on every side. For example, width 400 and height 300 give x=30,
     * y=30, w=340, h=240. A width under 60 gives a negative wCrop.
     */
    public void startCrop( int width , int height){
        doCrop = true;
        xCrop = 30;
        yCrop = 30;
        wCrop = width-xCrop*2;
        hCrop = height-yCrop*2;
        reload();
    }

    public void endCrop(){
        doCrop = false;
        reload();
    }

    /**
     * Returns early without a pixmap. clear() removes the previous image and overlay items, so
     * repeated calls do not stack them. The scene rect is set to the pixmap bounds so the view
     * shows exactly the image.
     */
    private void reload(){
        if (pixmap == null) return;
        scene.clear();
        scene.setSceneRect(pixmap.rect().x(), pixmap.rect().y(),pixmap.rect().width(), pixmap.rect().height());
        scene.addPixmap(pixmap);
        if (doCrop){
            QRectF rect = new QRectF(xCrop, yCrop, wCrop,hCrop);
            QPen pen = new QPen(new QColor(0,0,0,255));
            // Alpha 128 makes the white fill half transparent, so the image stays visible inside
            // the crop area.
            QBrush br = new QBrush(new QColor(255,255,255,128));
            br.setStyle(Qt.BrushStyle.SolidPattern);
            QGraphicsRectItem rect1 = new QGraphicsRectItem(rect);
            rect1.setPen(pen);
            rect1.setBrush(br);
            scene.addItem(rect1);
        }
        invalidateScene();
    }

    public void mouseMoveEvent (QMouseEvent event){
        if (doCrop){
            // Each corner test is an open box of ±4 pixels around the corner. With xCrop=30, x
            // must lie strictly between 26 and 34. Top-left and bottom-right get the
            // forward-diagonal cursor, the other two the back-diagonal one. The first match wins.
            if (event.pos().x() > xCrop-4 && event.pos().x() < xCrop+4 &&
                event.pos().y() > yCrop-4 && event.pos().y() < yCrop+4 )
                setCursor(new QCursor(Qt.CursorShape.SizeFDiagCursor));
            else
            if (event.pos().x() > xCrop+wCrop-4 && event.pos().x() < xCrop+wCrop+4 &&
                event.pos().y() > yCrop-4 && event.pos().y() < yCrop+4 )
                setCursor(new QCursor(Qt.CursorShape.SizeBDiagCursor));
            else
            if (event.pos().x() > xCrop-4 && event.pos().x() < xCrop+4 &&
                event.pos().y() > yCrop+hCrop-4 && event.pos().y() < yCrop+hCrop+4 )
                setCursor(new QCursor(Qt.CursorShape.SizeBDiagCursor));
            else
            if (event.pos().x() > xCrop+wCrop-4 && event.pos().x() < xCrop+wCrop+4 &&
                event.pos().y() > yCrop+hCrop-4 && event.pos().y() < yCrop+hCrop+4 )
                setCursor(new QCursor(Qt.CursorShape.SizeFDiagCursor));
            else
                setCursor(new QCursor(Qt.CursorShape.ArrowCursor));

        }else{
            setCursor(new QCursor(Qt.CursorShape.PointingHandCursor));
        }
    }
    long confirmedClick;
    long lastClick;
    public void mousePressEvent(QMouseEvent event) {
       
        // lastClick records every press, but confirmedClick is updated only for accepted ones. The
        // window is therefore measured from the last accepted press: one press 300 ms later is
        // dropped, and a press 600 ms after the accepted one passes.
        lastClick = System.nanoTime();
        // ignore clicks within 500 ms of the last accepted one
        if ((lastClick-confirmedClick)/1000000 < 500)
        {
          return;
        }
        confirmedClick = System.nanoTime();
        // isOnPay chooses between the purchase page in the configured language and the parent's
        // quality-preview action.
        if (isOnPay){
     Util.openLink(Main.info.getBuyURL(CommonConfig.instance().language()));
        }else{
            parent.on_qualitypreview_clicked();
        }
    }
}
