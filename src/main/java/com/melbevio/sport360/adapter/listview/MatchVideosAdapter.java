/*
 * Builds a list of match video rows from two sources, the extras given at construction and YouTube
 * results added later, with ad rows slotted in at growing intervals. Items form a mixed list of
 * Extra, Youtube and numeric strings; a string's parsed value is its view type, which is how ad
 * slots are recognised. A listener attached to the supplied ListView handles clicks. It opens
 * YouTube, an in-app video fragment or the browser depending on the item. pause, resume and
 * dispose forward those lifecycle calls to every WebView in webViews.
 */
package com.melbevio.sport360.adapter.listview;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.BaseSportAdapter;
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

public class MatchVideosAdapter extends BaseSportAdapter {
    public static final int HEADER = 0;
    /**
     * View type ids; ITEM_WEBVIEW is only a base, since each Extra row gets ITEM_WEBVIEW plus its
     * own position.
     */
    public static final int ITEM_YOUTUBE = HEADER + 1;
    public static final int AD = HEADER + 2;
    public static final int ITEM_WEBVIEW = HEADER + 3;
    ArrayList<WebView> webViews;
    List<Object> items;
    /**
     * A soft reference, so get can return null once the context has been collected.
     */
    SoftReference<Context> contextRef;
    LayoutInflater inflater;
    List<Extra> extras;
    /**
     * Size of items at which the next ad marker is inserted; starts at 2 and grows by 10 while
     * extras load and by 20 when YouTube videos are added.
     */
    int nextAdPosition = AD;

