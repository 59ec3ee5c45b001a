package com.lanvevex.converter.conversion.page.processings;

/**
 * Median filter takes no parameters.
 */
public class ParamsFilterMedian extends ParamsNoParams {
}
