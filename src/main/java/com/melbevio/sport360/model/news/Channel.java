/*
 * Holds one channel: an id, a name, an image URL and a follow status. It can be parcelled field by
 * field in a fixed order. Equality depends on Id alone.
 */
package com.melbevio.sport360.model.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.melbevio.sport360.model.BaseModel;

public class Channel extends BaseModel {

    /**
     * 0 is Java's default int, so a Channel made with the no-argument constructor counts as
     * followed until status is set.
     */
    public static final int STATUS_FOLLOWED   = 0;
    public static final int STATUS_UNFOLLOWED = -1;
    public static final long  serialVersionUID = 3;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Channel createFromParcel( Parcel parcel ) {
            return new Channel( parcel );
        }

        @Override
        public Channel[] newArray( int size ) {
            return new Channel[size];
        }
    };
    
    public int    Id;
    public String Name;
    public int    status;
    public String ImageUrl;
    
    public Channel() {
    }
    
    /**
     * Reads in the same order writeToParcel writes. If a read throws, the exception is printed and
     * the remaining fields keep their default values.
     */
    public Channel( Parcel parcel ) {
        try {
            Id = parcel.readInt();
            Name = parcel.readString();
            status = parcel.readInt();
            ImageUrl = parcel.readString();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
    
    @Override
    public int describeContents() { return 0; }
    
    @Override
    public String getName() { return Name; }
    
    @Override
    public String getIconURL() { return ImageUrl; }
    
    /**
     * Channels with the same Id are equal, even if their name or status differ.
     */
    @Override
    public boolean equals( Object obj ) {
        try {
            if( obj instanceof Channel ) {
                return ( ( Channel ) obj ).Id == Id;
            } else {
                return false;
            }
        } catch( Exception e ) {
            return false;
        }
    }
    
    @Override
    public void writeToParcel( Parcel parcel, int flags ) {
        try {
            parcel.writeInt( Id );
            parcel.writeString( Name );
            parcel.writeInt( status );
            parcel.writeString( ImageUrl );
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
    
}
