/*
 * Checks that AllImageFilter accepts a name by its extension in any letter case, counts PDF and
 * CR3 as images, and turns down text and video names.
 */
package com.lanvevex.commons.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AllImageFilterTest {
    @Test
    public void onlyImageExtensionsGetIn() {
        AllImageFilter filter = new AllImageFilter();
        assertTrue(filter.accept(null, "holiday.JPG"));
        assertTrue(filter.accept(null, "scan.pdf"));
        assertTrue(filter.accept(null, "raw.CR3"));
        assertFalse(filter.accept(null, "notes.txt"));
        assertFalse(filter.accept(null, "clip.mp4"));
    }
}
