/*
 * Implements VideoConvertable without touching any file: each call only prints its arguments to
 * standard output.
 */
package com.lanvevex.commons.ui.video;

public class MockupVideoConverter implements VideoConvertable {

    @Override
    public void convertVideo(String pathIn, String pathOut, String params) {
        System.out.println("-i " + pathIn + " " + params + " " + pathOut);
    }

    @Override
    public void abortVideoConversion() {
        System.out.println("aborted");
    }

}
