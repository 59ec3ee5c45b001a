package com.lanvevex.converter.conversion.page.processings;

/**
 * Histogram equalization takes no parameters.
 */
public class ParamsHistogramEqualization extends ParamsNoParams {
}
