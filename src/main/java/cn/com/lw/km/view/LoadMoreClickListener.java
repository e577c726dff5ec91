/*
 * Footer click handler that clears the footer label and starts the next page unless a load is
 * already running; stopLoading later restores the label.
 */
package cn.com.lw.km.view;

import android.view.View;
import android.widget.TextView;

class LoadMoreClickListener implements android.view.View.OnClickListener
{

    final LoadMoreListView listView;

    LoadMoreClickListener(LoadMoreListView listView)
    {
        this.listView = listView;
    }

    public void onClick(View view)
    {
        if(!listView.loading)
        {
            ((TextView)view).setText("");
            listView.startLoading();
        }
    }
}
