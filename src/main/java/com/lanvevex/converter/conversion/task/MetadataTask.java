package com.lanvevex.converter.conversion.task;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.T;
import com.lanvevex.commons.api.tagging.TaggingAPI;
import com.lanvevex.converter.conversion.parameters.ConvertParameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Reads, in one exiftool call, the metadata of a packet of files whose metadata is not cached
 * yet. InitTasks queues one before the conversions of the previous packet, so the metadata is
 * ready when the packet's own conversions rename, sort or rotate by it.
 */
public class MetadataTask extends ConvertTask {
	private static final Logger logger = Logger.getLogger(MetadataTask.class);

	private List<String> packet;

	public MetadataTask(List<String> lPaths, ConvertParameters params, ArrayList<String> packet) {
		super(lPaths, params);
		this.packet = packet;
	}

	@Override
	public void perform() {
		if (isStopped) { return; }
		progressText = T.tr("READING_IMAGE_METADATAS");
		total = packet.size();
		List<String> paths2read = new ArrayList<String>();
		for (String path : packet) {
			if (DynamicConfig.instance().getMetadatas(path) == null) {
				paths2read.add(path);
			}
		}
		try {
			// readAllTag stores what it reads in DynamicConfig.
			if (paths2read.size() > 0) { TaggingAPI.readAllTag(paths2read); }
		} catch (Throwable e) {
			logger.error("Reading metadata failed", e);
		}
		progress = total;
	}

	@Override
	public void after() {
	}
}
