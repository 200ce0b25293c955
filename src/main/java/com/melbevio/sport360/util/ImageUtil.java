/*
 * Image helpers: averaging a bitmap's colour, decoding asset bitmaps, writing a bitmap to a PNG
 * under Pictures/sport360 with a FileProvider URI, queueing a system download into that folder,
 * and a full-screen viewer with share and download buttons. Sharing goes through
 * ShareUtil.shareImage, which calls getLocalBitmapUri once the image loads. Downloading calls
 * saveImageToGallery after the same permission check that getLocalBitmapUri makes itself.
 */
package com.melbevio.sport360.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevio.sport360.R;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class ImageUtil {

	/**
	 * The subfolder of the public Pictures directory shared by the PNG writer and the download
	 * destination; it is mutable, so changing it moves both.
	 */
	public static String DIR_NAME = "sport360";

	public static int getAverageColor(Bitmap bitmap) {
		if (bitmap == null) {
			// A null bitmap yields 0, which is fully transparent black.
			return 0;
		}

		boolean hasAlpha = bitmap.hasAlpha();
		int pixelCount = bitmap.getWidth() * bitmap.getHeight();
		int[] pixels = new int[pixelCount];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		int r = 0;
		int g = 0;
		int b = 0;
		int a = 0;

		for (int y = 0, h = bitmap.getHeight(); y < h; y++) {
			for (int x = 0, w = bitmap.getWidth(); x < w; x++) {
				// getPixels filled the array row by row with stride w, so pixel (x, y) is at index
				// x + y * w.
				int color = pixels[x + y * w];
				r += (color >> 16) & 0xff;
				g += (color >> 8) & 0xff;
				b += color & 0xff;
				if (hasAlpha) {
					// The unsigned shift keeps alpha in 0..255; for 0x80FF4020 this adds a=0x80
					// after r=0xFF, g=0x40 and b=0x20.
					a += color >>> 24;
				}
			}
		}

		if (hasAlpha) {
			a /= pixelCount;
		} else {
			a = 255;
		}

		// Integer division truncates: red values of 255 and 0 over two pixels give 127.
		r /= pixelCount;
		g /= pixelCount;
		b /= pixelCount;

		return Color.argb(a, r, g, b);
	}

	public static Bitmap getBitmapFromAsset(Context context, String filePath) {
		AssetManager assetManager = context.getAssets();
		// try-with-resources closes the asset stream; a missing file or any other failure logs and
		// returns null.
		try (InputStream is = assetManager.open(filePath)) {
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Without storage permission it shows a toast and returns null; otherwise it writes a
	 * full-quality PNG named by the current millisecond time, and IO errors reach the caller.
	 */
	public static Uri getLocalBitmapUri(Activity activity, Bitmap bitmap) throws Exception {
		Uri uri = null;
		if (PermissionUtil.WRITE_EXTERNAL_STORAGE(activity)) {
			// Store the image in the public pictures directory
			File file =
					new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + DIR_NAME + "/");
			if (!file.exists()) {
				file.mkdir();
			}
			File bmpFile = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + DIR_NAME + "/",
					"share_image_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(bmpFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The authority must match a FileProvider declared for this app, otherwise
			// getUriForFile throws.
			uri = FileProvider.getUriForFile(activity, "com.melbevio.sport360", bmpFile);
		} else {
			Toast.makeText(activity, R.string.no_permission_granted, Toast.LENGTH_SHORT).show();
		}
		return uri;
	}

	public static void saveImageToGallery(Activity activity, String imageUrl) {
		Uri resource = Uri.parse(imageUrl);
		String fileName = resource.getLastPathSegment();
		String extension;

		try {
			// Takes the text after the last dot, so photo.png gives png; with no dot, lastIndexOf
			// is -1 and the whole name is kept; only a null segment falls back to jpeg.
			extension = fileName.substring(fileName.lastIndexOf(".") + 1);
		} catch (Exception e) {
			e.printStackTrace();
			extension = "jpeg";
		}

		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.getAbsolutePath() +
				"/" + DIR_NAME + "/");
		if (!file.exists()) {
			file.mkdir();
		}

		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

		DownloadManager.Request request = new DownloadManager.Request(resource);
		// Allows Wi-Fi or mobile data but not roaming, keeps the notification after completion,
		// and saves as Pictures/sport360/<fileName>.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
				.setAllowedOverRoaming(false).setTitle(fileName).setMimeType("image/" + extension)
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED).setDestinationInExternalPublicDir(
				Environment.DIRECTORY_PICTURES,
				File.separator + DIR_NAME + File.separator + fileName);

		dm.enqueue(request);
	}

	public static void showImage(final Activity activity, final List<String> titleList,
			final List<String> urlList, final List<String> descList,
			int position) {
		final TextView titleTextView;

		LayoutInflater inflater =
				(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View overlayView = inflater.inflate(R.layout.custom_view_imageviewer_overlayview, null, false);
		overlayView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		titleTextView = (TextView) overlayView.findViewById(R.id.textview_title);

		final ImageViewer imageViewer = new ImageViewer.Builder(activity, urlList)
				.setStartPosition(0).setOverlayView(overlayView).setImageChangeListener(new ImageViewer
						.OnImageChangeListener() {
					@Override
					public void onImageChange(int position) {
						try {
							// Titles are indexed by viewer position, so titleList must line up
							// with urlList; a list that is too short logs the error and leaves the
							// previous title.
							if (titleList != null) titleTextView.setText(titleList.get(position));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setStartPosition(position).show();

		Button shareButton = (Button) overlayView.findViewById(R.id.button_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The current image is located by its URL, so duplicate URLs resolve to the
					// first occurrence's title and description.
					int index = urlList.indexOf(imageViewer.getUrl());
					String title = (titleList != null) ? titleList.get(index) : imageViewer.getUrl();
					String desc = (descList != null) ? descList.get(index) : "";
					ShareUtil.shareImage(activity, title, imageViewer.getUrl(), desc);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Button downloadButton = (Button) overlayView.findViewById(R.id.button_download);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (PermissionUtil.WRITE_EXTERNAL_STORAGE(activity)) {
						Toast.makeText(activity, R.string.downloading, Toast.LENGTH_SHORT).show();
						saveImageToGallery(activity, imageViewer.getUrl());
					} else {
						Toast.makeText(activity, R.string.no_permission_granted, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, R.string.failed_to_download_image, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
