/*
 * Starts app screens and external viewers. Openers for in-app screens build an explicit intent to
 * ContainerActivity carrying a FRAGMENT_TYPE constant and, for item screens, the model object as a
 * Parcelable under its own key; openPrefPush targets PreferenceActivity instead. Web pages open in
 * a Custom Tab. Videos try YoutubeActivity first, then fall back to the YouTube app and then the
 * web page.
 */
package com.melbevio.sport360.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.customtabs.CustomTabsIntent;

import com.melbevio.sport360.R;
import com.melbevio.sport360.activity.ContainerActivity;
import com.melbevio.sport360.activity.PreferenceActivity;
import com.melbevio.sport360.activity.YoutubeActivity;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.model.Player;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.model.news.Article;

/**
 * Each opener catches and logs failures at launch, so a missing activity or a bad extra never
 * reaches the caller.
 */
public class IntentUtil {

	public static void openArticle(Context context, Article article) {
		try {
			Intent intent = new Intent(context, ContainerActivity.class);
			// The cast picks putExtra's Parcelable overload, so the article travels through its
			// Parcelable implementation under the ARTICLE key.
			intent.putExtra(ContainerActivity.ARTICLE, (Parcelable) article);
			// The FRAGMENT_TYPE value is what distinguishes the openers that target
			// ContainerActivity.
			intent.putExtra(ContainerActivity.FRAGMENT_TYPE, ContainerActivity.FRAGMENT_ARTICLE);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openBrowser(Context context, String url) {
		try {
			CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
			// Shows the page title in the toolbar, which is tinted with the app's primary colour.
			builder.setShowTitle(true);
			builder.setToolbarColor(context.getResources().getColor(R.color.colorPrimary));
			// A null url makes Uri.parse throw inside the try, so nothing opens.
			builder.build().launchUrl(context, Uri.parse(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openComments(Context context, Article article) {
		try {
			CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
			builder.setShowTitle(true);
			builder.setToolbarColor(context.getResources().getColor(R.color.colorPrimary));
			CustomTabsIntent customTabsIntent = builder.build();
			// Only the title is Uri.encode-d, so a title like A & B becomes A%20%26%20B; IdStr is
			// inserted as is.
			customTabsIntent.launchUrl(context, Uri.parse(
					"http://api.news-portal.example/pages/comments.html?id=" + article.IdStr + "&title="
							+ Uri.encode(article.Title)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openMatchDetails(Context context, Fixture fixture) {
		try {
			Intent intent = new Intent(context, ContainerActivity.class);
			// Same pattern as openArticle, with the fixture under the FIXTURE key.
			intent.putExtra(ContainerActivity.FIXTURE, (Parcelable) fixture);
			intent.putExtra(ContainerActivity.FRAGMENT_TYPE, ContainerActivity.FRAGMENT_MATCH_DETAILS);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openPlayerProfile(Context context, Player player) {
		try {
			Intent intent = new Intent(context, ContainerActivity.class);
			intent.putExtra(ContainerActivity.PLAYER, (Parcelable) player);
			intent.putExtra(ContainerActivity.FRAGMENT_TYPE, ContainerActivity.FRAGMENT_PLAYER_PROFILE);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openPrefPush(Context context) {
		try {
			Intent intent = new Intent(context, PreferenceActivity.class);
			// The extra's key and value are ContainerActivity constants even though the target is
			// PreferenceActivity.
			intent.putExtra(ContainerActivity.FRAGMENT_TYPE, ContainerActivity.FRAGMENT_PREF_PUSH);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openSelectLeagues(Context context) {
		try {
			Intent intent = new Intent(context, ContainerActivity.class);
			// No model extra is sent; the fragment type alone identifies the screen.
			intent.putExtra(ContainerActivity.FRAGMENT_TYPE, ContainerActivity.FRAGMENT_SELECT_LEAGUES);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openSelectTeams(Context context) {
		try {
			Intent intent = new Intent(context, ContainerActivity.class);
			intent.putExtra(ContainerActivity.FRAGMENT_TYPE, ContainerActivity.FRAGMENT_SELECT_TEAMS);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openSources(Context context) {
		try {
			Intent intent = new Intent(context, ContainerActivity.class);
			intent.putExtra(ContainerActivity.FRAGMENT_TYPE, ContainerActivity.FRAGMENT_SOURCES);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openTeamInfo(Context context, Team team) {
		try {
			Intent intent = new Intent(context, ContainerActivity.class);
			intent.putExtra(ContainerActivity.TEAM, (Parcelable) team);
			intent.putExtra(ContainerActivity.FRAGMENT_TYPE, ContainerActivity.FRAGMENT_TEAM_INFO);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void watchYoutubeVideo(Context context, String uri, String youtubeId) {
		try {
			Intent intent = new Intent(context, YoutubeActivity.class);
			// The raw uri becomes the intent data, and the id goes in the VIDEO_ID extra.
			intent.setData(Uri.parse(uri));
			intent.putExtra("VIDEO_ID", youtubeId);
			context.startActivity(intent);
		} catch (Exception e) {
			// Fallback when YoutubeActivity can't start: the vnd.youtube scheme targets an
			// installed YouTube app, and the watch URL is kept for any web handler.
			Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeId));
			Intent webIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.youtube.com/watch?v=" + youtubeId));
			try {
				context.startActivity(appIntent);
			} catch (ActivityNotFoundException ex) {
				// Reached only when no app handles vnd.youtube; the watch URL opens in whatever
				// handles http links.
				context.startActivity(webIntent);
			}
		}
	}
}
