/*
 * Carries the renaming settings as public serializable fields (on/off flag, pattern, start number,
 * digit count and current selection), with a field-by-field equals.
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
	
	public boolean equals (Object aThat){
		//check for self-comparison
		if ( this == aThat ) return true;
		//instanceof also rejects null
		if ( !(aThat instanceof RenameParameters) ) return false;

        //Cast to the appropriate type.      
	    RenameParameters params = (RenameParameters)aThat;
	    // currentSelection is not compared, so instances that differ only there are equal; pattern
	    // is compared null-safely.
	    if(doRename!=params.doRename) return false;
	    if(startNum!=params.startNum) return false;
	    if(nbDigits!=params.nbDigits) return false;
	    if(!(pattern==null? params.pattern==null : pattern.equals(params.pattern))) return false;
	    return true;
	}
}
