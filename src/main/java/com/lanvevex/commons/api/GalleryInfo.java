/*
 * Bundles six gallery text fields and turns them into a URL query string. getGetParams joins them
 * as name, descr, authorname, authorbio, email and url pairs. Each value passes through encode,
 * which maps null to an empty value, removes every ampersand and percent-encodes the result as
 * UTF-8.
 */
package com.lanvevex.commons.api;

import com.sun.jndi.toolkit.url.UrlUtil;

import java.io.UnsupportedEncodingException;

public class GalleryInfo {

	String name="";
	String descr = "";
	String authorname= "";
	String authorbio = "";
	String email= "";
	String url = "";
	
	
	public GalleryInfo(String name, String descr, String authorname,
			String authorbio, String email, String url) {
		super();
		this.name = name;
		this.descr = descr;
		this.authorname = authorname;
		this.authorbio = authorbio;
		this.email = email;
		this.url = url;
	}


	public String getGetParams() {
		try {
			String params = "name="+ encode(name) 
					+ "&descr=" + encode(descr) 
					+ "&authorname=" + encode(authorname) 
					+ "&authorbio=" + encode(authorbio) 
					+ "&email=" + encode(email) 
					+ "&url=" + encode(url);
			
			return params;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
		}
		
		// Reached only if UTF-8 encoding is reported unsupported; callers then get an empty
		// string.
		return "";
	}


	private String encode(String s) throws UnsupportedEncodingException {
		if (s == null) s = "";
		s = s.replaceAll("&", "");
		return UrlUtil.encode(s, "UTF-8");
	}
	
}
