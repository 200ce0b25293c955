/*
 * Holds one competition with Arabic and English names, a logo, a priority and a followed flag, and
 * works out its display name and icon from whatever data is present. compareTo ranks followed
 * leagues first, then higher priority, then name. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.melbevio.sport360.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.melbevio.sport360.util.DisplayUtil;

@SuppressLint("ParcelCreator")
public class League extends BaseModel implements Comparable<League>
{
	public static final long serialVersionUID = 1L;

	public static final int LEAGUE_ACTIVE = 1;
	public static final int LEAGUE_INACTIVE = 0;

	public long league_id;
	public long country_id;
	public Country country;
	public String league_name_ar;
	public String league_name_en;
	public String league_logo;
	public int league_priority;
	public int league_active;
	public String league_twitter_slug_ar;
	public String league_twitter_slug_en;
	public String league_twitter_owner;
	public int is_cup;
	/**
	 * Not written to the parcel, so it is false after a league is read back.
	 */
	public boolean followed;

	/**
	 * For example, of two followed leagues with priorities 5 and 2, the priority-5 league comes
	 * first. With equal priority the display name decides, so the order can change with the layout
	 * direction.
	 */
	public int compareTo(@NonNull League league)
	{
		if (this.followed && !league.followed)
		{
			return -1;
		}
		else if (!this.followed && league.followed)
		{
			return 1;
		}
		else
		{
			if (league_priority > league.league_priority)
			{
				return -1;
			}
			else if (league_priority < league.league_priority)
			{
				return 1;
			}
		}

		return this.getName().compareTo(league.getName());
	}

	public int describeContents()
	{
		return 0;
	}

	@Override
	public boolean equals(Object other)
	{
		// Compares league_id only.
		return ((League) other).league_id == this.league_id;
	}

	@Override
	public String getIconURL()
	{
		// A logo string of five characters or fewer is treated as absent, and the country's icon
		// is used instead. With no country the result is an empty string rather than null.
		if (league_logo != null && league_logo.length() > 5)
			return league_logo;
		else if (country != null)
			return country.getIconURL();
		else
			return "";
	}

	@Override
	public String getName()
	{
		if (!DisplayUtil.isRTL())
		{
			return league_name_en;
		}

		// In right-to-left layouts the Arabic name is preferred, falling back to English only when
		// it is null; an empty Arabic name is still used.
		return league_name_ar != null ? league_name_ar : league_name_en;
	}

	public void writeToParcel(Parcel dest, int flag)
	{
		dest.writeLong(league_id);

		dest.writeLong(country_id);
		dest.writeParcelable(country, 0);

		dest.writeString(league_name_ar);

		dest.writeString(league_name_en);

		dest.writeString(league_logo);

		dest.writeInt(league_priority);

		dest.writeInt(league_active);

		dest.writeString(league_twitter_slug_ar);

		dest.writeString(league_twitter_slug_en);

		dest.writeString(league_twitter_owner);

		dest.writeInt(is_cup);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public League createFromParcel(Parcel in)
		{
			return new League(in);
		}

		public League[] newArray(int size)
		{
			return new League[size];
		}
	};

	public League(Parcel in)
	{
		league_id = in.readLong();

		country_id = in.readLong();

		country = in.readParcelable(Country.class.getClassLoader());

		league_name_ar = in.readString();

		league_name_en = in.readString();

		league_logo = in.readString();

		league_priority = in.readInt();

		league_active = in.readInt();

		league_twitter_slug_ar = in.readString();

		league_twitter_slug_en = in.readString();

		league_twitter_owner = in.readString();

		is_cup = in.readInt();
	}

}
