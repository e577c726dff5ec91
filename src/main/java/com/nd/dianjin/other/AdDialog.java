/*
 * Builds an ad dialog entirely in code: a header row with the ad's icon, an empty title text and a
 * close button, above a fixed-height box that holds a list of offer steps. onCreate builds the
 * view tree once. Each show or reload then shows the loading state and dispatches an
 * OfferStepsRequest for adInfo, with a LoadCallback bound to this dialog. The list is backed by
 * OfferListAdapter, whose OfferList model starts empty; rows take their icon and status images
 * from URLs on that model and their text from each OfferItem. adInfo must be set before the dialog
 * is first shown, because building the header icon and loading the data both read it.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 广告弹窗
 */
public class AdDialog extends BaseDialog {
    /**
     * The ad this dialog is about. It is read when the header icon is built and again on every
     * data load, so it must be non-null before onCreate runs.
     */
    AppInfo adInfo;
    /** 数据适配器 */
    OfferListAdapter adapter;
    /** 列表容器 */
    LinearLayout listContainer;
    /**
     * Kept as a field so the title text can be set after the layout exists; createTitleView leaves
     * it empty.
     */
    TextView titleView;

    public void setAdInfo(AppInfo adInfo) {
        this.adInfo = adInfo;
    }

    public AdDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built here, once per dialog instance. This is also the point where
        // createIconView first reads adInfo.
        setContentView(createContentLayout());
    }

    @Override
    public void show() {
        super.show();
        // super.show() runs onCreate on first use, so the views that showLoading and the callback
        // rely on exist before the request is dispatched.
        loadAdData();
    }

    /**
     * 创建ListView
     */
    private ListView createListView() {
        ListView listView = new ListView(getContext());
        listView.setHeaderDividersEnabled(true);
        // Each call creates a new adapter over an empty OfferList and stores it in the adapter
        // field, replacing any earlier one.
        adapter = new OfferListAdapter(new OfferList());
        // A ColorDrawable of 0 is fully transparent, so no divider is visible between rows.
        listView.setDivider(new ColorDrawable(0));
        listView.setAdapter(adapter);
        // If the nine-patch background fails to load, the error is only printed and the list keeps
        // its default background.
        try {
            listView.setBackgroundDrawable(NinePatchUtils.loadDrawable(getContext(), "dianjin_dialog_background.9.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return listView;
    }

    /**
     * 创建列表容器
     */
    private LinearLayout createListContainer() {
        LinearLayout container = new LinearLayout(getContext());
        // The list box is fixed at 200 dp tall whatever the row count, so a longer list scrolls
        // inside it.
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(getContext(), 200)));
        container.addView(createListView());
        try {
            container.setBackgroundDrawable(NinePatchUtils.loadDrawable(getContext(), "dianjin_dialog_background.9.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return container;
    }

    /**
     * 创建标题布局
     */
    private LinearLayout createHeaderLayout() {
        LinearLayout head = new LinearLayout(getContext());
        try {
            head.setBackgroundDrawable(NinePatchUtils.loadDrawable(getContext(), "dianjin_dialog_head.9.png"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        head.setOrientation(LinearLayout.HORIZONTAL);
        head.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Sets 5 dp of padding on every side, converted to pixels for the current screen density.
        int padding = DensityUtils.dipToPx(getContext(), 5);
        head.setPadding(padding, padding, padding, padding);

        head.addView(createIconView());
        titleView = createTitleView();
        head.addView(titleView);
        head.addView(createCloseButton());
        return head;
    }

    private ImageView createIconView() {
        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The header icon box is 43 × 48 dp, and FIT_CENTER scales the image to fit inside it.
        int mIconWidth = DensityUtils.dipToPx(getContext(), 43);
        int mIconHeight = DensityUtils.dipToPx(getContext(), 48);

        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(mIconWidth, mIconHeight);
        icon.setLayoutParams(iconLayoutParams);
        // Loads the ad's icon from its URL into the view, with dianjin_default_img.png as the
        // fallback image.
        ImageLoader.getInstance(getContext(), "dianjin_default_img.png").display(adInfo.getIconUrl(), icon);
        return icon;
    }

    private TextView createTitleView() {
        TextView titleView = new TextView(getContext());
        titleView.setTextSize(21);
        titleView.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        titleLayoutParams.leftMargin = DensityUtils.dipToPx(getContext(), 5);
        // Weight 1 gives the title all the width left between the icon and the close button, which
        // pushes the button to the right edge.
        titleLayoutParams.weight = 1;
        titleView.setLayoutParams(titleLayoutParams);
        return titleView;
    }

    /**
     * 创建关闭按钮
     */
    private Button createCloseButton() {
        Button closeBtn = new Button(getContext());
        int btnWidth = DensityUtils.dipToPx(getContext(), 27);
        int btnHeight = DensityUtils.dipToPx(getContext(), 27);
        LinearLayout.LayoutParams cllp = new LinearLayout.LayoutParams(btnWidth, btnHeight);
        cllp.gravity = Gravity.CENTER_VERTICAL;
        cllp.rightMargin = DensityUtils.dipToPx(getContext(), 10);
        closeBtn.setLayoutParams(cllp);
        // Assigns the two close-button images from the bundled files as the button's state
        // drawables.
        DrawableHelper.setButtonStateDrawables(
                getContext(),
                closeBtn,
                "dianjin_close_button_select.png",
                "dianjin_close_button.png");
        // The listener is given the dialog itself so that a tap can act on it.
        closeBtn.setOnClickListener(new CloseClickListener(this));
        return closeBtn;
    }

    private LinearLayout createContentLayout() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // Colour 0 is transparent, so only the header and list backgrounds are drawn.
        container.setBackgroundColor(0);
        container.addView(createHeaderLayout()); // 标题
        // Kept in a field so the list area can be reached after the layout is built.
        listContainer = createListContainer();// 列表
        container.addView(listContainer);
        return container;
    }

    /**
     * 加载推荐应用的数据
     */
    private void loadAdData() {
        // The loading state is shown before the request is dispatched. The request is keyed by the
        // ad's id and package name.
        showLoading();
        TaskDispatcher.dispatch(new OfferStepsRequest(adInfo.getAdvId(), adInfo.getPackageName(), new LoadCallback(this)));
    }

    @Override
    public void reload() {
        super.reload();
        loadAdData();
    }

    /**
     * Holds the child views of one row together with that row's standard background. getView uses
     * it to restore the background on a recycled row that was last shown as the final row.
     */
    static class ViewHolder {
        ImageView icon;
        TextView label;
        ImageView arrow;
        Drawable background;

        private ViewHolder() {}
    }

    /**
     * 列表适配器(任务单式样)
     */
    class OfferListAdapter extends BaseAdapter {

        /** 数据模型 */
        OfferList model;

        /**
         * Returns the OfferItem at index; an index outside the model's items throws from List.get.
         */
        public OfferItem getEntry(int index) {
            return model.items.get(index);
        }

        public OfferListAdapter(OfferList model) {
            this.model = model;
        }

        @Override
        public int getCount() {
            return model.items.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Reports that not every row is enabled; BaseAdapter's isEnabled still returns true
            // for each position unless it is overridden.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A row is built only when ListView has none to recycle. The holder is stored as the
            // row's tag so that recycled rows skip the building step.
            if (convertView == null) {
                holder = new ViewHolder();
                ImageView icon = createLogoView();
                TextView label = createNameView();
                ImageView arrow = createArrowView();

                LinearLayout layout = createRowLayout();
                layout.addView(icon);
                layout.addView(label);
                layout.addView(arrow);

                holder.icon = icon;
                holder.label = label;
                holder.arrow = arrow;
                // Captures the row's standard background before any last-row image can replace it.
                holder.background = layout.getBackground();
                view = layout;
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Only the final position gets dianjin_listview_lastrow.png; every other row gets its
            // saved background back. For example, with 4 items positions 0–2 use holder.background
            // and position 3 uses the last-row image.
            if (position != getCount() - 1) {
                view.setBackgroundDrawable(holder.background);
            } else {
                view.setBackgroundDrawable(DrawableHelper.loadDrawable(getContext(),
                        "dianjin_listview_lastrow.png"));
            }

            // Every row shows the same icon, model.iconUrl, rather than an image per item.
            ImageLoader.getInstance(getContext(), "dianjin_default_img.png").display(
                    model.iconUrl, holder.icon);
            OfferItem item = getEntry(position);
            holder.label.setText(buildDescription(item));
            // Status 1 selects the finished-status image; any other status value shows the normal
            // status image.
            if (getEntry(position).status == 1) {
                ImageLoader.getInstance(getContext(), "dianjin_default_img.png").display(
                        model.finishedStatusIconUrl, holder.arrow);
            } else {
                ImageLoader.getInstance(getContext(), "dianjin_default_img.png").display(
                        model.statusIconUrl, holder.arrow);
            }
            return view;
        }

        /**
         * Wraps the prefix and suffix in grey #7e7e7e and the highlight value plus its unit in
         * yellow #ffc21e, then parses the result as HTML. For example, prefix "Install", highlight
         * "10", unit "pts" and suffix "to finish" give grey "Install", yellow "10pts" and grey "to
         * finish".
         */
        private Spanned buildDescription(OfferItem item) {
            StringBuffer sb = new StringBuffer();
            sb.append("<font color=\"#7e7e7e\">").append(item.prefixText).append("</font>")
                    .append("<font color=\"#ffc21e\">").append(item.highlightText).append(item.highlightUnit)
                    .append("</font>").append("<font color=\"#7e7e7e\">").append(item.suffixText)
                    .append("</font>");
            return Html.fromHtml(sb.toString());
        }

        /**
         * 创建行布局
         */
        private LinearLayout createRowLayout() {
            /** 列表行布局 */
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Reads the density of the default display each time a new row is built.
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) (getContext().getApplicationContext()).
                    getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().
                    getMetrics(dm);
            Logger.debug("density", "dm.density =" + dm.density);
            String bg = "dianjin_listviewbackground.png";
            // Below density 1.5 the "_l" asset is used, so dianjin_listviewbackground.png becomes
            // dianjin_listviewbackground_l.png. This happens at density 1.0 but not at 1.5 or 2.0.
            if (dm.density < 1.5) {
                // 小分辨率
                bg = bg.replace(".png", "_l.png");
            }
            int padding = DensityUtils.dipToPx(getContext(), 10);
            // Padding is vertical only, 10 dp at the top and bottom; the side spacing comes from
            // the child margins.
            row.setPadding(0, padding, 0, padding);
            row.setBackgroundDrawable(DrawableHelper.loadDrawable(getContext(), bg));
            row.setLayoutParams(params);
            return row;
        }

        private ImageView createLogoView() {
            ImageView logoView = new ImageView(getContext());
            LinearLayout.LayoutParams imgcll = new LinearLayout.LayoutParams(
                    DensityUtils.dipToPx(getContext(), 30),
                    DensityUtils.dipToPx(getContext(), 34));
            imgcll.gravity = Gravity.CENTER_VERTICAL;
            imgcll.leftMargin = DensityUtils.dipToPx(getContext(), 10);
            logoView.setLayoutParams(imgcll);
            return logoView;
        }

        private TextView createNameView() {
            TextView name = new TextView(getContext());
            name.setTextSize(20);
            name.setTextColor(Color.parseColor("#969696"));
            LinearLayout.LayoutParams namell = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            namell.gravity = Gravity.CENTER_VERTICAL;
            namell.leftMargin = DensityUtils.dipToPx(getContext(), 15);
            // Weight 1 lets the text fill the row between the logo and the arrow, which keeps the
            // arrow at the right edge.
            namell.weight = 1;
            name.setLayoutParams(namell);
            return name;
        }

        private ImageView createArrowView() {
            ImageView arrowView = new ImageView(getContext());
            LinearLayout.LayoutParams imgcll = new LinearLayout.LayoutParams(
                    DensityUtils.dipToPx(getContext(), 24),
                    DensityUtils.dipToPx(getContext(), 24));
            imgcll.gravity = Gravity.CENTER_VERTICAL;
            imgcll.rightMargin = DensityUtils.dipToPx(getContext(), 10);
            arrowView.setLayoutParams(imgcll);
            return arrowView;
        }
    }

}
