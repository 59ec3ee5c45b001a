/*
 * Builds the list of conversion tasks for the selected paths and hands it to the owning widget.
 * perform first reads tags when renaming or subfolders are on, then creates an optional PDF album
 * task. After that it adds one multipage task for all paths, one multipage task per path, or one
 * image task per path. For per-path tasks, getNewPath writes the destination into the inherited
 * strOut just before each task is built, using a running counter and a common root folder. The
 * finished list is queued on the Qt event thread, where the widget's checkAndQueueTasks is run.
 */
package com.lanvevex.converter.conversion.task;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.tagging.TaggingAPI;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.commons.util.MetadataUtil;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.trolltech.qt.gui.QApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class InitTasks extends ConvertTask {
	/**
	 * Progress total for this task; progress is counted up by one as each task is created, not by
	 * this number.
	 */
	private int nbTasks;
	private ConvertWidget parent;
	private String strOutPDFAlbum;
	private String strOutMultipage;
	
	private static final Logger logger = Logger.getLogger(InitTasks.class);
	
	public InitTasks(ConvertWidget parent, List<String> paths, ConvertParameters params, int nbTasks,
			String strOutPDFAlbum, String strOutMultipage){
		super(paths, params);
		this.parent = parent;
		this.nbTasks = nbTasks;
		this.strOutPDFAlbum = strOutPDFAlbum;
		this.strOutMultipage = strOutMultipage;
	}
	public void after() {
	}
	
	public void perform() {
		final String INITIALIZING_CONVERSION_TASKS = T.tr("INITIALIZING_CONVERSION_TASKS");
		final String READING_IMAGE_METADATAS = T.tr("READING_IMAGE_METADATAS"); 
		logger.debug("InitTasks.perform()");
		if(this.isStopped){
			return;
		}

		final List<ConvertTask> listTasks = new ArrayList<ConvertTask>();
		
		// first read the metadata of all selected files if needed
		try{
			// A failure while reading tags is only logged at debug level, and task creation goes
			// on without them.
			if(this.params.renameParams.doRename || params.subfoldersParams.doSubfolders){
				this.progressText = READING_IMAGE_METADATAS;
				TaggingAPI.readAllTag(lPaths);
			}
		}catch(Throwable t){
			logger.debug("InitTasks.readAllTag exception:" + t.getMessage());
		}
		logger.debug("InitTasks.readAllTag done.");

		// A stop during tag reading ends here, and nothing is queued.
		if(this.isStopped){
			return;
		}

		this.progressText = INITIALIZING_CONVERSION_TASKS;
		
		this.total = nbTasks;
		
		// With null paths no task is built, yet an empty list is still handed to the widget below.
		if(lPaths != null){
			//1st go through the images and create a album in pdf
			if(this.params.pdfParams.doPDFAlbum){
				ConvertTask task = new ConvertPDFAlbum(lPaths, params, this.strOutPDFAlbum);
				listTasks.add(task);
				progress++;
			}
			
			//if multipage, add a single task converting all images into one multipage file
			//if not multipage, add tasks to convert every image/page to the new format
			
			if(this.params.basicParams.doConvert || this.params.renameParams.doRename 
					|| this.params.subfoldersParams.doSubfolders){
				if(!params.basicParams.doMultipage){
					if(this.params.basicParams.doManyMultipage){
						// The counter starts at the rename start number and rises by one per path,
						// so with startNum 1 the third path gets counter 3.
						int counter = this.params.renameParams.startNum;
						String root = "";
						// The common prefix is only needed when subfolders are off, to keep the
						// source folder layout under the output directory; an empty root skips
						// that step.
						if(! params.subfoldersParams.doSubfolders){
							root = FileUtil.findCommonPrefix(lPaths);
						}
						
						for(String path : lPaths){
							if(this.isStopped){
								// On stop the loop breaks, but the tasks built so far are still
								// queued.
								break;
							}
							// Sets strOut, which the next task constructor reads, so this call
							// must come before it.
							getNewPath(path, counter, root);
							
							List<String> list = new ArrayList<String>();
							list.add(path);
							ConvertTask task = new ConvertMultipage(list, params, strOut);
							listTasks.add(task);
							progress++;
							counter++;
						}
					}else{
						int counter = this.params.renameParams.startNum;
						String root = "";
						if(! params.subfoldersParams.doSubfolders){
							root = FileUtil.findCommonPrefix(lPaths);
						}
						for(String path : lPaths){
							if(this.isStopped){
								break;
							}
							getNewPath(path, counter, root);

							ConvertTask task = new ConvertImage(path, params, strOut);
							listTasks.add(task);
							progress++;
							counter++;
						}
					}
				}else{
					// All paths go into one multipage file at the path the caller supplied.
					ConvertTask task = new ConvertMultipage(lPaths, params, strOutMultipage);
					listTasks.add(task);
					progress++;
				}
			}
		}
		
		logger.debug("InitTasks.checkAndQueueTasks to start.");

		// The list is complete before this point, and the widget receives it on the Qt GUI thread.
		QApplication.invokeLater(new Runnable(){
			public void run(){
				parent.checkAndQueueTasks(listTasks, params);
			}});


	}
	
	
	
	/**
	 * Computes the destination for one source file into strOut. For example, "a.png" with convert
	 * on and format "jpg" gives "a.jpg" unless a rename pattern replaces it. The file is placed
	 * under the output directory plus either an interpreted subfolder or the part of the source
	 * path below root.
	 */
	private void getNewPath(String path, int counter, String root) {
		String filenameOut = FileUtil.getNameNoExtension(path) + ".";
		if(params.basicParams.doConvert){
			filenameOut += params.basicParams.format;
		}else{
			filenameOut += FileUtil.getExtension(path);
		}

		String pathOut = params.basicParams.directory;
		
		// The map gets filename values, then the file's stored metadata, then filename values
		// again; the rename and folder patterns read from this map.
		MetadataMap hm = MetadataUtil.getMetadataFilename(filenameOut);
		MetadataMap metadatas = DynamicConfig.instance().getMetadatas(path);
		if(metadatas != null){
			hm.putAll(metadatas);
		}
		hm.putAll(MetadataUtil.getMetadataFilename(filenameOut));
	
		if(params.renameParams.doRename){
			//add the counter metadata used by the rename pattern
			hm.putAll(MetadataUtil.getMetadataCounter(counter, params.renameParams.nbDigits));

			filenameOut = FileUtil.interpretFilename(params.renameParams.pattern, hm);
		}
		
		if(params.subfoldersParams.doSubfolders){
			String pattern4folder = this.params.subfoldersParams.pattern;
			String ext = FileUtil.getExtension(path);
			// %ext% becomes the source extension, not the target format, before the folder pattern
			// is interpreted.
			pattern4folder = pattern4folder.replaceAll("%ext%", ext);
			pathOut = FileUtil.interpretFolder(pattern4folder, pathOut, hm);
			
		}else if(root.length() > 0){
			//keep the source folder structure below the common root
			String extractedRoot = FileUtil.extractRoot(path, root);
			if(extractedRoot != null && extractedRoot.length() > 0){
				pathOut += "/" + extractedRoot;
			}
		}

		//build the destination path
		strOut = pathOut + "/" + filenameOut; 
		
	}

}
