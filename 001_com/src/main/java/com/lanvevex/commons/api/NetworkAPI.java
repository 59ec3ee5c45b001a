/*
 * Uploads an image file by HTTP POST and reads the server's reply as text; any reply other than
 * exactly "OK" is forwarded as a feedback message through a second POST. get fetches a URL's body,
 * and readInput joins the lines and closes the stream for both. Failures are printed rather than
 * thrown: postImage then returns -1 and get returns an empty string.
 */
package com.lanvevex.commons.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkAPI
{
	private final static String POST_IMAGE_URL = "http://www.converter.example/s-upload.php";
	private final static String POST_SUPPORT_URL = "http://www.converter.example/mailsupport.php";
	
	
	public static int postImage(String filename, String tmpFolder) 
	{
		try
		{
			URL url = new URL(POST_IMAGE_URL);
			
			// The array lists each form field name followed by its value: the local host address,
			// the temporary folder name, and the file itself.
			InputStream serverInput = ClientHttpRequest.post(url, new Object[] {
				"ip", InetAddress.getLocalHost().getHostAddress(),
	            "tmpFolder", tmpFolder,
		        "userfile", new File(filename) });
	
			String res = readInput(serverInput);
			// readInput drops line breaks, so a reply of "OK" followed by a newline still matches,
			// while "OK " with a trailing space goes to informSupport.
			if ("OK".equals(res))
				return 0;
			else
				informSupport(res);
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return -1;
	}


	private static void closeQuietly(InputStream in)
	{
		try
		{
			in.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}


	public static String get(String url)
	{
		String res = "";
		try
		{
			InputStream is = new URL(url).openStream();
			res = readInput(is);
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return res;
	}

	
	private static String readInput(InputStream serverInput)
	{
		BufferedReader br = new BufferedReader(new InputStreamReader(serverInput));
		String buffer = "";

		StringBuffer buff = new StringBuffer();
		// buffer starts as "" rather than null so the loop runs at least once; it ends when
		// readLine returns null at end of stream, or at the first IOException, keeping whatever
		// was read so far.
		while (buffer != null)
		{
			try
			{
				buffer = br.readLine();
				if (buffer != null)
				{
					buff.append( (buffer));
				}
			} catch (IOException ioe)
			{
				ioe.printStackTrace();
				break;
			}
			
		}
		closeQuietly(serverInput);
		return buff.toString();
	}


	public static void informSupport(String message)
	{
		try
		{
			URL url = new URL(POST_SUPPORT_URL);
			
			InputStream resp = ClientHttpRequest.post(url, new Object[] {
				"name", "Demo Client",
				"email", "whatever",
	            "feedback", message });
			// The response is closed without being read, so informSupport ignores whatever the
			// support page answers.
			closeQuietly(resp);

		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

	}
	
	
	
}
