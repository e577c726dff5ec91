/*
 * Fetches further pages from a PageSource when the footer text is clicked or a scroll reaches the
 * last row. The loading flag, read by both listeners, blocks overlapping requests: startLoading
 * sets it and calls loadMore, and stopLoading must follow to clear it. refresh casts the adapter
 * to HeaderViewListAdapter and updateFooter reads footerText, so addFooter must come first.
 */
package cn.com.lw.km.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.drasator.util.PageSource;

public class LoadMoreListView extends ListView
{
    private Context context;
    private ProgressBar loadingBar = null;
    /**
     * Set by startLoading and cleared only by stopLoading.
     */
    boolean loading = false;
    /**
     * Last state reported by the scroll listener; onScroll starts a load only while it is not
     * idle.
     */
    int scrollState;
    TextView footerText = null;
    PageSource source;

    public LoadMoreListView(Context context, PageSource source)
    {
        super(context);
        this.context = context;
        this.source = source;
        setScrollListener();
    }

    private void updateFooter()
    {
        // Hides the footer text once the source has no more pages. Nothing in this class makes it
        // visible again.
        if(!source.hasMore())
        {
        	footerText.setVisibility(View.GONE);
        }
    }

    public void addFooter()
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        loadingBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        loadingBar.setIndeterminate(true);
        // Indeterminate horizontal bar, 15 pixels tall, hidden until a load starts.
        layout.addView(loadingBar, LinearLayout.LayoutParams.FILL_PARENT, 15);
        loadingBar.setVisibility(View.GONE);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextSize(25.0f);
        footerText.setText("点击获取更多");
        footerText.setOnClickListener(new LoadMoreClickListener(this));
        layout.addView(footerText, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        updateFooter();
        // Passing false for isSelectable keeps the footer row from being selected as a list item.
        addFooterView(layout, null, false);
    }

    public void startLoading()
    {
        if(!loading)
        {
	        if(loadingBar != null)
	            loadingBar.setVisibility(View.VISIBLE);
            loading = true;
            source.loadMore();
        }
    }

    public void stopLoading()
    {
        if(footerText != null)
            footerText.setText("点击获取更多");
        if(loadingBar != null)
            loadingBar.setVisibility(View.GONE);
        loading = false;
    }

    public void refresh()
    {
        ((BaseAdapter)((HeaderViewListAdapter)getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        updateFooter();
    }

    public void setScrollListener()
    {
        setOnScrollListener(new LoadMoreScrollListener(this));
    }

}
