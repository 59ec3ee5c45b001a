/*
 * Implements VideoClipable without touching any file: each call only prints its arguments to
 * standard output.
 */
package com.lanvevex.commons.ui.video;

public class MockupVideoClipper implements VideoClipable {

    @Override
    public void abortVideoClipping() {
        System.out.println("aborted");
    }

    @Override
    public void clipVideo(String pathIn, String pathOut, int begin, int end) {
        System.out.println("-i " + pathIn + " " + begin + " " + end + " " + pathOut);
    }

}
