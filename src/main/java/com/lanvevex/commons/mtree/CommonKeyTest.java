/*
 * Tests CommonKey on keys built from real test images, whose vector is the color histogram
 * computed from the image's thumbnail and whose path is the image path. The tests need the image
 * files at the fixed paths to exist.
 */
package com.lanvevex.commons.mtree;

import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.ImageAPITest;
import com.lanvevex.commons.api.IndexingAPI;
import com.lanvevex.commons.collection.ColorHisto;
import com.trolltech.qt.gui.QImage;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class CommonKeyTest extends TestCase {

    @Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

    /**
     * Builds one key per test photo filename supplied by ImageAPITest.
     */
    public static List<CommonKey> getTestCommonKeys() {
		List<CommonKey> list = new ArrayList<CommonKey>();
		for (String path : ImageAPITest.getAllTestPhotoFilenames()) {
			list.add(createFromPath(path));
		}
		return list;
	}

	public final void testCommonKeyBasic() {
    	CommonKey key = createFromPath("C:/contenta/TestData/image/loading.jpg");
		assertNotNull(key);
		// The histogram for this image has 512 entries, so the key has 512 dimensions.
		assertEquals(512, key.dimensions());
		assertEquals("C:/contenta/TestData/image/loading.jpg", key.toString());
		key.setDistanceToQuery(0.87);
		assertEquals(Double.valueOf(0.87), Double.valueOf(key.distanceToQuery())); 
    }

	private static CommonKey createFromPath(String path) {
		QImage bi = ImageAPI.loadThumbnail(path, false);
    	ColorHisto histo = IndexingAPI.loadColorHisto(path, bi);
		return new CommonKey(path, histo.getColorHisto());
	}

	public final void testCommonKeyInt() {
    	CommonKey key = new CommonKey(100);
		assertEquals(100, key.dimensions());
	}

	public final void testClone() {
    	CommonKey key = createFromPath("C:/contenta/TestData/image/loading.jpg");
    	CommonKey key2 = (CommonKey) key.clone();
		assertEquals(key.dimensions(), key2.dimensions());
		assertEquals(key.toString(), key2.toString());

		// Checks that the copied vector matches entry by entry, not only in length.
		for (int i = 0; i < key2.dimensions(); i++) {
			assertEquals(Double.valueOf(key.getValue(i)), Double.valueOf(key2.getValue(i)));
		}
	}
}
