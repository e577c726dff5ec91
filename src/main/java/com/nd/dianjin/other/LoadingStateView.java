/*
 * Wraps a FrameLayout that stacks optional content with two overlays, a loading indicator and a
 * "no data, tap to refresh" panel. Each overlay is built lazily on its first show call and then
 * only toggled by visibility, never removed. Subclasses add their content in onInit through
 * addContentView; onInit runs from the constructor after rootLayout exists. Taps on the no-data
 * panel go to a RetryClickListener given this instance, and all sizes are converted from dip to
 * pixels.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingStateView {

    protected Context context;
    protected FrameLayout rootLayout;
    /**
     * Field initialisers run before the constructor body, so the listener already exists when
     * onInit runs.
     */
    private View.OnClickListener retryListener = new RetryClickListener(this);
    private View progressView;
    private View noDataView;

    public LoadingStateView(Context context) {
        this.context = context;
        this.rootLayout = new FrameLayout(this.context);
        // Called from the constructor, so a subclass override runs before that subclass's own
        // field initialisers.
        this.onInit();
    }

    private void addNoDataView() {
        this.noDataView = this.createNoDataLayout();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        lp.gravity = Gravity.CENTER;
        // Added already visible, so the first showNoData shows it at once.
        this.noDataView.setVisibility(View.VISIBLE);
        this.rootLayout.addView(this.noDataView, lp);
    }

    private void addProgressView() {
        this.progressView = this.createProgressLayout();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        lp.gravity = Gravity.CENTER;
        // Added after any content, so it starts above it; showProgress still brings it to the
        // front each time.
        this.rootLayout.addView(this.progressView, lp);
    }

    protected void addContentView(View view) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        rootLayout.addView(view, lp);
    }

    /**
     * Empty hook; subclasses override it to add their views.
     */
    protected void onInit() {

    }

    public View getRootView() {
        return this.rootLayout;
    }

    public void showProgress() {
        Logger.log("progress", "showProgress");
        if (this.progressView == null) {
            this.addProgressView();
        }
        // bringToFront is needed because the no-data view or content added later may sit above the
        // progress view.
        this.progressView.bringToFront();
        this.progressView.setVisibility(View.VISIBLE);
    }

    public void dismissProgress() {
        Logger.log("progress", "dismissProgress");
        if (this.progressView != null) {
            // INVISIBLE hides the view but keeps it in the layout, so the next showProgress reuses
            // it.
            this.progressView.setVisibility(View.INVISIBLE);
        }
    }

    public void showNoData() {
        if (this.noDataView == null) {
            // Unlike showProgress this does not call bringToFront, so its stacking depends on when
            // it was first added.
            this.addNoDataView();
        }
        this.noDataView.setVisibility(View.VISIBLE);
    }

    public void hideNoData() {
        if (this.noDataView != null) {
            this.noDataView.setVisibility(View.INVISIBLE);
        }
    }

    public void resetNoData() {
        // Resetting only hides the panel; the view is kept for reuse.
        this.hideNoData();
    }

    public boolean isNoDataShowing() {
        // Returns false when the panel was never created.
        return this.noDataView == null ? false : this.noDataView.getVisibility() == View.VISIBLE;
    }

    private LinearLayout createNoDataLayout() {
        LinearLayout mainLayout = new LinearLayout(this.context);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Children cannot take focus, so the panel does not steal focus from content.
        mainLayout.setDescendantFocusability(LinearLayout.FOCUS_BLOCK_DESCENDANTS);
        mainLayout.addView(this.createNoDataContent());
        return mainLayout;
    }

    private LinearLayout createNoDataContent() {
        LinearLayout linearLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        linearLayout.setLayoutParams(lp);
        // The whole white panel is clickable, so a tap anywhere on it triggers the retry listener.
        linearLayout.setClickable(true);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.addView(this.createNoDataText());
        linearLayout.addView(this.createRetryText());
        linearLayout.setOnClickListener(this.retryListener);
        return linearLayout;
    }

    private TextView createNoDataText() {
        TextView textView = new TextView(this.context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        Drawable d = DrawableHelper.loadDrawable(this.context, "dianjin_none_data.png");
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first, here 133
        // by 100 dip.
        d.setBounds(0, 0, DensityUtils.dipToPx(this.context, 133f), DensityUtils.dipToPx(this.context, 100f));
        textView.setCompoundDrawables(null, d, null, null);
        textView.setGravity(Gravity.CENTER);
        textView.setCompoundDrawablePadding(DensityUtils.dipToPx(this.context, 8f));
        int padding = DensityUtils.dipToPx(this.context, 20f);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(Color.parseColor("#969696"));
        textView.setTextSize(18f);
        textView.setText("网络不给力，请稍候重试");
        return textView;
    }

    private TextView createRetryText() {
        TextView retryTextView = new TextView(this.context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        retryTextView.setLayoutParams(lp);
        retryTextView.setTextSize(18f);
        retryTextView.setTextColor(Color.parseColor("#0099ff"));
        int padding = DensityUtils.dipToPx(this.context, 6f);
        retryTextView.setPadding(padding, padding, padding, padding);
        retryTextView.setText("点击刷新");
        return retryTextView;
    }

    private LinearLayout createProgressLayout() {
        LinearLayout mainLayout = new LinearLayout(this.context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setDescendantFocusability(LinearLayout.FOCUS_BLOCK_DESCENDANTS);
        mainLayout.addView(this.createProgressBarLayout());
        return mainLayout;
    }

    private LinearLayout createProgressBarLayout() {
        LinearLayout progressLayout = new LinearLayout(this.context);
        progressLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        try {
            // A failure to load the background is caught and printed, leaving the indicator
            // without a background.
            progressLayout.setBackgroundDrawable(NinePatchUtils.loadDrawable(this.context, "dianjin_progress_bg.9.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ProgressBar progressBar = new ProgressBar(this.context);
        progressLayout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Progress bar and text sit side by side, centred vertically.
        progressLayout.setGravity(Gravity.CENTER_VERTICAL);
        progressLayout.addView(this.createProgressText());
        return progressLayout;
    }

    private TextView createProgressText() {
        TextView textView = new TextView(this.context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        textView.setTextSize(15f);
        textView.setTextColor(Color.WHITE);
        textView.setText("努力加载中...");
        return textView;
    }
}
