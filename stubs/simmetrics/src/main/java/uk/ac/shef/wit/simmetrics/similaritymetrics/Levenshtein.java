// Stand-in for SimMetrics' Levenshtein (not served): 1 - edit distance / length of the longer string.
package uk.ac.shef.wit.simmetrics.similaritymetrics;

public class Levenshtein extends AbstractStringMetric {
    public Levenshtein() {
    }

    @Override
    public float getSimilarity(String a, String b) {
        int max = Math.max(a.length(), b.length());
        return max == 0 ? 1f : 1f - (float) distance(a, b) / max;
    }

    private static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++)
            prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                cur[j] = Math.min(Math.min(cur[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
            }
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        return prev[b.length()];
    }
}
