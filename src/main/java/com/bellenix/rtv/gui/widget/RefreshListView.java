/*
 * A ListView with a pull-down refresh header and a footer for loading more; both are hidden by a
 * negative top padding equal to their measured height. onTouchEvent moves the header through
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING and calls the listener's onPrepared on
 * release. onScroll and onScrollStateChanged show the footer and call onCompleted once the end of
 * the list is reached. Callers must call onRefreshComplete after either load to hide the header or
 * footer and reset the state.
 */
package com.bellenix.rtv.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellenix.rtv.R;
import com.bellenix.rtv.gui.adapter.Placeholder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private enum RefreshState {PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING}

    private RefreshState state = RefreshState.PULL_TO_REFRESH;

    private View headerView;// header
    private int touchStartY;// 滑动时起始Y值
    private int headerHeight;// headerView高度
    private ImageView arrowImage;// header上下文部分的箭头
    private ProgressBar progressBar;// header上下文部分的进度条
    private TextView stateText;// header上下文部分的状态文字
    private TextView timeText;// header上下文部分的最后更新文字
    private Animation pullUpAnim;
    private Animation pullDownAnim;

    private View footerView;// footer
    private int footerHeight;// footerView高度

    /**
     * First visible position from the last onScroll; the header row counts as position 0.
     */
    private int curPosition = 0;

    private boolean refreshEnabled;// 是否启用下拉刷新功能
    private boolean atBottom = false;// 标记，是否达到底部
    private boolean loadingMore = false;// 标记，是否载入更多
    private int firstVisibleItem;// 标记，屏幕显示在顶端的item position

    private PlaybackListener refreshListener;
    /**
     * When false, onScroll never sets atBottom, so loading more never starts.
     */
    public boolean scanEnabled = true;

    @SuppressWarnings("MagicConstant")
    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshEnabled = true;
        state = RefreshState.PULL_TO_REFRESH;
        if (isInEditMode())
            return;

        // 初始化头部视图
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_listview_header, null);
        arrowImage = (ImageView) headerView.findViewById(R.id.iv_listview_header_down_arrow);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pb_listview_header_progress);
        stateText = (TextView) headerView.findViewById(R.id.tv_listview_header_state);
        timeText = (TextView) headerView.findViewById(R.id.tv_listview_header_last_update_time);
        arrowImage.setMinimumWidth(50);

        // The label first shows the time the view was built.
        String lastRefreshTime = getContext().getString(R.string.text_refresh_last_refresh_time) + getLastUpdateTime();
        timeText.setText(lastRefreshTime);

        // 手动测量headerView的大小
        measureView(headerView);
        // The view has not been laid out yet, so it is measured by hand; this height sets both the
        // hidden padding and the pull threshold.
        headerHeight = headerView.getMeasuredHeight();
        // 设置headerView内边距，实现隐藏
        headerView.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(headerView);
        // ListView添加HeaderView的代码一定要放置ListView设置Adapter的代码的前面，否则报错

        // 填充滑动动画
        pullDownAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The arrow turns from 0 to -180 degrees when the pull passes the threshold and from -180
        // to -360 when it falls back; fillAfter keeps the end angle between animations.
        pullDownAnim.setDuration(500);
        pullDownAnim.setFillAfter(true);
        pullUpAnim = new RotateAnimation(-180, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pullUpAnim.setDuration(500);
        pullUpAnim.setFillAfter(true);

        // 初始化尾部视图
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_listview_footer, null);

        // 手动测量footerView的大小
        measureView(footerView);
        // Measured the same way as the header, so the footer can be hidden until a load-more
        // starts.
        footerHeight = footerView.getMeasuredHeight();
        // 设置footerView内边距，实现隐藏
        footerView.setPadding(0, -footerHeight, 0, 0);
        addFooterView(footerView);

        // 把OnScrollListener事件附加到ListView中
        this.setOnScrollListener(this);

    }

    public int getCurPosition() {
        return curPosition;
    }
    public final void setScanEnabled(boolean enabled) {
        this.scanEnabled = enabled;
    }

    private String getLastUpdateTime() {
        // Formats the current time in the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * @param view 将要被测量的view
     */
    private static void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();// view 的 LayoutParams
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);// LayoutParams.WRAP_CONTENT指示控件尺寸值根据控件的内容而定
        }
        // The width spec comes from the layout width with no parent size. The height is EXACTLY
        // for a fixed positive height and otherwise UNSPECIFIED, so wrap_content measures the full
        // content.
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height = p.height;
        int lpHeight;
        if (height > 0) {
            lpHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            lpHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, lpHeight);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Always reports the event as consumed, whatever the children returned.
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Always intercepts, so child views never receive the touch stream and every gesture goes
        // to this list's onTouchEvent, where ListView's own handling still runs.
        super.onInterceptTouchEvent(event);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With refresh disabled, the list returns false without calling super, so it ignores
        // touches entirely, scrolling included.
        if (refreshEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = (int) event.getY();
                    if (state != RefreshState.REFRESHING) {
                        state = RefreshState.PULL_TO_REFRESH;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // New header top padding: half the finger's travel below the start point,
                    // offset by -headerHeight. For example, a header 100 px tall and a 260 px drag
                    // give -100 + 130 = 30, which is past the top, so the state becomes
                    // RELEASE_TO_REFRESH.
                    int footEnd = -headerHeight + (((int) event.getY()) - touchStartY) / 2;
                    // Only while the first row is visible, no refresh is running and the finger
                    // has moved below its start; otherwise the move falls through to normal
                    // scrolling.
                    if (state != RefreshState.REFRESHING && firstVisibleItem == 0 && footEnd > -headerHeight) {
                        // 如果 footEnd 往下拉超过顶端则为 RELEASE_TO_REFRESH
                        if (footEnd > 0 && state == RefreshState.PULL_TO_REFRESH) {
                            state = RefreshState.RELEASE_TO_REFRESH;
                            updateHeaderState();
                        }
                        // 如果 footEnd 往上回到顶端则为 PULL_TO_REFRESH
                        else if (footEnd < 0 && state == RefreshState.RELEASE_TO_REFRESH) {
                            state = RefreshState.PULL_TO_REFRESH;
                            updateHeaderState();
                        }
                        headerView.setPadding(0, footEnd, 0, 0);
                        // Returning here keeps ListView from scrolling the rows while the header
                        // is being pulled.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing in PULL_TO_REFRESH hides the header again, and releasing in
                    // RELEASE_TO_REFRESH holds it fully open and starts the refresh. A release
                    // during REFRESHING leaves the header as it is.
                    touchStartY = -1;
                    if (refreshEnabled) {
                        if (state == RefreshState.PULL_TO_REFRESH) {
                            headerView.setPadding(0, -headerHeight, 0, 0);
                        } else if (state == RefreshState.RELEASE_TO_REFRESH) {
                            headerView.setPadding(0, 0, 0, 0);
                            state = RefreshState.REFRESHING;
                            updateHeaderState();
                            if (refreshListener != null) {
                                refreshListener.onPrepared();
                            }
                        }
                    }
                    break;
            }
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * 刷新完成，数据视图加载完毕后调用此方法复位页面
     */
    public final void onRefreshComplete() {
        // loadingMore decides which load has finished: a pending load-more only hides the footer,
        // otherwise the header is reset and the time label updated. If both were running, one call
        // completes only the load-more.
        if (loadingMore) {
            loadingMore = false;
            atBottom = false;
            footerView.setPadding(0, -footerHeight, 0, 0);
        } else {
            headerView.setPadding(0, -headerHeight, 0, 0);
            progressBar.setVisibility(View.GONE);
            timeText.setText(getContext().getString(R.string.text_refresh_last_refresh_time) + getLastUpdateTime());
            arrowImage.setVisibility(View.VISIBLE);
            state = RefreshState.PULL_TO_REFRESH;
            arrowImage.setImageResource(R.drawable.listview_headview_arrow);
        }
    }

    private void updateHeaderState() {
        if (state == RefreshState.PULL_TO_REFRESH) {
            arrowImage.startAnimation(pullUpAnim);
            stateText.setText(getContext().getString(R.string.text_refresh_pull_to_refresh));
        } else if (state == RefreshState.RELEASE_TO_REFRESH) {
            arrowImage.startAnimation(pullDownAnim);
            stateText.setText(getContext().getString(R.string.text_refresh_release_to_refresh));
        } else if (state == RefreshState.REFRESHING) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            stateText.setText(getContext().getString(R.string.text_refresh_is_refreshing));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // On idle or fling, reaching the end with no load running shows the footer, scrolls to it
        // and calls onCompleted. loadingMore blocks repeats until onRefreshComplete runs.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            if (atBottom && !loadingMore) {
                footerView.setPadding(0, 0, 0, 0);
                setSelection(getCount());
                loadingMore = true;
                if (refreshListener != null) {
                    refreshListener.onCompleted();
                }
            }
        }
    }

    public void setAdapter(Placeholder placeholder) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // atBottom is set once the last row counted by the list is visible in a non-empty list,
        // and cleared on any other scroll.
        if ((scanEnabled) && ((firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount > 0)) {
            atBottom = true;
        } else {
            atBottom = false;
        }
        curPosition = firstVisibleItem;
    }

    public void setOnRefreshListener(PlaybackListener listener) {
        refreshListener = listener;
    }

    public void setEnable(boolean enable) {
        refreshEnabled = enable;
    }
}
