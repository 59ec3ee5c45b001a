package com.lanvevex.converter.conversion.page.processings;

/**
 * This is an empty set of params required for some processing steps.
 */
public class ParamsFilterBlur extends ParamsNoParams{

    /**
     * Constructor.
     *
     * Show some text indicating that there are no parameters required.
     */
    public ParamsFilterBlur() {
    }
}
