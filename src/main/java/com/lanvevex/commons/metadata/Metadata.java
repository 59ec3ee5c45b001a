package com.lanvevex.commons.metadata;

import com.lanvevex.commons.util.TextUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A serializable tag value, identified by a group and a key within that group. Any of the three
 * fields may be null.
 */
public class Metadata implements Serializable {

    private static final long serialVersionUID = -4467489495109308102L;
	public String groupid = null;
    public String key = null;
    public String value = null;

    private void readObject(ObjectInputStream aInputStream)
			throws ClassNotFoundException, IOException {
		// always perform the default de-serialization first
		aInputStream.defaultReadObject();
	}

	/**
	 * This is the default implementation of writeObject. Customise if
	 * necessary.
	 */
	private void writeObject(ObjectOutputStream aOutputStream)
			throws IOException {
		// perform the default serialization for all non-transient, non-static
		// fields
		aOutputStream.defaultWriteObject();
	}
	
	/**
	 * Equal only when groupid, key and value all match, where two nulls count as equal. hashCode
	 * is computed from the same three fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Metadata)) {
			return false;
		}
		Metadata meta = (Metadata) obj;
		if (!checkEquality(this.groupid, meta.groupid)) {
			return false;
		}
		if (!checkEquality(this.key, meta.key)) {
			return false;
		}
		if (!checkEquality(this.value, meta.value)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = groupid == null ? 0 : groupid.hashCode();
		result = 31 * result + (key == null ? 0 : key.hashCode());
		result = 31 * result + (value == null ? 0 : value.hashCode());
		return result;
	}

	/**
	 * Null-aware string comparison: two nulls match, and null never matches a non-null string.
	 */
	private boolean checkEquality(String strFirst, String strSecond) {
		if (strFirst == null) {
			if (strSecond != null) {
				return false;
			}
		} else {
			if (!strFirst.equals(strSecond)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Renders as group.key=value. A null part is printed as "null".
	 */
	public String toString() {
        return new StringBuilder().append(groupid).append(".").append(key).append("=").append(value).toString();
    }
    
    /**
     * True when this is the given tag (key compared without case, e.g. "artist" for ID3 Artist)
     * and it holds a value to write.
     */
    public boolean isOn(String param) {
        return key != null && key.equalsIgnoreCase(param) && value != null && value.length() > 0;
    }

    /**
     * The value of the given tag, or "" when this is another tag or it has no value.
     */
    public String param(String param) {
        return isOn(param) ? value : "";
    }

    /**
     * Expects value in the form "yyyy:MM:dd HH:mm:ss" and returns its parts zero-padded to 4
     * digits (year) or 2 digits (the rest). If parsing fails, the returned Time gets none of its
     * fields set here.
     */
    public Time interpretDate() {
    	Time time = new Time();
    	String strDate = this.value;
    	if (strDate == null) {
    		return time;
    	}

    	DateFormat formatter ;
        Date date ; 
        formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    	
    	try {
			date = formatter.parse(strDate);
            Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			time.strYear = TextUtil.toStringWithDigits(cal.get(Calendar.YEAR), 4);
			time.strMonth = TextUtil.toStringWithDigits(cal.get(Calendar.MONTH) + 1, 2);// Java's counting starts with 0
			time.strDay = TextUtil.toStringWithDigits(cal.get(Calendar.DAY_OF_MONTH), 2);
			time.strHour = TextUtil.toStringWithDigits(cal.get(Calendar.HOUR_OF_DAY), 2);;
			time.strMinute = TextUtil.toStringWithDigits(cal.get(Calendar.MINUTE), 2);;
			time.strSecond = TextUtil.toStringWithDigits(cal.get(Calendar.SECOND), 2);;
    	} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return time;
    }

}
