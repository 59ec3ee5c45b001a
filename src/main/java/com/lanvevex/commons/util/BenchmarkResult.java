package com.lanvevex.commons.util;

/**
 * One timing record of Util.tocBenchmark: the time in ms of a task before and after a change.
 */
public class BenchmarkResult {

	public String title;

	public long before;

	public long after;
}
