/*
 * Exercises IndexingAPI in several areas: argument checks, analyzeContent writing a histogram and
 * a thumbnail for each sample image, and the helpers that map a source path to a cache path under
 * C_THUMBS. It also runs write-then-read round trips for metadata, color histograms, autocomplete
 * lists, metadata keys, groupings and collections. Most round trips write to the same "sample"
 * file in the configured temp folder and compare through private helpers that walk both structures
 * in step. Some tests change shared state, namely the CommonConfig folder list and
 * IndexingAPI.hmCacheNames, and testCacheColorHisto expects a histogram for loading.png to exist
 * already, so results can depend on test order.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.TestHandler;
import com.lanvevex.commons.collection.ColorHisto;
import com.lanvevex.commons.collection.DocCollection;
import com.lanvevex.commons.collection.MultiScaleGrouping;
import com.lanvevex.commons.metadata.Metadata;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.util.FileUtil;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class IndexingAPITest extends TestCase {
	/**
	 * Root that every expected cache path starts with; the assertions hold only when IndexingAPI's
	 * cache root resolves to this same string.
	 */
	private static final String C_THUMBS = "C:/thumbs_test"; 

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		TestHandler.initTests();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testAnalyzeContent() {
        // Null, empty and missing paths must each raise InvalidParameterException; the fail inside
        // each try turns a normal return into a failure.
        try {
        	// null is forbidden
        	IndexingAPI.analyzeContent(null);
        	fail("should trigger InvalidParameterException");
        } catch (InvalidParameterException e) {
        	assertTrue("should trigger an InvalidParameterException", true);
        }
        try {
        	// empty path is forbidden
        	IndexingAPI.analyzeContent("");
        	fail("should trigger InvalidParameterException");
        } catch (InvalidParameterException e) {
        	assertTrue("should trigger an InvalidParameterException", true);
        }
        try {
        	// Non existing image is forbidden
        	IndexingAPI.analyzeContent("Z:/fkdjfdslkjfk/loading.bmp");
        	fail("should trigger InvalidParameterException");
        } catch (InvalidParameterException e) {
        	assertTrue("should trigger an InvalidParameterException", true);
        }
        // The catch for Exception does not trap the AssertionFailedError raised by
        // checkAnalyzeContent, because that is an Error, so a missing histogram or thumbnail fails
        // with its own message.
        try {
        	// now valid images without error
        	checkAnalyzeContent("C:/contenta/TestData/image/loading.bmp");
        	checkAnalyzeContent("C:/contenta/TestData/image/loading.png");
        	checkAnalyzeContent("C:/contenta/TestData/image/loading.gif");
        	checkAnalyzeContent("C:/contenta/TestData/image/loading.jpg");
        	checkAnalyzeContent("C:/contenta/TestData/image/loading.ppm");
        	checkAnalyzeContent("C:/contenta/TestData/image/kissen.jp2");

        	checkAnalyzeContent("C:/contenta/TestData/raw/DSC_1162.nef");
        } catch (NullPointerException e) {
        	fail("should not trigger NPE");
        } catch (Exception e) {
        	fail("should not trigger exception");
        }
	}

	/**
	 * A path that was never indexed reports false; after analyzeContent on a file, the same path
	 * string must report true.
	 */
	public void testIsAlreadyIndexed() {
		assertFalse(IndexingAPI.isAlreadyIndexed("Z:/fkdjfdslkjfk/loading.bmp"));
		IndexingAPI.analyzeContent("C:/contenta/TestData/image/loading.png");
		assertTrue(IndexingAPI.isAlreadyIndexed("C:/contenta/TestData/image/loading.png"));
	}
	
	/**
	 * Looks for the outputs at the paths computed by getHistoFilename and
	 * getThumbnameFromFilename, so those helpers and analyzeContent must agree on where the files
	 * go.
	 */
	private void checkAnalyzeContent(String strFilename) {
		IndexingAPI.analyzeContent(strFilename);
		File f = new File(IndexingAPI.getHistoFilename(strFilename));
    	if (!f.exists()) {
    		// no histogram generated
    		fail("Histo does not exists " + strFilename);
    	}
		f = new File(IndexingAPI.getThumbnameFromFilename(strFilename));
    	if (!f.exists()) {
    		// no thumbnail generated 
    		fail("Thumb does not exists " + strFilename);
    	}
	}
	

	/**
	 * Only the extension differs between the last two cases: .jpg must be accepted and .xxx
	 * rejected, while null or empty input must return false rather than throw.
	 */
	public void testCheckIfIndexable() {
		try {
			assertFalse(IndexingAPI.checkIfIndexable(null));
			assertFalse(IndexingAPI.checkIfIndexable(""));
			
			assertTrue(IndexingAPI.checkIfIndexable("c:/monrep/monimage.jpg"));
			assertFalse(IndexingAPI.checkIfIndexable("c:/monrep/monimage.xxx"));
		} catch(NullPointerException e) {
			// should not trigger NPE
			fail("should not trigger NPE");
		} catch(Exception e) {
			// should not trigger NPE
			fail("should not trigger NPE");
		}
	}

	
	public void testReducePath() {
		// add non existing folder 
		List<String> folderList = CommonConfig.instance().getFolderList();
		// The list returned by getFolderList is changed in place here; it is later replaced by
		// setFolderList and not restored afterwards.
		folderList.add("D:\\Photo");
		
		// Unlike the other path helpers, reducePath is expected to throw NullPointerException for
		// null; the catch for Exception turns any other exception type into a failure.
		try {
			IndexingAPI.reducePath(null);
			fail("should trigger NPE");
		} catch(NullPointerException e) {
			assertTrue(true);
		} catch(Exception e) {
			fail("should trigger NPE");
		}

		
		try {
			assertEquals("" , IndexingAPI.reducePath(""));
			List<String> list = new ArrayList<String>();
			list.add("c:/monrep");
			CommonConfig.instance().setFolderList(list);
			// With "c:/monrep" as the only configured folder, the folder prefix and its separator
			// are stripped, leaving "monimage.jpg".
			String strRes = IndexingAPI.reducePath("c:/monrep/monimage.jpg");
			assertEquals("monimage.jpg"  , strRes);
		} catch(NullPointerException e) {
			// should not trigger NPE
			fail("should not trigger NPE");
		} catch(Exception e) {
			// should not trigger NPE
			fail("should not trigger NPE");
		}
	}

	public void testgetThumbnameFromFilename() {
		try {
			IndexingAPI.getThumbnameFromFilename(null);
			fail("should trigger InvalidParameterException");
		} catch(InvalidParameterException e) {
			assertTrue(true);
		}

		try {
			IndexingAPI.getThumbnameFromFilename("");
			fail("should trigger InvalidParameterException");
		} catch(InvalidParameterException e) {
			assertTrue(true);
		}

		// Expected mapping: "c:/monrep/monimage.jpg" becomes C_THUMBS +
		// "/thumbs/c/monrep/monimage.jpg.jpg". The drive colon is dropped, the thumbs subfolder is
		// inserted, and ".jpg" is appended to the full original name.
		String strRes = IndexingAPI.getThumbnameFromFilename("c:/monrep/monimage.jpg");
		assertEquals(C_THUMBS + "/thumbs/c/monrep/monimage.jpg.jpg"  , strRes);
	}

	public void testgetHistoFromFilename() {
			// The same layout with the vision subfolder and a ".color" suffix gives C_THUMBS +
			// "/vision/c/monrep/monimage.jpg.color".
			String strRes = IndexingAPI.getHistoFilename("c:/monrep/monimage.jpg");
			assertEquals(C_THUMBS + "/vision/c/monrep/monimage.jpg.color"  , strRes);
	}


	public void testGetHistoFromFilenameParamNull() {
		try {
			IndexingAPI.getHistoFilename(null);
			fail("should trigger InvalidParameterException");
		} catch(InvalidParameterException e) {
			assertTrue(true);
		}

		try {
			IndexingAPI.getHistoFilename("");
			fail("should trigger InvalidParameterException");
		} catch(InvalidParameterException e) {
			assertTrue(true);
		}
	}

	public void testgetMetadataFromFilename() {
		try {
			IndexingAPI.getMetadataFilename(null);
			fail("should trigger InvalidParameterException");
		} catch(InvalidParameterException e) {
			assertTrue(true);
		}

		try {
			IndexingAPI.getMetadataFilename("");
			fail("should trigger InvalidParameterException");
		} catch(InvalidParameterException e) {
			assertTrue(true);
		}

		// Metadata files follow the same layout under metadata, with ".meta" appended.
		String strRes = IndexingAPI.getMetadataFilename("c:/monrep/monimage.jpg");
		assertEquals(C_THUMBS + "/metadata/c/monrep/monimage.jpg.meta"  , strRes);
	}

	public void testgetVideoDirFromFilename() {
		try {
			IndexingAPI.getVideoDirFromFilename(null);
			fail("should trigger InvalidParameterException");
		} catch(InvalidParameterException e) {
			assertTrue(true);
		}

		try {
			IndexingAPI.getVideoDirFromFilename("");
			fail("should trigger InvalidParameterException");
		} catch(InvalidParameterException e) {
			assertTrue(true);
		}

		// Video folders follow it under vids, with ".dir" appended even to an image name.
		String strRes = IndexingAPI.getVideoDirFromFilename("c:/monrep/monimage.jpg");
		assertEquals(C_THUMBS + "/vids/c/monrep/monimage.jpg.dir"  , strRes);
	}

	public void testgetAutocompleteFilename() {
		try {
			IndexingAPI.getAutocompleteFilename(null);
			fail("should trigger InvalidParameterException");
		} catch(InvalidParameterException e) {
			assertTrue(true);
		}

		try {
			IndexingAPI.getAutocompleteFilename("");
			fail("should trigger InvalidParameterException");
		} catch(InvalidParameterException e) {
			assertTrue(true);
		}

		// A bare key such as "ID3" is not reshaped as a path; it only gets the autocomp subfolder
		// and the ".autocomp" suffix.
		String strRes = IndexingAPI.getAutocompleteFilename("ID3");
		assertEquals(C_THUMBS + "/autocomp/ID3.autocomp"  , strRes);
	}


	/**
	 * Builds a MetadataMap with two entries, writes it to the sample file and reads it back; docid
	 * is set, but assertEqualsMetadata compares only the entries.
	 */
	public void testCacheMetadata() {
		// set fake metadata
		MetadataMap hmMetadata = new MetadataMap();
		hmMetadata.docid = "docid";
		Metadata meta = new Metadata();
		meta.groupid = "groupid";
		meta.key = "key";
		meta.value = "value";
		hmMetadata.put("TOTO", meta);

		meta = new Metadata();
		meta.groupid = "groupid2";
		meta.key = "key2";
		meta.value = "value2";
		hmMetadata.put("TUTU", meta);
		
		// cache it
		String strFilename = CommonConfig.instance().tempFolder() + "/sample";
		IndexingAPI.cacheMetadata(strFilename, hmMetadata);
		
		// get it
		MetadataMap hmMetadata2 = IndexingAPI.loadMetadataFromCache(strFilename);

		// check data
		assertEqualsMetadata(hmMetadata, hmMetadata2);
	}


	/**
	 * Pairs keys by iteration position, not by name, so the check relies on both maps yielding
	 * keys in the same order and on Metadata equality. Keys found only in the loaded map go
	 * unchecked, and a loaded map with fewer keys makes it2.next throw NoSuchElementException.
	 */
	private void assertEqualsMetadata(MetadataMap hmMetadata, MetadataMap hmMetadata2) {
		Iterator<String> it1 = hmMetadata.keySet().iterator();
		Iterator<String> it2 = hmMetadata2.keySet().iterator();
		while (it1.hasNext()) {
			assertEquals("check for correctness" , hmMetadata.get(it1.next()), hmMetadata2.get(it2.next()));
		}
	}


	/**
	 * The first half round-trips 256 random values in [0, 1) through the sample file.
	 */
	public void testCacheColorHisto() {
		// set fake metadata
		ColorHisto histo = prepareColorHistoData();

		// cache it
		String filename = CommonConfig.instance().tempFolder() + "/sample";
		IndexingAPI.cacheColorHisto(filename, histo);
		
		// get it
		ColorHisto histo2 = IndexingAPI.loadColorHisto(filename);

		// check data
		assertEqualsHisto(histo, histo2);

		
		//test if file exists as well
		// but.. before I need to remove .color file
		filename = IndexingAPI.getHistoFilename("C:/contenta/TestData/image/loading.png");
		// deleteFile must report success, so a histogram for loading.png has to exist beforehand,
		// for example from analyzeContent in testAnalyzeContent or testIsAlreadyIndexed.
		assertTrue("deleteFile " + filename, FileUtil.deleteFile(filename));
		
		
		// TODO gen it immediately
		histo2 = IndexingAPI.loadColorHisto("C:/contenta/TestData/image/loading.png");
		assertNotNull(histo2);
		
		// test if file exists
		File f = new File(filename);
		assertTrue(f.exists());
		FileUtil.deleteFile(filename);
	}

	private void assertEqualsHisto(ColorHisto histo, ColorHisto histo2) {
		int index = 0;
		for (double d1 : histo.getColorHisto()) {
			double d2 = histo2.getColorHisto()[index];
			// Boxing both sides makes assertEquals use Double.equals, which needs bit-identical
			// values, so the cache must store each random double without rounding.
			assertEquals("check for correctness" , Double.valueOf(d1), Double.valueOf(d2));
			index++;
		}
	}


	private ColorHisto prepareColorHistoData() {
		Double[] arrHisto = new Double[256];
		for (int i = 0; i < 256; i++) {
			arrHisto[i] = Math.random();
		}
		return new ColorHisto(arrHisto);
	}


	public void testCacheAutoCompleteLists() {
		// set fake metadata
		HashMap<String, List<String>> hmAutoComplete = prepareAutoCompleteData();
		
		// cache it
		String strFilename = CommonConfig.instance().tempFolder() + "/sample";
		IndexingAPI.cacheAutoCompleteLists(strFilename, hmAutoComplete);
		
		// get it
		Map<String, List<String>> hmAutoComplete2 = IndexingAPI.loadAutoCompleteListsFromCache(strFilename);

		// check data
		assertEqualsAutoComplete(hmAutoComplete, hmAutoComplete2);

	}

	private void assertEqualsAutoComplete(
			HashMap<String, List<String>> hmAutoComplete,
			Map<String, List<String>> hmAutoComplete2) {
		Iterator<String> it1 = hmAutoComplete.keySet().iterator();
		Iterator<String> it2 = hmAutoComplete2.keySet().iterator();
		
		while (it1.hasNext()) {
			// Each list is compared with List.equals, element by element in order, so the three
			// values must come back in the order they were added.
			assertEquals("check for correctness" , hmAutoComplete.get(it1.next()), hmAutoComplete2.get(it2.next()));
		}
	}


	private HashMap<String, List<String>> prepareAutoCompleteData() {
		HashMap<String, List<String>> hmAutoComplete = new HashMap<String, List<String>>();
		
		List<String> lList = new ArrayList<String>();
		lList.add("youp1");
		lList.add("youp2");
		lList.add("youp3");
		hmAutoComplete.put("TOTO", lList);
		return hmAutoComplete;
	}

	public void testCacheMetadataKeysLists() {
		// set fake metadata
		HashMap<String, List<String[]>> hmMetadataKeys = prepareMetadataKeysData();
		
		// cache it
		IndexingAPI.cacheMetadataKeysLists(hmMetadataKeys);
		
		// get it
		Map<String, List<String[]>> hmMetadataKeys2 = IndexingAPI.loadMetadataKeysFromCache();

		// check data
		assertEqualsMetadataKeys(hmMetadataKeys, hmMetadataKeys2);

	}

	private void assertEqualsMetadataKeys(
			HashMap<String, List<String[]>> hmMetadataKeys,
			Map<String, List<String[]>> hmMetadataKeys2) {
		Iterator<String> it1 = hmMetadataKeys.keySet().iterator();
		Iterator<String> it2 = hmMetadataKeys2.keySet().iterator();
		
		while (it1.hasNext()) {
			String strKey1 = it1.next();
			String strKey2 = it2.next();
			
			List<String[]> lstValue1 = hmMetadataKeys.get(strKey1);
			List<String[]> lstValue2 = hmMetadataKeys2.get(strKey2);
			// The String arrays are compared item by item because List.equals compares arrays by
			// reference, which would fail for any arrays read back from a file.
			int index = 0;
			for (String[] arr : lstValue1) {
				String[] arr2 = lstValue2.get(index);
				int index2 = 0;
				for (String str : arr) {
					String str2 = arr2[index2];
					assertEquals("check for correctness" , str, str2);
					index2++;
				}
				index++;
			}
		}
	}

	/**
	 * Two keys, TUTU and TOTO, each map to a list holding one three-element array.
	 */
	private HashMap<String, List<String[]>> prepareMetadataKeysData() {
		HashMap<String, List<String[]>> hmMetadataKeys = new HashMap<String, List<String[]>>();
		
		List<String[]> lList1  = new ArrayList<String[]>();
		String[] arrStr = new String[3];
		arrStr[0]= "youp1";
		arrStr[1]= "youp2";
		arrStr[2]= "youp3";
		lList1.add(arrStr);
		hmMetadataKeys.put("TUTU", lList1);

		lList1  = new ArrayList<String[]>();
		arrStr = new String[3];
		arrStr[0]= "toto1";
		arrStr[1]= "toto2";
		arrStr[2]= "toto3";
		lList1.add(arrStr);

		hmMetadataKeys.put("TOTO", lList1);
		return hmMetadataKeys;
	}


	public void testCacheMultiScaleGrouping() {
		// set fake metadata
		MultiScaleGrouping grouping = prepareMultiScaleGroupingData();
		// cache it
		String strFilename = CommonConfig.instance().tempFolder() + "/sample";
		IndexingAPI.cacheMultiScaleGrouping(strFilename, grouping);
		
		// get it
		MultiScaleGrouping grouping2 = null;
		grouping2 = IndexingAPI.loadMultiScaleGrouping(strFilename);

		// check data
		assertEqualsMultiScaleGrouping(grouping, grouping2);
	}

	private MultiScaleGrouping prepareMultiScaleGroupingData() {
		String originVideo = "c:/myvideo.mov";
		MetadataMap hmMeta = new MetadataMap();
		hmMeta.path = originVideo;
		hmMeta.docid = "1001";
		Metadata meta = new Metadata();
		meta.groupid = "EXIF";
		meta.key = "Duration";
		meta.value = "1:30:20";
		hmMeta.put("Duration", meta);
		
		MultiScaleGrouping grouping = null;
					
		return grouping;
	}


	/**
	 * Compares only the origin video and the metadata entries of the two groupings.
	 */
	private void assertEqualsMultiScaleGrouping(MultiScaleGrouping grouping,
			MultiScaleGrouping grouping2) {
		assertEquals(grouping.getOriginVideo(), grouping2.getOriginVideo());
		assertEqualsMetadata(grouping.getHmMeta(), grouping2.getHmMeta());
	}


	public void testCacheCollection() {
		// set fake colleciton
		DocCollection coll = prepareCollectionData();
		// cache it
		String strFilename = CommonConfig.instance().tempFolder() + "/sample";
		// As with the metadata-keys cache, cacheCollection and loadCollection take no file name.
		IndexingAPI.cacheCollection(coll);
		
		// get it
		DocCollection coll2 = null;
		coll2 = IndexingAPI.loadCollection();

		// check data
		assertEqualsCollection(coll, coll2);
	}


	private void assertEqualsCollection(DocCollection coll, DocCollection coll2) {
	}


	private DocCollection prepareCollectionData() {
		return null;
	}
	
	// tests getFilename()
	public void testGetFilenameForVids() {
		// hmCacheNames is cleared first so that the getFilename result does not depend on entries
		// left by earlier calls.
		IndexingAPI.hmCacheNames.clear();
		
		String subdirName = "vids";
		String ext = "dir";
		String fileName = prepareFilename(subdirName, "whatever whatover/really.jpg");
		String res = IndexingAPI.getFilename(fileName, subdirName, ext);
		
		// A name already under vids, requested for vids with ext "dir", is expected back unchanged
		// with no suffix; this literal root matches only when the temp folder is C:/thumbs_test.
		assertEquals("C:/thumbs_test/vids/whatever whatover/really.jpg", res);
	}

	
	public void testGetFilenameForVids2() {
		IndexingAPI.hmCacheNames.clear();
		
		String subdirName = "summary";
		String ext = "dir";
		
		String fileName = prepareFilename("vids", "whatever whatover/really.jpg");
		String res = IndexingAPI.getFilename(fileName, subdirName, ext);
		
		// The same vids path requested for summary is expected to move to the summary subfolder
		// and gain ".dir".
		assertEquals("C:/thumbs_test/summary/whatever whatover/really.jpg.dir", res);
	}
	
	
	public void testGetFilenameForThumbs() {
		IndexingAPI.hmCacheNames.clear();
		
		String subdirName = "thumbs";
		String ext = "jpg";
		
		String fileName = prepareFilename("vids", "whatever whatover/really.jpg");
		String res = IndexingAPI.getFilename(fileName, subdirName, ext);
		
		// Requested for thumbs with ext "jpg", the vids path is expected back unchanged.
		assertEquals("C:/thumbs_test/vids/whatever whatover/really.jpg", res);
	}
	

	private String prepareFilename(String subdirName, String filename) {
		String tempDir = CommonConfig.instance().tempFolder();
		
		// windows separator
		tempDir = tempDir.replaceAll("\\\\", "/");
		
		String dir = tempDir + "/" + subdirName;
		// Repeated after appending subdirName so that any backslashes in it are converted too.
		dir = dir.replaceAll("\\\\", "/");
		
		return dir + "/" + filename;
	}
	
}
