/*
 * Holds a photo's file name and camera metadata and turns them into a URL query string. The
 * constructor fills the fields once from the metadata map that DynamicConfig returns for the path.
 * getGetParams later joins the fields, each passed through encode, into eleven key=value pairs.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.util.FileUtil;
import com.sun.jndi.toolkit.url.UrlUtil;

import java.io.UnsupportedEncodingException;

public class ImageInfo {

	private String imageWidth;
	private String imageHeight;
	private String cameraMake;
	private String cameraModel;
	private String cameraLens;
	private String cameraFocalLength;
	private String cameraExposureTime;
	private String cameraAperture;
	private String cameraISO;
	private String cameraCreateDate;
	private String name;

	/**
	 * When no metadata map exists for the path, only name is set, and every other field stays null
	 * and is later sent as an empty value.
	 */
	public ImageInfo(String path) {
		
		name = FileUtil.getName(path);
		
		MetadataMap metadataMap = DynamicConfig.instance().getMetadatas(path);
		if (metadataMap != null) {
			imageWidth = metadataMap.getImageWidth();
			imageHeight = metadataMap.getImageHeight();
			cameraMake = metadataMap.getImageCameraMake();
			cameraModel = metadataMap.getImageCameraModel();
			cameraLens = metadataMap.getImageCameraLens();
			cameraFocalLength = metadataMap.getImageFocalLength();
			cameraExposureTime = metadataMap.getImageExposureTime();
			cameraAperture = metadataMap.getImageAperture();
			cameraISO = metadataMap.getImageISO();
			cameraCreateDate = metadataMap.getImageCreateDate();
		}
	}

	/**
	 * Keys follow a fixed order from width to createdate; if encoding fails, the result is an
	 * empty string rather than a partial query.
	 */
	public String getGetParams() {
		try {
			String params = "width=" + encode(imageWidth) + "&height="
					+ encode(imageHeight) + "&name=" + encode(name) + "&make="
					+ encode(cameraMake) + "&model=" + encode(cameraModel)
					+ "&lens=" + encode(cameraLens) + "&focallength="
					+ encode(cameraFocalLength) + "&exposuretime="
					+ encode(cameraExposureTime) + "&aperture="
					+ encode(cameraAperture) + "&iso=" + encode(cameraISO)
					+ "&createdate=" + encode(cameraCreateDate);
			return params;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	private String encode(String s) throws UnsupportedEncodingException {
		if (s == null)
			s = "";
		// A null value becomes empty, giving for example "make=&model=...", and ampersands are
		// dropped before encoding, so "A&B" is sent as AB.
		String res = s.replaceAll("&", "");
		return UrlUtil.encode(res, "UTF-8");
	}

};
