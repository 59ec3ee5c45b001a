/*
 * Implements VideoClipable by only printing: the arguments as an "-i" style line on clip,
 * "aborted" on abort.
 */
package com.lanvevex.commons.ui.video;

public class MockupVideoClipper implements VideoClipable
{

    public void abortVideoClipping() 
    {
        System.out.println("aborted");
    }

    public void clipVideo(String pathIn, String pathOut, int begin, int end) 
    {
        System.out.println("-i "+pathIn+" "+begin+" "+end+" "+pathOut);
    }
}
