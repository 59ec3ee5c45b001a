/*
 * Holds sub-folder options as a serializable value whose equality depends only on doSubfolders and
 * pattern.
 */
package com.lanvevex.commons.parameters;

import java.io.Serializable;

public class SubFoldersParameters implements Serializable {
	private static final long serialVersionUID = -7074045884683817989L;

	public boolean doSubfolders;
	public String pattern;
	public int currentSelection;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
        if (!(obj instanceof SubFoldersParameters)) {
            return false;
        }
        SubFoldersParameters r = (SubFoldersParameters)obj;
        if (this.doSubfolders!= r.doSubfolders) return false;
        // Null-safe pattern check: both null counts as equal, one null does not; currentSelection
        // is not compared.
        if (pattern==null) {
            if (r.pattern!=null)
                return false;
        } else if (!pattern.equals(r.pattern))
                return false;
        return true;
    }
}
