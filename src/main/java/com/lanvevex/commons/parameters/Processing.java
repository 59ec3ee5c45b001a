/*
 * Describes one named processing step with a string-to-string parameter map, plus an optional
 * label and icon taken from a Qt action. The map can also carry annotation data:
 * createLabelingFromProcessing walks a list of steps, keeps those whose map has isAnnotation set
 * to "true", and turns their numbered field/value pairs into AnnotationField objects.
 */
package com.lanvevex.commons.parameters;

import com.lanvevex.commons.api.tagging.AnnotationField;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QIcon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Processing implements Serializable{
	private String name;
	private String text;
	/**
	 * Marked transient, so the icon is not serialized and is null after deserialization.
	 */
	private transient QIcon icon;
	private HashMap<String, String> params;
	private int indexParam;
	private String annotationField;
	private boolean isAnnotation;
	
	/**
	 * Copies the params map into a new HashMap, so edits to the copy's map leave the original's
	 * map untouched; the icon object itself is shared.
	 */
	public static Processing clone(Processing original) {
		Processing p = new Processing(original.name, null,original.indexParam);
		p.text = original.text;
		p.icon = original.icon;
		p.params = new HashMap<String, String>();
		p.params.putAll(original.params) ;
		p.annotationField = original.annotationField;
		p.isAnnotation=original.isAnnotation;
		return p;
	}
	
	/**
	 * With a null action, icon and text stay null; params starts as an empty map.
	 */
	public Processing(String name, QAction action, int indexParam) {
		super();
		this.name = name;
		if(action!=null){
			this.icon = action.icon();
			this.text = action.text();
		}
		this.indexParam=indexParam;
		this.params = new HashMap<String, String>();
	}
	
	public int getIndexParam() {
		return indexParam;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public HashMap<String, String> getParams() {
		return params;
	}
	
	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}
	
	public QIcon getIcon() {
		return icon;
	}
	
	public String getText() {
		return text;
	}

	public void setIcon(QIcon icon) {
		this.icon = icon;
	}

	/**
	 * Reads the isAnnotation entry of params rather than the isAnnotation field, and only the
	 * exact string "true" counts.
	 */
	public boolean isAnnotation(){
		if(params==null) return false;
		return ("true".equals(params.get("isAnnotation")));
	}

	public static List<AnnotationField> createLabelingFromProcessing(List<Processing> lProcessings){
		List<AnnotationField> lAnnotations = new ArrayList<AnnotationField>();
		for(Processing proc: lProcessings){
			if(proc.isAnnotation()){
				for(AnnotationField af: proc.annotations()){
					lAnnotations.add(af);
				}
			}
		}
		return lAnnotations;
	}
	
	// pairs each "fieldN" key with its "valueN" entry
	private List<AnnotationField> annotations() {
		List<AnnotationField> list = new ArrayList<AnnotationField>();
		if(params==null) return list;
		for(String key: params.keySet()){
			if(key==null) continue;
			if(key.indexOf("field")!=0) continue;
			String valueField = params.get(key);
			
			// Strips the five-character prefix, so key "field3" gives "3" and the lookup uses
			// "value3"; results follow HashMap key order, which is unspecified.
			String num = key.substring(5);
			String valueAnnotation = params.get(new StringBuilder("value").append(num).toString());
			addAnnotationField(list, valueField, valueAnnotation); 
		}
		return list;
	}

	private void addAnnotationField(List<AnnotationField> list,
			String valueField, String valueAnnotation) {
		// A missing or empty value drops the pair, so a fieldN without a non-empty valueN produces
		// no AnnotationField.
		if(valueAnnotation==null) return;
		if(valueAnnotation.length()<=0) return;
		AnnotationField af = AnnotationField.create(valueField);
		af.uniqueValue = valueAnnotation;
		af.isUniqueValue=true;
		list.add(af);
	}

}
