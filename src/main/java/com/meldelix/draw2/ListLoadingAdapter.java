/*
 * Base adapter for lists that load page by page. It keeps loading and loaded flags and adds a
 * footer cell to the list. The footer shows a spinner, a loading text or an empty-state icon and
 * message, and when there are no rows it is stretched to fill the list. Subclasses implement
 * doRefresh and doLoadMore and must end each one with finishRefresh or finishRefreshAsync, because
 * otherwise loading stays true and every later refresh and loadMore is ignored. Scrolling near the
 * end posts a load of the next page, and pull-to-refresh runs refresh. The posted runnables check
 * isDestroyed before they touch the adapter.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.SMTextView;

import java.util.HashSet;
import java.util.Set;

public abstract class ListLoadingAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener<ListView> {

  /**
   * Bound to the main looper, so anything posted here runs on the UI thread whichever thread built
   * the adapter.
   */
  protected final Handler mainHandler = new Handler(Looper.getMainLooper());

  protected Context context;
  protected ListView listView;
  protected View footerView;
  protected ImageView emptyIcon;
  protected SMTextView emptyText;
  protected ProgressBar progressBar;
  /**
   * Views whose heights are taken off the footer's fill height; the set holds each view once.
   */
  protected Set<View> fixedViews;
  protected View excessSpace;

  private boolean nearEnd = false;
  protected boolean reloading = false;
  protected boolean loading = false;
  protected boolean loaded = false;
  protected int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
  private boolean destroyed = false;

  public ListLoadingAdapter(Context context, ListView listView) {
    this.context = context;
    this.loaded = false;

    this.listView = listView;

    fixedViews = new HashSet<View>();

    if (this.footerView == null) {
      this.footerView = View.inflate(context, R.layout.feed_loading_cell_view, null);
      this.emptyIcon = (ImageView) footerView.findViewById(R.id.cell_loading_image);
      this.emptyText = (SMTextView) footerView.findViewById(R.id.cell_loading_text);
      this.progressBar = (ProgressBar) footerView.findViewById(R.id.feed_cell_loading_spinner);
      this.excessSpace = footerView.findViewById(R.id.cell_excess_space);
      // The footer may only be attached on the main thread; from any other thread the add is
      // posted.
      if (UiUtils.isMainThread()) {
        this.listView.addFooterView(this.footerView, null, false);
      } else {
        mainHandler.post(new AddFooterRunnable(this));
      }
      setLoadingVisible(true);
      updateFooter();
    }
    // The list height is 0 until layout, so the footer is sized again once the list has been laid
    // out.
    UiUtils.runWhenLaidOut(this.listView, new UpdateFooterRunnable(this));

    this.listView.setOnScrollListener(this);
  }

  public void setLoadingVisible(boolean loading) {
    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
  }

  public void setExcessSpaceVisible(boolean visible) {
    excessSpace.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void addFixedView(View v) {
    if (v != null) {
      this.fixedViews.add(v);
    }
  }

  protected void updateFooter() {
    AbsListView.LayoutParams params = (AbsListView.LayoutParams) footerView.getLayoutParams();
    if (params == null) {
      params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
    }

    int cnt = 0;
    // Called from the constructor before subclass state exists, getCount may throw; the count is
    // then treated as 0, which gives the empty state.
    try {
      cnt = this.getCount();
    } catch (Exception e) {
      // not yet initialized
    }
    if (cnt == 0) {
      // No rows
      emptyText.setVisibility(View.VISIBLE);
      if (loading || !loaded) {
        // Don't show the no-connection image while loading or before anything has loaded.
        emptyIcon.setImageResource(0);
        emptyIcon.setVisibility(View.GONE);
        emptyText.setText(LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_loading));
        emptyText.setTextSize(24.0f);
      } else {
        emptyIcon.setVisibility(View.VISIBLE);
        emptyIcon.setImageResource(R.drawable.empty_no_connection);
        emptyText.setText(LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_no_content_default));
        emptyText.setTextSize(16.0f);
      }

      // Get the height of the fixed views
      int totalFixedHeight = 0;
      // Example: an 800 px list with fixed views of 120 and 80 px gets a 600 px footer.
      for (View v : fixedViews) {
        totalFixedHeight += v.getHeight();
      }

      // Set the height of the feedback text area to fill the list
      params.height = listView.getHeight() - totalFixedHeight;
      footerView.setLayoutParams(params);
    } else {
      // Have rows, hide the empty-state views.
      emptyIcon.setImageResource(0);
      emptyIcon.setVisibility(View.GONE);
      emptyText.setVisibility(View.GONE);
      params.height = AbsListView.LayoutParams.WRAP_CONTENT;
      footerView.setLayoutParams(params);
    }
  }

  public void refresh(boolean indicateProgress) {
    refresh(indicateProgress, null);
  }

  public void refresh(boolean indicateProgress, Runnable callback) {
    // While a load is running, no second refresh starts and the callback runs at once, so a
    // pull-to-refresh spinner still stops.
    if (!loading) {
      loading = true;
      setLoadingVisible(loading);
      updateFooter();
      doRefresh(indicateProgress, callback);
    } else if (callback != null) {
      callback.run();
    }
  }

  protected abstract void doRefresh(boolean indicateProgress, Runnable callback);

  /**
   * Same as finishRefresh except that the callback is posted to the main thread. After destroy
   * nothing happens, and the callback is not run.
   */
  protected void finishRefreshAsync(Runnable callback) {
    if (!isDestroyed()) {
      loading = false;
      loaded = true;
      setLoadingVisible(loading);
      updateFooter();
      notifyDataSetChanged();
      if (callback != null) {
        mainHandler.post(new RefreshDoneRunnable(this, callback));
      }
    }
  }

  @Override
  public void onRefresh(PullToRefreshBase<ListView> view) {
    refresh(true, new CompleteRefreshRunnable(this, view));
  }

  public void loadMore() {
    loadMore(null);
  }

  public void loadMore(Runnable callback) {
    // Loading more is refused until a first load has finished (loaded) and while any load or
    // reload is running.
    if (!reloading && !loading && loaded) {
      loading = true;
      setLoadingVisible(loading);
      updateFooter();
      doLoadMore(callback);
    }
  }

  protected abstract void doLoadMore(Runnable callback);

  /**
   * Runs the callback on the calling thread. After destroy nothing changes and the callback is
   * skipped.
   */
  protected void finishRefresh(Runnable callback) {
    if (!isDestroyed()) {
      loading = false;
      loaded = true;
      setLoadingVisible(loading);
      updateFooter();
      notifyDataSetChanged();
      if (callback != null) {
        callback.run();
      }
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Example: first 10, 8 visible and 19 in total gives 18 >= 18, so nearEnd is true. The total
    // counts the footer row as well.
    nearEnd = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);

    // The load is posted out of the scroll callback. Repeated posts while scrolling do no harm
    // because loadMore ignores calls while loading is true.
    if (nearEnd && !loading) {
      // Near the end of the list: load the next page on the main thread.
      new Handler(Looper.getMainLooper()).post(new LoadMoreRunnable(this));
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    this.scrollState = scrollState;
  }

  public boolean isDestroyed() {
    return destroyed;
  }

  public void destroy() {
    // The destroyed flag is set first, so the posted runnables and the finish methods skip work on
    // the nulled views.
    destroyed = true;
    this.context = null;
    this.listView.setOnScrollListener(null);
    this.listView = null;
    this.fixedViews = null;
    this.footerView = null;
    this.emptyIcon = null;
    this.progressBar.setVisibility(View.GONE);
    this.progressBar = null;
    this.excessSpace = null;
  }

}
