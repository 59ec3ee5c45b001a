/*
 * Toolbar for the metadata viewer whose button menu lists the groups present in the shown file,
 * ordered as in AbstractMetadata's group id array. Choosing a menu action goes through a signal
 * mapper to metadataGroupChanged. That method sets the viewer's group, which rebuilds its table,
 * and the viewer in turn feeds its group list back through setGroups.
 */
package com.lanvevex.commons.ui.metadataviewer;

import com.lanvevex.commons.T;
import com.lanvevex.commons.metadata.AbstractMetadata;
import com.trolltech.qt.core.QSignalMapper;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.gui.QAction;
import com.trolltech.qt.gui.QActionGroup;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMenu;
import com.trolltech.qt.gui.QPalette;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QWidget;

import java.util.List;

public class MetadataViewerToolbar extends QWidget {
	

	public static final String END_OF_LINE = "\n";

	
	
	private MetadataViewer parent;

	private static final QSize smallSize=new QSize(8,8);
	private static final QSize iconSize=new QSize(16,16);
	
	
	
	private QSignalMapper mapperMetadatas;
	private QPushButton butHide;
	private QPushButton butMetadata;
	private List<String> menuGroups;

	

	public MetadataViewerToolbar(MetadataViewer parent) {
		this.parent = parent;
		
		String strSelectmetadatagroup = "Select metadata group";
			
		this.setBackgroundRole(QPalette.ColorRole.Dark);
		this.setAutoFillBackground(true);
		
		QHBoxLayout layout = new QHBoxLayout(this);
		
        
        
        layout.addWidget(new QLabel(T.tr("Metadata")));

		butMetadata = new QPushButton(strSelectmetadatagroup);
		layout.addWidget(butMetadata);

		layout.addStretch();

        // Runs before the viewer can hold this toolbar, so during this call the viewer does not
        // yet have it.
        parent.setGroupId(AbstractMetadata.getArrGroupIds()[0]);
	}

	



	/**
	 * A fresh mapper is made for each menu and parented to it, so it goes away with the menu;
	 * groups absent from the id array get no action.
	 */
	private QMenu getMenuMetadatas(
		QPushButton butMetadata, List<String> groups
	) {
		QMenu menuMetadatas = new QMenu();
		QActionGroup groupActionGroup = new QActionGroup(menuMetadatas);
		mapperMetadatas = new QSignalMapper(menuMetadatas);

		int counter = 0;

		for (String strGroup : AbstractMetadata.getArrGroupIds())
		{
			if (groups.contains(strGroup)) {
				
	            QAction action = new QAction(menuMetadatas);
	            action.setIcon(new QIcon("classpath:iconshock/48/notepad_write_48.png"));
	            action.setText(strGroup);

				action.triggered.connect(mapperMetadatas,"map()");
				
				// map() re-emits mappedString with the group name set here.
				mapperMetadatas.setMapping(action,strGroup);
				
				menuMetadatas.addAction(action);
				
				groupActionGroup.addAction(action);
	
				counter++;
			}
		}

		mapperMetadatas.mappedString.connect(this, 
			"metadataGroupChanged(String)"
		);

		return menuMetadatas;
	}

	/**
	 * Also called by the viewer when its current group is not among the file's groups.
	 */
	public void metadataGroupChanged(String gpStr)
	{
		parent.setGroupId(gpStr);
	}
	
	
	public void highlight() {
		this.setBackgroundRole(QPalette.ColorRole.Highlight);
	}


	/**
	 * Sets NoRole, not the Dark role set at construction.
	 */
	public void normal() {
		this.setBackgroundRole(QPalette.ColorRole.NoRole);
	}




	/**
	 * The group button's menu offers the groups of the file shown.
	 */
	public void setGroups(List<String> groups) {
		// List equality compares elements in order, so an unchanged list skips rebuilding the
		// menu.
		if (groups.equals(menuGroups))
			return;
		menuGroups = groups;
		QMenu oldMenu = butMetadata.menu();
		butMetadata.setMenu(getMenuMetadatas(butMetadata, groups));
		if (oldMenu != null) {
			// The replaced menu is released only after the new one is installed on the button.
			oldMenu.disposeLater();
		}
	}

}
