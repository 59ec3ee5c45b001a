/*
 * Wraps the program's HTTP traffic: multipart image upload with retries, error reports to a
 * support form, plain GET, binary download and a form-encoded HTTPS POST. postImage and
 * informSupport send name/value pairs through ClientHttpRequest.post, and readInput turns a
 * response into one string. I/O failures are printed and mapped to -1, an empty string or an empty
 * list; only downloadBinary lets them reach the caller.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class NetworkAPI {

	/**
	 * Total attempts per upload: nbTries runs from 0 to 5, and the retry test nbTries + 1 < 6
	 * stops after the sixth attempt.
	 */
	private static final int nbRetries = 6;
	private final static String POST_IMAGE_URL = "https://www.image-suite.example/s-upload.php";
	private final static String POST_SUPPORT_URL = "https://www.image-suite.example/mailsupport.php";

	public static int postImage(String filepath, String tmpFolder) {
		return postImage(filepath, tmpFolder, 0);
	}

	/**
	 * Returns 0 only when the response body, with its lines joined, is exactly "OK". Any other
	 * answer or I/O error is reported through informSupport and retried by recursion after 500 ms,
	 * up to nbRetries attempts.
	 */
	public static int postImage(String filepath, String tmpFolder, int nbTries) {
		File imageFile = new File(filepath);
		try {
			/* short pause before each attempt */
			Thread.sleep(100);

			URL url = new URL(POST_IMAGE_URL);

			// Alternating name and value slots; the File value carries the upload.
			Object[] lparams = new Object[6];
			lparams[0] = "ip";
			lparams[1] = InetAddress.getLocalHost().getHostAddress();
			lparams[2] = "tmpFolder";
			lparams[3] = tmpFolder;
			lparams[4] = "userfile";
			lparams[5] = imageFile;

			InputStream is = ClientHttpRequest.post(url, lparams);
			String answer;
			try {
				answer = readInput(is);
			} finally {
				is.close();
			}

			if ("OK".equals(answer)) {
				System.out.println("success: " + Util.length2KB(imageFile.length()));;
				return 0;
			} else {
				informSupport(answer);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			informSupport(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			informSupport(e.getMessage());
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag and gives up at once, without retrying.
			Thread.currentThread().interrupt();
			return -1;
		}

		if (nbTries + 1 < nbRetries) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// The flag is restored but the retry still runs; its opening 100 ms sleep then
				// throws at once, so the call ends with -1.
				Thread.currentThread().interrupt();
			}
			return postImage(filepath, tmpFolder, nbTries+1);
		}

		System.out.println("failure: " + Util.length2KB(imageFile.length()));
		return -1;
	}

	/**
	 * Copies byte by byte through buffered streams; open and read errors propagate, while closing
	 * errors are only printed.
	 */
	public static void downloadBinary(String url, String destination) throws MalformedURLException, IOException
	{
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			URLConnection urlc = new URL(url).openConnection();
			in = new BufferedInputStream(urlc.getInputStream());
			FileOutputStream fos = new FileOutputStream(destination);
			out = new BufferedOutputStream(fos);
			int oneChar;
			while ((oneChar = in.read()) != -1)
				out.write(oneChar);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns "" on any failure, otherwise the body with its line breaks removed.
	 */
	public static String get(String urlString) {
		String res = "";
		try {
			URL url = new URL(urlString);

			URLConnection urlConnection = url.openConnection();

			InputStream is = urlConnection.getInputStream();
			try {
				res = readInput(is);
			} finally {
				is.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	private static String readInput(InputStream is) {

		// Decodes with the platform default charset; line terminators are dropped, and a read
		// error returns what was read so far.
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String inputLine = "";
		StringBuffer response = new StringBuffer();
		while (inputLine != null) {
			try {
				inputLine = in.readLine();
				if (inputLine != null)
					response.append(inputLine);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		return response.toString();
	}

	public static void informSupport(String errMessage) {
		try {
			URL url = new URL(POST_SUPPORT_URL);
			Object[] lparams = new Object[6];
			lparams[0] = "name";
			lparams[1] = "Image Suite";

			lparams[2] = "email";
			lparams[3] = "support@image-suite.example";

			lparams[4] = "feedback";
			lparams[5] = errMessage;

			// The response stream is closed unread, and failures are only printed.
			ClientHttpRequest.post(url, lparams).close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	} 

	public static List<String> postMessage(String urlstr, String request) {
		List<String> lres = new ArrayList<String> ();

		try {
			// The URL must use https: any other connection type makes the HttpsURLConnection cast
			// throw ClassCastException, which is not caught here.
			URL url = new URL(urlstr);

			// Create connection
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches (false);

			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// Send request
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream ());
			// writeBytes keeps only the low byte of each char, so the request must already be
			// form-encoded ASCII.
			wr.writeBytes(request);
			wr.flush();
			wr.close ();

			// Get Response
			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			try {
				String line;
				while ((line = rd.readLine()) != null) {
					lres.add(line);
				}
			} finally {
				rd.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Holds each response line; after an I/O error it has the lines read so far, possibly
		// none.
		return lres;
	}
}
