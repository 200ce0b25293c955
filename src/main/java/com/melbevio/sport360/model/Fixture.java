/*
 * Holds one match as loaded from the data source: ids and names for league, stage, group, round
 * and venue, both teams with scores and shootout scores, line-ups, events and extras. The status
 * code drives both the display label and the isLive, isFinished, isBreak, isNotStarted and
 * isPaused checks. getDateTime parses dateTime as UTC, and compareTo uses it to sort fixtures.
 * updateData copies a fresh fixture onto an existing instance and reports whether anything shown
 * live has changed. writeToParcel and the Parcel constructor must list the same fields in the same
 * order, because a parcel carries no field names.
 */
package com.melbevio.sport360.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.melbevio.sport360.util.DateTimeUtil;
import com.melbevio.sport360.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Equality and hash code depend only on match_id, while the natural order follows kick-off time
 * and then league priority.
 */
public class Fixture extends BaseModel implements Parcelable, Comparable<Fixture>
{
	public static final long serialVersionUID = 1L;

	public long match_id;
	public int match_minute;
	public int match_extra_minute;
	public int match_half;
	/**
	 * Raw UTC timestamp text; it is kept as a string and parsed again by getDateTime on every
	 * call.
	 */
	public String dateTime;
	/**
	 * Short code such as NS, LIVE, HT or FT, which the status helpers below match without regard
	 * to case.
	 */
	public String status;

	public long league_id;
	public League league;

	public long stage_id;
	public String stage_name;

	public long group_id;
	public String group_name;

	public long round_id;
	public String round_name;

	public long venue_id;
	public Venue venue;

	public long home_team_id;
	public Team home_team;
	public int home_team_score;
	/**
	 * Zero means no shootout; hasShootout treats any value above zero on either side as a
	 * shootout.
	 */
	public int home_team_shootout_score;

	public long away_team_id;
	public Team away_team;
	public int away_team_score;
	public int away_team_shootout_score;

	public List<LineupPlayer> home_team_lineup;
	public List<LineupPlayer> away_team_lineup;

	public List<LineupPlayer> home_team_substitutes;
	public List<LineupPlayer> away_team_substitutes;

	public List<Event> events;
	public List<Extra> extras;

	public List<Fixture> head_to_head;

	/**
	 * Orders by kick-off time, earlier first. The sign of the long difference is mapped to 1 or -1
	 * rather than cast, so a gap larger than the int range cannot flip sign. At the exact same
	 * millisecond the league_priority difference decides; for example, priorities 3 and 1 give
	 * 3-1=2, which places this fixture after the other. This is the opposite direction from
	 * League.compareTo, which puts the higher priority first.
	 */
	public int compareTo(@NonNull Fixture match)
	{
		long timeDiff = (this.getDateTime().getTime()) - (match.getDateTime().getTime());
		return (timeDiff > 0 ? 1 : (timeDiff == 0 ? (this.getLeague().league_priority - match.getLeague().league_priority) : -1));
	}

	public int describeContents()
	{
		return 0;
	}

