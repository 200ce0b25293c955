/*
 * Shows a match's videos in one list: the fixture's own videos plus videos from a YouTube search.
 * loadData does nothing beyond showing the no-data view for a match that has not started or is
 * paused. Otherwise it starts a search using the Arabic team names and falls back to the English
 * names when that search fails or finds nothing. The youtubeLoading flag and the youtubeResponse
 * field are shared between the network callbacks and renderData. renderData uses them to choose
 * between the no-data view, the loading view and building the adapter, and results that arrive
 * once the adapter exists are appended to it.
 */
package com.melbevio.sport360.fragment.match;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.recyclerview.MatchVideosAdapter;
import com.melbevio.sport360.adapter.recyclerview.SeparatorDecoration;
import com.melbevio.sport360.fragment.BaseFragmentWithMatchDetailsListener;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.YoutubeService;
import com.melbevio.sport360.service.sport.response.YoutubeResponse;

public class MatchVideosFragment extends BaseFragmentWithMatchDetailsListener {

	/**
	 * Created once by renderData. While it is null the list has not been built yet, so the
	 * callbacks call renderData instead of appending to it.
	 */
	MatchVideosAdapter videosAdapter;
	YoutubeResponse youtubeResponse;
	/**
	 * Set when a search starts and cleared only on a final answer: a success, or a failure of the
	 * English search. It stays true across the Arabic-to-English retry, so renderData keeps
	 * showing the loading view.
	 */
	boolean youtubeLoading = false;

	/**
	 * Builds the query "Home vs Away" from the English names, or "Home و Away" from the Arabic
	 * names when language is "ar". The search is limited by the fixture's date and time. An "ar"
	 * search that fails or returns zero items calls this method again with "en", so at most two
	 * requests are made per load.
	 */
	private void loadYoutubeVideos(final String language) {
		try {
			youtubeLoading = true;
			String format = "%s vs %s";
			Object[] teamNames = { mFixture.getHomeTeam().team_name_en, mFixture.getAwayTeam().team_name_en };
			if (language == "ar") {
				format = "%s و %s";
				teamNames = new Object[] { mFixture.getHomeTeam().team_name_ar, mFixture.getAwayTeam().team_name_ar };
			}
			String query = String.format(format, teamNames);
			YoutubeService.getInstance().getVideos(query, mFixture.getDateTime(), new HttpClientCallBack<YoutubeResponse>() {
				@Override
				public void onFailure(Exception ex) {
					if (language == "ar") {
						loadYoutubeVideos("en");
					} else {
						youtubeLoading = false;
						try {
							MatchVideosFragment.this.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// After a final failure, a render happens only if the list is
									// not built yet. With youtubeResponse still null, renderData
									// can then reach its no-data branch.
									if (videosAdapter == null) {
										renderData();
									}
								}
							});
						} catch (Exception e) {
							// The screen was left before the answer came.
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onSuccess(YoutubeResponse data) {
					try {
						if (data.getSize() == 0 && language == "ar") {
							loadYoutubeVideos("en");
						} else {
							youtubeResponse = data;
							youtubeLoading = false;
							// The callback is not assumed to run on the UI thread, so adapter and
							// view work is posted to the activity.
							MatchVideosFragment.this.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (videosAdapter != null) {
										videosAdapter.addYoutubeVideos(youtubeResponse);
									} else {
										renderData();
									}
								}
							});
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void hideViewsForLoading() {
		if (isActive())
			recyclerView.setVisibility(View.GONE);
	}

	@Override
	public void loadData() {
		super.loadData();

		//if data are loaded then do not refetch it !
		if (mFixture.isNotStarted() || mFixture.isPaused()) {
			showNoDataErrorView();
		} else {
			// A response kept from an earlier load is reused, so returning to this screen does not
			// search again.
			if (youtubeResponse == null) {
				loadYoutubeVideos("ar");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and kept in the inherited field, so later calls return the
		// same hierarchy.
		if (this.container == null) {
			this.container = (ViewGroup) inflater.inflate(R.layout.fragment_match_videos, container, false);

			layoutManager = new LinearLayoutManager(getContext());

			recyclerView = (RecyclerView) this.container.findViewById(R.id.recyclerview_videos);

			// use a linear layout manager
			recyclerView.setLayoutManager(layoutManager);
			SeparatorDecoration decoration = new SeparatorDecoration(getActivity(), Color.LTGRAY, 1.5f);
			recyclerView.addItemDecoration(decoration);

		}
		return this.container;
	}

	@Override
	public void renderData() {
		super.renderData();
		if (isActive()) {

			// No-data applies only when the fixture has no videos of its own and YouTube either
			// finished without a response or returned zero items. For example, with 0 fixture
			// videos and a search still running, this test is false and the loading view shows
			// below.
			if (mFixture.getVideos().size() == 0 && ((!youtubeLoading && youtubeResponse == null) || (youtubeResponse != null && youtubeResponse.getSize() == 0))) {
				showNoDataErrorView();
			} else {

				if (videosAdapter == null) {

					if (youtubeLoading) {
						showLoadingView();
					} else {
						videosAdapter = new MatchVideosAdapter(getContext(), mFixture.getVideos(), recyclerView);
						recyclerView.setAdapter(videosAdapter);
						if (youtubeResponse != null) {
							videosAdapter.addYoutubeVideos(youtubeResponse);
						}
					}

				} else {
					// An existing adapter is re-attached rather than rebuilt, which keeps the
					// YouTube items already appended to it.
					recyclerView.setAdapter(videosAdapter);
				}
			}
		}
	}

	@Override
	public void showViewsForLoading() {
		if (isActive())
			recyclerView.setVisibility(View.VISIBLE);
	}

}
