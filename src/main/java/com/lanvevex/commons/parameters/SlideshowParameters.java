/*
 * Carries slideshow settings as public fields and serializes them. Equality compares format,
 * delay, filename and resolution, with two nulls counting as equal, and ignores doSlideshow and
 * output.
 */
package com.lanvevex.commons.parameters;

import java.io.Serializable;

public class SlideshowParameters implements Serializable {

	public boolean doSlideshow = false;
	public String format;
	public int delay;
	public String filename;
	public int resolution;
	public String output;

	private static final long serialVersionUID = 1741359060158047019L;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
        // The instanceof test also rejects a null argument.
        if (!(obj instanceof SlideshowParameters)) {
            return false;
        }
        SlideshowParameters r = (SlideshowParameters)obj;
        if (this.format == null ? r.format != null : !this.format.equals(r.format)) return false;
        if (this.delay!=r.delay) return false;
        if (this.filename == null ? r.filename != null : !this.filename.equals(r.filename)) return false;
        if (this.resolution!=r.resolution) return false;
        return true;
	}

}
