/*
 * Drives an external mplayer executable in slave mode: it sends text commands to the process's
 * standard input and reads the answers from its standard output. play launches the process and
 * starts a reader thread. That thread stores the time position and length in milliseconds and
 * clears bOpening when playback starts or the player exits. play waits for that before sending
 * setup commands. A position thread, started once per instance, asks for the current time every
 * PROGRESS_STEP milliseconds unless bPaused is set.
 */
package com.lanvevex.commons.mplayer;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.util.StreamGobbler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;

public class MPlayer {
	/**
	 * Last reported playback position in milliseconds, written by the reader thread.
	 */
	private long lTime = 0;
	private long lDateLastUpdate = System.currentTimeMillis();
	private long length;
	private float fPosition;
	private float fVolume;
	/**
	 * Media length in milliseconds, set from the answer to get_property length.
	 */
	private long lDuration;
	private volatile Process proc;
	private volatile ReaderThread reader;
	private volatile PositionThread position;
	private volatile boolean bPaused = false;
	private volatile boolean bEOF = false;
	private volatile boolean bOpening = false;
	private static final int PROGRESS_STEP = 300;
	
	/**
	 * pause and resume send the same pause command; bPaused only records the intended state, so
	 * the position thread stops polling while it is set.
	 */
	public void pause() throws Exception{
		bPaused = true;
		sendCommand("pause");
	}
	
	public void resume() throws Exception {
		bPaused = false;
		sendCommand("pause");
	}
	
	public void play(String file) throws Exception {
		String path = CommonConfig.instance().getInstallDir() + "\\mplayer.exe";
		String[] command = new String[] {
			    path, "-quiet", "-idle","-slave",
			    file};
		
		// start process and thread that will eat up the player's output streams
		if (proc != null)
			proc.destroy();
		bEOF = false;
		bOpening = true;
		proc = Runtime.getRuntime().exec(command);
		new StreamGobbler(proc.getErrorStream()).start();
		if (position == null) {
			position = new PositionThread();
			position.start();
		}
			reader = new ReaderThread();
			reader.start();

			int i=0;
		// Waits up to 500 × 10 ms, about five seconds, for the reader to clear bOpening on a
		// "Starting playback" or exit line.
		while (bOpening&&i<500) {
			try {
				Thread.sleep(10);
				i++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// bEOF set while opening means the player exited before playback began.
		if (bEOF)
			throw new Exception("007");
		
		sendCommand("vo_border 0");
		sendCommand("change_rectangle 0 320");
		sendCommand("change_rectangle 1 240");
		sendCommand("change_rectangle 2 0");
		sendCommand("change_rectangle 3 0");
		
		sendCommand("get_property length");
	}
	
	public void seek() {
		
	}
	
	private void sendCommand(String command) {
		if (proc != null) {
			PrintStream ps = new PrintStream(proc.getOutputStream());
			ps.print(command+"\n");
			ps.flush();
		}
	}

	public static void main( String[] args) {
		CommonConfig.instance().setInstallDir("d:\\");
		MPlayer player = new MPlayer();
		try {
			player.play("d:\\P1020760.MOV");
			
			Thread.sleep(5000);
			player.sendCommand("gui_play");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class PositionThread extends Thread {
		volatile boolean bStop = false;
		public void run() {
			while (!bStop) {
				try {
					Thread.sleep(PROGRESS_STEP);
					if (!bPaused && !bStop) {
						sendCommand("get_time_pos");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		public void stopThread() {  this.bStop = true; }
	}
	
	private class ReaderThread extends Thread {
		public void run() {
			BufferedReader r;
			try {
				r = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				
				String line = null;
				while((line=r.readLine())!=null) {
						System.out.println(line);
						if (line.matches(".*ANS_TIME_POSITION.*")) {
							StringTokenizer st = new StringTokenizer(line, "=");
							st.nextToken();
							// For "ANS_TIME_POSITION=12.5" the token after "=" is 12.5, stored as
							// 12500.
							lTime = (int)(Float.parseFloat(st.nextToken()) * 1000);
						} else if (line.matches("ANS_LENGTH.*")) {
							StringTokenizer st = new StringTokenizer(line, "=");
							st.nextToken();
							lDuration = (long) (Float.parseFloat(st.nextToken()) * 1000);
						} else if (line.matches("Exiting.*End.*")) {
							bEOF = true;
							bOpening = false;
							break;
						} else if (line.matches(".*Starting playback.*")) {
							bOpening = false;
						}
				}
				r.close();
			} catch (Exception e) {
				if (!e.getMessage().matches(".*Stream closed")) {
					e.printStackTrace();
				}
			}
		}
	}

}
