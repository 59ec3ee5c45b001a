/*
 * A thread that reads a stream line by line until its end, rewriting each line ending as \r\n. The
 * full text reaches getOutput only after run finishes, so join the thread before reading it; each
 * line is also appended at once to an optional builder.
 */
package com.lanvevex.commons.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public final class StreamGobbler extends Thread {
	
	private static final Logger logger = Logger.getLogger(StreamGobbler.class);
    
	 private final InputStream is;
	 private String output;
	 /** also receives each line as soon as it is read; may be shared by several gobblers */
	 private final StringBuilder buffer;

    public StreamGobbler(InputStream is) {
        this(is, null);
    }

    public StreamGobbler(InputStream is, StringBuilder buffer) {
        this.is = is;
        this.buffer = buffer;
        output = "";
    }

    @Override
    public void run() {
    	StringBuffer s = new StringBuffer(512);
        try
        {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line=null;
            while ( (line = br.readLine()) != null) {
                s.append(line + "\r\n");    
                if (buffer != null)
                    synchronized (buffer) {
                        buffer.append(line + "\r\n");
                    }
            }
            output = s.toString();
        } catch (IOException ioe)
        {
        	logger.error(ioe.getMessage());
        }  
    }
    
    public String getOutput() {
    	return output;
    }
}
