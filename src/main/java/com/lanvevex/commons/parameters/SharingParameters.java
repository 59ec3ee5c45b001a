package com.lanvevex.commons.parameters;

import java.io.Serializable;

/**
 * Account and album of the online gallery the images are uploaded to.
 */
public class SharingParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean doSharing;
	public String username;
	public String password;
	/** name of the gallery album, null when none is selected */
	public String albumId;

}
