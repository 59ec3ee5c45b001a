/*
 * Builds every conversion task for a run and hands the list to the ConvertWidget. The paths are
 * cut into packets of 99. When rotation, renaming or subfolders need metadata, the first packet's
 * metadata is read at once, and each later packet gets a MetadataTask queued just before the
 * conversions of the packet ahead of it. Whole-run tasks for the PDF album, slideshow or a single
 * multipage file come next. Then come either one task per file for the one-multipage-per-file
 * mode, or the conversions of the last packet.
 */
package com.lanvevex.converter.conversion.task;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.ImageAPI;
import com.lanvevex.commons.api.tagging.TaggingAPI;
import com.lanvevex.commons.util.FileUtil;
import com.lanvevex.converter.Main;
import com.lanvevex.converter.conversion.ConvertWidget;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;
import com.trolltech.qt.gui.QApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class InitTasks extends ConvertTask {
    /**
     * Expected task count from the caller, used as total once the packet loop is done; it is not
     * compared with the tasks actually built.
     */
    private int nbTasks;
    private ConvertWidget parent;
    /**
     * Output paths for the whole-run tasks; strOutMultipage also decides, through
     * ImageAPI.isPotentiallyMultipage, whether the run writes a single multipage file.
     */
    private String strOutPDFAlbum, strOutMultipage, strOutSlideshow;
    private static final Logger logger = Logger.getLogger(InitTasks.class);

    public InitTasks(ConvertWidget parent, List<String> lPaths, ConvertParameters params,
            int nbTasks, String strOutPDFAlbum, String strOutMultipage, String strOutSlideshow) {
        super(lPaths, params);
        this.parent = parent;
        this.nbTasks = nbTasks;
        this.strOutPDFAlbum = strOutPDFAlbum;
        this.strOutMultipage = strOutMultipage;
        this.strOutSlideshow = strOutSlideshow;
    }

    @Override
    public void after() {
    }

    @Override
    public void perform() {
        final String strInitializingConversionTasks = T.tr("INITIALIZING_CONVERSION_TASKS");
        final String strReadingImageMetadata = T.tr("READING_IMAGE_METADATAS");

        logger.debug("InitTasks.perform()");
        // Returning here skips the invokeLater at the end, so the widget receives nothing.
        if (isStopped) { return; }
        final List<ConvertTask> listTasks = new ArrayList<ConvertTask>();

        // We split all paths list into packets of 99 paths:
        ArrayList<ArrayList<String>> allPathsPackets = new ArrayList<ArrayList<String>>();
        ArrayList<String> packet = null;
        int count = 0;
        for (String path: lPaths) {
            if (count == 0) {
                packet = new ArrayList<String>();
            }
            packet.add(path);

            count++;
            if (count == 99) {
                allPathsPackets.add(packet);
                count = 0;
                packet = new ArrayList<String>();
            }
        }
        // Only a partly filled packet is left to store here: 250 paths give two stored packets of
        // 99 and this adds the last 52, while with 198 paths count is back to 0 and the fresh
        // empty packet is dropped.
        if (count > 0 && packet != null && !packet.isEmpty()) {
            allPathsPackets.add(packet);
        }

        // Reading the missing metadatas of the first packet at once:
        if (params.basicParams.autorotate || params.renameParams.doRename ||
                params.subfoldersParams.doSubfolders) {
            progressText = strReadingImageMetadata;
            List<String> paths2read = new ArrayList<String>();
            logger.debug("InitTasks.for loop start");
            for (String path: allPathsPackets.get(0)) {
                // Paths whose metadata DynamicConfig already holds are skipped, so only uncached
                // files go to TaggingAPI.readAllTag in one call.
                if (DynamicConfig.instance().getMetadatas(path) == null) {
                    paths2read.add(path); }
            }

            logger.debug("InitTasks.readAllTag start");
            try {
                System.out.println("InitTasks.Reading metadata for " + paths2read.size());
                if (paths2read.size() > 0) { TaggingAPI.readAllTag(paths2read); }
            } catch (Throwable e) {
                logger.error("Reading metadata failed", e);
            }
        }

        // Sequence number given to each file task and raised after each one; it is not reset
        // between packets, so with startNum 1 and 250 paths the packets get 1-99, 100-198 and
        // 199-250.
        int start = params.renameParams.startNum;

        // Processing all packets but the last one: the metadata of each packet
        // is read while the previous packet is converted.
        for (int i = 1; i < allPathsPackets.size(); i++) {
            if (isStopped) { return; }
            // Reading the metadata of all pathes of the current packet:
            if (params.basicParams.autorotate || params.renameParams.doRename ||
                    params.subfoldersParams.doSubfolders) {
                MetadataTask task = new MetadataTask(
                        lPaths, params, allPathsPackets.get(i));
                listTasks.add(task);
            }

            if (params.basicParams.doConvert || params.renameParams.doRename ||
                    params.subfoldersParams.doSubfolders) {
                // Per-packet conversions are built only when the run writes neither one multipage
                // file nor one multipage file per source, which is the case the final else below
                // completes; the MetadataTasks above are queued in every mode.
                if (!ImageAPI.isPotentiallyMultipage(strOutMultipage) ||
                        !params.basicParams.doSingleMultipage && !params.basicParams.isAnimated) {
                    if (!params.basicParams.doManyMultipage) {
                        // Finding the common prefix of the source paths.
                        String prefix = "";
                        // The prefix is taken over all paths of the run, not this packet, so every
                        // packet is placed relative to the same base.
                        if (!params.subfoldersParams.doSubfolders) {
                            prefix = FileUtil.findCommonPrefix(lPaths);
                        }

                        for (String path: allPathsPackets.get(i-1)) {
                            // After this break the stop checks that follow return, so nothing is
                            // queued.
                            if (isStopped) { break; }
                            ConvertTask task;

                            if (Main.isContentaVideoConverter()) {
                                task = new ConvertVideo(path, params, prefix, start);
                            }
                            else if (Main.isContentaAudioConverter()) {
                                task = new ConvertAudio(path, params, prefix, start);
                            }
                            else {
                                task = new ConvertImage(path, params, prefix, start);
                            }

                            listTasks.add(task);
                            // progress counts the file and whole-run tasks built; MetadataTasks
                            // are not counted.
                            progress++;
                            start++;
                        }
                    }
                }
            }
        }

        if (isStopped) { return; }
        progressText = strInitializingConversionTasks;
        // total is set from nbTasks only here, after the packet loop.
        total = nbTasks;

        if (lPaths != null){
            //Adding "global" tasks.
            if (params.pdfParams.doPDFAlbum) {
                // The album and the slideshow each cover the whole path list in one task.
                listTasks.add(new ConvertPDFAlbum(lPaths, params, strOutPDFAlbum));
                progress++;
            }

            if (params.slideshowParams.doSlideshow) {
                listTasks.add(new ConvertSlideshow(lPaths, params, strOutSlideshow));
                progress++;
            }

            if (params.basicParams.doConvert || params.renameParams.doRename ||
                    params.subfoldersParams.doSubfolders) {
                // Exact opposite of the packet-loop test, so in this case the packet loop built no
                // conversions and one ConvertMultipage takes all paths.
                if (ImageAPI.isPotentiallyMultipage(strOutMultipage) &&
                        (params.basicParams.doSingleMultipage || params.basicParams.isAnimated)) {
                    listTasks.add(new ConvertMultipage(lPaths, params, strOutMultipage));
                    progress++;
                }
                else if (params.basicParams.doManyMultipage) {
                    start = params.renameParams.startNum;
                    String prefix = "";
                    if (!params.subfoldersParams.doSubfolders){
                        prefix = FileUtil.findCommonPrefix(lPaths);
                    }

                    for (String path : lPaths) {
                        // A stop here breaks out yet still reaches the invokeLater below, so the
                        // tasks built so far are handed to the widget.
                        if (isStopped) { break; }
                        // getNewPath runs before strOut is tested, and the test is made per file,
                        // so each file gets either its own ConvertMultipage over a one-element
                        // list or the usual per-variant task.
                        getNewPath(path, start, prefix);
                        ArrayList<String> lpath = new ArrayList<String>();
                        lpath.add(path);
                        ConvertTask task;

                        if (ImageAPI.isPotentiallyMultipage(strOut)) {
                            task = new ConvertMultipage(lpath, params, strOut);
                        }
                        else if (Main.isContentaVideoConverter()) {
                            task = new ConvertVideo(path, params, prefix, start);
                        }
                        else if (Main.isContentaAudioConverter()) {
                            task = new ConvertAudio(path, params, prefix, start);
                        }
                        else {
                            task = new ConvertImage(path, params, prefix, start);
                        }

                        listTasks.add(task);
                        progress++;
                        start++;
                    }
                }

                // Note: at that point we have already processed batches of paths
                // by batches of 99 at the beginning of this function. So now we
                // process the paths of the remaining last batch:
                else {
                    String prefix = "";
                    if (!params.subfoldersParams.doSubfolders){
                        prefix = FileUtil.findCommonPrefix(lPaths);
                    }

                    // The last batch of paths:
                    ArrayList<String> paths = allPathsPackets.get(allPathsPackets.size() - 1);
                    for (String path: paths) {
                        // As above, a stop still hands the tasks built so far to the widget.
                        if (isStopped) { break; }
                        ConvertTask task;

                        if (Main.isContentaVideoConverter()) {
                            task = new ConvertVideo(path, params, prefix, start);
                        }
                        else if (Main.isContentaAudioConverter()) {
                            task = new ConvertAudio(path, params, prefix, start);
                        }
                        else {
                            task = new ConvertImage(path, params, prefix, start);
                        }

                        listTasks.add(task);
                        progress++;
                        start++;
                    }
                }
            }
        }

        logger.debug("InitTasks.checkAndQueueTasks to start.");
        // The widget is called through QApplication.invokeLater, so checkAndQueueTasks runs later
        // on the Qt event loop thread rather than inside perform; listTasks is final so the
        // Runnable can capture it.
        QApplication.invokeLater(new Runnable() {
            @Override
            public void run() {
                parent.checkAndQueueTasks(listTasks, params);
            }
        });
    }
}
