/*
 * Holds an in-memory index from path to Doc and answers similarity queries about one indexed
 * document. Each find method looks up that document and scores every indexed Doc against it,
 * including the document itself. It stores the score on each Doc with setSimilarity and hands the
 * list to sortAndTruncate, which returns at most 200 paths in ascending score order. Each method
 * returns null when the index is null or the path is not indexed. Scores live on the shared Doc
 * objects, so each query overwrites those left by the previous one.
 */
package com.lanvevex.commons.collection;

import com.lanvevex.commons.api.IndexingAPI;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DocCollection implements Serializable {

	private static final long serialVersionUID = 8158547048801025988L;

    private HashMap<String, Doc> memoryIndex;
    private List<String> sortedSimilarity;
    private List<String> sortedMetadata;

    public List<String> findSimilar(String path) {
        if (memoryIndex == null) {
            return null;
        }
        
    	Doc original = memoryIndex.get(path);
    	if (original == null) {
    		return null;
    	}
    	
        Iterator<Map.Entry<String, Doc>> it = memoryIndex.entrySet().iterator();
        List<Doc> lSim = new ArrayList<Doc>();
        while (it.hasNext()) {
            Doc doc = it.next().getValue();
            Double similarity = original.compareSimilarity(doc);
            Double compareMetadata = original.compareMetadata(doc);
            // Only docs whose metadata score is below 1 are kept, and their score becomes content
            // plus metadata. For example, content 0.3 and metadata 0.2 give 0.5. A metadata score
            // of 1.0 drops the doc whatever its content score.
            if (compareMetadata < 1) {
            	similarity += compareMetadata;
                doc.setSimilarity(similarity);
                lSim.add(doc);
            }
        }
        
        return sortAndTruncate(lSim);
    }
    
    /**
     * Returns an empty list rather than null when lDoc is null. Otherwise the paths keep the order
     * of lDoc.
     */
    protected List<String> convertToPathList(List<Doc> lDoc) {
    	List<String> lPaths = new ArrayList<String>();
    	
    	if (lDoc != null) {
    		for (Doc doc : lDoc) {
    			lPaths.add(doc.getPath());
    		}
    		return lPaths;
    	}
    	
    	return lPaths;
    }
    
    public List<String> findSimilarContent(String path) {
        if (memoryIndex == null) {
            return null;
        }
        
        Doc original = memoryIndex.get(path);
        if (original == null) {
            return null;
        }
        
        Iterator<Map.Entry<String, Doc>> it = memoryIndex.entrySet().iterator();
        List<Doc> lSim = new ArrayList<Doc>();
        while (it.hasNext()) {
            Doc doc = it.next().getValue();
            // Unlike findSimilar, every indexed Doc is kept and scored on content alone, with no
            // cut-off.
            Double similarity = original.compareSimilarity(doc);

            doc.setSimilarity(similarity);
            lSim.add(doc);
        }
        
        return sortAndTruncate(lSim);
    }
    
    public List<String> findSimilarMetadata(String path) {
        if (memoryIndex == null) {
            return null;
        }
        
        Doc original = memoryIndex.get(path);
        if (original == null) {
            return null;
        }
        
        Iterator<Map.Entry<String, Doc>> it = memoryIndex.entrySet().iterator();
        List<Doc> lSim = new ArrayList<Doc>();
        while (it.hasNext()) {
            Doc doc = it.next().getValue();
            Double similarity = original.compareMetadata(doc);

            // Uses the metadata score alone, with the same below-1 cut-off as findSimilar.
            if (similarity < 1) {
                doc.setSimilarity(similarity);
                lSim.add(doc);
            }
        }
        
        return sortAndTruncate(lSim);
    }
    
    protected List<String> sortAndTruncate(List<Doc> lSim) {
        // The comparator sorts ascending, so the lowest scores come first and are the ones kept by
        // the 200-entry cut.
        Collections.sort(lSim, new Comparator<Doc>() {
            public int compare(Doc s1, Doc s2) {
                if (s1.getSimilarity() == s2.getSimilarity()) {
                    return 0;
                } else if (s1.getSimilarity() > s2.getSimilarity()) {
                    return 1;
                }
                return -1;
            }
        });
        
        // subList is a view on lSim, and convertToPathList copies its paths into a new list. With
        // 350 candidates the first 200 after sorting are kept; with 50, all 50 are.
        List<Doc> lTrunc = lSim.subList(0, lSim.size() > 200 ? 200 : lSim.size());
        return convertToPathList(lTrunc);
    }
    
    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException{
        //always perform the default de-serialization first
        aInputStream.defaultReadObject();
    }

    /**
     * This is the default implementation of writeObject.
     * Customise if necessary.
     */
    private void writeObject(ObjectOutputStream aOutputStream) throws IOException{
        //perform the default serialization for all non-transient, non-static fields
        aOutputStream.defaultWriteObject();
    }
    
    public static boolean existsInCache() {
        // Returns true only when IndexingAPI names a collection file and that file exists. A null
        // name gives false without touching the file system.
        String s = IndexingAPI.getCollectionFilename();
        if (s != null) {
            File f = new File(s);
            return f.exists();
        }
        return false;
    }
}
