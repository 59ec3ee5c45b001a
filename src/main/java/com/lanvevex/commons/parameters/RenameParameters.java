/*
 * Holds renaming options as a serializable value: whether to rename, a pattern, a starting number
 * and a digit count.
 */
package com.lanvevex.commons.parameters;

import java.io.Serializable;

public class RenameParameters implements Serializable {

	private static final long serialVersionUID = 3898870859431947262L;

	public boolean doRename;
	public String pattern;
	public int startNum;
	public int nbDigits;
	public int currentSelection;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
        if (!(obj instanceof RenameParameters)) {
            return false;
        }
        RenameParameters r = (RenameParameters)obj;
        if (this.doRename!=r.doRename) return false;
        if (this.startNum!=r.startNum) return false;
        if (this.nbDigits!=r.nbDigits) return false;
        // pattern is compared null-safely: two nulls match, but null against a string does not;
        // currentSelection has no part in equality.
        if (pattern==null) {
            if (r.pattern!=null)
                return false;
        } else if (!pattern.equals(r.pattern))
                return false;
        return true;
    }

}
