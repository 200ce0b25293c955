/*
 * Holds one news article: its publisher, title, publication time, media URLs, summary and text,
 * plus an in-memory loading flag. Fields are filled by the Parcel constructor and written back by
 * writeToParcel, which must keep the same field order. getDateTime turns the raw PubDate into a
 * short display string.
 */
package com.melbevio.sport360.model.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.melbevio.sport360.model.BaseModel;
import com.melbevio.sport360.util.DateTimeUtil;

public class Article extends BaseModel {

    public static final long  serialVersionUID = 1;
    /**
     * Rebuilds an Article through the Parcel constructor, so the field order there decides what
     * each value becomes.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Article createFromParcel( Parcel parcel ) {
            return new Article( parcel );
        }

        @Override
        public Article[] newArray( int size ) {
            return new Article[size];
        }
    };
    
    public int     ChannelId;
    public boolean IsBreakingNews;
    public boolean HasText;
    public String  PublisherName;
    public String  PublisherImgUrl;
    public String  Title;
    public String  PubDate;
    public String  PosterUrl;
    public String  VideoUrl;
    public String  Url;
    public String  IdStr;
    public String  PosterWidth;
    public String  PosterHeight;
    public String  Summary;
    public String  Text;
    
    /**
     * Not written to or read from a Parcel, so an unparcelled Article always starts with loading
     * false.
     */
    private boolean loading;
    
    /**
     * Reads fields in exactly the order writeToParcel writes them. The two booleans travel as
     * ints, where 1 means true and any other value means false. Adding, removing or reordering a
     * field on one side without the other shifts every later value.
     */
    public Article( Parcel parcel ) {
        ChannelId = parcel.readInt();
        IsBreakingNews = parcel.readInt() == 1;
        HasText = parcel.readInt() == 1;
        PublisherName = parcel.readString();
        PublisherImgUrl = parcel.readString();
        Title = parcel.readString();
        PubDate = parcel.readString();
        PosterUrl = parcel.readString();
        VideoUrl = parcel.readString();
        Url = parcel.readString();
        IdStr = parcel.readString();
        PosterWidth = parcel.readString();
        PosterHeight = parcel.readString();
        Summary = parcel.readString();
        Text = parcel.readString();
    }
    
    @Override
    public int describeContents() { return 0; }
    
    @Override
    public String getName() { return null; }
    
    @Override
    public String getIconURL() { return null; }
    
    /**
     * Parses PubDate as a UTC timestamp and formats it as a short date-time. Any exception, such
     * as one from a null or badly formed PubDate, is printed and gives an empty string.
     */
    public String getDateTime() {
        try {
            return DateTimeUtil.shortDateTime( DateTimeUtil.dateFromUTC( PubDate ) );
        } catch( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }
    
    
    public boolean isLoading() {
        return loading;
    }
    
    public void setLoading( boolean loading ) {
        this.loading = loading;
    }
    
    @Override
    public void writeToParcel( Parcel parcel, int flags ) {
        parcel.writeInt( ChannelId );
        parcel.writeInt( IsBreakingNews ? 1 : 0 );
        parcel.writeInt( HasText ? 1 : 0 );
        parcel.writeString( PublisherName );
        parcel.writeString( PublisherImgUrl );
        parcel.writeString( Title );
        parcel.writeString( PubDate );
        parcel.writeString( PosterUrl );
        parcel.writeString( VideoUrl );
        parcel.writeString( Url );
        parcel.writeString( IdStr );
        parcel.writeString( PosterWidth );
        parcel.writeString( PosterHeight );
        parcel.writeString( Summary );
        parcel.writeString( Text );
    }
    
}
