// Stand-in for Qt Jambi 4 (served nowhere): writes a QImage to a file with a quality and gamma, reporting Qt's error codes.
package com.trolltech.qt.gui;

import com.trolltech.qt.QtEnumerator;
import com.trolltech.qt.QtJambiObject;

/**
 * Writes a QImage by passing the file name, format, quality and gamma to QImage.writeTo, then maps
 * its ImageIOSupport code to a Qt error and message; a null or empty file name fails with
 * DeviceError, and a null image with UnknownError.
 */
public class QImageWriter extends QtJambiObject {
    public enum ImageWriterError implements QtEnumerator {
        UnknownError(0), DeviceError(1), UnsupportedFormatError(2);

        private final int v;

        ImageWriterError(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    private String fileName;
    private String format = "";
    private int quality = -1;
    private double gamma;
    private ImageWriterError error = ImageWriterError.UnknownError;
    private String errorString = "Unknown error";

    /** The format is taken from the file suffix unless set. */
    public QImageWriter(String fileName) {
        this.fileName = fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFormat(String format) {
        this.format = format == null ? "" : format;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /** Written as the PNG gAMA chunk (file gamma 1/gamma); other formats ignore it. */
    public void setGamma(double gamma) {
        this.gamma = gamma;
    }

    public boolean write(QImage image) {
        if (fileName == null || fileName.isEmpty()) {
            error = ImageWriterError.DeviceError;
            errorString = "Device is not set";
            return false;
        }
        int r = image == null ? ImageIOSupport.UNKNOWN : image.writeTo(fileName, format, quality, gamma);
        switch (r) {
        case ImageIOSupport.OK:
            return true;
        case ImageIOSupport.DEVICE_ERROR:
            error = ImageWriterError.DeviceError;
            errorString = "Device not writable";
            return false;
        case ImageIOSupport.UNSUPPORTED:
            error = ImageWriterError.UnsupportedFormatError;
            errorString = "Unsupported image format";
            return false;
        default:
            error = ImageWriterError.UnknownError;
            errorString = "Unknown error";
            return false;
        }
    }

    public ImageWriterError error() {
        return error;
    }

    public String errorString() {
        return errorString;
    }
}
