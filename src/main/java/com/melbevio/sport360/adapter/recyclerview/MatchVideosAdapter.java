/*
 * Feeds a RecyclerView with a match's video rows, mixing three kinds of row in one untyped list:
 * Extra entries given to the constructor, YouTube results appended later by addYoutubeVideos, and
 * ad rows placed between them. The class of each element, or the number inside a String marker,
 * decides the view type, and onCreateViewHolder picks the layout from that type. ViewHolder.update
 * fills a row from the element at its position and sets a click handler. When tapped, the handler
 * opens YouTube, pushes an in-app player fragment or opens a browser. The context is held through
 * a SoftReference, so code that reads it may get null once it is cleared.
 */
package com.melbevio.sport360.adapter.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.video.VideoViewFragment;
import com.melbevio.sport360.helper.ImageLoader;
import com.melbevio.sport360.helper.VideoDataLoader;
import com.melbevio.sport360.model.Extra;
import com.melbevio.sport360.model.Youtube;
import com.melbevio.sport360.service.sport.response.YoutubeResponse;
import com.melbevio.sport360.util.IntentUtil;
import com.melbevio.sport360.util.YoutubeUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class MatchVideosAdapter extends RecyclerView.Adapter<MatchVideosAdapter.ViewHolder> {
	public static final int HEADER = 0;
	public static final int ITEM_YOUTUBE = 1;
	public static final int AD = 2;
	
	/**
	 * Extra and Youtube objects are video rows, and a String holds a view type number, so the
	 * marker "2" becomes an AD row; getViewType makes any other object a header.
	 */
	List<Object> items;
	List<Extra> extras;
	
	/**
	 * Held softly, so getContext() and contextRef.get() may return null after garbage collection;
	 * the constructor itself uses the context passed in.
	 */
	SoftReference<Context> contextRef;
	LayoutInflater inflater;
	ArrayList<WebView> webViews;
	
	// Position at which the next ad row is inserted
	int nextAdIndex = 2;
	
	public MatchVideosAdapter(Context context, List<Extra> extras, RecyclerView recyclerView) {
		super();
		
		try {
			contextRef = new SoftReference<>(context);
			webViews = new ArrayList<>();
			items = new ArrayList<>();
			this.extras = extras;
			
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if (extras != null && extras.size() > 0) {
				
				for (Extra extra : extras) {
					items.add(extra);
					// An ad marker goes right after the item that brings the size up to
					// nextAdIndex. Example with four extras: after the second one the size is 2,
					// so "2" lands at index 2 and nextAdIndex becomes 12; the third and fourth
					// extras go to indexes 3 and 4.
					if (items.size() == nextAdIndex) {
						items.add("2");
						nextAdIndex += 10;
					}
					// One VideoDataLoader task is started for each extra, and each is handed the
					// RecyclerView rather than this adapter.
					new VideoDataLoader(recyclerView).execute(extra);
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Context getContext() {
		return contextRef.get();
	}
	
	private Object getItem(int position) {
		return items.get(position);
	}
	
	public void addYoutubeVideos(YoutubeResponse response) {
		if (response != null && response.getSize() > 0) {
			for (Youtube youtube : response.dataArr) {
				items.add(youtube);
				
				// The ad rule is the same as in the constructor, but the gap grows by 20 here.
				// Example: if nextAdIndex is 12 when the twelfth row is added, an ad goes to index
				// 12 and the next one to index 32.
				if (items.size() == nextAdIndex) {
					items.add("2");
					nextAdIndex += 20;
				}
			}
			
			// The whole list is rebound because appended rows and ads are not reported as ranges;
			// a null or empty response changes nothing.
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		return getViewType(position);
	}
	
	/**
	 * A String marker's number is returned as the view type unchanged, so only "0", "1" and "2"
	 * match a layout in onCreateViewHolder.
	 */
	public int getViewType(int position) {
		Object item = getItem(position);
		
		if (item instanceof Extra || item instanceof Youtube)
			return ITEM_YOUTUBE;
		else if( item instanceof String)
			return Integer.parseInt((String) item);
		else
			return HEADER;
	}
	
	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
		holder.update(position);
	}
	
	@Override
	@NonNull
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = null;
		
		// Rows are inflated without a parent, so the layout root's size attributes are not
		// applied; the ViewHolder constructor sets layout params instead.
		if (viewType == ITEM_YOUTUBE)
			view = inflater.inflate(R.layout.custom_row_match_video_youtube, null, false);
		else if (viewType == HEADER)
			view = inflater.inflate(R.layout.custom_row_match_video_header, null, false);
		else if (viewType == AD)
			view = inflater.inflate(R.layout.custom_row_ad_medium_rectangle, null, false);
		
		return new ViewHolder(view, viewType);
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder  {
		View rootView;
		
		public ViewHolder(View itemView, int viewType) {
			super(itemView);
			rootView = itemView;

			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rootView.setLayoutParams(linearParams);
			
			// The ad request is sent once, when the holder is created; update does nothing for AD
			// rows, so a recycled ad holder keeps the ad it already loaded.
			if (viewType == AD)
				loadAd(MatchVideosAdapter.this.getContext(), rootView);
		}
		
		private void fillHeaderView(String header, View view) {
			TextView headerView = view.findViewById(R.id.textview_header);
			headerView.setText(header);
		}
		
		/**
		 * The play icon shows the YouTube mark when extra.value is a YouTube URL; the thumbnail is
		 * loaded asynchronously by ImageLoader.
		 */
		private void fillSportView(Extra extra, View view) {
			String url;
			
			ImageView playButton = view.findViewById(R.id.imageview_play_icon);
			ImageView imageview = view.findViewById(R.id.imageview_main);
			TextView nameView = view.findViewById(R.id.textview_name);
			
			playButton.setImageResource(YoutubeUtil.isYoutubeUrl(extra.value) ?
					R.drawable.ic_youtube :
					R.drawable.play_btn);

			url = extra.getIconURL();
			if(url != null) {
				try {
					// The URL is stored as the view's tag before ImageLoader starts, recording
					// which image the view was last asked to show.
					imageview.setTag(url);
					new ImageLoader(imageview).execute(url);
				} catch (Exception ignored) {
				}
			}
			nameView.setText(extra.getName());
		}
		
		private void fillYoutubeView(Youtube youtube, View view) {
			ImageView imageview = view.findViewById(R.id.imageview_main);
			TextView nameView = view.findViewById(R.id.textview_name);
			
			String url = youtube.getThumbnailHighURL();
			
			if (url != null) {
				// Picasso shows video_placeholder until the high-resolution thumbnail arrives; a
				// null URL leaves whatever image the recycled view already held.
				Picasso.with(contextRef.get())
						.load(url)
						.placeholder(R.drawable.video_placeholder)
						.into(imageview);
			}
			
			nameView.setText(youtube.getTitle());
		}
		
		protected void loadAd(Context context, View rootView) {
			AdView adView = rootView.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		
		/**
		 * position is captured at bind time and looked up in items only when the row is tapped, so
		 * the handler acts on whatever object sits at that index then.
		 */
		protected void bindClickListener(final int position) {
			rootView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Object object = items.get(position);
					
					if (object instanceof Youtube) { // Youtube
						Youtube youtube = (Youtube) object;
						IntentUtil.watchYoutubeVideo(contextRef.get(), youtube.getVideoURL(), youtube.getVideoId());
					} else if (object instanceof Extra) { // Video link
						Extra extra = (Extra) object;
						
						// Only an Extra with videoSources can play in YouTube or in
						// VideoViewFragment; without them the link goes straight to the browser.
						if (extra.videoSources != null) {
							try {

								// Source URL is YouTube url Link
								if (YoutubeUtil.isYoutubeUrl(extra.value)) {
									IntentUtil.watchYoutubeVideo(contextRef.get(), extra.value,
											YoutubeUtil.getYoutubeId(extra.value));
									
									return;
								}
								// Extra has video sources, so play it in the in-app player
								VideoViewFragment fragment = new VideoViewFragment().setExtra(extra);
								
								((AppCompatActivity) contextRef.get())
										.getSupportFragmentManager()
										.beginTransaction()
										.add(R.id.framelayout_content, fragment)
										.addToBackStack("VideoViewFragment")
										.commit();
								
								return;
								
							} catch (Exception e) {
								// Any failure here, for example a context that is not an
								// AppCompatActivity or has been cleared, drops through to the
								// browser fallback below.
								e.printStackTrace();
							}
						}
						
						// If all else failed. Let's open the link in a browser
						IntentUtil.openBrowser(contextRef.get(), extra.value);
					}
				}
			});
		}
		
		/**
		 * AD rows are left as they are. Extra and Youtube rows get their views filled and a click
		 * handler, and any other object becomes a header with empty text and no handler.
		 * Exceptions are printed, which can leave a row partly filled.
		 */
		public void update(int position) {
			try {
				Object object = getItem(position);
				int viewType = getViewType(position);
				
				if (viewType == AD) {
					return;
				}
				
				if (object instanceof Extra) {
					fillSportView((Extra) getItem(position), rootView);
				} else if (viewType == ITEM_YOUTUBE) {
					fillYoutubeView((Youtube) getItem(position), rootView);
				} else {
					fillHeaderView("", rootView);
					return;
				}
				
				bindClickListener(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
