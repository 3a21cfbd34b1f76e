// Stand-in for yasevich's endless-recyclerview (not served by any registry): a RecyclerView that
// asks its Pager for the next page once the list is scrolled to its last row. No progress row is
// drawn, so setProgressView and setRefreshing do nothing.
package com.github.yasevich.endlessrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class EndlessRecyclerView extends RecyclerView {

    public interface Pager {
        boolean shouldLoad();

        void loadNextPage();
    }

    private Pager pager;

    public EndlessRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                if (pager != null && layoutManager.findLastVisibleItemPosition() >= getAdapter().getItemCount() - 1
                        && pager.shouldLoad()) {
                    setRefreshing(true);
                    pager.loadNextPage();
                }
            }
        });
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }

    public void setProgressView(int layoutResId) {
    }

    public void setRefreshing(boolean refreshing) {
    }
}
