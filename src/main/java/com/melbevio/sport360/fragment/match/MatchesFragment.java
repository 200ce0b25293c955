/*
 * Lists fixtures for the followed teams or leagues, or for a single team or league, with paging
 * backwards and forwards in time, a live score refresh and a side index of days. The first load
 * fetches yesterday through the end of tomorrow. loadOldMatches and loadFutureMatches then fetch
 * pages of 20 from six-month windows, and their next-page state is kept in two Pagination fields
 * chosen by whether the window ends before now. loadMatches uses the loading flag so only one
 * fetch runs at a time, and setLoading posts the matching spinner and refresh-button changes.
 * While the fragment is resumed, a CountDownTimer calls refreshData every 30 seconds to update the
 * shown fixtures in place. After each page, IndexesHelper rebuilds the day keys and keeps the
 * index list in step with the day at the top of the matches list.
 */
package com.melbevio.sport360.fragment.match;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.adapter.listview.MatchesAdapter;
import com.melbevio.sport360.fragment.BaseFragment;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.model.League;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.service.net.HttpClientCallBack;
import com.melbevio.sport360.service.sport.FixtureService;
import com.melbevio.sport360.service.sport.LeagueService;
import com.melbevio.sport360.service.sport.TeamService;
import com.melbevio.sport360.service.sport.response.FixturesResponse;
import com.melbevio.sport360.service.sport.response.Pagination;
import com.melbevio.sport360.util.DateTimeUtil;
import com.melbevio.sport360.util.DisplayUtil;
import com.melbevio.sport360.util.IntentUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

public class MatchesFragment extends BaseFragment implements MatchesAdapter.MatchesAdapterListener {
	private CountDownTimer mCountDownTimer;
	private FloatingActionButton mRefreshButton;
	private MatchesAdapter mAdapter;
	/**
	 * Every fixture loaded so far, re-sorted after each page. refreshData finds incoming fixtures
	 * here with indexOf. setLoading checks whether it is empty to choose between the full loading
	 * view and only hiding the refresh button.
	 */
	private Vector<Fixture> mFixtures;
	/**
	 * Paging state for past and future. Null means no page has been fetched yet, so more pages are
	 * assumed. A next_page of 0 or less ends paging in that direction.
	 */
	private Pagination mOldPagination, mFuturePagination;
	private boolean loading = false;
	private ListView mIndexesLV;
	/**
	 * Request priority for page loads; refreshData passes 1 instead.
	 */
	private int mPriority = 2;
	private IndexesHelper mIndexesHelper;

