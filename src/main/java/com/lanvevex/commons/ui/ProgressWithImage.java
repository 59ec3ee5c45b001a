/*
 * A modal progress dialog that appears with no delay and has a fixed size. Its label shows a
 * message, optionally an image, and a shortened file path. init shows the dialog and sets the
 * range to 0..nbTasksInit, and the setMessageNow methods replace the label text.
 */
package com.lanvevex.commons.ui;

import com.lanvevex.commons.util.FileUtil;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QProgressDialog;

public class ProgressWithImage extends QProgressDialog
{

	public ProgressWithImage()
	{
		String strInProgress = "In Progress...";
		String strCancel = "Cancel";
		this.setMinimumDuration(0);//show the progress bar without delay
		this.setModal(true);
		this.setWindowIcon(new QIcon("classpath:iconshock/48/mypc_48.png"));
		this.setWindowTitle(strInProgress);
		this.setCancelButtonText(strCancel);		
		this.resize(290,150);
		this.setMaximumWidth(450);
		// The minimum and maximum are equal in both directions, so the window stays at 450 by 450
		// whatever the earlier resize asked for.
		this.setMinimumWidth(450);
		this.setMaximumHeight(450);
		this.setMinimumHeight(450);
	}
	
	public void init(int nbTasksInit)
	{
		this.show();
		this.setRange(0, nbTasksInit);
	}
	
	public void setMessageNow(String txt, String imgSource, String path)
	{
		// The label is built as rich text, with the image loaded from imgSource through an img tag
		// and the path shortened by FileUtil.getFriendlyPath.
		this.setLabelText(txt+"<br><br><img src='"+imgSource+"'></img><br>"+FileUtil.getFriendlyPath(path,55));
	}
	
	public void setMessageNow(String txt, String path)
	{
		// Same label without an image, e.g. while a video is encoded or uploaded.
		this.setLabelText(txt+"<br><br>"+FileUtil.getFriendlyPath(path,55));
	}
}
