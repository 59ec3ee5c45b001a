/*
 * Implements VideoConvertable by only printing: an "-i" style argument line on convert, "aborted"
 * on abort.
 */
package com.lanvevex.commons.ui.video;

public class MockupVideoConverter implements VideoConvertable
{

    public void convertVideo(String pathIn, String pathOut, String params) 
    {
        System.out.println("-i "+pathIn+" "+params+" "+pathOut);
    }

    public void abortVideoConversion() 
    {
        System.out.println("aborted");
    }
}