	@Override
	public boolean equals(Object other)
	{
		// Any exception thrown while reading the ids is printed and turned into a not-equal
		// result.
		try
		{
			// instanceof is also false for null, so null is never equal.
			if (!(other instanceof Fixture))
			{
				return false;
			}

			Fixture otherMatch = (Fixture) other;

			// Compare the data members and return accordingly
			return otherMatch.getMatchId() == this.getMatchId();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		// Hashes the same match_id that equals compares, so fixtures that are equal always produce
		// the same hash.
		return Long.valueOf(this.getMatchId()).hashCode();
	}

	public String getAwayScore()
	{
		// Puts the shootout score in brackets before the goals; for example, shootout 4 with score
		// 1 gives (4) 1. getHomeScore puts it after the goals, so the two sides mirror each other.
		return (this.hasShootout() ? "(" + away_team_shootout_score + ") " : "") + this.getAwayTeamScore();
	}

	public Team getAwayTeam()
	{
		return away_team;
	}

	public long getAwayTeamId()
	{
		return away_team_id;
	}

	public int getAwayTeamScore()
	{
		return away_team_score;
	}

	public int getAwayTeamShootoutScore()
	{
		return away_team_shootout_score;
	}

	public Date getDateTime()
	{
		// Parses the stored UTC string through DateTimeUtil on each call; nothing is cached.
		return (DateTimeUtil.dateFromUTC(dateTime));
	}

	/**
	 * In left-to-right layouts the raw status code is returned unchanged. In right-to-left layouts
	 * each known code maps to a fixed localized label, and an unknown code yields an empty string.
	 */
	public String getDisplayInfoStatus()
	{
		if (!DisplayUtil.isRTL())
		{
			return this.getStatus();
		}

		// Some codes share one label: FT, AET and FT_PEN return the same text, and so do CANCL and
		// ABAN.
		if (this.getStatus().equalsIgnoreCase("NS"))
		{
			return "لم تبدأ";
		}
		if (this.getStatus().equalsIgnoreCase("LIVE"))
		{
			return "مباشر";
		}
		if (this.getStatus().equalsIgnoreCase("HT"))
		{
			return "الشوط الأول";
		}
		if (this.getStatus().equalsIgnoreCase("FT"))
		{
			return "انتهت";
		}
		if (this.getStatus().equalsIgnoreCase("ET"))
		{
			return "وقت إضافي";
		}
		if (this.getStatus().equalsIgnoreCase("PEN_LIVE"))
		{
			return "ضربات ترجيحية";
		}
		if (this.getStatus().equalsIgnoreCase("AET"))
		{
			return "انتهت";
		}
		if (this.getStatus().equalsIgnoreCase("BREAK"))
		{
			return "استراحة";
		}
		if (this.getStatus().equalsIgnoreCase("FT_PEN"))
		{
			return "انتهت";
		}
		if (this.getStatus().equalsIgnoreCase("CANCL"))
		{
			return "ملغاة";
		}
		if (this.getStatus().equalsIgnoreCase("POSTP"))
		{
			return "مؤجلة";
		}
		if (this.getStatus().equalsIgnoreCase("INT"))
		{
			return "انقطعت";
		}
		if (this.getStatus().equalsIgnoreCase("ABAN"))
		{
			return "ملغاة";
		}
		if (this.getStatus().equalsIgnoreCase("SUSP"))
		{
			return "معلقة";
		}
		if (this.getStatus().equalsIgnoreCase("AWARDED"))
		{
			return "تسليم الجوائز";
		}
		if (this.getStatus().equalsIgnoreCase("DELAYED"))
		{
			return "متأخرة";
		}
		if (this.getStatus().equalsIgnoreCase("TBA"))
		{
			return "الوقت غير مؤكد";
		}
		if (this.getStatus().equalsIgnoreCase("WO"))
		{
			return "جاري تسليم الجوائز";
		}
		if (this.getStatus().equalsIgnoreCase("AU"))
		{
			return "بإنتظار التحديث";
		}

		// Reached only in right-to-left mode, for a status not listed above.
		return "";
	}

	public String getDisplayScore()
	{
		// Builds home - away with three spaces on each side of the dash. Each side's shootout
		// score is added in brackets on its outer edge only when that side's own shootout score is
		// above zero. For example, home 2 with shootout 4 and away 2 with shootout 3 gives (4) 2
		// -   2 (3); a 4-0 shootout leaves out the away bracket.
		return (this.getHomeTeamShootoutScore() > 0 ? ("(" + this.getHomeTeamShootoutScore() + ") ") : "") + this.getHomeTeamScore() + "   -   " + this.getAwayTeamScore() + (this.getAwayTeamShootoutScore() > 0 ? (" (" + this.getAwayTeamShootoutScore() + ")")
				: "");
	}

	public int getExtraMinute()
	{
		return match_extra_minute;
	}

	/**
	 * Scans every extra and keeps the last one whose Key is Formation, in any case, for the given
	 * team id. Returns null when none matches.
	 */
	public String getFormation(long team) throws Exception
	{
		String result = null;

		for (Extra extra : extras)
		{
			if (extra.Key.equalsIgnoreCase("Formation") && extra.team_id == team)
			{
				result = extra.value;
			}
		}

		return result;
	}

	/**
	 * Splits a formation such as 4-3-3 on dashes into [4, 3, 3]; a null or empty formation falls
	 * back to [4, 4, 2]. A part that is not a number makes Integer.parseInt throw
	 * NumberFormatException to the caller.
	 */
	public ArrayList<Integer> getFormationList(long team) throws Exception
	{
		ArrayList<Integer> lines = new ArrayList<Integer>();

		String formation = this.getFormation(team);
		if (formation != null && formation.length() > 0)
		{
			StringTokenizer stFormation = new StringTokenizer(formation, "-");
			while (stFormation.hasMoreTokens())
			{
				lines.add(Integer.parseInt(stFormation.nextToken()));
			}
		}
		else
		{
			// Default to a 4-4-2 formation
			lines.add(4);
			lines.add(4);
			lines.add(2);
		}

		return lines;
	}

	public long getGroupId()
	{
		return group_id;
	}

	public String getGroupName()
	{
		return group_name;
	}

	public int getHalf()
	{
		return match_half;
	}

	/**
	 * For example, score 1 with shootout 3 gives 1 (3); with no shootout on either side the result
	 * is just 1.
	 */
	public String getHomeScore()
	{
		String score = "" + home_team_score;
		if (this.hasShootout())
		{
			score = score + " (" + home_team_shootout_score + ")";
		}
		return score;
	}

	public Team getHomeTeam()
	{
		return home_team;
	}

	public long getHomeTeamId()
	{
		return home_team_id;
	}

	public int getHomeTeamScore()
	{
		return home_team_score;
	}

	public int getHomeTeamShootoutScore()
	{
		return home_team_shootout_score;
	}

	@Override
	public String getIconURL()
	{
		// Uses the league's icon, which League takes from its logo or from its country.
		return this.getLeague().getIconURL();
	}

	public League getLeague()
	{
		return league;
	}

	public long getLeagueId()
	{
		return league_id;
	}

	public long getMatchId()
	{
		return match_id;
	}

	public int getMinute()
	{
		return match_minute;
	}

	@Override
	public String getName()
	{
		// Joins the home and away team names around VS, home team first.
		return this.getHomeTeam().getName() + " VS " + this.getAwayTeam().getName();
	}

	public long getRoundId()
	{
		return round_id;
	}

	public String getRoundName()
	{
		return round_name;
	}

	public long getStageId()
	{
		return stage_id;
	}

	public String getStageName()
	{
		return stage_name;
	}

	public String getStatus()
	{
		return status;
	}

	public Venue getVenue()
	{
		return venue;
	}

	public long getVenueId()
	{
		return venue_id;
	}

	/**
	 * Returns a new list holding every extra whose type contains video or highlight, in any case.
	 * A null extras list yields an empty list, never null.
	 */
	public List<Extra> getVideos()
	{
		List<Extra> videos = new ArrayList<Extra>();
		if (extras != null)
		{
			for (Extra extra : extras)
			{
				if (extra.type.toLowerCase().contains("video") || extra.type.toLowerCase().contains("highlight"))
				{
					videos.add(extra);
				}
			}
		}
		return videos;
	}

	public boolean hasShootout()
	{
		return this.getHomeTeamShootoutScore() > 0 || this.getAwayTeamShootoutScore() > 0;
	}

	/**
	 * HT, BREAK and ET all count as a break, so ET is not reported as live.
	 */
	public boolean isBreak()
	{
		return this.getStatus().equalsIgnoreCase("HT") || this.getStatus().equalsIgnoreCase("BREAK") || this.getStatus().equalsIgnoreCase("ET");
	}

	public boolean isFinished()
	{
		// FT, AET, FT_PEN, AWARDED and WO all count as finished.
		return this.getStatus().equalsIgnoreCase("FT") || this.getStatus().equalsIgnoreCase("AET") || this.getStatus().equalsIgnoreCase("FT_PEN")
				|| this.getStatus().equalsIgnoreCase("AWARDED") || this.getStatus().equalsIgnoreCase("WO");
	}

	public boolean isLive()
	{
		return this.getStatus().equalsIgnoreCase("LIVE") || this.getStatus().equalsIgnoreCase("PEN_LIVE");
	}

	public boolean isNotStarted()
	{
		// TBA and DELAYED count as not started, along with NS.
		return this.getStatus().equalsIgnoreCase("NS") || this.getStatus().equalsIgnoreCase("TBA") || this.getStatus().equalsIgnoreCase("DELAYED");
	}

	public boolean isPaused()
	{
		// Catch-all: any status outside the four groups above, such as CANCL, POSTP, INT, ABAN,
		// SUSP or AU, counts as paused. Every status check calls equalsIgnoreCase on getStatus(),
		// so each one needs a non-null status.
		return !this.isNotStarted() && !this.isLive() && !this.isFinished() && !this.isBreak();
	}

	/**
	 * Copies the incoming fixture onto this one. Returns true when the minute, extra minute, half,
	 * status or any score or shootout score differs. match_id and head_to_head are not copied.
	 * Lists and nested objects end up shared by reference with the incoming fixture.
	 */
	public boolean updateData(Fixture match)
	{
		// The flag is computed before any assignment, because afterwards both sides would hold the
		// same values. Status is compared with nulls in mind: null against null counts as
		// unchanged, and null against a code counts as a change.
		boolean scoreChange = match_minute != match.match_minute || match_extra_minute != match.match_extra_minute || match_half != match.match_half
				|| (status == null ? match.status != null : !status.equals(match.status))
				|| home_team_score != match.home_team_score || home_team_shootout_score != match.home_team_shootout_score || away_team_score != match.away_team_score
				|| away_team_shootout_score != match.away_team_shootout_score;

		this.match_minute = match.match_minute;
		this.match_extra_minute = match.match_extra_minute;
		this.match_half = match.match_half;
		this.dateTime = match.dateTime;
		this.status = match.status;

		this.group_id = match.group_id;
		this.group_name = match.group_name;

		this.round_id = match.round_id;
		this.round_name = match.round_name;

		this.stage_id = match.stage_id;
		this.stage_name = match.stage_name;

		this.league_id = match.league_id;
		this.league = match.league;

		this.venue_id = match.venue_id;
		this.venue = match.venue;

		this.home_team = match.home_team;
		this.home_team_id = match.home_team_id;
		this.home_team_score = match.home_team_score;
		this.home_team_shootout_score = match.home_team_shootout_score;

		this.away_team = match.away_team;
		this.away_team_id = match.away_team_id;
		this.away_team_score = match.away_team_score;
		this.away_team_shootout_score = match.away_team_shootout_score;

		this.events = match.events;

		this.extras = match.extras;

		this.home_team_lineup = match.home_team_lineup;
		this.away_team_lineup = match.away_team_lineup;

		this.home_team_substitutes = match.home_team_substitutes;
		this.away_team_substitutes = match.away_team_substitutes;

		return scoreChange;
	}

	/**
	 * Only the scalar fields plus the league, venue and both teams are written. Line-ups,
	 * substitutes, events, extras and head_to_head are not written, so a fixture rebuilt from a
	 * parcel has them null.
	 */
	public void writeToParcel(Parcel dest, int flag)
	{
		dest.writeLong(match_id);

		dest.writeInt(match_minute);

		dest.writeInt(match_extra_minute);

		dest.writeInt(match_half);

		dest.writeString(dateTime);

		dest.writeString(status);

		dest.writeLong(group_id);
		dest.writeString(group_name);

		dest.writeLong(round_id);
		dest.writeString(round_name);

		dest.writeLong(stage_id);
		dest.writeString(stage_name);

		dest.writeLong(league_id);
		dest.writeParcelable(league, 0);

		dest.writeLong(venue_id);
		dest.writeParcelable(venue, 0);

		// Each team object is written before its id, the reverse of league and venue, and the
		// constructor reads them in this same order.
		dest.writeParcelable(home_team, 0);
		dest.writeLong(home_team_id);
		dest.writeInt(home_team_score);

		dest.writeInt(home_team_shootout_score);

		dest.writeParcelable(away_team, 0);
		dest.writeLong(away_team_id);
		dest.writeInt(away_team_score);

		dest.writeInt(away_team_shootout_score);
	}

	/**
	 * Android looks up this static field by name to rebuild fixtures from a parcel.
	 */
	public static final Parcelable.Creator<Fixture> CREATOR = new Parcelable.Creator<Fixture>()
	{
		public Fixture createFromParcel(Parcel in)
		{
			return new Fixture(in);
		}

		public Fixture[] newArray(int size)
		{
			return new Fixture[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; any mismatch would shift every
	 * later value. The League, Venue and Team class loaders are passed so that readParcelable can
	 * find their creators.
	 */
	public Fixture(Parcel in)
	{
		match_id = in.readLong();
		match_minute = in.readInt();
		match_extra_minute = in.readInt();
		match_half = in.readInt();
		dateTime = in.readString();
		status = in.readString();

		group_id = in.readLong();
		group_name = in.readString();
		round_id = in.readLong();
		round_name = in.readString();
		stage_id = in.readLong();
		stage_name = in.readString();
		league_id = in.readLong();
		league = in.readParcelable(League.class.getClassLoader());
		venue_id = in.readLong();
		venue = in.readParcelable(Venue.class.getClassLoader());

		home_team = in.readParcelable(Team.class.getClassLoader());
		home_team_id = in.readLong();
		home_team_score = in.readInt();
		home_team_shootout_score = in.readInt();

		away_team = in.readParcelable(Team.class.getClassLoader());
		away_team_id = in.readLong();
		away_team_score = in.readInt();
		away_team_shootout_score = in.readInt();

	}
}
