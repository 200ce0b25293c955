/*
 * Turns a list of match fixtures into the rows of a ListView. addSections sorts the fixtures and
 * groups them under day headers, optionally with a loading row at each end, and ad rows are spread
 * between them. reloadData rebuilds all rows and puts an ad after the live or most recently
 * started match; after a short delay it scrolls that match to the top and then shows the list,
 * which the constructor hides. Binding a loading row in getView asks the listener for older or
 * newer fixtures, which come back through updateTop or updateBottom; these replace that loading
 * row, merge day headers and keep the scroll position. Each match row view keeps a CustomRowMatch
 * holder that draws one fixture, and destroyAds tears down the first ad or web view found in a
 * view tree.
 */
package com.melbevio.sport360.adapter.listview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.noqoush.adfalcon.android.sdk.ADFView;
import com.noqoush.adfalcon.android.sdk.nativead.ADFNativeAd;
import com.melbevio.sport360.R;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.util.AdUtil;
import com.melbevio.sport360.util.DateTimeUtil;
import com.melbevio.sport360.util.IntentUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * getCount, getItem, getItemViewType and getView all read mData, so the list given to the
 * superclass constructor is not what is shown; rows change only through reloadData, updateTop and
 * updateBottom.
 */
public class MatchesAdapter extends ArrayAdapter<Fixture> {

    /**
     * Held softly, so get() returns null once the list has been cleared by the garbage collector.
     */
    private SoftReference<ListView> mListView;
    /**
     * Maps each match row view, when getView creates it, to its holder; a recycled convertView is
     * redrawn through its stored holder instead of looking up its children again.
     */
    private Hashtable<View, CustomRowMatch> mRowMatchHashtable = new Hashtable<>();

    /**
     * Rows in display order; ListView positions index straight into it. setup replaces it, and
     * updateTop and updateBottom grow it at either end.
     */
    private Vector<RowData> mData = new Vector<>();

    /**
     * Within this class these flags are read only by setup, to decide whether loading rows bracket
     * a rebuilt list; updateTop and updateBottom use their own arguments.
     */
    private boolean canLoadOldMatches = true;
    private boolean canLoadFutureMatches = true;
    /**
     * Also soft, so getListener returns null once the listener object has been cleared.
     */
    private SoftReference<MatchesAdapterListener> listener;

    public boolean canLoadFutureMatches() {
        return canLoadFutureMatches;
    }

    public boolean canLoadOldMatches() {
        return canLoadOldMatches;
    }

    public void setCanLoadFutureMatches(boolean canLoadFutureMatches) {
        this.canLoadFutureMatches = canLoadFutureMatches;
    }

    public void setCanLoadOldMatches(boolean canLoadOldMatches) {
        this.canLoadOldMatches = canLoadOldMatches;
    }

    private View mAdView;

