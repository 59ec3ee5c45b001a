/*
 * JUnit 3 test case in the IndexingAPI package, with test names that follow IndexingAPI
 * operations: indexability, path reduction, cache-file naming, and cache write/load round trips.
 * The constructor, setUp, tearDown and every test and helper throw an Error as soon as they run,
 * so no assertion is ever reached.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.collection.ColorHisto;
import com.lanvevex.commons.collection.DocCollection;
import com.lanvevex.commons.metadata.MetadataMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class IndexingAPITest extends TestCase {

	private static String C_THUMBS;


	/**
	 * JUnit 3 builds one instance per test method through a constructor, so an Error thrown here
	 * stops every test in the class before setUp is called.
	 */
	public IndexingAPITest() {
		super();
		throw new Error("Unresolved compilation problem: \n\tTestHandler.THUMBS_TEST cannot be resolved\n");
	}


	@Override
	protected void setUp() throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	protected void tearDown() throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * JUnit 3 finds tests by reflection: public, void, no arguments, and a name starting with
	 * "test". A lowercase letter after the prefix, as in testgetThumbnameFromFilename, still
	 * matches, while the private helpers are never run as tests.
	 */
	public void testCheckIfIndexable() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testReducePath() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testgetThumbnameFromFilename() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testgetHistoFromFilename() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testGetHistoFromFilenameParamNull(){
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testgetMetadataFromFilename() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testgetVideoDirFromFilename() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testgetAutocompleteFilename() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testCacheMetadata() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void assertEqualsMetadata(MetadataMap hmMetadata, MetadataMap hmMetadata2) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testCacheColorHisto() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void assertEqualsHisto(ColorHisto histo, ColorHisto histo2) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private ColorHisto prepareColorHistoData() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testCacheAutoCompleteLists() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void assertEqualsAutoComplete(HashMap<String, List<String>> hmAutoComplete,
			Map<String, List<String>> hmAutoComplete2) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private HashMap<String, List<String>> prepareAutoCompleteData() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testCacheMetadataKeysLists() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void assertEqualsMetadataKeys(HashMap<String, List<String[]>> hmMetadataKeys,
			Map<String, List<String[]>> hmMetadataKeys2) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private HashMap<String, List<String[]>> prepareMetadataKeysData() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testCacheCollection() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void assertEqualsCollection(DocCollection coll, DocCollection coll2) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private DocCollection prepareCollectionData() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testGetFilenameForVids(){
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testGetFilenameForVids2(){
		throw new Error("Unresolved compilation problem: \n");
	}

	public void testGetFilenameForThumbs(){
		throw new Error("Unresolved compilation problem: \n");
	}

	private String prepareFilename(String subdirName, String filename){
		throw new Error("Unresolved compilation problem: \n");
	}
}
