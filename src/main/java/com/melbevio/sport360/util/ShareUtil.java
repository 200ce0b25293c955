/*
 * Shares articles and images through the Android share sheet. An article with a poster goes to
 * shareImage, which loads the poster with Picasso, saves it through ImageUtil.getLocalBitmapUri,
 * and shares the file with the title and article URL as text. Other articles are shared as plain
 * text through a chooser that lists a hand-picked set of installed apps as extra entries.
 */
package com.melbevio.sport360.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.melbevio.sport360.R;
import com.melbevio.sport360.model.news.Article;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

	private static Target shareTarget;

	public static String getArticleSharingText(Article article) {
		return String.format("%s\r\n%s", article.Title, getArticleSharingUrl(article));
	}

	public static String getArticleSharingUrl(Article article) {
		// Replaces the literal {$id} token, so IdStr 42 gives .../a/42; a null IdStr makes replace
		// throw.
		return "http://news-portal.example/a/{$id}".replace("{$id}", article.IdStr);
	}

	public static void share(final Activity activity, Article article) throws Exception {
		if (article == null) return;

		if (article.PosterUrl != null && !article.PosterUrl.isEmpty()) {
			// The article URL is passed as the description, so it follows the title in the shared
			// text.
			shareImage(activity, article.Title, article.PosterUrl, getArticleSharingUrl(article));
			return;
		}

		String subject = article.Title;
		String body = getArticleSharingText(article);
		Resources resources = activity.getResources();
		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.setType("text/plain");

		PackageManager pm = activity.getPackageManager();
		// Used only to ask the package manager which activities accept plain-text sends.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		// The chooser is built around emailIntent, which carries both the subject and the body.
		Intent openInChooser = Intent.createChooser(emailIntent, resources.getString(R.string.app_name));

		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<>();
		for (int i = 0; i < resInfo.size(); i++) {
			// Repackage each selected share target with its label in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			// A match sets the base intent's package instead of adding an entry; with several
			// matches, the last one wins.
			if (packageName.contains("android.email")) {
				emailIntent.setPackage(packageName);
			} else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") ||
					packageName.contains("com.google.android.apps.plus") ||
					packageName.contains("com.whatsapp") || packageName.contains("android.gm") ||
					packageName.contains("com.melbevio.barq")) {
				Intent intent = new Intent();
				// Matching is by substring of the package name; each chosen app gets an explicit
				// component, so the entry launches exactly that activity.
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, body);
				if (packageName.contains("android.gm")) {
					// Only packages containing android.gm also receive the subject.
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				}

				intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
			}

		}

		LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

		activity.startActivity(openInChooser);
	}

	public static void shareImage(final Activity activity, final String title, String url, final String description)
			throws Exception {
		if (PermissionUtil.WRITE_EXTERNAL_STORAGE(activity)) {
			// Picasso holds its target weakly; the field keeps it until the image is loaded.
			Picasso.with(activity).load(url).into(shareTarget = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					try {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("application/octet-stream");
						share.setType("image/*");
						share.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.app_name));
						share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
						share.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + description);
						// Writes the bitmap to a PNG and attaches its content URI.
						share.putExtra(Intent.EXTRA_STREAM, ImageUtil.getLocalBitmapUri(activity, bitmap));
						activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_image)));
					} catch (Exception e) {
						// Any failure here, including the file write, ends in a toast rather than
						// an exception.
						Toast.makeText(activity, R.string.failed_to_share_image, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onBitmapFailed(Drawable drawable) {
				}

				@Override
				public void onPrepareLoad(Drawable drawable) {

				}
			});
		} else {
			Toast.makeText(activity, R.string.no_permission_granted, Toast.LENGTH_SHORT).show();
		}
	}
}
