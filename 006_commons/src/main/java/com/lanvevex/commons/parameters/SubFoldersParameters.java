/*
 * Carries the subfolder flag, pattern and current selection as public serializable fields, with an
 * equals limited to the flag and the pattern.
 */
package com.lanvevex.commons.parameters;

import java.io.Serializable;

public class SubFoldersParameters implements Serializable {
	private static final long serialVersionUID = -7074045884683817989L;
	public boolean doSubfolders;
	public String pattern;
	public int currentSelection;
	
	public boolean equals (Object aThat){
		//check for self-comparison
		if ( this == aThat ) return true;
		//instanceof also rejects null
		if ( !(aThat instanceof SubFoldersParameters) ) return false;

        //Cast to the appropriate type.      
	    SubFoldersParameters params = (SubFoldersParameters)aThat;
	    if(doSubfolders!=params.doSubfolders) return false;
	    // Null patterns on both sides match, and currentSelection is ignored.
	    if(!(pattern==null? params.pattern==null : pattern.equals(params.pattern))) return false;
	    return true;
	}
}
