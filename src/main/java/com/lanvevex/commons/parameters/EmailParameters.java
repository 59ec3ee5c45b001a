/*
 * Holds email delivery options as a serializable value; two instances are equal only when doZip,
 * doMultipleMessages and maxSizeMessage all match.
 */
package com.lanvevex.commons.parameters;

import java.io.Serializable;

public class EmailParameters implements Serializable {

	private static final long serialVersionUID = -7246491336443800270L;

	public boolean doZip;
	public boolean doMultipleMessages;
	public int maxSizeMessage;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof EmailParameters)) {
			return false;
		}
		EmailParameters c = (EmailParameters)obj;
		if (this.doZip != c.doZip) return false;
		if (this.doMultipleMessages !=c.doMultipleMessages) return false;
		if (this.maxSizeMessage !=c.maxSizeMessage) return false;
		return true;
	}

}
