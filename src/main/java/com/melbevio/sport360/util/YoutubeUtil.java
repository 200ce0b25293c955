package com.melbevio.sport360.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeUtil {
	public static String getYoutubeId(String youtubeUrl) {
		String youtubeID = null;
		try {
			// Takes the text after watch?v=, /videos/, embed/ or youtu.be/ up to #, & or ?, so
			// ".../watch?v=abc&t=5" gives "abc". Returns null when nothing matches or the input is
			// null.
			String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be/)[^#\\&\\?]*";
			Pattern compiledPattern = Pattern.compile(pattern);
			Matcher matcher = compiledPattern.matcher(youtubeUrl);

			if (matcher.find()) {
				youtubeID = matcher.group();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return youtubeID;
	}

	public static String getYoutubeThumbnailUrl(String youtubeId) {
		return "https://img.youtube.com/vi/" + youtubeId + "/default.jpg";
	}

	public static boolean isYoutubeUrl(String videoUrl) {
		try {
			// The substring check matches both youtube.com and youtu.be.
			return videoUrl.contains("youtu");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