	/**
	 * Fetches fixtures in [from, to] and merges them into the list, returning at once while
	 * another load runs. A window longer than 259200000 ms (3 days) counts as a paging request.
	 * One that ends before now uses mOldPagination, and any other uses mFuturePagination. The
	 * yesterday-to-tomorrow first load falls under neither and sends null pagination.
	 */
	private void loadMatches(final Date from, final Date to, int pageSize, int maxAge) {
		if (isLoading()) {
			return;
		}

		setLoading(true);

		Pagination pagination = null;
		if (to.getTime() - from.getTime() > 259200000) {
			Date now = new Date();
			if (now.getTime() > to.getTime()) {
				pagination = mOldPagination;
			} else {
				pagination = mFuturePagination;
			}
		}

		try {
			// The followed teams and leagues are re-read only in that mode, when the field is
			// non-null. A single mTeam or mLeague replaces the list sent to the service.
			if (mTeams != null) {
				mTeams = new ArrayList<>(TeamService.getInstance().getFollowedTeams(getContext()));
			}
			ArrayList<Team> teams = mTeams;
			if (mTeam != null) {
				teams = new ArrayList<>();
				teams.add(mTeam);
			}

			if (mLeagues != null) {
				mLeagues = new ArrayList<>(LeagueService.getInstance().getFollowedLeagues(getContext()));
			}
			ArrayList<League> leagues = mLeagues;
			if (mLeague != null) {
				leagues = new ArrayList<>();
				leagues.add(mLeague);
			}
			mRequestTag = FixtureService.getInstance().getFixtures(mPriority, teams, leagues, from, to, pagination, pageSize, new HttpClientCallBack<FixturesResponse>() {
				@Override
				public void onFailure(Exception ex) {
					setLoading(false);
					ex.printStackTrace();
					onErrorOccurred();
				}

				@Override
				public void onSuccess(FixturesResponse data) {
					// The returned paging is stored only for windows longer than 1000*60*60*24*4 =
					// 345600000 ms (4 days), in the past or future slot by the same end-before-now
					// test. The six-month windows pass this check.
					if (to.getTime() - from.getTime() > 1000 * 60 * 60 * 24 * 4) {
						Date now = new Date();
						if (now.getTime() > to.getTime()) {
							mOldPagination = data.pagination;
						} else {
							mFuturePagination = data.pagination;
						}
					}

					try {
						// Posted to the container so the list and adapter changes run on the UI
						// thread.
						container.post(new Runnable() {
							@Override
							public void run() {
								try {
									// The loading flag is still set here, so a load that
									// renderData starts through loadTodayAndYesterdayMatches stops
									// at its isLoading check.
									renderData();
									mFixtures.addAll(data.dataArr);
									Collections.sort(mFixtures);

									// A direction has more matches while its paging is unknown
									// (null) or reports a positive next page.
									boolean hasOldMatches = mOldPagination == null || mOldPagination.next_page > 0;
									boolean hasFutureMatches = mFuturePagination == null || mFuturePagination.next_page > 0;
									if (mAdapter == null) {
										mAdapter = new MatchesAdapter(getContext(), listView, data.dataArr, MatchesFragment.this);
										listView.setAdapter(mAdapter);
										mAdapter.reloadData(data.dataArr, hasOldMatches, hasFutureMatches);
									} else {
										// This compares references: the page just stored in
										// mOldPagination came from a past window, so its fixtures
										// are added at the top. Every other response is added at
										// the bottom.
										if (mOldPagination == data.pagination) {
											for (Fixture f : data.dataArr) {
												Log.w("updateTop", "ID: " + f.match_id + ", " + f.home_team.getName() + " VS " + f.away_team.getName());
											}
											mAdapter.updateTop(data.dataArr, hasOldMatches, false);
										} else {
											mAdapter.updateBottom(data.dataArr, false, hasFutureMatches);
										}
									}
									// The no-data view shows only when both directions are
									// exhausted and the adapter holds no rows.
									if (!hasOldMatches && !hasFutureMatches && mAdapter.getCount() == 0) {
										showNoDataErrorView();
									}
									// Index setup waits 250 ms so the list has laid out the new
									// rows before the top visible day is read.
									container.postDelayed(new Runnable() {
										@Override
										public void run() {
											try {
												if (mIndexesHelper == null)
													mIndexesHelper = new IndexesHelper();
												mIndexesHelper.setup();
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									}, 250);

								} catch (Exception ex) {
									ex.printStackTrace();
									onErrorOccurred();
								} finally {
									// Cleared in finally so a failure while merging does not block
									// all later loads.
									setLoading(false);
								}
							}
						});
					} catch (Exception ex) {
						setLoading(false);
						onErrorOccurred();
					}
				}
			}, maxAge);
		} catch (Exception ex) {
			ex.printStackTrace();
			setLoading(false);
			onErrorOccurred();
		}
	}

	/**
	 * Starts a fresh first load of yesterday through the end of tomorrow, with a page size of 1000
	 * and a 30-second cache. If the followed leagues or teams are an empty list, a follow prompt
	 * shows instead. If fixtures are already shown, the list, the adapter and both paging states
	 * are reset, so loadMatches merges into an empty list.
	 */
	private void loadTodayAndYesterdayMatches() {
		if (isLoading()) {
			return;
		}

		if (mLeagues != null && mLeagues.size() == 0) {
			showErrorView(R.string.follow_leagues, -1, R.string.follow_leagues_message);
			return;
		}
		if (mTeams != null && mTeams.size() == 0) {
			showErrorView(R.string.follow_teams, -1, R.string.follow_teams_message);
			return;
		}

		if (mFixtures != null && mFixtures.size() > 0) {
			mFixtures = new Vector<>();
			mAdapter = null;
			listView.setAdapter(mAdapter);
			mFuturePagination = null;
			mOldPagination = null;
		} else {
			// mFixtures must be non-null before the callback in loadMatches adds to it.
			mFixtures = new Vector<>();
		}

		Date from = DateTimeUtil.yesterday();
		Date to = DateTimeUtil.endOfTomorrow();

		loadMatches(from, to, 1000, FixtureService.CACHE_PERIOD_30S);

	}

	/**
	 * The error view shows only while fewer than 10 fixtures are loaded, so a failed page keeps an
	 * already filled list on screen.
	 */
	private void onErrorOccurred() {
		if (mFixtures != null && mFixtures.size() < 10) {
			showErrorView();
		}
	}

	/**
	 * Fetches fixtures from 4 hours ago to 1 hour ahead with caching disabled and copies the data
	 * into matching shown fixtures through updateData. The adapter is redrawn once if any update
	 * reported a change. Fixtures not already listed are ignored, and failures are only logged.
	 */
	private void refreshData() {
		Date from = DateTimeUtil.addHours(-4);
		Date to = DateTimeUtil.addHours(1);
		try {
			if (mTeams != null) {
				mTeams = new ArrayList<>(TeamService.getInstance().getFollowedTeams(getContext()));
			}
			ArrayList<Team> teams = mTeams;
			if (mTeam != null) {
				teams = new ArrayList<>();
				teams.add(mTeam);
			}

			if (mLeagues != null) {
				mLeagues = new ArrayList<>(LeagueService.getInstance().getFollowedLeagues(getContext()));
			}
			ArrayList<League> leagues = mLeagues;
			if (mLeague != null) {
				leagues = new ArrayList<>();
				leagues.add(mLeague);
			}
			mRequestTag = FixtureService.getInstance().getFixtures(1, teams, leagues, from, to, null, 500, new HttpClientCallBack<FixturesResponse>() {
				@Override
				public void onFailure(Exception ex) {
					ex.printStackTrace();
				}

				@Override
				public void onSuccess(FixturesResponse data) {
					try {
						container.post(new Runnable() {
							@Override
							public void run() {
								try {
									if (mFixtures != null && mFixtures.size() > 0) {
										boolean needToUpdate = false;
										for (Fixture fixture : data.dataArr) {
											int index = mFixtures.indexOf(fixture);
											if (index > -1) {
												Fixture shownFixture = mFixtures.get(index);
												boolean isScoreUpdated = shownFixture.updateData(fixture);
												// Once set, needToUpdate stays true for the rest of
												// the loop.
												if (isScoreUpdated || needToUpdate) {
													needToUpdate = true;
												}
											}
										}
										if (needToUpdate && mAdapter != null) {
											mAdapter.notifyDataSetChanged();
										}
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
			}, FixtureService.CACHE_PERIOD_DISABLED);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public ListView getListView() {
		return this.listView;
	}

	@Override
	public void hideViewsForLoading() {
		if (isActive())
			listView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reads the flag under the same monitor that setLoading writes it with. A string literal is
	 * interned, so every use of "LOCK" locks the same object.
	 */
	public boolean isLoading() {
		synchronized ("LOCK") {
			return loading;
		}
	}

	@Override
	public void loadData() {
		// Fetches only when nothing is loaded yet, so coming back to the screen keeps the list and
		// its paging.
		if (mFixtures == null || mFixtures.size() == 0) {
			if (mTeams != null) {
				mTeams = new ArrayList<>(TeamService.getInstance().getFollowedTeams(getContext()));
			} else if (mLeagues != null) {
				mLeagues = new ArrayList<>(LeagueService.getInstance().getFollowedLeagues(getContext()));
			}
			loadTodayAndYesterdayMatches();
		}
	}

	@Override
	public void loadFutureMatches() {
		// Skipped once the future paging reports no next page; this direction is added at the
		// bottom of the list.
		if (mFuturePagination == null || mFuturePagination.next_page > 0) {
			Date from = DateTimeUtil.fromSixMonthsAfter();
			Date to = DateTimeUtil.toSixMonthsAfter();
			loadMatches(from, to, 20, FixtureService.CACHE_PERIOD_1H);
		}
	}

	@Override
	public void loadOldMatches() {
		// Skipped once the past paging reports no next page; the results are added at the top.
		if (mOldPagination == null || mOldPagination.next_page > 0) {
			Date from = DateTimeUtil.fromSixMonthsBefore();
			Date to = DateTimeUtil.toSixMonthsBefore();
			loadMatches(from, to, 20, FixtureService.CACHE_PERIOD_1H);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	public void onClickBtn(View v) {
		loadTodayAndYesterdayMatches();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (this.container == null) {
			this.container = (ViewGroup) inflater.inflate(R.layout.fragment_matches, container, false);
			mIndexesLV = (ListView) this.container.findViewById(R.id.listview_indexes);

			listView = (ListView) this.container.findViewById(R.id.listview_matches);

			mRefreshButton = (FloatingActionButton) this.container.findViewById(R.id.floatingactionbutton_refresh);
			mRefreshButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					loadTodayAndYesterdayMatches();
				}
			});

			ViewCompat.setNestedScrollingEnabled(listView, true);
			setupListView();
		}
		return this.container;
	}

	@Override
	public void onDestroy() {
		if (listView != null) {
			listView.setAdapter(null);
		}
		listView = null;
		mRefreshButton = null;
		mAdapter = null;
		mFixtures = null;
		loading = false;
		mOldPagination = null;
		mFuturePagination = null;
		mCountDownTimer = null;
		mIndexesHelper = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (mAdapter != null) {
			mAdapter.destroyAds(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		// Ticks every 30 s for up to one hour (3600000 ms), calling refreshData on each tick. It
		// is cancelled in onPause and onDetach and created again on each resume.
		mCountDownTimer = new CountDownTimer(1000 * 60 * 60, 1000 * 30) {
			@Override
			public void onFinish() {

			}

			@Override
			public void onTick(long millisUntilFinished) {
				refreshData();
			}
		}.start();
	}

	@Override
	public void openMatchDetails(Fixture match) {
		IntentUtil.openMatchDetails(getAppCompatActivity(), match);
	}

	@Override
	public void renderData() {
		super.renderData();
		// With no adapter yet, rendering starts a load, or opens the follow screen when nothing is
		// followed.
		if (isActive() && mAdapter == null) {
			retryAgain();
		}
	}

	@Override
	public void retryAgain() {
		if (mLeagues != null && mLeagues.size() == 0) {
			IntentUtil.openSelectLeagues(getAppCompatActivity());
		} else if (mTeams != null && mTeams.size() == 0) {
			IntentUtil.openSelectTeams(getAppCompatActivity());
		} else {
			loadTodayAndYesterdayMatches();
		}
	}

	/**
	 * Writes the flag under the lock, then posts the view update so it runs on the UI thread. The
	 * full loading view shows only while loading with no fixtures. While a page loads over shown
	 * fixtures, only the refresh button hides, and it returns when loading ends.
	 */
	public void setLoading(boolean loading) {
		synchronized ("LOCK") {
			this.loading = loading;
			if (container != null) {
				container.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (isLoading() && (mFixtures == null || mFixtures.size() == 0)) {
								showLoadingView();
								mRefreshButton.hide();
							} else if (!isLoading()) {
								hideLoadingView();
								mRefreshButton.show();
							} else {
								mRefreshButton.hide();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
		}

	}

	@Override
	public void showViewsForLoading() {
		if (isActive()) {
			if (listView != null && (listView.getVisibility() == View.INVISIBLE || listView.getVisibility() == View.GONE)) {
				// Shows the list 600 ms later, and only if it is currently hidden.
				container.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (listView != null) {
								listView.setVisibility(View.VISIBLE);
							}
						} catch (Exception ex) {

						}
					}
				}, 600);
			}
		}
	}

	/**
	 * Builds one day key per distinct day in mFixtures, shows the keys in mIndexesLV and
	 * highlights the day at the top of the matches list. When a day is tapped, it scrolls the
	 * matches list to that day's first fixture. The constructor registers it as the matches list's
	 * scroll listener and the index list's click listener, so both views must exist first.
	 */
	private class IndexesHelper implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
		String lastTopKey;
		long lastScrollTime = 0;
		ArrayList<String> keys;
		ArrayAdapter<String> indexAdapter;

		private IndexesHelper() {
			mIndexesLV.setOnItemClickListener(this);
			listView.setOnScrollListener(this);
		}

		private void createIndexes() throws Exception {
			keys = new ArrayList<>();
			// mFixtures is sorted, so the keys come out in date order, and contains keeps one key
			// per day.
			for (Fixture f : mFixtures) {
				String key = getKey(f);
				if (!keys.contains(key)) {
					keys.add(key);
				}
			}
		}

		/**
		 * Weekday and short date on two lines. The same string is the index label and the lookup
		 * value.
		 */
		private String getKey(Fixture f) {
			return DateTimeUtil.getDayInWeek(f.getDateTime()) + "\n" + DateTimeUtil.shortDateNoYear(f.getDateTime());
		}

		private String getTopKey() {
			try {

				// Returns the key of the first visible row that holds a fixture, skipping rows
				// where getItem returns null. The bound is exclusive, so the last visible row is
				// not checked.
				for (int i = listView.getFirstVisiblePosition(); i < listView.getLastVisiblePosition(); i++) {
					Fixture f = mAdapter.getItem(i);
					if (f != null) {
						return getKey(f);
					}
				}
			} catch (Exception ex) {

			}
			return null;

		}

		private void setup() throws Exception {

			createIndexes();

			if (indexAdapter == null) {
				indexAdapter = new ArrayAdapter<String>(getContext(), R.layout.custom_row_match_index, R.id.textview_title, keys) {
					@Override
					@NonNull
					public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
						View v = super.getView(position, convertView, parent);
						try {
							LinearLayout layout = (LinearLayout) v.findViewById(R.id.linearlayout_line);
							String key = getTopKey();
							// Highlights the row whose key is the day currently at the top of the
							// matches list.
							int i = key == null ? -1 : keys.indexOf(key);
							if (i == position) {
								v.setBackgroundResource(R.color.matchHeaderBackground);
								layout.setBackgroundResource(R.color.colorPrimary);
							} else {
								v.setBackgroundResource(R.color.background);
								layout.setBackgroundResource(R.color.background);
							}
						} catch (Exception ex) {

						}
						return v;
					}
				};
				mIndexesLV.setAdapter(indexAdapter);
			} else {
				// On later setups the same adapter is refilled with the rebuilt keys.
				indexAdapter.clear();
				indexAdapter.addAll(keys);
			}
			// The forced scroll after 100 ms places the index on the current day even when that
			// day has not changed.
			container.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						scrollToTopIndex(true);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}, 100);
		}

		protected void scrollToTopIndex(boolean forcedScroll) {

			try {
				String topKey = getTopKey();
				// Moves the index only when the top day has changed, unless forced. The index row
				// is placed a third of the screen height from the top over 128 ms. The adapter is
				// then refreshed so getView redraws the highlight.
				if (keys != null && topKey != null && (forcedScroll || lastTopKey == null || !topKey.equalsIgnoreCase(lastTopKey))) {
					int i = keys.indexOf(topKey);
					mIndexesLV.smoothScrollToPositionFromTop(i, DisplayUtil.getScreenHeightPixels(getActivity()) / 3, 128);
					indexAdapter.notifyDataSetInvalidated();
					indexAdapter.notifyDataSetChanged();
					lastTopKey = topKey;
					this.lastScrollTime = Calendar.getInstance().getTimeInMillis();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {

				for (int x = 0; x < mAdapter.getCount(); x++) {
					Fixture f = mAdapter.getItem(x);
					if (f != null) {
						String key = getKey(f);
						if (key.equalsIgnoreCase(keys.get(position))) {
							// 32 dp in pixels; for example, a density of 2.0 gives a 64 px offset
							// from the top.
							int scrollDelta = (int) (DisplayUtil.getDensity(getActivity()) * 32);
							listView.smoothScrollToPositionFromTop(x, scrollDelta, 128);
							break;
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Runs on every scroll event; scrollToTopIndex does nothing unless the top day has
			// changed.
			scrollToTopIndex(false);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}

}
