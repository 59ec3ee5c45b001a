/*
 * Collects a file's display name and image and camera metadata from the DynamicConfig lookup, and
 * turns them into a URL query string for an HTTP GET.
 */
package com.lanvevex.commons.api;

import com.lanvevex.commons.DynamicConfig;
import com.lanvevex.commons.metadata.MetadataMap;
import com.lanvevex.commons.util.FileUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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
	 * When no metadata is found, every field except name stays null and is later sent as an empty
	 * value.
	 */
	public ImageInfo (String filename) {
		this.name = FileUtil.getName(filename);
		MetadataMap metadatas = DynamicConfig.instance().getMetadatas(filename);
		if (metadatas != null) {
			this.imageWidth = metadatas.getImageWidth();
			this.imageHeight = metadatas.getImageHeight();
			this.cameraMake = metadatas.getImageCameraMake();
			this.cameraModel = metadatas.getImageCameraModel();
			this.cameraLens = metadatas.getImageCameraLens();
			this.cameraFocalLength = metadatas.getImageFocalLength();
			this.cameraExposureTime = metadatas.getImageExposureTime();
			this.cameraAperture = metadatas.getImageAperture();
			this.cameraISO = metadatas.getImageISO();
			this.cameraCreateDate = metadatas.getImageCreateDate();
		}
	}

	/**
	 * Every value passes through encode, so the result always carries the same eleven keys in
	 * fixed order, starting "width=…&height=…&name=…".
	 */
	public String getGetParams() {
		try {
			return "width=" + encode(imageWidth) + "&height=" + encode(imageHeight) +
					"&name=" + encode(name) + "&make=" + encode(cameraMake) + "&model=" + encode(cameraModel) + 
					"&lens=" + encode(cameraLens) + "&focallength=" + encode(cameraFocalLength) + 
					"&exposuretime=" + encode(cameraExposureTime) + "&aperture=" + encode(cameraAperture) +
					"&iso=" + encode(cameraISO) + "&createdate=" + encode(cameraCreateDate); 
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Gives an empty query string when encoding fails.
			return "";
		}
	}

	/**
	 * Drops every '&' before UTF-8 form encoding, so "f/2.8 & up" becomes "f%2F2.8++up"; null
	 * becomes an empty value.
	 */
	private String encode(String str) throws UnsupportedEncodingException {
		if (str == null) str = "";

		return URLEncoder.encode(str.replaceAll("&", ""), StandardCharsets.UTF_8);
	}
}
