/*
 * Stores a received comment count for one thread in the adapter's map and redraws the list,
 * silently dropping any exception.
 */
package com.melbevio.sport360.adapter.listview;

import com.melbevio.sport360.util.DisqusUtil;

class CommentsCountCallback implements DisqusUtil.DisqusUtilCallBack {
    
    NewsAdapter adapter;

    @Override
    public void onReceivedCount(String threadId, int count) {
        try{
            adapter.commentCounts.put(threadId, count);
            adapter.notifyDataSetChanged();
        } catch (Exception ex){}
    }
}
