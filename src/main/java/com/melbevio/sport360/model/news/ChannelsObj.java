/*
 * Wraps the list of channels in a category. It parcels the list as a count followed by each
 * Channel, and rebuilds it in the same way.
 */
package com.melbevio.sport360.model.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.melbevio.sport360.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ChannelsObj extends BaseModel {
    
    public static final long  serialVersionUID = 2;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ChannelsObj createFromParcel( Parcel parcel ) {
            return new ChannelsObj( parcel );
        }

        @Override
        public ChannelsObj[] newArray( int size ) {
            return new ChannelsObj[size];
        }
    };

    public List<Channel> ALL;
    
    public ChannelsObj() {
    }
    
    /**
     * ALL is assigned before any read, so this constructor always leaves it non-null. A count of
     * zero or less yields an empty list.
     */
    public ChannelsObj( Parcel parcel ) {
        try {
            ALL = new ArrayList<>();
            
            int count = parcel.readInt();
            for( int i = 0; i < count; i++ ) {
                ALL.add( parcel.readParcelable( Channel.class.getClassLoader() ) );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
    
    @Override
    public int describeContents() { return 0; }
    
    @Override
    public String getName() { return null; }
    
    @Override
    public String getIconURL() { return null; }
    
    /**
     * When ALL is null, writeParcelableArray(null) writes -1 as the length. The reader then loops
     * zero times, so a null list comes back as an empty one.
     */
    @Override
    public void writeToParcel( Parcel parcel, int flags ) {
        try {
            if( ALL != null ) {
                parcel.writeInt( ALL.size() );
                for( int j = 0; j < ALL.size(); j++ ) {
                    parcel.writeParcelable( ALL.get( j ), 0 );
                }
            } else {
                parcel.writeParcelableArray( null, 0 );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }
    
}
