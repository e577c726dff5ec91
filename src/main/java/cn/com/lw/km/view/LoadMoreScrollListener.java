/*
 * Starts loading the next page when a user-driven scroll shows the last row and the source has
 * more pages.
 */
package cn.com.lw.km.view;

import android.view.View;
import android.widget.AbsListView;

class LoadMoreScrollListener
    implements android.widget.AbsListView.OnScrollListener
{

    final LoadMoreListView listView;

    LoadMoreScrollListener(LoadMoreListView listView)
    {
        this.listView = listView;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Load more once the user has scrolled to the last item
        if(!listView.loading && listView.scrollState != SCROLL_STATE_IDLE && (firstVisibleItem + visibleItemCount) - 1 == totalItemCount - 1)
        {
        	// The footer text is hidden whenever the end is reached, even when hasMore is false
        	// and no load starts.
        	listView.footerText.setVisibility(View.GONE);
        	if (listView.source.hasMore()) {
        		listView.startLoading();
        	}
           
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Saved so that onScroll can ignore calls made while the list is idle.
        listView.scrollState = scrollState;
    }
}
