package com.lanvevex.commons;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.apache.log4j.Logger;

/**
 * Allows one running instance per key: the first instance holds a lock on the file
 * "&lt;key&gt;.lock" in the temp folder until it exits.
 */
public class JustOneLock {

	private static final Logger logger = Logger.getLogger(JustOneLock.class);

	private final String key;

	private FileChannel channel;

	private FileLock lock;

	/**
	 * @param key the application name, used as a file name (no ':', '/' or '\')
	 */
	public JustOneLock(String key) {
		this.key = key;
	}

	/**
	 * Tries to take the lock. When it is free this instance keeps it until the JVM exits and the
	 * answer is false; when another instance holds it the answer is true. If the lock file cannot
	 * be opened at all, the instance is let run (false).
	 */
	public boolean isAppActive() {
		File file = new File(System.getProperty("java.io.tmpdir"), key + ".lock");
		try {
			channel = new RandomAccessFile(file, "rw").getChannel();
			try {
				lock = channel.tryLock();
			} catch (OverlappingFileLockException e) {
				// already held inside this JVM
				lock = null;
			}
			if (lock == null) {
				channel.close();
				channel = null;
				return true;
			}
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					release();
				}
			});
			return false;
		} catch (IOException e) {
			logger.error("cannot open lock file " + file, e);
			return false;
		}
	}

	private void release() {
		try {
			if (lock != null) {
				lock.release();
			}
			if (channel != null) {
				channel.close();
			}
		} catch (IOException e) {
			logger.error("cannot release lock " + key, e);
		}
	}
}
