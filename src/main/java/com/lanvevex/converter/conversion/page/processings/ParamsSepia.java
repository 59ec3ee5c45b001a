package com.lanvevex.converter.conversion.page.processings;

/**
 * Sepia takes no parameters.
 */
public class ParamsSepia extends ParamsNoParams {
}
