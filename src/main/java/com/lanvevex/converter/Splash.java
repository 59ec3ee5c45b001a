/*
 * Implements a borderless, centred splash frame holding one image label. Main creates it and later
 * calls load from a background thread. load prepares the icon on that thread and shows the frame
 * on the Swing event thread only if Main has not already marked it disposed. Closing the frame
 * ends the whole process.
 */
package com.lanvevex.converter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Splash extends JFrame {
	JPanel contentPane;
	JLabel imageLabel = new JLabel();
	/**
	 * Set by Main.killSplash before disposing; read on the Swing thread to cancel a pending show.
	 */
	public boolean disposed = false;
	/**
	 * Reads the stream to its end in 16 KB chunks and returns every byte read; the stream is not
	 * closed here.
	 */
	byte[] GetByteArray(InputStream is) throws IOException {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    byte[] buf = new byte[16384];
	    int n;
	    while ((n = is.read(buf, 0, buf.length)) != -1) {
	      baos.write(buf, 0, n);
	    }
	    baos.flush();
	    return baos.toByteArray();
	}
	public void load(String path) throws Exception {
	    final ImageIcon icon = new ImageIcon(path);
	    SwingUtilities.invokeLater(new Runnable() {
	    	public void run() {
	    		if (! Splash.this.disposed) {
			        imageLabel.setIcon(icon);
			        // pack resizes the frame to the image, replacing the 400 x 120 size set in the
			        // constructor.
			        pack();
			        Splash.this.setVisible(true);
	    		}
	        }
	    });
	}
	public Splash() {
		try {
			// Closing the splash terminates the whole JVM, not just this window.
			this.setDefaultCloseOperation(EXIT_ON_CLOSE);
			contentPane = (JPanel) getContentPane();
			contentPane.setLayout(new BorderLayout());
			
			this.setSize(new Dimension(400, 120));
			this.setTitle("");
			this.setUndecorated(true);
			this.setBackground(new Color(3));
			contentPane.setOpaque(false);
			contentPane.setBackground(new Color(3));
			
			contentPane.add(imageLabel, BorderLayout.CENTER);
			
			
			this.setLocationRelativeTo(null);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