    public MatchVideosAdapter(final Context context, List<Extra> extras, ListView listView) {
        prepareMRectAds(context);
        contextRef = new SoftReference<>(context);
        webViews = new ArrayList<>();
        this.items = new ArrayList<>();
        this.extras = extras;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (extras != null && extras.size() > 0) {
            for (Extra e : extras) {
                items.add(e);
                // With three extras the list becomes E0, E1, "2", E2: after E1 the size hits 2, an
                // ad marker is appended and the next slot moves to 12.
                if (items.size() == nextAdPosition) {
                    items.add(AD + "");
                    nextAdPosition += 10;
                }
                // One VideoDataLoader task is started per extra, given the list view.
                new VideoDataLoader(listView).execute(e);
            }

        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position is used directly as an index into items; ad marker strings match no
                // branch, so tapping an ad row does nothing here.
                Object item = items.get(position);
                if (item instanceof Youtube) {
                    Youtube youtube = ((Youtube) item);
                    IntentUtil.watchYoutubeVideo(contextRef.get(), youtube.getVideoURL(), youtube.getVideoId());
                } else if (item instanceof Extra) {
                    final Extra extra = (Extra) item;
                    // Extras with video sources play through YouTube or in-app and return; if that
                    // throws, or there are no sources, the extra's value is opened in the browser
                    // instead.
                    if (extra.videoSources != null) {
                        try {
                            if (YoutubeUtil.isYoutubeUrl(extra.value)) {
                                IntentUtil.watchYoutubeVideo(contextRef.get(), extra.value,YoutubeUtil.getYoutubeId(extra.value));
                            } else {
                                // The fragment is added over framelayout_content and put on the
                                // back stack so Back removes it; this needs the context to be an
                                // AppCompatActivity.
                                VideoViewFragment videoViewFragment = new VideoViewFragment().setExtra(extra);
                                ((AppCompatActivity) contextRef.get()).getSupportFragmentManager().beginTransaction().add(R.id.framelayout_content, videoViewFragment).addToBackStack("VideoViewFragment").commit();
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    IntentUtil.openBrowser(contextRef.get(), extra.value);
                }
            }
        });

    }

    private View getHeaderView(String text, View v) {
        if (v == null) {
            v = inflater.inflate(R.layout.custom_row_match_video_header, null,
                    false);
        }
        TextView headerView = (TextView) v.findViewById(R.id.textview_header);
        headerView.setText(text);
        return v;
    }

    private View getExtraView(Extra extra, View v) {
        if (v == null) {
            v = inflater.inflate(R.layout.custom_row_match_video_youtube, null,
                    false);
        }

        ImageView iconImageView = (ImageView) v
                .findViewById(R.id.imageview_play_icon);
        ImageView mainImageView = (ImageView) v
                .findViewById(R.id.imageview_main);
        TextView nameView = (TextView) v.findViewById(R.id.textview_name);

        iconImageView.setImageResource(YoutubeUtil.isYoutubeUrl(extra.value) ? R.drawable.ic_youtube : R.drawable.play_btn);
        String url = extra.getIconURL();
        if (url != null) {
            try {
                // The URL is stored as the view's tag before the ImageLoader task starts; any
                // exception from starting it is swallowed.
                mainImageView.setTag(url);
                new ImageLoader(mainImageView).execute(url);
            } catch (Exception e) {
            }
        }

        nameView.setText(extra.getName());
        return v;
    }

    private View getYoutubeView(Youtube item, View convertView) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.custom_row_match_video_youtube, null,
                    false);
        }

        ImageView mainImageView = (ImageView) v
                .findViewById(R.id.imageview_main);
        TextView nameView = (TextView) v.findViewById(R.id.textview_name);

        String imageURL = item.getThumbnailHighURL();
        if (imageURL != null) {
            Picasso.with(contextRef.get()).load(imageURL)
                    .placeholder(R.drawable.video_placeholder)
                    .into(mainImageView);
        }

        nameView.setText(item.getTitle());

        return v;
    }

    public void addYoutubeVideos(YoutubeResponse videos) {
        // A null or empty response leaves the list untouched and skips both notifications.
        if (videos == null || videos.getSize() <= 0) {
            return;
        }
        for (Youtube item : videos.dataArr) {
            items.add(item);
            // Continuing the spacing from the constructor, later ads come every 20 items: with the
            // slot at 12, an ad follows the twelfth item, the size becomes 13 and the next slot is
            // 32.
            if (items.size() == nextAdPosition) {
                items.add(AD + "");
                nextAdPosition += 20;
            }
        }
        // Reports a change and then invalidates, so the list refreshes and also drops its current
        // views.
        this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();
    }

    public void dispose() {
        Log.d("sport360", "Videos disposing");
        for (WebView webView : webViews) {
            // Each WebView is stopped, pointed at a blank page, stopped again and stripped of its
            // clients before destroy; the list is emptied afterwards so later pause or resume
            // calls never reach a destroyed view.
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }
        webViews.clear();

        this.notifyDataSetInvalidated();
        Log.d("sport360", "Videos disposed");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof Extra) {
            // Gives every Extra row its own type, e.g. an Extra at position 3 is type 6; since
            // ListView recycles views only within one type, a convertView for an Extra row was
            // built for that same position. These types start at 3, so they never clash with
            // HEADER, ITEM_YOUTUBE or AD.
            return position + ITEM_WEBVIEW;
        }
        if (item instanceof Youtube) {
            return ITEM_YOUTUBE;
        }
        if (item instanceof String) {
            // Ad markers are stored as the string "2", so this parse yields AD.
            return Integer.parseInt((String) item);
        }
        return HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        int viewType = getItemViewType(position);
        // Ad rows come from the base adapter's MRect ad view, prepared in the constructor through
        // prepareMRectAds.
        if (viewType == AD) {
            return getMRectAdView(contextRef.get(), convertView);
        }
        if (item instanceof Extra) {

            return getExtraView((Extra) getItem(position), convertView);

        } else if (viewType == ITEM_YOUTUBE) {
            return getYoutubeView((Youtube) getItem(position), convertView);
        }

        return getHeaderView("", convertView);
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every type getItemViewType returns; an Extra's type is its position plus 3,
        // and positions also count inserted ad markers, for which the added 1000 leaves headroom.
        return (extras == null ? 0 : extras.size()) + 1000;
    }

    public void pause() {
        Log.d("sport360", "Videos Pausing");
        for (WebView webView : webViews) {
            // Each WebView is paused inside its own try so one failure does not stop the rest;
            // resume follows the same pattern.
            try {
                webView.onPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("sport360", "Videos Paused");
    }

    public void resume() {
        Log.d("sport360", "Videos resuming");
        for (WebView webView : webViews) {
            try {
                webView.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("sport360", "Videos Resumed");
    }
}
