/*
 * A sharpen step's panel, showing ParamsNoParams' no-parameters message.
 */
package com.lanvevex.converter.conversion.page.processings;

public class ParamsFilterSharpen extends ParamsNoParams {

    public ParamsFilterSharpen() {
    }
    
    
}
