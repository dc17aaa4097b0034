/*
 * A ListView with a pull-down refresh header and a load-more footer, both driven from
 * onTouchEvent. Moves made while the list is at its top change the height of the header's text; on
 * release the header either holds at the threshold height and calls onRefresh, or collapses.
 * Releasing after a net upward drag with the last row showing, or clicking the footer text, calls
 * onLoadMore. Callers end each phase with stopRefresh or stopLoadMore; the in-progress flags gate
 * the requests that touch starts.
 */
package com.dormeza.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、加载更多的ListView. The header row is always there, so item positions start at 1;
 * pulling it down past its height and releasing refreshes. The footer loads more when clicked or
 * pulled up at the bottom, while load-more is enabled.
 */
public class XListView extends ListView {

    /** The load-more footer; callers hide it with setVisibility. */
    public View mFooterView;
    private LinearLayout mHeaderView;
    private TextView mHeaderText;
    private TextView mFooterText;
    private IXListViewListener mListViewListener;
    private boolean mEnablePullRefresh = true;
    /**
     * False by default, so the footer text stays hidden until setPullLoadEnable(true).
     */
    private boolean mEnablePullLoad;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    private String mRefreshTime;
    /**
     * This is the 60 dp threshold in px that the header must pass for a release to refresh, and
     * also the height the header holds while refreshing.
     */
    private int mHeaderViewHeight;
    /**
     * -1 means no gesture is tracked, so a MOVE with no recorded DOWN takes a zero delta on its
     * first step.
     */
    private float mLastY = -1;
    private float mTotalDeltaY;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        mHeaderViewHeight = (int) (60 * density);
        mHeaderView = new LinearLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        // Only this text's layout height changes as the user pulls; the header row itself always
        // stays in the list at adapter position 0.
        mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // The header is added with no data and as not selectable, so taps on it do not count as
        // item clicks.
        addHeaderView(mHeaderView, null, false);

        // A footer set GONE by a caller takes no room in the list.
        LinearLayout footer = new LinearLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (getVisibility() == GONE) {
                    setMeasuredDimension(0, 0);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        };
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setText("加载更多");
        // The text is hidden until load-more is enabled, so a list without load-more shows only an
        // empty footer container.
        mFooterText.setVisibility(View.GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * density)));
        mFooterView = footer;
        addFooterView(mFooterView, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Disabling pull refresh also collapses a header that is already pulled open.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) {
            // The loading flag is cleared so that re-enabling later does not leave the touch path
            // blocked by a stale flag.
            mPullLoading = false;
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        // The flag is cleared before the header is resized, so the label written by
        // setHeaderHeight reverts as well.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooterText.setText("加载更多");
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
    }

    private int getHeaderHeight() {
        return mHeaderText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderText.getLayoutParams();
        // Negative heights clamp to 0, so pushing the header up past zero simply hides it.
        lp.height = Math.max(0, height);
        mHeaderText.setLayoutParams(lp);
        // The label checks for a refresh first and then whether the requested, unclamped height
        // passes the threshold. At density 2 the threshold is 120 px, so a height of 121 shows the
        // release prompt.
        String text = mPullRefreshing ? "正在刷新..." : height > mHeaderViewHeight ? "松开刷新" : "下拉刷新";
        mHeaderText.setText(mRefreshTime == null ? text : text + "\n最近更新: " + mRefreshTime);
    }

    private void startLoadMore() {
        // The footer click and the touch path both come through here, so disabling load-more stops
        // both of them.
        if (!mEnablePullLoad) {
            return;
        }
        mPullLoading = true;
        mFooterText.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mTotalDeltaY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                mTotalDeltaY += deltaY;
                // The header resizes only while pull refresh is enabled and the header row is
                // first visible, and only when the header is already open or the finger is moving
                // down. An open header can therefore shrink, while an ordinary upward scroll of a
                // closed list is left alone.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Finger travel is damped by 1.8, so a 90 px downward move grows the header by
                    // 50 px. setSelection(0) keeps the header row pinned at the top while it
                    // grows.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / 1.8f));
                    setSelection(0);
                }
                break;
            default:
                // Every other action, including UP, CANCEL and multi-touch pointer actions, lands
                // here and settles the header.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
                    if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    // During a refresh the header holds at exactly the threshold height; otherwise
                    // it collapses, so a pull that did not pass the threshold snaps back without
                    // calling onRefresh.
                    setHeaderHeight(mPullRefreshing ? mHeaderViewHeight : 0);
                } else if (mTotalDeltaY < 0 && !mPullLoading && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
        }
        // The event always reaches ListView too, so scrolling and flinging still work.
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
