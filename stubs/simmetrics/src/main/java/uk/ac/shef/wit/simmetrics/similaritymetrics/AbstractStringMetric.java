// Stand-in for SimMetrics' AbstractStringMetric (not served): a similarity between two strings, from 0 to 1.
package uk.ac.shef.wit.simmetrics.similaritymetrics;

public abstract class AbstractStringMetric {
    public abstract float getSimilarity(String a, String b);
}
