/*
 * Builds and runs a full-screen offer wall that shows two swipeable list pages, one built with
 * list type 1 and one with type 2, below a title bar and a tab indicator, with a slide-out menu
 * behind them. onCreate reads orientation, style and default tab from the Intent, builds both list
 * controllers, then builds the whole view tree in code. Opening the menu slides the content frame
 * left with an animation, and the static helpers let outside listener classes read and change the
 * private menu state. The menu button stays disabled until a list controller reports a successful
 * load.
 */
package com.nd.dianjin.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform.DefaultAppType;
import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.activity.pager.ViewPagerTitleIndicator;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.listener.OfferWallStateListener;
import com.nd.dianjin.other.MenuItemClickListener;
import com.nd.dianjin.other.OverlayClickListener;
import com.nd.dianjin.other.BackButtonClickListener;
import com.nd.dianjin.other.MenuButtonClickListener;
import com.nd.dianjin.other.ShowMenuAnimationListener;
import com.nd.dianjin.other.HideMenuAnimationListener;
import com.nd.dianjin.other.OfferAppListController;
import com.nd.dianjin.other.TabPagerAdapter;
import com.nd.dianjin.other.OfferPageChangeListener;
import com.nd.dianjin.other.DownloadStarter;
import com.nd.dianjin.other.OfferWallTheme;
import com.nd.dianjin.other.AppListCache;
import com.nd.dianjin.other.DownloadListDataManager;
import com.nd.dianjin.other.DrawableHelper;
import com.nd.dianjin.other.OfferWallButtons;
import com.nd.dianjin.other.DeviceInfo;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.DensityUtils;
import com.nd.dianjin.other.AppSettings;
import com.nd.dianjin.ui.widget.MenuView;
import com.nd.dianjin.ui.widget.ShowMenuLayout;

/**
 * 推荐墙
 */
