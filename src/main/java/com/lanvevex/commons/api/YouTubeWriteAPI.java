package com.lanvevex.commons.api;

import com.google.gdata.client.youtube.YouTubeService;
import com.google.gdata.data.media.MediaFileSource;
import com.google.gdata.data.media.mediarss.MediaCategory;
import com.google.gdata.data.media.mediarss.MediaDescription;
import com.google.gdata.data.media.mediarss.MediaKeywords;
import com.google.gdata.data.media.mediarss.MediaTitle;
import com.google.gdata.data.youtube.VideoEntry;
import com.google.gdata.data.youtube.YouTubeMediaGroup;
import com.google.gdata.data.youtube.YouTubeNamespace;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Upload of a video to YouTube through the GData API
 */
public class YouTubeWriteAPI {

	private static final Logger logger = Logger.getLogger(YouTubeWriteAPI.class);

	private static final String APPLICATION_NAME = "Contenta";
	private static final String UPLOAD_URL = "https://uploads.gdata.youtube.com/feeds/api/users/default/uploads";

	/**
	 * The category names shown to the user and the YouTube category terms
	 */
	private static final String[][] CATEGORIES = { { "Autos & Vehicles", "Autos" }, { "Comedy", "Comedy" },
			{ "Education", "Education" }, { "Entertainment", "Entertainment" }, { "Film & Animation", "Film" },
			{ "Gaming", "Games" }, { "Howto & Style", "Howto" }, { "Music", "Music" }, { "News & Politics", "News" },
			{ "Nonprofits & Activism", "Nonprofit" }, { "People & Blogs", "People" }, { "Pets & Animals", "Animals" },
			{ "Science & Technology", "Tech" }, { "Sports", "Sports" }, { "Travel & Events", "Travel" } };

	/**
	 * Log in with the account, then upload.
	 * 
	 * @return "OK" when the video is uploaded, otherwise the error message
	 */
	public static String uploadVideo(String user, String pwd, String filename, String mimeType, String title,
			String description, List<String> keywords, String category, boolean isPrivate) throws IOException {
		YouTubeService service = new YouTubeService(APPLICATION_NAME);
		try {
			service.setUserCredentials(user, pwd);
		} catch (AuthenticationException e) {
			logger.debug("YouTubeWriteAPI login: " + e.getMessage());
			return "Error authenticating: " + e.getMessage();
		}
		return uploadVideo(service, filename, mimeType, title, description, keywords, category, isPrivate);
	}

	/**
	 * Upload with a service that is already logged in.
	 * 
	 * @param category a name from the category list ("Film & Animation") or a YouTube term ("Film")
	 * @return "OK" when the video is uploaded, otherwise the error message
	 */
	public static String uploadVideo(YouTubeService service, String filename, String mimeType, String title,
			String description, List<String> keywords, String category, boolean isPrivate) throws IOException {
		VideoEntry entry = new VideoEntry();
		YouTubeMediaGroup group = entry.getOrCreateMediaGroup();

		group.setTitle(new MediaTitle());
		group.getTitle().setPlainTextContent(title);
		group.setDescription(new MediaDescription());
		group.getDescription().setPlainTextContent(description);
		group.setKeywords(new MediaKeywords());
		if (keywords != null)
			group.getKeywords().addKeywords(keywords);
		group.addCategory(new MediaCategory(YouTubeNamespace.CATEGORY_SCHEME, categoryTerm(category)));
		group.setPrivate(isPrivate);

		entry.setMediaSource(new MediaFileSource(new File(filename), mimeType));
		try {
			service.insert(new URL(UPLOAD_URL), entry);
			return "OK";
		} catch (ServiceException e) {
			logger.debug("YouTubeWriteAPI upload: " + e.getMessage());
			return e.getMessage();
		}
	}

	private static String categoryTerm(String category) {
		for (String[] c : CATEGORIES) {
			if (c[0].equals(category))
				return c[1];
		}
		return category;
	}
}