    /**
     * Hides the list until reloadData has positioned it, and routes taps through mData so only
     * match rows open details; headers, loading rows and ads ignore taps.
     */
    public MatchesAdapter(@NonNull Context context, ListView listView, @NonNull List<Fixture> objects, MatchesAdapterListener listener) {
        // The -1 layout resource is never inflated, because getView builds every row type itself
        // and never calls the superclass version.
        super(context, -1, objects);
        mListView = new SoftReference<>(listView);
        setListener(listener);
        mListView.get().setVisibility(View.INVISIBLE);
        mListView.get().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position equals the mData index, since getCount and getView are both
                // driven by mData.
                RowData row = mData.get(position);
                if (row.getViewType() == RowData.TYPE_ITEM)
                    getListener().openMatchDetails(row.getFixture());
            }
        });
    }

    /**
     * For fixtures on Mon, Mon and Tue with both loading flags set, the result is LOADING_OLD,
     * header Mon, item, item, header Tue, item, LOADING_FUTURE.
     */
    private Vector<RowData> addSections(List<Fixture> fixtures, boolean addOldMatchesLoading, boolean addFutureMatchesLoading, boolean avoidDuplicateHeadersWithData) {
        Vector<RowData> result = new Vector<>();
        try {
            String previousHeader = null;
            int counter = 0;
            int counterFrequency = 10;
            // Sorts the caller's list in place by Fixture's natural order; the headers come out
            // right only if that order keeps fixtures of the same day next to each other.
            Collections.sort(fixtures);
            if (addOldMatchesLoading)
                result.add(new RowData(RowData.TYPE_LOADING_OLD));
            for (Fixture fixture : fixtures) {
                String currentHeader = DateTimeUtil.shortDateWithDay(fixture.getDateTime());
                // Headers are compared as formatted text, ignoring case, so two fixtures share a
                // header exactly when shortDateWithDay formats their times the same.
                if (previousHeader == null || !previousHeader.equalsIgnoreCase(currentHeader)) {
                    RowData rowData = new RowData(fixture.getDateTime(), null);
                    // contains relies on RowData.equals, which matches separators by title, so
                    // with the flag set a day already present anywhere in mData gets no second
                    // header; updateBottom uses this so new fixtures on the last shown day
                    // continue under its header.
                    if (!avoidDuplicateHeadersWithData || (avoidDuplicateHeadersWithData && !mData.contains(rowData)))
                        result.add(rowData);
                }

                result.add(new RowData(null, fixture));

                if (counter == counterFrequency) {
                    counterFrequency += 20;
                }
                counter++;
                previousHeader = currentHeader;
            }
            if (addFutureMatchesLoading)
                result.add(new RowData(RowData.TYPE_LOADING_FUTURE));
        } catch (Exception e) {
            // A failure returns the rows built so far instead of propagating.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Depth-first search for the first AdFalcon banner or native ad, Google Mobile Ads AdView or
     * WebView; that view is detached and destroyed and true is returned. The method returns false
     * if nothing was found or an exception was caught.
     */
    public boolean destroyAds(View view) {
        try {

            ViewGroup viewGroup = null;
            if (view != null) {
                if (view instanceof ADFView) {
                    ADFView adfView = (ADFView) view;
                    if (adfView.getParent() != null)
                        ((ViewGroup) adfView.getParent()).removeAllViews();
                    adfView.destroy();
                    Log.d("sport360","adapter destroyed ADFView");
                    return true;
                } else if (view instanceof AdView) {
                    AdView adView = (AdView) view;
                    if (adView.getParent() != null)
                        ((ViewGroup) adView.getParent()).removeAllViews();
                    adView.destroy();
                    Log.d("sport360","adapter destroyed AdView");
                    return true;
                }else if (view instanceof ADFNativeAd) {
                    ADFNativeAd adNativeView = (ADFNativeAd) view;
                    if (adNativeView.getParent() != null)
                        ((ViewGroup) adNativeView.getParent()).removeAllViews();
                    adNativeView.destroy();
                    Log.d("sport360","adapter destroyed ADFNativeAd");
                    return true;
                } else if (view instanceof WebView) {
                        WebView webView = (WebView) view;
                        if (webView.getParent() != null)
                            ((ViewGroup) webView.getParent()).removeAllViews();
                        // The WebView is paused before destroy; pauseTimers is process-wide and
                        // pauses timers for every WebView, not just this one.
                        webView.onPause();
                        webView.pauseTimers();
                        webView.destroy();
                        Log.d("sport360","adapter destroyed WebView");
                        return true;
                } else {
                    // Any other view is searched as a container; a view that is not a ViewGroup
                    // fails this cast, and the catch turns that into false.
                    viewGroup = (ViewGroup) view;
                }
            } else if (view == null)
                if (mAdView != null) {
                    // A null argument falls back to mAdView when that field is set; otherwise the
                    // method returns false.
                    return destroyAds(mAdView);
                }
            if (viewGroup != null)
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    if (destroyAds(child))
                        return true;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Nullable
    @Override
    public Fixture getItem(int position) {
        // Null for header, loading and ad rows, which carry no fixture.
        return mData.get(position).mFixture;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns a RowData type constant from 0 to 4. This stays inside the
        // 0..getViewTypeCount()-1 range that ListView requires, so a recycled convertView always
        // comes from a row of the same type.
        return mData.get(position).getViewType();
    }

    public MatchesAdapterListener getListener() {
        return listener.get();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        try {

            RowData row = mData.get(position);
            if (row.getViewType() == RowData.TYPE_ITEM) {
                Fixture item = row.getFixture();
                if (convertView == null) {
                    CustomRowMatch customRowMatch = new CustomRowMatch(getContext());
                    convertView = customRowMatch.createView(R.layout.custom_row_match);
                    // Stores the holder under its new view, so later binds of this recycled view
                    // find it.
                    mRowMatchHashtable.put(convertView, customRowMatch);
                }
                // Redraws on every bind, since a recycled view still shows whatever fixture it
                // held before.
                mRowMatchHashtable.get(convertView).drawFixture(item);
            } else if (row.getViewType() == RowData.TYPE_SEPARATOR) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.custom_row_match_header, null, false);
                }
                TextView textViewHeader = (TextView) convertView.findViewById(R.id.textview_header);
                textViewHeader.setText(row.getHeaderTitle());
            } else if (row.getViewType() == RowData.TYPE_LOADING_OLD || row.getViewType() == RowData.TYPE_LOADING_FUTURE) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.custom_row_match_loading, null, false);
                }
                // Drawing a loading row is what requests the next batch. The listener is called on
                // every bind of that row, so it can be asked more than once before updateTop or
                // updateBottom replaces the row; a listener failure only leaves the loading row
                // shown.
                try {
                    if (getListener() != null)
                        if (row.getViewType() == RowData.TYPE_LOADING_OLD) {
                            getListener().loadOldMatches();
                        } else {
                            getListener().loadFutureMatches();
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (row.getViewType() == RowData.TYPE_AD) {
                if (convertView == null) {
                    // A new ad view is created only when there is no recycled one; a recycled ad
                    // view is returned as it is, still holding its earlier ad.
                    return AdUtil.getMRectAdView(getContext());
                }
            }
            return convertView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so the ListView never receives null.
        return new TextView(getContext());
    }

    @Override
    public int getViewTypeCount() {
        return RowData.getViewTypeCount();
    }

    /**
     * Finds the row to scroll to: the first live match, or match on a break, still inside the
     * window noted below. Failing that, it returns the last match whose kick-off has passed before
     * the first match yet to start, or -1. For rows header, A (yesterday), header, B (tomorrow) it
     * returns 1, the index of A; if the first match has not started it returns -1.
     */
    private int getPositionOfLiveOrClosestDateFromData() {
        int position = -1;
        Date nowDate = new Date();
        for (int i = 0; i < mData.size(); i++) {
            RowData rowData = mData.get(i);
            if (rowData.getViewType() == RowData.TYPE_ITEM) {
                if (rowData.getFixture().isLive() || rowData.getFixture().isBreak()) {
                    // a live or paused match counts only within 21,300,000 ms of its kick-off
                    if (rowData.getFixture().getDateTime().getTime() + 21300000L > nowDate.getTime())
                        return i;
                } else {
                    // Positive when the kick-off is already past; a match starting exactly now
                    // counts as upcoming and ends the scan.
                    double timeDiff = nowDate.getTime() - rowData.getFixture().getDateTime().getTime();
                    if (timeDiff <= 0)
                        return position;
                    else
                        position = i;
                }
            }
        }
        return position;
    }

    /**
     * Returns the first match row, or null when mData is empty or holds only header, loading and
     * ad rows.
     */
    private RowData getFirstFixtureInData() {
        for (int i = 0; i < mData.size(); i++) {
            RowData rowData = mData.get(i);
            if (rowData.getViewType() == RowData.TYPE_ITEM) {
                return rowData;
            }
        }
        return null;
    }

    public void reloadData(List<Fixture> objects, boolean canLoadMatchesAbove, boolean canLoadMatchesBelow) {
        try {

            setCanLoadOldMatches(canLoadMatchesAbove);
            setCanLoadFutureMatches(canLoadMatchesBelow);
            setup(objects);

            int position = getPositionOfLiveOrClosestDateFromData();

            // With an anchor, the first ad goes right after the anchor match and manageAds spreads
            // more from there. Without one, a single ad goes in the middle, for example at index 5
            // of 10 rows, and no others are added.
            if(position > -1) {
                mData.insertElementAt(new RowData(RowData.TYPE_AD), position + 1);
                manageAds();
            } else {
                if(mData.size() >= 2) {
                    mData.insertElementAt(new RowData(RowData.TYPE_AD), mData.size() / 2);
                }
            }

            // Invalidated rather than changed, since every row and every position has been
            // replaced.
            notifyDataSetInvalidated();

            if (position > -1) {
                mListView.get().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The anchor is looked up again because ads that manageAds inserted
                            // above it have shifted its index; offset 0 puts that row at the top
                            // before the list becomes visible.
                            int anchorPosition = getPositionOfLiveOrClosestDateFromData();
                            mListView.get().setSelectionFromTop(anchorPosition, 0);
                            mListView.get().setVisibility(View.VISIBLE);
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                }, 400);
            }else{
                mListView.get().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setListener(MatchesAdapterListener listener) {
        this.listener = new SoftReference<>(listener);
    }

    /**
     * Walking back from the first ad, an ad is inserted 19 rows before it and then every 30 rows;
     * walking forward from the last ad, one goes 19 rows after it and then every 20. With the
     * first ad at index 45, the backward walk inserts one at 26 and stops, because the next would
     * fall below 0. With no ad rows both indexes are -1: the backward walk is skipped and the
     * forward one starts from the top.
     */
    private void manageAds(){
        int index = 0;
        int itemGap = 20;

        // The same instance is inserted at every spot. Ad rows hold only their type, and equals
        // treats any two ad rows as equal, which is how indexOf and lastIndexOf find the existing
        // ads.
        RowData rowData = new RowData(RowData.TYPE_AD);

        int firstIndex = mData.indexOf(rowData);
        int lastIndex = mData.lastIndexOf(rowData);

        for(int i = firstIndex; i >= 0; i--){
            itemGap--;
            if(itemGap <= 0){
                index = i;
                if(index == 0)  // do not add ads on top
                    index += 1;
                mData.insertElementAt(rowData, index);
                itemGap = 30;
            }
        }

        itemGap = 20;
        // Taken once, so the forward walk stops at the old end and does not reach rows pushed past
        // it by its own inserts.
        int listSize = mData.size();

        for(int i = lastIndex; i < listSize; i++){
            itemGap--;
            if(itemGap <= 0){
                index = i;
                if(i == listSize - 1) // do not add ads on bottom
                    index -= 1;
                mData.insertElementAt(rowData, index);
                itemGap = 20;
            }
        }
    }
    /**
     * Rebuilds mData from scratch, with loading rows set by the current flags. Headers are not
     * checked against the old rows, because those rows are discarded.
     */
    private void setup(List<Fixture> fixtures) {
        try {
            mData = addSections(fixtures, canLoadOldMatches(), canLoadFutureMatches(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the trailing row, expected to be the future loading row that asked for this batch, and
     * appends the new rows. A new loading row goes at the end if canLoadMatchesBelow, and headers
     * for days already shown are left out.
     */
    public void updateBottom(List<Fixture> fixtures, boolean canLoadMatchesAbove, boolean canLoadMatchesBelow) {
        try {
            Vector<RowData> result = addSections(fixtures, false, canLoadMatchesBelow, true);
            mData.remove(mData.size() - 1);
            mData.addAll(result);
            manageAds();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepends a batch of earlier fixtures while keeping the row being viewed at the same place on
     * screen.
     */
    public void updateTop(List<Fixture> fixtures, boolean canLoadMatchesAbove, boolean canLoadMatchesBelow) {
        try {
            for(Fixture f: fixtures){
                Log.e("updateTop", "ID: " + f.match_id + ", " + f.home_team.getName() + " VS " + f.away_team.getName());
            }
            // Records the first visible position and that row's pixel offset from the top, which
            // is zero or negative when the row is partly scrolled off.
            int lastViewingItemPos = mListView.get().getFirstVisiblePosition();
            int lastViewingOffSet = 0;
            // child views are indexed from the first visible row
            if (lastViewingItemPos > -1 && mListView.get() != null && mListView.get().getChildAt(0) != null)
                lastViewingOffSet = mListView.get().getChildAt(0).getTop();
            // The batch gets an old-matches loading row in front when canLoadMatchesAbove, and no
            // headers are filtered; the overlap at the join is handled below.
            Vector<RowData> result = addSections(fixtures, canLoadMatchesAbove, false, false);
            RowData lastNewHeader = null;
            // Keeps the last header of the batch, the day that ends right where the existing rows
            // begin.
            for (RowData rowData : result) {
                if (rowData.getViewType() == RowData.TYPE_SEPARATOR) {
                    lastNewHeader = rowData;
                }
            }
            // Drops row 0, expected to be the old-matches loading row that triggered this load;
            // the next row is then normally the first existing header.
            mData.remove(0);
            RowData existingFirstRow = mData.firstElement();
            if (lastNewHeader != null) {
                // If that header names the same day as the batch's last header, it is removed so
                // the day appears once, with its new matches directly above the existing ones. For
                // a batch ending on Sat and existing rows starting with header Sat, a single Sat
                // header remains.
                if (existingFirstRow.equals(lastNewHeader)) {
                    mData.remove(0);
                }
            }
            mData.addAll(0, result);
            // The row counts taken around manageAds show how many ads it inserted.
            int countBefore = mData.size();
            manageAds();
            int countAfter = mData.size();
            notifyDataSetChanged();
            // Target is old first visible + prepended rows + inserted ads - 1 for the removed
            // loading row. For example, first visible 1, 12 new rows and 2 ads give 1 + 12 + 2 - 1
            // = 14, shown at the saved pixel offset.
            mListView.get().setSelectionFromTop(lastViewingItemPos + result.size() + (countAfter - countBefore) - 1, lastViewingOffSet);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the list is still refreshed, so it matches whatever mData now holds.
            notifyDataSetChanged();
        }
    }

    /**
     * loadOldMatches and loadFutureMatches are called from getView while a loading row is drawn;
     * openMatchDetails is called when a match row is tapped.
     */
    public interface MatchesAdapterListener {
        void loadOldMatches();

        void loadFutureMatches();

        void openMatchDetails(Fixture fixture);
    }

    /**
     * One list row: a match, a day header, a loading row at either end, or an ad; the type is
     * fixed when the row is built.
     */
    public static class RowData {
        /**
         * These values also serve directly as ListView view types, so they must stay distinct and
         * run from 0 to getViewTypeCount() - 1.
         */
        public static final int TYPE_ITEM = 0;
        public static final int TYPE_SEPARATOR = 1;
        public static final int TYPE_LOADING_OLD = 2;
        public static final int TYPE_LOADING_FUTURE = 3;
        public static final int TYPE_AD = 4;
        private int mType;
        private Fixture mFixture;
        private Date mHeaderDate;

        /**
         * Used for loading and ad rows, which carry neither a date nor a fixture.
         */
        public RowData(int type) {
            mType = type;
        }

        public RowData(Date headerDate, Fixture fixture) {
            mHeaderDate = headerDate;
            mFixture = fixture;
            // A null fixture makes a header row for headerDate; any non-null fixture makes a match
            // row.
            mType = getFixture() == null ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        public static int getViewTypeCount() {
            return 5;
        }

        public Fixture getFixture() {
            return mFixture;
        }

        /**
         * Formats the stored date on each call; header equality rests on this text, so two dates
         * that format to the same day count as the same header.
         */
        public String getHeaderTitle() {
            return DateTimeUtil.shortDateWithDay(mHeaderDate);
        }

        public int getViewType() {
            return mType;
        }

        /**
         * Rows of different types are never equal. Match rows are compared by match id and headers
         * by title, ignoring case; loading and ad rows equal any row of their own type.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = true;
            RowData rowData = (RowData) obj;
            if (rowData.mType == this.mType) {
                if (rowData.mFixture != null) {
                    if (rowData.mFixture.getMatchId() != this.mFixture.getMatchId()) {
                        result = false;
                    }
                } else if (rowData.mHeaderDate != null) {
                    result = rowData.getHeaderTitle().equalsIgnoreCase(this.getHeaderTitle());
                }
            } else {
                result = false;
            }
            return result;
        }
    }

    /**
     * View holder for one match row: createView or setView caches the child views, and drawFixture
     * fills them from a Fixture.
     */
    public static class CustomRowMatch {
        Context context;
        View rootView;

        public CustomRowMatch(Context context) {
            this.context = context;
        }

        /**
         * Inflates the layout without a parent and caches its children; the league logo and name
         * stay null when the layout lacks those ids.
         */
        public View createView(int resId) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(resId, null, false);
            homeLogo = (ImageView) rootView.findViewById(R.id.imageview_home_logo);
            homeName = (TextView) rootView.findViewById(R.id.textview_home_name);
            leagueLogo = (ImageView) rootView.findViewById(R.id.imageview_league_logo);
            leagueName = (TextView) rootView.findViewById(R.id.textview_league_name);
            homeScore = (TextView) rootView.findViewById(R.id.textview_home_score);
            separator = (TextView) rootView.findViewById(R.id.textview_seperator);
            awayScore = (TextView) rootView.findViewById(R.id.textview_away_score);
            venueName = (TextView) rootView.findViewById(R.id.textview_venu_name);
            awayLogo = (ImageView) rootView.findViewById(R.id.imageview_away_logo);
            awayName = (TextView) rootView.findViewById(R.id.textview_away_name);
            return rootView;
        }

        ImageView homeLogo, awayLogo;
        TextView homeName, awayName;
        ImageView leagueLogo;
        TextView leagueName;
        TextView homeScore, awayScore, separator;

        Fixture fixture;

        TextView venueName;


        /**
         * Live matches show the score and the current minute, matches on a break or finished show
         * the score, and all others hide the scores and show the kick-off time in the separator
         * view.
         */
        public void setDataToViews(Fixture fixture, boolean animate){
            this.fixture = fixture;
            // Picasso shows the placeholder until the team icon arrives, so a recycled row does
            // not keep showing the previous team's logo.
            Picasso.with(context).load(fixture.getHomeTeam().getIconURL()).placeholder(R.drawable.ic_teams).into(homeLogo);
            homeName.setText(fixture.getHomeTeam().getName());
            if (leagueLogo != null) {
                Picasso.with(context).load(fixture.getLeague().getIconURL()).placeholder(R.drawable.ic_leagues).into(leagueLogo);
            }
            if (leagueName != null) {
                leagueName.setText(fixture.getLeague().getName());
            }
            venueName.setText(fixture.getDisplayInfoStatus());

            // Scores are made visible first because a recycled row may have hidden them for a
            // match that had not started.
            homeScore.setVisibility(View.VISIBLE);
            awayScore.setVisibility(View.VISIBLE);
            if (fixture.isLive()) {
                homeScore.setText(fixture.getHomeScore());
                separator.setText(":");
                awayScore.setText(fixture.getAwayScore());
                venueName.setText(fixture.getMinute() + "'");
            } else if (fixture.isBreak() || fixture.isFinished()) {
                homeScore.setText(fixture.getHomeScore());
                separator.setText(":");
                awayScore.setText(fixture.getAwayScore());
            } else {
                // Only isNotStarted clears the venue text here; other upcoming states keep the
                // status text set above.
                String date = DateTimeUtil.shortDateTime(fixture.getDateTime());
                if (fixture.isNotStarted())
                    venueName.setText("");
                homeScore.setVisibility(View.GONE);
                separator.setText(date);
                awayScore.setVisibility(View.GONE);
            }
            Picasso.with(context).load(fixture.getAwayTeam().getIconURL()).placeholder(R.drawable.ic_teams).into(awayLogo);
            awayName.setText(fixture.getAwayTeam().getName());

            // Listeners are replaced on every bind, so a tap opens the team of the fixture now
            // drawn rather than an earlier one.
            homeLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        IntentUtil.openTeamInfo(context, fixture.home_team);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            awayLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        IntentUtil.openTeamInfo(context, fixture.away_team);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Score and separator styling is reset to bold 16 on every call so recycled rows lose
         * earlier styling, and then a color is picked by state. Paused and upcoming matches switch
         * the separator to regular 14 because it holds a date, and upcoming ones also clear the
         * venue text.
         */
        public void decorateViews(Fixture fixture) {
            this.fixture = fixture;
            separator.setTypeface(Typeface.DEFAULT_BOLD);
            separator.setTextSize(16);
            homeScore.setTypeface(Typeface.DEFAULT_BOLD);
            homeScore.setTextSize(16);
            awayScore.setTypeface(Typeface.DEFAULT_BOLD);
            awayScore.setTextSize(16);

            int color = 0;
            if (fixture.isLive()) {
                color = context.getResources().getColor(R.color.matchLive);
            } else if (fixture.isBreak()) {
                color = context.getResources().getColor(R.color.matchBreak);
            } else if (fixture.isFinished()) {
                color = context.getResources().getColor(R.color.matchFinished);
            } else {
                if (fixture.isPaused()) {
                    color = context.getResources().getColor(R.color.matchPaused);
                    separator.setTypeface(Typeface.DEFAULT);
                    separator.setTextSize(14);
                } else {
                    color = context.getResources().getColor(R.color.matchNotStarted);
                    separator.setTypeface(Typeface.DEFAULT);
                    separator.setTextSize(14);
                    venueName.setText("");
                }
            }
            // Colors are set only when the layout has no league logo; otherwise the text colors
            // are left as they are.
            if (leagueLogo == null) {
                separator.setTextColor(color);
                venueName.setTextColor(color);
                homeScore.setTextColor(color);
                awayScore.setTextColor(color);
            }

        }

        /**
         * Order matters; see decorateViews.
         */
        public void drawFixture(Fixture fixture) {
            // decorateViews runs second so that its styling and venue clearing override what
            // setDataToViews wrote.
            setDataToViews(fixture, true);
            decorateViews(fixture);
        }

        /**
         * Binds the holder to an already inflated view, looking up the same children as
         * createView.
         */
        public View setView(View v) {
            rootView = v;
            homeLogo = (ImageView) rootView.findViewById(R.id.imageview_home_logo);
            homeName = (TextView) rootView.findViewById(R.id.textview_home_name);
            leagueLogo = (ImageView) rootView.findViewById(R.id.imageview_league_logo);
            leagueName = (TextView) rootView.findViewById(R.id.textview_league_name);
            homeScore = (TextView) rootView.findViewById(R.id.textview_home_score);
            separator = (TextView) rootView.findViewById(R.id.textview_seperator);
            awayScore = (TextView) rootView.findViewById(R.id.textview_away_score);
            venueName = (TextView) rootView.findViewById(R.id.textview_venu_name);
            awayLogo = (ImageView) rootView.findViewById(R.id.imageview_away_logo);
            awayName = (TextView) rootView.findViewById(R.id.textview_away_name);
            return rootView;
        }
    }
}
