/*
 * Places one player in a team's line-up with a shirt number, a position code and a formation slot,
 * and takes the name and icon from the wrapped Player. Sorting follows the formation slot. The
 * static helpers turn a position code into a localized label joined by dashes.
 */
package com.melbevio.sport360.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.melbevio.sport360.R;

public class LineupPlayer extends BaseModel implements Comparable<LineupPlayer>
{
	public static final long serialVersionUID = 1L;

	/**
	 * Must be non-null for getIconURL and getName, which read it directly.
	 */
	public Player player;
	public long player_id;

	public int Number;

	public String lineup_position;

	/**
	 * Slot index used for sorting; lower values sort first.
	 */
	public int lineup_formation_position;

	public long team_id;

	public int describeContents()
	{
		return 0;
	}

	@Override
	public String getIconURL()
	{
		return player.getIconURL();
	}

	@Override
	public String getName()
	{
		return player.getName();
	}

	public int getNumber()
	{
		return Number;
	}

	public void writeToParcel(Parcel dest, int flag)
	{
		dest.writeParcelable(player, 0);

		dest.writeLong(player_id);

		dest.writeInt(Number);

		dest.writeString(lineup_position);

		dest.writeInt(lineup_formation_position);

		dest.writeLong(team_id);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public LineupPlayer createFromParcel(Parcel in)
		{
			return new LineupPlayer(in);
		}

		public LineupPlayer[] newArray(int size)
		{
			return new LineupPlayer[size];
		}
	};

	public LineupPlayer(Parcel in)
	{
		player = in.readParcelable(Player.class.getClassLoader());

		player_id = in.readLong();

		Number = in.readInt();

		lineup_position = in.readString();

		lineup_formation_position = in.readInt();

		team_id = in.readLong();
	}

	public int compareTo(@NonNull LineupPlayer p)
	{
		// Returns only the sign of the difference; for example, slots 3 and 7 give -1.
		return (lineup_formation_position - p.lineup_formation_position > 0 ? 1 : (lineup_formation_position - p.lineup_formation_position < 0 ? -1 : 0));
	}

	/**
	 * Maps each character of the code through getPositionOfSymbol and joins the results with
	 * dashes, so DC becomes the D label, a dash, then the C label. Null or empty input returns the
	 * position_null string. Any exception is printed and yields an empty string.
	 */
	public static String getPosition(Context ctx, String position)
	{
		try
		{
			String positionStr = "";

			if (position == null || position.length() == 0)
			{
				return ctx.getString(R.string.position_null);
			}

			for (int i = 0; i < position.length(); i++)
			{
				positionStr += (positionStr.length() > 0 ? "-" : "") + getPositionOfSymbol(ctx, position.charAt(i));
			}

			return positionStr;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}

	public static String getPositionOfSymbol(Context ctx, char c)
	{
		// Upper-casing first lets lower-case codes match; any letter not listed maps to an empty
		// string.
		c = Character.toUpperCase(c);

		if (c == 'G')
			return ctx.getString(R.string.position_g);
		else if (c == 'D')
			return ctx.getString(R.string.position_d);
		else if (c == 'M')
			return ctx.getString(R.string.position_m);
		else if (c == 'F')
			return ctx.getString(R.string.position_f);
		else if (c == 'A')
			return ctx.getString(R.string.position_a);
		else if (c == 'B')
			return ctx.getString(R.string.position_b);
		else if (c == 'W')
			return ctx.getString(R.string.position_w);
		else if (c == 'L')
			return ctx.getString(R.string.position_l);
		else if (c == 'R')
			return ctx.getString(R.string.position_r);
		else if (c == 'C')
			return ctx.getString(R.string.position_c);
		else if (c == 'S')
			return ctx.getString(R.string.position_s);

		return "";
	}
}
