/*
 * Holds a news category: a country code, display details and its ChannelsObj. It answers which of
 * its channels are followed. compareTo orders categories so that "all" comes first, then the SIM's
 * country, then the rest. Equality depends on Id alone. Only Id, DisplayName, ImgUrl and Channels
 * are written to a Parcel.
 */
package com.melbevio.sport360.model.news;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.melbevio.sport360.model.BaseModel;
import com.melbevio.sport360.util.TelephonyUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class Category extends BaseModel implements Comparable<Category> {
    
    public static final long  serialVersionUID = 1;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Category createFromParcel( Parcel parcel ) {
            return new Category( parcel );
        }

        @Override
        public Category[] newArray( int size ) {
            return new Category[size];
        }
    };
    
    public String      CountryCode;
    public int         Id;
    public String      DisplayName;
    public String      ImgUrl;
    public ChannelsObj Channels;
    
    public Category() {
    }
    
    /**
     * CountryCode is not parcelled, so it is null after this constructor. compareTo on such a
     * Category then throws inside its try and returns 0.
     */
    public Category( Parcel parcel ) {
        Id = parcel.readInt();
        DisplayName = parcel.readString();
        ImgUrl = parcel.readString();
        Channels = parcel.readParcelable( ChannelsObj.class.getClassLoader() );
    }
    
    @Override
    public int describeContents() { return 0; }
    
    @Override
    public String getName() { return DisplayName; }
    
    @Override
    public String getIconURL() { return ImgUrl; }
    
    /**
     * A category whose code is "all" (any case) sorts before others, and after that one matching
     * the SIM country ISO. For example, this="ae" and o="all" gives 1, so this sorts after o. If
     * the SIM is "ae" and the codes are "ae" and "us", "ae" gives -1. Every other pair, and any
     * thrown exception, gives 0.
     */
    @Override
    public int compareTo( @NonNull Category o ) {
        try {
            if( o.CountryCode.equalsIgnoreCase( CountryCode ) ) {
                return 0;
            } else if( o.CountryCode.equalsIgnoreCase( "all" ) ) {
                return 1;
            } else if( CountryCode.equalsIgnoreCase( "all" ) ) {
                return -1;
            } else {
                String simCountryISO = TelephonyUtil.getSimCountryIso();
                
                if( o.CountryCode.equalsIgnoreCase( simCountryISO ) ) {
                    return 1;
                } else if( CountryCode.equalsIgnoreCase( simCountryISO ) ) {
                    return -1;
                }
            }
            
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Two categories are equal when their Id values match, whatever their names or channels.
     */
    @Override
    public boolean equals( Object obj ) {
        try {
            if( obj instanceof Category ) {
                return ( ( Category ) obj ).Id == Id;
            } else {
                return false;
            }
        } catch( Exception e ) {
            return false;
        }
    }
    
    /**
     * Collects the Ids of channels whose status is STATUS_FOLLOWED (0). A Channel never given a
     * status is therefore counted as followed. Channels itself must be non-null; only Channels.ALL
     * is checked.
     */
    public ArrayList<Integer> getFollowedChannelsIds() {
        ArrayList<Integer> selected = new ArrayList<>();
        
        if( Channels.ALL != null ) {
            for( Iterator<Channel> iterator = Channels.ALL.iterator(); iterator.hasNext(); ) {
                Channel channel = iterator.next();
                
                if( channel.status == Channel.STATUS_FOLLOWED ) {
                    selected.add( channel.Id );
                }
            }
        }
        return selected;
    }
    
    /**
     * Returns every channel Id in list order, including duplicates. It returns an empty list when
     * Channels.ALL is null.
     */
    public ArrayList<Integer> getChannelsIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        
        if( Channels.ALL != null ) {
            for( Iterator<Channel> iterator = Channels.ALL.iterator(); iterator.hasNext(); ) {
                Channel channel = iterator.next();
                ids.add( channel.Id );
            }
        }
        return ids;
    }
    
    /**
     * Returns true at the first followed channel. A null Channels or ALL throws, and the catch
     * turns that into false.
     */
    public boolean isSelected() {
        try {
            for( Iterator<Channel> iterator = Channels.ALL.iterator(); iterator.hasNext(); ) {
                Channel channel = iterator.next();
                
                if( channel.status == Channel.STATUS_FOLLOWED ) {
                    return true;
                }
            }
            return false;
        } catch( Exception e ) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Must match the read order in the Parcel constructor: Id, DisplayName, ImgUrl, then Channels.
     */
    @Override
    public void writeToParcel( Parcel parcel, int flags ) {
        parcel.writeInt( Id );
        parcel.writeString( DisplayName );
        parcel.writeString( ImgUrl );
        parcel.writeParcelable( Channels, 0 );
    }
    
}
