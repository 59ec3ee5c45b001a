package com.lanvevex.commons.mtree;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import xxl.core.spatial.points.Point;

/**
 * A point made of a document path and a Double feature vector, implementing the xxl Point
 * interface, with an L1 distance and a Jeffrey divergence between two such points. The vector
 * length is fixed at construction; read and write move the path and then that many doubles.
 */
public class CommonKey implements Serializable, Point
{
		private static final long serialVersionUID = -2561150232430206961L;

		public String path; //path of the document
		
		protected Double[] feature;
		
		/**
		 * Set by setDistanceToQuery and not used by distanceTo or jeffreyDistance.
		 */
		private double distance;
		
	    public CommonKey(int dimension) {
	    	feature = new Double[dimension];
	    }
	    
	    public CommonKey(String path, Double[] feature) {
	    	this.path = path;
	    	this.feature = feature;
	    }

	    public void setDistanceToQuery(double centerDistance) {
			distance = centerDistance;
		}

		public double distanceToQuery() {
			return distance;
		}

		public int dimensions() {
			return feature.length;
		}
		
		public Object getPoint() {
			return feature;
		}
		
	    public double getValue(int index) {
	    	return feature[index];
	    }
		
	    /**
	     * Sum of absolute differences, e.g. (1, 2) against (3, 1) gives 2 + 1 = 3; obj must be a
	     * CommonKey with at least as many entries.
	     */
	    public double distanceTo(Object obj) {
			CommonKey point = (CommonKey)obj;
	    	double dist = 0.0;
	    	for (int i = 0; i < feature.length; i++) {
	    		dist += Math.abs(feature[i] - point.feature[i]);
	    	}
	    	return dist;
		}
	    
	    /*
	     * Jeffrey divergence between the two feature histograms,
	     * averaged over the histogram length.
	     */
	    public double jeffreyDistance(Object obj) {
	    	CommonKey point = (CommonKey)obj;
	    	Double[] hist1 = feature;
	    	Double[] hist2 = point.feature;
	    	
	    	// TODO make this tolerant! 
	    	double res = 0.0;
	    	// Column 0 is left out of the sum while the division below uses the full length; a
	    	// zero bin adds nothing, and a positive h or k makes m positive, so the logarithm is
	    	// defined.
	    	for (int col = 1; col < hist1.length; col++) {
	    		double h = hist1[col];
	    		double k = hist2[col];
	    		double m = (h + k) / 2;
	    		if (h > 0) {
	    			res += h * Math.log(h / m);
	    		}
	    		if (k > 0) {
	    			res += k * Math.log(k / m);
	    		}
	    	}
	    	res /= hist1.length;
	    	return res;
	    }
	    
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
	     * Reads as many doubles as feature already holds, so the point must be sized first, e.g.
	     * with CommonKey(int), and the stream must follow write's order.
	     */
	    public void read(DataInput dataInput) throws IOException {
	        path = dataInput.readUTF();
	    	for (int i = 0; i < feature.length; i++) {
	    		feature[i] = dataInput.readDouble();
	    	}
		}

		public void write(DataOutput dataOutput) throws IOException {
	        dataOutput.writeUTF(path);
	    	for (int i = 0; i < feature.length; i++) {
	    		dataOutput.writeDouble(feature[i]);
	    	}
		}
		
		public Object clone() {
	        Double[] feature2 = new Double[feature.length];
	    	for (int i = 0; i < feature.length; i++) {
	    		feature2[i] = feature[i];
	    	}
			return new CommonKey(new String(path), feature2);
		}
	    
	    public String toString() {
	    	return path;
	    }
}
