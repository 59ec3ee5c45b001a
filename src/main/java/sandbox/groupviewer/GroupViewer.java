/*
 * Shows the files of one directory as six groups of thumbnails in a ThumbView, with a slider that
 * sets the thumbnail size. main sets the install directory, builds and shows the window, then
 * schedules userAction to run once the event loop starts. userAction turns every file into a Doc,
 * splits them into six equal groups and loads the groups into the view. The slider stores its
 * value as both thumbnail width and height in the shared CommonConfig singleton before asking the
 * view to resize.
 */
package sandbox.groupviewer;

import com.lanvevex.commons.CommonConfig;
import com.lanvevex.commons.collection.Doc;
import com.lanvevex.commons.collection.Group;
import com.lanvevex.commons.ui.thumbview.ThumbView;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QModelIndex;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QSlider;
import com.trolltech.qt.gui.QVBoxLayout;
import com.trolltech.qt.gui.QWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupViewer extends QWidget {

	private ThumbView view;

	public static void main(String[] args) {
		QApplication.initialize(args);
		final String INSTALL_DIR = "C:\\ContentaConverter-BASIC";
		CommonConfig.instance().setInstallDir(INSTALL_DIR);

		GroupViewer me = new GroupViewer();
		me.prepareUI();
		me.show();

		// The timer defers the directory scan until the window is shown; the slot string must
		// match the method signature exactly or the call is never made.
		QTimer.singleShot(250, me, "userAction()");
		QApplication.exec();
		
		QCoreApplication.quit();
		System.exit(0);
	}

	
	public void userAction() {
		String userpath = "D:\\AAA test vids\\img";
		File file = new File(userpath);
		String[] arrList = file.list();
		// list() returns null when the path is not a readable directory, and the window then stays
		// empty.
		if (arrList == null) {
			return;
		}
		Doc[] docs = new Doc[arrList.length];
		int docIndex = 0;
		for (String filename : arrList) {
			docs[docIndex] = Doc.create(userpath + "\\" + filename,false,false);
			docIndex++;
		}
		
		List<Group> lGroups = new ArrayList<Group>();
		for (int groupIndex=0; groupIndex<6; groupIndex++) {
			Group group = new Group();
			// Integer division gives each of the six groups length/6 files. Up to five leftover
			// files join no group, and fewer than six files leave all groups empty (an empty group has no centroid).
			for (int j=0; j<arrList.length/6; j++) {
				// The product is taken before dividing, so with 20 files group 3 starts at 60/6 =
				// 10, not 9, and file 9 falls into no group.
				int itemIndex = (groupIndex * arrList.length/6) + j;
				System.out.println(itemIndex);
				group.add(docs[itemIndex]);
			}
			// the thumbnail of a group is the one of its centroid
			group.computeCentroid();
			lGroups.add(group);
		}
		
		view.loadGroups(lGroups);
	}

	public void on_thumbnail_activated(QModelIndex qmi) {
		view.getPathFromQmi(qmi);
	}

	private void prepareUI() {
		view = new ThumbView(this);
		view.activated.connect(this, "on_thumbnail_activated(QModelIndex)");

		// query + view controls
		QSlider sldThumbnail = new QSlider();
		sldThumbnail.setMinimum(32);
		sldThumbnail.setMaximum(200);
		sldThumbnail.setOrientation(Qt.Orientation.Horizontal);
		sldThumbnail.setFixedWidth(90);
		// Qt clamps the stored width into the slider's 32 to 200 range.
		sldThumbnail
				.setSliderPosition(CommonConfig.instance().getThumbW());
		sldThumbnail.setToolTip(sldThumbnail.value() + "px");
		sldThumbnail.valueChanged.connect(this, "on_thumbs_resized(int)");

		QHBoxLayout hlayoutQueryToolbar = new QHBoxLayout();
		hlayoutQueryToolbar.addWidget(new QLabel("Thumbnail: smaller"));
		hlayoutQueryToolbar.addWidget(sldThumbnail);
		hlayoutQueryToolbar.addWidget(new QLabel("larger"));
		hlayoutQueryToolbar.addStretch();

		// main layout
		QVBoxLayout layoutMain = new QVBoxLayout();
		layoutMain.addLayout(hlayoutQueryToolbar);
		layoutMain.addWidget(view);

		this.setLayout(layoutMain);

		// Apply the stored thumb size after layout.
		on_thumbs_resized(sldThumbnail.value());
	}

	public void on_thumbs_resized(int value) {
		// Width and height get the same value, so thumbnails stay square; resizeViews runs only
		// after both are stored.
		CommonConfig.instance().setThumbW(value);
		CommonConfig.instance().setThumbH(value);
		view.resizeViews();
	}
}
