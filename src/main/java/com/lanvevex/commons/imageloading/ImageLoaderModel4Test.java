package com.lanvevex.commons.imageloading;

import java.util.ArrayList;
import java.util.List;

public class ImageLoaderModel4Test implements ImageLoaderModel {

    // related to reset model method
    public boolean isReset = false;

    // related to updateRow method
    public List<Integer> list = new ArrayList<Integer>();

    /* (non-Javadoc)
     * @see com.lanvevex.commons.imageloading.ImageLoaderModel#removeRow(int)
     */
    @Override
    public boolean removeRow(int i) {
        System.out.println("removeRow " + i);
        // Boxing the row makes this call remove(Object), so the first equal value is dropped
        // rather than the element at index i.
        list.remove(new Integer(i));
        return true;
    }

    /* (non-Javadoc)
     * @see com.lanvevex.commons.imageloading.ImageLoaderModel#resetIt()
     */
    @Override
    public void resetIt() {
        System.out.println("reset");
        isReset = true;
    }

    /* (non-Javadoc)
     * @see com.lanvevex.commons.imageloading.ImageLoaderModel#updateRow(int)
     */
    @Override
    public void updateRow(int i) {
        System.out.println("updateRow " + i);
        list.add(new Integer(i));
    }
}