public class OfferAppActivity extends BaseActivity implements
        ViewPagerTitleIndicator.ItemClickListener, OfferAppListController.OnOfferAppListListener {

    /**
     * Title-bar button that opens the menu and shows a badge with the count of unfinished
     * downloads; it is created in createTitleBar and updated again in each onResume.
     */
    private ShowMenuLayout menuButton;
    /**
     * Raw orientation code from the Intent: 0 gives landscape, 1 portrait, and any other value,
     * including the missing-extra default of -1, is only stored, with no orientation requested in
     * onCreate.
     */
    private int orientation;
    /**
     * Starts as the first enum constant and is replaced in onCreate before any view is built, so
     * every themed drawable uses the Intent's style.
     */
    private OfferWallStyle style = OfferWallStyle.values()[0];

    private ViewPager viewPager;

    /**
     * The two controllers are built once in initPages and shared by both SparseArrays that
     * createPages returns, so the adapter and the page-change listener act on the same objects.
     */
    private OfferAppListController gamePage;
    private OfferAppListController appPage;

    private MenuView menuView;
    /**
     * Holds the tabs, pages and overlay; it is added to the root after menuView, so it draws on
     * top and hides the menu until it is slid aside.
     */
    private FrameLayout contentFrame;
    /**
     * Transparent view that covers the content while the menu is open, so a tap anywhere on the
     * content goes to OverlayClickListener and not to the lists.
     */
    private View overlayView;

    /**
     * menuShown and menuAnimating are set only through applyShowMenu, applyHideMenu and
     * setMenuAnimating; onKeyDown reads both to choose between closing the menu and finishing.
     */
    private boolean menuShown = false;
    private boolean menuAnimating = false;
    /**
     * Milliseconds used by both the show and the hide slide animation.
     */
    private int animationDuration = 400;

    private DefaultAppType defaultAppType = DefaultAppType.APPLICATION;

    /**
     * These static accessors take the activity as a parameter so that listener classes in another
     * package can reach its private fields without instance getters.
     */
    public static OfferWallStyle getStyle(OfferAppActivity activity) {
        return activity.style;
    }

    public static FrameLayout getContentLayout(OfferAppActivity activity) {
        return activity.contentFrame;
    }

    public static int getOrientation(OfferAppActivity activity) {
        return activity.orientation;
    }

    public static boolean isMenuShown(OfferAppActivity activity) {
        return activity.menuShown;
    }

    public static void setMenuAnimating(OfferAppActivity activity, boolean animating) {
        activity.menuAnimating = animating;
    }

    public static boolean isMenuAnimating(OfferAppActivity activity) {
        return activity.menuAnimating;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("OfferActivity", "OfferAppActivity的onCreate方法");
        Intent nowIntent = getIntent();
        orientation = nowIntent.getIntExtra("oriention", -1);
        if (orientation != -1)
            applyOrientation(orientation);
        defaultAppType = DefaultAppType.values()[nowIntent.getIntExtra("defaultAppType", 0)];
        setStyle(nowIntent.getIntExtra("style", 0));
        initPages();
        // 创建主布局
        createMainLayout();

        // The static listener hears 1 when a wall is created here and 0 in onDestroy.
        if (wallStateListener != null) {
            wallStateListener.onOfferWallState(1);
        }
    }

    // wall的状态监听器
    private static OfferWallStateListener wallStateListener = null;

    public static void setOfferWallStateListener(OfferWallStateListener listener) {
        wallStateListener = listener;
    }

    @Override
    protected void onPause() {
        DownloadReceiver.getInstance().unregisterViewsByTitle(
                OfferAppActivity.class.getSimpleName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.log("OfferActivity", "OfferAppActivity的onResume方法");
        super.onResume();
        AppListCache.load(this);

        appPage.registerListView();
        gamePage.registerListView();
        appPage.notifyListChanged();
        gamePage.notifyListChanged();

        menuView.refresh();

        DownloadReceiver.getInstance().registerView(menuButton, null,
                getClass().getSimpleName());
        // 设置是否可下拉
        if (AppListCache.getAppList(1).size() == 0)
            appPage.getListView().setPullRefreshEnable(false);
        else
            appPage.getListView().setPullRefreshEnable(!DownloadStarter.isDownloading);

        if (AppListCache.getAppList(2).size() == 0)
            gamePage.getListView().setPullRefreshEnable(false);
        else
            gamePage.getListView().setPullRefreshEnable(!DownloadStarter.isDownloading);

        // A zero or negative unfinished count hides the badge; otherwise the badge shows the
        // count, for example 3 unfinished downloads shows "3".
        if (DownloadListDataManager.getInstance().downloadNotFinishAppNum <= 0) {
            menuButton.hideBadge();
        } else {
            menuButton.showBadge();
            menuButton.setText(String.valueOf(DownloadListDataManager.getInstance().downloadNotFinishAppNum));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menuShown && !menuAnimating) {
                contentFrame.startAnimation(createHideAnimation());
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {

        if (wallStateListener != null) {
            wallStateListener.onOfferWallState(0);
            wallStateListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position, String title) {
        viewPager.setCurrentItem(position, true);
    }

    /**
     * Loads the navigation-bar image named by the theme for the given style; used as the title-bar
     * background.
     */
    private Drawable createBackground(OfferWallStyle style) {
        OfferWallTheme screenStyle = DrawableHelper
                .getStyleConfig(style);
        return DrawableHelper.loadDrawable(this,
                screenStyle.getNavbarImage());
    }

    private void createMainLayout() {
        // Builds the view tree from the bottom up: the right-aligned menu first, then the content
        // frame holding the title bar, tab bar and pager, with the overlay last, so the overlay
        // sits above the pages inside the frame.
        RelativeLayout mainLayout = createRootLayout();
        menuView = createMenuView();
        mainLayout.addView(menuView);

        contentFrame = createContentFrame();

        LinearLayout pageContainer = createPageContainer();

        // 给页面设置adapter
        LinearLayout tabBar = createTabBar();
        setupTabs(tabBar);
        pageContainer.addView(tabBar);
        pageContainer.addView(viewPager);
        contentFrame.addView(pageContainer);

        overlayView = createOverlay();
        overlayView.setVisibility(View.GONE);
        contentFrame.addView(overlayView);
        mainLayout.addView(contentFrame);
        setContentView(mainLayout);
    }

    private RelativeLayout createRootLayout() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        return relativeLayout;
    }

    private FrameLayout createContentFrame() {
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    // 动态为该Activity创建MenuView
    private MenuView createMenuView() {
        // The menu is 70% of the first value from getScreenSize wide and pinned to the right edge;
        // that width is also how far the content slides. For a 720-wide screen the menu is 504 px.
        MenuView mView = new MenuView(this);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                (int) (DeviceInfo.getScreenSize(this)[0] * 0.7),
                LayoutParams.MATCH_PARENT);
        Logger.log("OfferActivity",
                "DeviceParamsUtils.getScreenSize(this)[0] * 0.6="
                        + DeviceInfo.getScreenSize(this)[0] * 0.6);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mView.setLayoutParams(mParams);
        mView.setOnItemClick(new MenuItemClickListener(this));
        return mView;
    }

    private void initPages() {
        // The ViewPager is created here, not in createMainLayout, because setupTabs needs it
        // before the main layout adds it.
        viewPager = new ViewPager(this);
        gamePage = new OfferAppListController(this,
                2, orientation);
        gamePage.setOnOfferAppListListener(this);

        appPage = new OfferAppListController(this,
                1, orientation);
        appPage.setOnOfferAppListListener(this);
    }

    // 创建Menu展示出来的时候遮住主屏幕的透明的View
    private View createOverlay() {
        View overlay = new View(this);
        overlay.setId(1000000);
        overlay.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(Color.TRANSPARENT);
        overlay.setOnClickListener(new OverlayClickListener(this));
        return overlay;
    }

    // 动态创建一个LinearLayout显示出导航条和下面的内容
    private LinearLayout createPageContainer() {
        LinearLayout pages = new LinearLayout(this);
        pages.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pages.setOrientation(LinearLayout.VERTICAL);
        pages.addView(createTitleBar());
        pages.setBackgroundColor(Color.BLACK);
        return pages;
    }

    private LinearLayout createTabBar() {
        LinearLayout tabBar = new LinearLayout(this);
        // A 30 dp strip, converted to pixels for the device density, that holds only the title
        // indicator.
        tabBar.setGravity(Gravity.CENTER);

        tabBar.setBackgroundDrawable(DrawableHelper.loadDrawable(this,
                "dianjin_tab_bar_bg.png"));
        tabBar.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(this, 30)));
        return tabBar;
    }

    private void setupTabs(LinearLayout tabBar) {

        // The page-change listener is wired before the adapter is set, and onPageSelected(0) is
        // called by hand so the first page's selection is applied at once without waiting for a
        // swipe.
        ViewPagerTitleIndicator indicator = createIndicator();
        OfferPageChangeListener offerPageChangeListener = createPageChangeListener(indicator);

        viewPager.setOnPageChangeListener(offerPageChangeListener);
        viewPager.setAdapter(createPagerAdapter());
        viewPager.setBackgroundColor(Color.WHITE);
        // Weight 1 in the vertical page container lets the pager fill all height left below the 50
        // dp title bar and the 30 dp tab bar.
        LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lP.weight = 1;
        viewPager.setLayoutParams(lP);
        indicator.setViewPager(viewPager);
        offerPageChangeListener.onPageSelected(0);
        tabBar.addView(indicator);
    }

    private void applyOrientation(int orientation) {
        if (orientation == 0) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    private void setStyle(int styleFlag) {
        // styleFlag is an index into OfferWallStyle.values(); a negative or too-large value throws
        // ArrayIndexOutOfBoundsException.
        style = OfferWallStyle.values()[styleFlag];
    }


    public OfferWallStyle getCurrentStyle() {
        return style;
    }

    private ViewPagerTitleIndicator createIndicator() {
        OfferWallTheme screenStyle = DrawableHelper
                .getStyleConfig(style);
        Drawable indicatorDrawable = DrawableHelper.loadDrawable(this,
                screenStyle.getIndicatorImage());
        int themeColor = screenStyle.getThemeColor();
        ViewPagerTitleIndicator indicator = new ViewPagerTitleIndicator(this,
                indicatorDrawable, themeColor);
        indicator.setOnItemClickListener(this);
        // Two titles fit on screen, matching the two entries that createTitles builds.
        indicator.setVisibleTitleCount(2);
        indicator.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return indicator;
    }

    private OfferPageChangeListener createPageChangeListener(
            ViewPagerTitleIndicator indicator) {
        return new OfferPageChangeListener(createPages(),
                indicator);
    }

    private TabPagerAdapter createPagerAdapter() {
        return new TabPagerAdapter(createPages(),
                createTitles(), this);
    }

    private SparseArray<String> createTitles() {
        // Title order must match createPages: with GAME as the default type, index 0 is "游戏" and
        // index 1 is "应用"; any other type reverses both, so the selected tab always labels its own
        // page.
        SparseArray<String> titles = new SparseArray<String>();
        if (defaultAppType == DefaultAppType.GAME) {
            titles.put(0, "游戏");
            titles.put(1, "应用");
        } else {
            titles.put(0, "应用");
            titles.put(1, "游戏");
        }
        return titles;
    }

    private SparseArray<OfferAppListController> createPages() {
        // Called twice, by the page-change listener and by the adapter, each time building a new
        // array over the same two controllers in the same order.
        SparseArray<OfferAppListController> pages = new SparseArray<OfferAppListController>();
        if (defaultAppType == DefaultAppType.GAME) {
            pages.put(0, gamePage);
            pages.put(1, appPage);
        } else {
            pages.put(0, appPage);
            pages.put(1, gamePage);
        }
        return pages;
    }


    private RelativeLayout createTitleBar() {
        RelativeLayout titleBar = new RelativeLayout(this);
        int barHeight = DensityUtils.dipToPx(this, 50);
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, barHeight));

        titleBar.setBackgroundDrawable(createBackground(style));
        titleBar.addView(createBackButton());
        titleBar.addView(createTitleText());
        menuButton = createMenuButton();
        // The badge state is set here, but the count text is set only in onResume. The button
        // starts disabled and is enabled only by onListLoaded.
        if (DownloadListDataManager.getInstance().downloadNotFinishAppNum <= 0) {
            menuButton.hideBadge();
        } else {
            menuButton.showBadge();
        }
        menuButton.setEnabled(false);
        titleBar.addView(menuButton);
        return titleBar;
    }

    private Button createBackButton() {
        Button button = OfferWallButtons.createButton(OfferWallButtons.ButtonType.BACK,
                style);
        button.setOnClickListener(new BackButtonClickListener(this));
        return button;
    }

    private ShowMenuLayout createMenuButton() {
        // 37 dp wide, full bar height, pinned to the right edge with a 6 dp right margin.
        ShowMenuLayout button = new ShowMenuLayout(this);
        RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(
                DensityUtils.dipToPx(this, 37),
                LayoutParams.MATCH_PARENT);
        lP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lP.addRule(RelativeLayout.CENTER_VERTICAL);
        lP.rightMargin = DensityUtils.dipToPx(this, 6);
        button.setLayoutParams(lP);
        button.setOnClickListener(new MenuButtonClickListener(this));
        return button;
    }

    private TextView createTitleText() {
        TextView title = new TextView(this);
        title.setText("精品软件推荐");
        int textHeight = DensityUtils.dipToPx(this, 45);
        LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, textHeight);
        lP.topMargin = DensityUtils.dipToPx(this, 6);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        title.setLayoutParams(lP);
        return title;
    }


    public static Animation getShowAnimation(OfferAppActivity activity) {
        return activity.createShowAnimation();
    }

    private Animation createShowAnimation() {
        // Slides the content frame left by the menu's current width, so the menu must already be
        // laid out for getWidth to be non-zero; fillAfter keeps the frame at its end position
        // until applyShowMenu replaces the transform with real margins.
        TranslateAnimation showAnimation = new TranslateAnimation(0,
                -menuView.getWidth(), 0, 0);
        showAnimation.setDuration(animationDuration);
        showAnimation.setFillAfter(true);

        Interpolator interpolator = AnimationUtils.loadInterpolator(this,
                android.R.anim.decelerate_interpolator);

        showAnimation.setInterpolator(interpolator);
        showAnimation.setAnimationListener(createShowListener());
        return showAnimation;
    }


    public static Animation getHideAnimation(OfferAppActivity activity) {
        return activity.createHideAnimation();
    }

    private Animation createHideAnimation() {
        // Moves by +menuView.getWidth() from wherever the frame is laid out; since applyShowMenu
        // has already shifted it left by that width, this brings it back to the screen's left
        // edge.
        TranslateAnimation hideAnimation = new TranslateAnimation(0,
                menuView.getWidth(), 0, 0);
        hideAnimation.setDuration(animationDuration);
        hideAnimation.setFillAfter(true);

        Interpolator interpolator = AnimationUtils.loadInterpolator(this,
                android.R.anim.decelerate_interpolator);

        hideAnimation.setInterpolator(interpolator);
        hideAnimation.setAnimationListener(createHideListener());
        return hideAnimation;
    }

    private AnimationListener createShowListener() {
        return new ShowMenuAnimationListener(this);
    }

    private AnimationListener createHideListener() {
        return new HideMenuAnimationListener(this);
    }


    public static void showMenu(OfferAppActivity activity) {
        activity.applyShowMenu();
    }

    private void applyShowMenu() {
        // The fill-after transform is cleared first and then the same shift is set as margins, so
        // the frame's real layout position, and so its touch area, matches where it was drawn.
        // With a 504 px menu the margins become -504 and 504.
        contentFrame.clearAnimation();
        RelativeLayout.LayoutParams lP = (RelativeLayout.LayoutParams) contentFrame
                .getLayoutParams();

        lP.leftMargin = (int) (-menuView.getWidth());
        lP.rightMargin = menuView.getWidth();
        contentFrame.setLayoutParams(lP);
        Logger.log("showMenu", "layoutParams.leftMargin=" + lP.leftMargin);
        Logger.log("showMenu", "layoutParams.rightMargin=" + lP.rightMargin);
        overlayView.setVisibility(View.VISIBLE);
        menuShown = true;
        menuAnimating = false;
    }

    public static void hideMenu(OfferAppActivity activity) {
        activity.applyHideMenu();
    }

    private void applyHideMenu() {
        // Clearing the animation and zeroing both margins puts the frame back at full width with
        // no leftover offset, and hiding the overlay lets touches reach the lists again.
        contentFrame.clearAnimation();
        RelativeLayout.LayoutParams lP = (RelativeLayout.LayoutParams) contentFrame
                .getLayoutParams();
        lP.leftMargin = 0;
        lP.rightMargin = 0;
        contentFrame.setLayoutParams(lP);
        Logger.log("hideMenu", " layoutParams.leftMargin=" + lP.leftMargin);
        Logger.log("hideMenu", " layoutParams.rightMargin=" + lP.rightMargin);
        overlayView.setVisibility(View.GONE);
        menuShown = false;
        menuAnimating = false;

    }

    @Override
    public void onListLoaded() {
        Logger.log("OfferActivity", "requestSuccess----threadid="
                + Thread.currentThread().getId());
        if (AppSettings.getInstance().showShop)
            menuView.showShopItem();
        else
            menuView.hideShopItem();
        menuButton.setEnabled(true);
        Logger.log("OfferActivity", "requestSuccess--end--threadid="
                + Thread.currentThread().getId());
    }

    @Override
    public void onListLoadFailed() {
        // A failed load disables the menu button again, even if an earlier load had enabled it.
        menuButton.setEnabled(false);
        Logger.log("OfferActivity", "requestFail-----threadid="
                + Thread.currentThread().getId());
    }

}
