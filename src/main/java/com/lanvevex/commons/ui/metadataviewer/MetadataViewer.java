/*
 * Shows one file's metadata as a key/value table limited to a single group. Each file's metadata
 * map is cached by path, so switching group or path rebuilds the table without reloading. Every
 * display call ends in updateModel, which falls back to an empty Key/Value table when path, group
 * or map is missing. It also keeps the toolbar's group menu in step with the groups the map holds.
 */
package com.lanvevex.commons.ui.metadataviewer;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.api.IndexingAPI;
import com.lanvevex.commons.api.tagging.PhotoTaggingAPI;
import com.lanvevex.commons.metadata.Metadata;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.util.Util;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QHeaderView;
import com.trolltech.qt.gui.QSizePolicy;
import com.trolltech.qt.gui.QTableView;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MetadataViewer extends QWidget {
	
	QTableView tableview;
	
	MetadataModel model;
	private String groupId;
	private String strPath;
	private MetadataViewerToolbar toolbar;
	private QWidget metaDock;
	
	/**
	 * A later load for a path replaces its map; nothing here removes entries, so clear keeps them.
	 */
	private Map<String,MetadataMap> hmMetadatas=new HashMap<String,MetadataMap>();
	
	public MetadataViewer(QWidget metaDock) {
		super(metaDock);
		
		this.metaDock=metaDock;
		
		this.setSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Expanding);;
		
		tableview=new QTableView(this);
		
        tableview.verticalHeader().setVisible(false);        
        tableview.horizontalHeader().setVisible(false);
		
        tableview.horizontalHeader().setResizeMode(QHeaderView.ResizeMode.Stretch);
        // This model is not attached to the table; the table gets its first model from updateModel
        // or updateForNull.
        model=new MetadataModel();
        
        
        tableview.setSizePolicy(QSizePolicy.Policy.Expanding,QSizePolicy.Policy.Expanding);   
        
        QFont font=new QFont();
        font.setFamily("Arial");
        font.setBold(false);
        font.setPixelSize(9);
        font.setStyleStrategy(QFont.StyleStrategy.PreferAntialias);
        tableview.setFont(font);
        
        QVBoxLayout layout=new QVBoxLayout();
        layout.addWidget(tableview);
		this.setLayout(layout);
	}
	
	/**
	 * Overwrites cached maps for the same paths without refreshing the table.
	 */
	public void cacheEverything(List<String> lFileList) {
		hmMetadatas.putAll(PhotoTaggingAPI.readTag(lFileList));
	}
	
	
	public void closeIt() {
		metaDock.hide();
	}
	
	public void show(String strPath) {
		this.strPath=strPath;
		
		
		Util.tic();
		MetadataMap hmMetadata=IndexingAPI.loadMetadataFromCache(strPath);
		hmMetadatas.put(strPath, hmMetadata);
		Util.toc("loadMetadataFromCache");
		
		updateModel(hmMetadata);

	}
	
	public void showFromDynamic(String strPath) {
		this.strPath=strPath;
		MetadataMap hmMetadata=DynamicConfig.instance().getMetadatas(strPath);
		hmMetadatas.put(strPath, hmMetadata);
		updateModel(hmMetadata);
	}
	
	
	
	/**
	 * If the current group is missing, the first group found is chosen and the toolbar is told.
	 * For a toolbar built on this viewer, metadataGroupChanged calls setGroupId, which re-enters
	 * here once and then finds the group. Example: k1 in A, k2 in B and groupId C give [A, B], so
	 * A is chosen and only k1 is shown. A non-empty map needs setToolbar done first.
	 */
	private void updateModel(MetadataMap hmMetadata) {
		
		if (strPath==null || groupId==null || hmMetadata==null) {
			updateForNull();
			return;
		}
		
		
		List<String> lGroups=getGroupList(hmMetadata);
		
		if (lGroups.size()==0) {
			updateForNull();
			return;
		}
		
		// change group display
		if (!lGroups.contains(groupId)) {
			groupId=lGroups.get(0);
			toolbar.metadataGroupChanged(groupId);
		}
		
		toolbar.setGroups(lGroups);
				
        Set<String> keys=hmMetadata.keySet();
		
		
		model=buildModelForGroup(Collections.singletonList(groupId),hmMetadata,keys);
		
		tableview.setModel(model);
	}

	private void updateForNull() {
		MetadataModel model = new MetadataModel();
		
		model.insertColumns(0, 2);
		List<String> list=new ArrayList<String>();
        list.add("Key");
        list.add("Value");
        model.setHorizontalHeaderLabels(list);
        
        // The toolbar can be unset here, as when setGroupId runs before setToolbar has been given
        // it.
        if (toolbar!=null) {
        	toolbar.setGroups(new ArrayList<String>());
        }
        
        this.model=model;
		tableview.setModel(model);
	}
	
	
	/**
	 * Each match is inserted at row 0, so rows come out in the reverse of the key set's iteration
	 * order.
	 */
	private MetadataModel buildModelForGroup(List<String> lGroups, MetadataMap hmMetadata,
			Set<String> keys) {
		MetadataModel model;
		model=new MetadataModel();
		model.insertColumns(0, 2);
		List<String> list=new ArrayList<String>();
        list.add("Key");
        list.add("Value");
        model.setHorizontalHeaderLabels(list);
		
        int row=0;
        
        for (String group : lGroups) {
        	
        	for (String key : keys) {
        		Metadata metadata = hmMetadata.get(key);
        
        		if (metadata!=null && metadata.groupid.equals(group)) {
        			model.insertRows(0, 1);
        			model.setData(0,0, metadata.key);
        			model.setData(0,1, metadata.value);
                
        			row++;
        		}
        	}
        }
        
		return model;
	}

	/**
	 * Collects distinct group ids in key-iteration order, so groups A, B, A give [A, B].
	 */
	private List<String> getGroupList(MetadataMap hmMetadata) {
		List<String> lGroups=new ArrayList<String>();
		Set<String> keys=hmMetadata.keySet();
        for (String key : keys) {
        	String group=hmMetadata.get(key).groupid;
        	if (!lGroups.contains(group)) {
        		lGroups.add(group);
        	}
        }
        
        // remove the Contenta & ExifTool groups
        lGroups.remove("Contenta");
        lGroups.remove("ExifTool");
        
		return lGroups;
	}
	
	
	
	
	


	/**
	 * Reads only the cache, so a path never loaded gives an empty table.
	 */
	public void setGroupId(String groupid) {
		
		this.groupId=groupid;
		
		MetadataMap hmMetadata=hmMetadatas.get(strPath);
		updateModel(hmMetadata);
		
	}

	public void setToolbar(MetadataViewerToolbar toolbar) {
		this.toolbar=toolbar;
	}

	public void loadMetadata(String path) {
		this.strPath=path;
		MetadataMap hmMetadata=hmMetadatas.get(strPath);
		updateModel(hmMetadata);
	}

	/**
	 * Keeps the cache, path and group, so setGroupId or loadMetadata can show the data again.
	 */
	public void clear() {
		updateForNull();
	}
	
	
	
	
	
}
