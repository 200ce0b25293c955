/*
 * Shows a list of teams, each with its name and logo loaded by Picasso, and highlights one
 * selected position with an accent-coloured line. The selected index lives in the adapter and is
 * compared against each position during binding. Changing it rebinds every row.
 */
package com.melbevio.sport360.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevio.sport360.R;
import com.melbevio.sport360.model.Team;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TeamsAdapter extends RecyclerView.Adapter<TeamsAdapter.ViewHolder> {

    private List<Team> mDataset;
    private Context mContext;
    /**
     * Defaults to 0, so the first team is highlighted until setSelectedPosition is called.
     */
    private int mSelectedPosition;

    public static class ViewHolder extends RecyclerView.ViewHolder  {

        public TextView mTextView;
        public ImageView mImageView;
        public LinearLayout mLineLL;

        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.textview_team_name);
            mImageView = (ImageView) v.findViewById(R.id.imageview_team_logo);
            mLineLL = (LinearLayout) v.findViewById(R.id.linearlayout_line);
        }

        public void setSelected(boolean selected){
            // Clears the current background first, then applies either the accent or the
            // transparent colour, so a recycled holder never keeps another row's highlight.
            mLineLL.setBackground(null);

            if(selected){
                mLineLL.setBackgroundResource(R.color.colorAccent);
            }
            else{
                mLineLL.setBackgroundResource(R.color.colorTransparent);
            }
        }
    }

    public TeamsAdapter(Context context, List<Team> myDataset) {
        this.mContext = context;
        this.mDataset = myDataset;
    }

    @Override
    public TeamsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.custom_item_team, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.mTextView.setText(mDataset.get(position).getName());

        Picasso.with(mContext).load(mDataset.get(position).getIconURL()).placeholder(R.drawable.ic_teams).into(viewHolder.mImageView);

        // Each bind sets the highlight state explicitly, both on and off, because the holder may
        // have shown the selected row before.
        viewHolder.setSelected(mSelectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;

        // Rebinds all rows, so both the old and the new selected rows redraw. The index is not
        // range-checked against the dataset.
        notifyDataSetChanged();
    }
}
