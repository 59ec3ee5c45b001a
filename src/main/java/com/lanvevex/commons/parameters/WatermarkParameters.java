/*
 * Holds watermark settings behind getters and setters and flattens them into a Processing named
 * "watermark" with index -1 through asProcessing. Each field becomes one map entry under its own
 * name, with numbers and booleans converted to decimal or "true"/"false" text.
 */
package com.lanvevex.commons.parameters;

import java.io.Serializable;
import java.util.HashMap;

public class WatermarkParameters implements Serializable{
	private static final long serialVersionUID = 3854830266757901250L;
	/**
	 * The defaults describe a text watermark (textorimage true) with empty text, font and image
	 * file, a black colour, and placement and transparency at 0.
	 */
	boolean doWatermark=false;
	String text="";
	String font="";
	int color_r=0;
	int color_g=0;
	int color_b=0;
	int placement=0;
	int transparency=0;
	boolean textorimage=true;
	String imagefile="";
	private int scale;
	private int previewwidth;
	
	public boolean isDoWatermark() {
		return doWatermark;
	}
	public void setDoWatermark(boolean doWatermark) {
		this.doWatermark = doWatermark;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getFont() {
		return font;
	}
	public void setFont(String font) {
		this.font = font;
	}
	public int getColor_r() {
		return color_r;
	}
	public void setColor_r(int color_r) {
		this.color_r = color_r;
	}
	public int getColor_g() {
		return color_g;
	}
	public void setColor_g(int color_g) {
		this.color_g = color_g;
	}
	public int getColor_b() {
		return color_b;
	}
	public void setColor_b(int color_b) {
		this.color_b = color_b;
	}
	public int getPlacement() {
		return placement;
	}
	public void setPlacement(int placement) {
		this.placement = placement;
	}
	public int getTransparency() {
		return transparency;
	}
	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}
	public boolean isTextorimage() {
		return textorimage;
	}
	public void setTextorimage(boolean textorimage) {
		this.textorimage = textorimage;
	}
	public String getImagefile() {
		return imagefile;
	}
	public void setImagefile(String imagefile) {
		this.imagefile = imagefile;
	}
	
	/**
	 * Builds a fresh map on each call, so the returned step does not follow later setter calls.
	 * For example, color_r 200 and textorimage false give the entries "200" and "false".
	 */
	public Processing asProcessing(){
		HashMap<String, String> hm = new HashMap<String, String> ();
		hm.put("doWatermark", doWatermark+"");
		// Strings go in unchanged, so a text set to null is stored as a null value under "text".
		hm.put("text", text);
		hm.put("font", font);
		hm.put("color_r", color_r+"");
		hm.put("color_g", color_g+"");
		hm.put("color_b", color_b+"");
		hm.put("placement", placement+"");
		hm.put("transparency", transparency+"");
		hm.put("textorimage", textorimage+"");
		hm.put("imagefile", imagefile);
		hm.put("scale", scale+"");
		hm.put("previewwidth", previewwidth+"");
		Processing proc  = new Processing("watermark", null, -1);
		proc.setParams(hm);
		return proc;
	}
	
	public void setPreviewWidth(int value){
		previewwidth=value;
	}
	public int getPreviewWidth(){
		return this.previewwidth;
	}
	public void setScale(int value){
		scale=value;
	}
	public int getScale(){
		return this.scale;
	}

}
