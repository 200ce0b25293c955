/*
 * Builds the rows of a match history screen: first a head-to-head block with a win/draw pie chart,
 * then the recent matches of the current fixture's home team, then those of its away team.
 * prepareData, run once from the constructor, flattens everything into RowInfo objects. Each row's
 * ViewType id is its RecyclerView view type, getLayoutResource maps that id to a layout, and
 * ViewHolder.update fills and colours the views from the row's fields. Win, loss and draw checks
 * use regular goals plus shootout goals. The context and the current fixture are held through
 * SoftReferences and read again while binding, and update skips a row once the context is cleared.
 */
package com.melbevio.sport360.adapter.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.model.Fixture;
import com.melbevio.sport360.model.Team;
import com.melbevio.sport360.service.sport.response.FixturesResponse;
import com.melbevio.sport360.util.ColorUtil;
import com.melbevio.sport360.util.DateTimeUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class MatchesHistoryAdapter extends RecyclerView.Adapter<MatchesHistoryAdapter.ViewHolder> {
	/**
	 * Rows in display order, filled only by prepareData; both item positions and view types are
	 * read from this list.
	 */
	private ArrayList<RowInfo> mDataSet = new ArrayList<>();
	
	private SoftReference<Context> mContext;
	private SoftReference<Fixture> mFixture;
	
	public MatchesHistoryAdapter(Context context, Fixture fixture, FixturesResponse fixtures){
		try {
			this.mContext = new SoftReference<>(context);
			this.mFixture = new SoftReference<>(fixture);
			
			prepareData(fixtures);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int getAwayColor() {
		return ColorUtil.getAwayColor(mContext.get());
	}
	
	private int getDrawColor() {
		return ColorUtil.getDrawColor(mContext.get());
	}
	
	private int getHomeColor() {
		return ColorUtil.getHomeColor(mContext.get());
	}
	
	private int getLoseColor() {
		return ColorUtil.getRedColor(mContext.get());
	}
	
	private int getWinColor() {
		return ColorUtil.getGreenColor(mContext.get());
	}
	
	@Override
	public int getItemCount() {
		return mDataSet.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// The enum's typeId, not its ordinal, is the RecyclerView view type, and getLayoutResource
		// switches on the same number.
		return mDataSet.get(position).viewType.typeId;
	}
	
	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
		holder.update(mDataSet.get(position));
	}
	
	@Override
	@NonNull
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Inflating against the parent with attachToRoot false keeps the layout root's own size
		// attributes.
		View view = inflater.inflate(RowInfo.getLayoutResource(viewType), parent, false);
		return new ViewHolder(view);
	}
	
	/**
	 * Row order is fixed. First comes the head-to-head block (only when that list is non-empty):
	 * section, pie, header, matches. Then the home team's recent matches, then the away team's.
	 * fixtures.dataArr is read without a null check.
	 */
	public void prepareData(FixturesResponse fixtures) {
		
		// Add the head-to-head matches
		if (
				mFixture.get().head_to_head != null
						&& mFixture.get().head_to_head.size() > 0) {
			
			mDataSet.add(
					RowInfo.getSection(
							mContext.get().getString(R.string.head_to_head_title)
					)
			);
			
			// The pie and the column header are added before the match rows, so the chart sits
			// above the head-to-head list.
			mDataSet.add(RowInfo.getH2HPie(mFixture.get()));
			mDataSet.add(RowInfo.getMatchHeader());
			
			for (Fixture fixture : mFixture.get().head_to_head) {
				
				// Each head-to-head fixture gets its Team objects from the current fixture,
				// matched by home team id, so names come from the current match. This writes into
				// the fixture objects stored in head_to_head itself.
				if (fixture.home_team_id == mFixture.get().home_team_id) {
					fixture.home_team = mFixture.get().home_team;
					fixture.away_team = mFixture.get().away_team;
				} else {
					fixture.home_team = mFixture.get().away_team;
					fixture.away_team = mFixture.get().home_team;
				}
				
				mDataSet.add(RowInfo.getMatchH2H(fixture));
			}
		}
		
		// Add the recent matches for home team
		mDataSet.add(
				RowInfo.getSection(
						mContext.get().getString(R.string.history_of_last_matches)
				)
		);
		mDataSet.add(
				RowInfo.getSectionSub(
						mFixture.get().home_team.getName(),
						mFixture.get().home_team.team_logo
				)
		);
		mDataSet.add(RowInfo.getMatchHeader());
		// Home team history is every fixture in the response in which the current home team played
		// on either side, except the current match.
		for (Fixture fixture : fixtures.dataArr) {
			
			// A game between the two current teams passes both this filter and the away-team
			// filter below, so it is listed in both blocks.
			if (fixture.match_id != mFixture.get().match_id && (
					(fixture.home_team_id == mFixture.get().home_team_id)
							||
							(fixture.away_team_id == mFixture.get().home_team_id))) {
				
				mDataSet.add(RowInfo.getMatchHome(fixture));
			}
		}
		
		// Add the recent matches for away team
		mDataSet.add(
				RowInfo.getSectionSub(
						mFixture.get().away_team.getName(),
						mFixture.get().away_team.team_logo
				)
		);
		// The away block starts with only its sub-section row and a header; no second top-level
		// section title is added.
		mDataSet.add(RowInfo.getMatchHeader());
		for (Fixture fixture : fixtures.dataArr) {
			
			if (fixture.match_id != mFixture.get().match_id && (
					(fixture.home_team_id == mFixture.get().away_team_id)
							||
							(fixture.away_team_id == mFixture.get().away_team_id)
			)) {
				
				mDataSet.add(RowInfo.getMatchAway(fixture));
			}
		}
	}
	
	/**
	 * Ids start at 1 and are unique. A new type needs its own id and a branch in
	 * getLayoutResource, or it falls back to custom_row_match.
	 */
	private enum ViewType {
		SECTION(1), SECTION_SUB(2), H2H_PIE_CHART(3), MATCH_HEADER(4), MATCH_H2H(5), MATCH_HOME(6), MATCH_AWAY(7);
		
		int typeId;
		ViewType(int typeId) {
			this.typeId = typeId;
		}
	}

	/**
	 * Display data for one row. Which fields are used depends on viewType: title and logo for
	 * sections, counts for the pie, and names, scores, league and date for matches.
	 */
	private static class RowInfo {
		ViewType viewType;
		
		String title;
		String logoUrl;
		
		String leagueName;
		String date;
		String awayTeamName;
		String homeTeamName;
		
		int awayScore;
		int homeScore;
		
		/**
		 * Counts are floats, so the percentage labels in update divide without integer truncation.
		 */
		float awayWinCount;
		float homeWinCount;
		float drawCount;
		
		public RowInfo(String title, String logoUrl, ViewType viewType) {
			this.title = title;
			this.logoUrl = logoUrl;
			this.viewType = viewType;
		}
		
		public RowInfo(int homeWinCount, int awayWinCount, int drawCount, ViewType viewType) {
			this.homeWinCount = homeWinCount;
			this.awayWinCount = awayWinCount;
			this.drawCount = drawCount;
			this.viewType = viewType;
		}
		
		public RowInfo(String title, String leagueName, String date, String homeTeamName,
		               int homeScore, int awayScore, String awayTeamName,
		               ViewType viewType) {
			this.title = title;
			this.leagueName = leagueName;
			this.date = date;
			this.homeTeamName = homeTeamName;
			this.awayTeamName = awayTeamName;
			this.homeScore = homeScore;
			this.awayScore = awayScore;
			this.viewType = viewType;
		}
		
		public static RowInfo getSection(String title) {
			// Section and header rows reuse the match constructor with -1 scores and null text;
			// update never shows those fields for these types.
			return new RowInfo(title, null, null,null,
					-1, -1, null, ViewType.SECTION);
		}
		
		public static RowInfo getSectionSub(String title, String logoUrl) {
			return new RowInfo(title, logoUrl, ViewType.SECTION_SUB);
		}
		
		/**
		 * Counts head-to-head results from the point of view of the current fixture's home team.
		 * Example with A at home now: a past game B 2-1 A takes the else branch, and since the
		 * home side won, awayWinCount goes up, because the win belongs to B. A game A 1-1 B adds a
		 * draw.
		 */
		public static RowInfo getH2HPie(Fixture fixture) {
			RowInfo row = new RowInfo(0,0,0, ViewType.H2H_PIE_CHART);
			
			for (Fixture h2hFixture : fixture.head_to_head) {
				if (h2hFixture.home_team_id == fixture.home_team_id) {
					// Shootout goals are added to regular goals, so a game level after regular
					// time is decided by its shootout, and only equal totals count as a draw.
					int team1Score = h2hFixture.home_team_score + h2hFixture.home_team_shootout_score;
					int team2Score = h2hFixture.away_team_score + h2hFixture.away_team_shootout_score;
					
					if (team1Score > team2Score) {
						row.homeWinCount ++;
					} else if (team1Score < team2Score) {
						row.awayWinCount ++;
					}  else {
						row.drawCount ++;
					}
				} else {
					int team1Score = h2hFixture.home_team_score + h2hFixture.home_team_shootout_score;
					int team2Score = h2hFixture.away_team_score + h2hFixture.away_team_shootout_score;
					
					if (team1Score > team2Score) {
						row.awayWinCount ++;
					} else if (team1Score < team2Score) {
						row.homeWinCount ++;
					} else {
						row.drawCount ++;
					}
				}
			}
			
			return row;
		}
		
		/**
		 * The three match types share one layout; they differ only in how update colours the row.
		 */
		public static int getLayoutResource(int viewTypeValue) {
			
			if(viewTypeValue == ViewType.SECTION.typeId)
				return R.layout.custom_item_history_section;
			else if(viewTypeValue == ViewType.SECTION_SUB.typeId) {
				return R.layout.custom_item_history_section_1;
			} else if(viewTypeValue == ViewType.MATCH_H2H.typeId) {
				return R.layout.custom_item_history_match;
			} else if(viewTypeValue == ViewType.MATCH_AWAY.typeId) {
				return R.layout.custom_item_history_match;
			} else if(viewTypeValue == ViewType.MATCH_HOME.typeId) {
				return R.layout.custom_item_history_match;
			} else if(viewTypeValue == ViewType.MATCH_HEADER.typeId) {
				return R.layout.custom_item_history_match_header;
			} else if(viewTypeValue == ViewType.H2H_PIE_CHART.typeId) {
				return R.layout.custom_item_history_pie_chart;
			}
			
			return R.layout.custom_row_match;
		}
		
		/**
		 * Scores hold regular plus shootout goals, and a missing league shows as an empty string;
		 * home_team and away_team are read without null checks.
		 */
		public static RowInfo getMatchAway(Fixture fixture) {
			return new RowInfo(
					null,
					(fixture.league != null ? fixture.league.getName() : ""),
					DateTimeUtil.shortDate(fixture.getDateTime()),
					fixture.home_team.getName(),
					fixture.home_team_score + fixture.home_team_shootout_score, 
					fixture.away_team_score + fixture.away_team_shootout_score,
					fixture.away_team.getName(),
					ViewType.MATCH_AWAY
			);
		}
		
		public static RowInfo getMatchH2H(Fixture fixture) {
			return new RowInfo(
					null,
					(fixture.league != null ? fixture.league.getName() : ""),
                    DateTimeUtil.shortDate(fixture.getDateTime()),
					fixture.home_team.getName(),
					fixture.home_team_score + fixture.home_team_shootout_score,
					fixture.away_team_score + fixture.away_team_shootout_score,
					fixture.away_team.getName(),
					ViewType.MATCH_H2H
			);
		}
		
		public static RowInfo getMatchHeader() {
			return new RowInfo(null, null, null, null,
					-1, -1, null, ViewType.MATCH_HEADER);
		}
		
		public static RowInfo getMatchHome(Fixture fixture) {
			return new RowInfo(
					null,
					(fixture.league != null ? fixture.league.getName() : ""),
					DateTimeUtil.shortDate(fixture.getDateTime()),
					fixture.home_team.getName(),
					fixture.home_team_score + fixture.home_team_shootout_score,
					fixture.away_team_score + fixture.away_team_shootout_score,
					fixture.away_team.getName(),
					ViewType.MATCH_HOME
			);
		}
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder  {
		View rootView;
		
		public ViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
		}
		
		/**
		 * Any exception, such as a null team or a cleared fixture reference, is printed and leaves
		 * the row as far as it got.
		 */
		public void update(RowInfo rowInfo) {
			try {
				if(mContext.get() == null)
					return;
				
				if(rowInfo.viewType == ViewType.SECTION) {
					TextView textviewName = rootView.findViewById(R.id.textview_name);
					textviewName.setText(rowInfo.title);
				} else if(rowInfo.viewType == ViewType.SECTION_SUB) {
					TextView textviewName = rootView.findViewById(R.id.textview_name);
					ImageView imageViewLogo = rootView.findViewById(R.id.imageview_logo);
					textviewName.setText(rowInfo.title);
					
					// Picasso shows ic_teams while the team logo loads.
					Picasso.with(mContext.get())
							.load(rowInfo.logoUrl)
							.placeholder(R.drawable.ic_teams)
							.into(imageViewLogo);
					
				} else if(rowInfo.viewType == ViewType.MATCH_H2H
						|| rowInfo.viewType == ViewType.MATCH_HOME
						|| rowInfo.viewType == ViewType.MATCH_AWAY) {
					
					TextView textviewDate = rootView.findViewById(R.id.textview_date);
					TextView textviewLeague = rootView.findViewById(R.id.textview_league);
					TextView textviewTeam1 = rootView.findViewById(R.id.textview_home);
					TextView textviewScore1 = rootView.findViewById(R.id.textview_home_score);
					TextView textviewScore2 = rootView.findViewById(R.id.textview_away_score);
					TextView textviewTeam2 = rootView.findViewById(R.id.textview_away);
					
					textviewDate.setText(rowInfo.date);
					textviewLeague.setText(rowInfo.leagueName);
					textviewTeam1.setText(rowInfo.homeTeamName);
					textviewScore1.setText("" + rowInfo.homeScore);
					textviewScore2.setText("" + rowInfo.awayScore);
					textviewTeam2.setText("" + rowInfo.awayTeamName);
					
					// Home and away rows are coloured by the result for the team whose history is
					// shown; head-to-head rows are coloured by which of the two current teams won.
					switch (rowInfo.viewType) {
						case MATCH_HOME:
						case MATCH_AWAY: {
							
							Team team = (rowInfo.viewType == ViewType.MATCH_HOME) ?
									mFixture.get().home_team : mFixture.get().away_team;
							
							// The team is found by a case-insensitive name match against the row's
							// home side. Example: when viewing home team A, a row A 3-1 C gives
							// A's name and both scores the win colour, and C's name is black.
							if(rowInfo.homeTeamName.equalsIgnoreCase(team.getName())) {
								
								if(rowInfo.homeScore > rowInfo.awayScore) {
									
									textviewTeam1.setTextColor(getWinColor());
									textviewTeam2.setTextColor(Color.BLACK);
									textviewScore1.setTextColor(getWinColor());
									textviewScore2.setTextColor(getWinColor());
									
								} else if(rowInfo.homeScore < rowInfo.awayScore) {
									
									textviewTeam1.setTextColor(getLoseColor());
									textviewTeam2.setTextColor(Color.BLACK);
									textviewScore1.setTextColor(getLoseColor());
									textviewScore2.setTextColor(getLoseColor());
									
								} else {
									
									textviewTeam1.setTextColor(getDrawColor());
									textviewTeam2.setTextColor(Color.BLACK);
									textviewScore1.setTextColor(getDrawColor());
									textviewScore2.setTextColor(getDrawColor());
									
								} 
							} else {
								
								// Here the team is taken to be the away side, so a higher away
								// score is its win. Example: a row C 0-2 A gives A's name and both
								// scores the win colour, and C's name is black.
								if(rowInfo.homeScore < rowInfo.awayScore) {
									
									textviewTeam2.setTextColor(getWinColor());
									textviewTeam1.setTextColor(Color.BLACK);
									textviewScore1.setTextColor(getWinColor());
									textviewScore2.setTextColor(getWinColor());
									
								} else if(rowInfo.homeScore > rowInfo.awayScore) {
									
									textviewTeam2.setTextColor(getLoseColor());
									textviewTeam1.setTextColor(Color.BLACK);
									textviewScore1.setTextColor(getLoseColor());
									textviewScore2.setTextColor(getLoseColor());
									
								} else {
									
									// On a draw the team's name on the right takes the draw colour
									// and the left name turns black, mirroring the home-side case.
									textviewTeam1.setTextColor(Color.BLACK);
									textviewTeam2.setTextColor(getDrawColor());
									textviewScore1.setTextColor(getDrawColor());
									textviewScore2.setTextColor(getDrawColor());
								} 
							}
							
						} break;
						
						case MATCH_H2H: {
							
							// homeTeamAtHome says whether the row's home side is the current
							// fixture's home team. Combined with the score, it picks the home or
							// away colour for the winner. Example: a row "B 2-0 A" where A is the
							// current home team gives homeTeamAtHome false with the higher home
							// score, so the away colour shows that B won.
							boolean homeTeamAtHome = rowInfo.homeTeamName.equalsIgnoreCase(mFixture.get().home_team.getName());
							
							// Only the score colours change here, and team names keep the layout's
							// colours. Head-to-head rows have their own view type id, so
							// RecyclerView never hands them holders whose names were coloured as
							// home or away rows.
							if(rowInfo.homeScore > rowInfo.awayScore) {
								if(homeTeamAtHome) {
									textviewScore1.setTextColor(getHomeColor());
									textviewScore2.setTextColor(getHomeColor());
								} else {
									textviewScore1.setTextColor(getAwayColor());
									textviewScore2.setTextColor(getAwayColor());
								}
							} else if(rowInfo.homeScore < rowInfo.awayScore) {
								if(homeTeamAtHome) {
									textviewScore1.setTextColor(getAwayColor());
									textviewScore2.setTextColor(getAwayColor());
								} else {
									textviewScore1.setTextColor(getHomeColor());
									textviewScore2.setTextColor(getHomeColor());
								}
							} else {
								// Level totals, shootout included, use the draw colour whichever
								// team played at home.
								textviewScore1.setTextColor(getDrawColor());
								textviewScore2.setTextColor(getDrawColor());
							} 
							
						} break;
						
						default:
							break;
					}
					
				} else if(rowInfo.viewType == ViewType.MATCH_HEADER) {
				} else if(rowInfo.viewType == ViewType.H2H_PIE_CHART) {
					
					// The legend shows the current fixture's team names and the localized word for
					// a draw.
					TextView textviewHome 		= rootView.findViewById(R.id.textview_home);
					TextView textviewAway 		= rootView.findViewById(R.id.textview_away);
					TextView textviewDraw 		= rootView.findViewById(R.id.textview_draw);
					PieChartView pieChartView 	= rootView.findViewById(R.id.chart);
					
					textviewHome.setText(mFixture.get().home_team.getName());
					textviewAway.setText(mFixture.get().away_team.getName());
					textviewDraw.setText(mContext.get().getString(R.string.draw));
					
					List<SliceValue> values = new ArrayList<>();
					
					// Each slice label is its count divided by the number of head-to-head games,
					// as a rounded percentage. Example: 1 home win in 3 games gives 1f / 3 * 100 =
					// 33.3, shown as "33%". A zero count adds no slice.
					if(rowInfo.homeWinCount > 0)
						values.add(new SliceValue(rowInfo.homeWinCount, getHomeColor()).setLabel(Math.round(rowInfo.homeWinCount / mFixture.get().head_to_head.size() * 100f) + "%"));
					
					if(rowInfo.awayWinCount > 0)
						values.add(new SliceValue(rowInfo.awayWinCount, getAwayColor()).setLabel(Math.round(rowInfo.awayWinCount / mFixture.get().head_to_head.size() * 100f) + "%"));
					
					if(rowInfo.drawCount > 0)
						values.add(new SliceValue(rowInfo.drawCount, getDrawColor()).setLabel(Math.round(rowInfo.drawCount / mFixture.get().head_to_head.size() * 100f) + "%"));
					
					PieChartData data = new PieChartData(values);
					// Labels are drawn on the slices at text size 12.
					data.setHasLabels(true).setValueLabelTextSize(12);
					
					pieChartView.setPieChartData(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
