/*
 * Carries a player's profile: names in two languages, birth data, country, image, physical
 * details, club and national teams, and shirt numbers. getName and getFullName choose Arabic or
 * English text from the layout direction. compareTo orders players by formation_position.
 * writeToParcel and the Parcel constructor walk the same list of fields in the same order.
 */
package com.melbevio.sport360.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.melbevio.sport360.util.DisplayUtil;

@SuppressLint("ParcelCreator")
public class Player extends BaseModel implements Comparable<Player>
{
	public static final long serialVersionUID = 1L;

	public long player_id;
	public String player_name_ar;
	public String player_name_en;
	public String player_birth_date;
	public String player_birth_place;
	public long player_country_id;
	public String player_nationality;
	public String player_image;
	public String player_weight;
	public String player_height;
	public int player_priority;
	public String player_twitter_slug_ar;
	public String player_twitter_slug_en;
	public String player_twitter_owner;

	public String position;
	/**
	 * The only field compareTo reads; equal values compare as 0.
	 */
	public int formation_position;
	public Team club_team;
	public Team national_team;
	public Country country;
	public int number;
	public int national_number;

	public String full_name_ar;
	public String full_name_en;

	/**
	 * Uses explicit comparisons instead of subtraction, so extreme values cannot overflow; for
	 * example, 2 against 9 gives -1.
	 */
	public int compareTo(@NonNull Player p)
	{
		if (this.formation_position > p.formation_position)
		{
			return 1;
		}
		else if (this.formation_position < p.formation_position)
		{
			return -1;
		}

		return 0;
	}

	public int describeContents()
	{
		return 0;
	}

	/**
	 * In left-to-right layouts the English full name is returned even when it is null. In
	 * right-to-left layouts the Arabic name is used unless it is null.
	 */
	public String getFullName()
	{
		if (!DisplayUtil.isRTL())
		{
			return full_name_en;
		}

		return full_name_ar != null ? full_name_ar : full_name_en;
	}

	@Override
	public String getIconURL()
	{
		// Returns player_image as stored, possibly null; unlike League, there is no fallback.
		return player_image;
	}

	@Override
	public String getName()
	{
		if (!DisplayUtil.isRTL())
		{
			return player_name_en;
		}

		return player_name_ar != null ? player_name_ar : player_name_en;
	}

	/**
	 * Writes every field, including the nested teams and country as parcelables. The constructor
	 * must read them back in this order, matching int, long and string type for type.
	 */
	public void writeToParcel(Parcel dest, int flag)
	{
		dest.writeLong(player_id);

		dest.writeString(player_name_ar);

		dest.writeString(player_name_en);

		dest.writeString(player_birth_date);

		dest.writeString(player_birth_place);

		dest.writeLong(player_country_id);

		dest.writeString(player_nationality);

		dest.writeString(player_image);

		dest.writeString(player_weight);

		dest.writeString(player_height);

		dest.writeInt(player_priority);

		dest.writeString(player_twitter_slug_ar);

		dest.writeString(player_twitter_slug_en);

		dest.writeString(player_twitter_owner);

		dest.writeString(position);

		dest.writeInt(formation_position);

		dest.writeParcelable(club_team, 0);

		dest.writeParcelable(national_team, 0);

		dest.writeParcelable(country, 0);

		dest.writeInt(number);

		dest.writeInt(national_number);

		dest.writeString(full_name_ar);

		dest.writeString(full_name_en);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public Player createFromParcel(Parcel in)
		{
			return new Player(in);
		}

		public Player[] newArray(int size)
		{
			return new Player[size];
		}
	};

	/**
	 * Reads fields in the order writeToParcel wrote them. The Team and Country class loaders let
	 * readParcelable find their creators, and a null written there reads back as null.
	 */
	public Player(Parcel in)
	{
		player_id = in.readLong();

		player_name_ar = in.readString();

		player_name_en = in.readString();

		player_birth_date = in.readString();

		player_birth_place = in.readString();

		player_country_id = in.readLong();

		player_nationality = in.readString();

		player_image = in.readString();

		player_weight = in.readString();

		player_height = in.readString();

		player_priority = in.readInt();

		player_twitter_slug_ar = in.readString();

		player_twitter_slug_en = in.readString();

		player_twitter_owner = in.readString();

		position = in.readString();

		formation_position = in.readInt();

		club_team = in.readParcelable(Team.class.getClassLoader());

		national_team = in.readParcelable(Team.class.getClassLoader());

		country = in.readParcelable(Country.class.getClassLoader());

		number = in.readInt();

		national_number = in.readInt();

		full_name_ar = in.readString();

		full_name_en = in.readString();
	}
}
