/*
 * Holds RAW photo processing options as a serializable value object with public fields.
 */
package com.lanvevex.commons.parameters;

import java.io.Serializable;

public class RAWParameters implements Serializable {

	private static final long serialVersionUID = -2485211859088895219L;

	public int cameraWhiteBalance;
	public double temperature;
	public boolean useBrightness;
	public double brightness;
	public boolean doDenoising;
	public int denoisingLevel;
	public boolean colorBoosting;
	public boolean contrastBoosting;
	public boolean sharpnessBoosting;
	public int profileTemperatureIndex;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
        if (!(obj instanceof RAWParameters)) {
            return false;
        }
        // Only the six fields from cameraWhiteBalance to denoisingLevel are compared, so the three
        // boosting flags and profileTemperatureIndex have no effect on equality; doubles are
        // compared exactly, so 5.0 and 5.000001 differ.
        RAWParameters r = (RAWParameters)obj;
        if (this.cameraWhiteBalance != r.cameraWhiteBalance) return false;
        if (this.temperature != r.temperature) return false;
        if (this.useBrightness != r.useBrightness) return false;
        if (this.brightness != r.brightness) return false;
        if (this.doDenoising != r.doDenoising) return false;
        if (this.denoisingLevel != r.denoisingLevel) return false;
        return true;
	}

}
