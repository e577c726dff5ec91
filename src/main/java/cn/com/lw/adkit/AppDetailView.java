/*
 * Builds an app detail screen entirely in code and exposes setters that fill it. The constructor
 * stacks a colored header with icon, title and subtitle, a white scrolling body, and a bottom bar
 * of three buttons inside contentLayout. It then lays a full-size image gallery over everything,
 * hidden. Preview images flow through showPlaceholders or setImages into both the thumbnail strip
 * and the gallery, and addImage swaps one real bitmap into the same index of each. Metadata rows
 * stay hidden until a setter gets a usable value, button clicks go to one external listener, and
 * the back key closes an open gallery.
 */
package cn.com.lw.adkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.lw.adk.c.BitmapDrawables;
import cn.com.lw.km.view.ImageGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so the bottom buttons report to this view. It also implements
 * OnItemClickListener, whose showGallery method opens the overlay gallery at a given index.
 */
public class AppDetailView extends RelativeLayout implements View.OnClickListener,
		OnItemClickListener {
	private TextView titleView;
	private TextView subtitleView;
	private LinearLayout contentLayout;
	private LinearLayout stepsLayout;
	private TextView stepsText;
	private ImageView iconView;
	private TextView typeView;
	private TextView versionView;
	private TextView sizeView;
	private TextView dateView;
	private TextView sourceView;
	private TextView descView;
	/**
	 * Thumbnail row inside the scroll body; its items line up by index with the gallery's, so
	 * addImage and setImages update both together.
	 */
	private ImageStrip previewStrip;

	Context context;
	/**
	 * Single external receiver for bottom button clicks; null until setClickListener is called.
	 */
	private View.OnClickListener clickListener;
	// 下载按钮左边的图标
	private ImageView downloadIcon;
	// 下载按钮上面的文字
	private TextView downloadLabel;
	/**
	 * Number of preview slots requested by the most recent showPlaceholders call.
	 */
	private int imageCount;
	/**
	 * Built from the constructor's color; supplies topShape for the header and bottomShape for the
	 * button bar.
	 */
	private ShapeDrawables styles;
	/**
	 * Full-screen image viewer layered over contentLayout; GONE until showGallery and hidden again
	 * by the back key.
	 */
	ImageGallery gallery;
	/**
	 * Intro text, capped at five lines at construction; setIntro fills it and schedules
	 * LineCountRunnable.
	 */
	TextView introView;
	/**
	 * Image below the intro text that gets the same toggle handling as the intro through its own
	 * ToggleExpandListener.
	 */
	ImageView moreButton;

	/**
	 * The color argument only reaches ShapeDrawables. Children are added in the order they appear
	 * top to bottom, so moving a block in this constructor moves it on screen.
	 */
	public AppDetailView(Context context, int color) {
		super(context);
		this.context = context;
		styles = new ShapeDrawables(this, color);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.TRANSPARENT);
		// contentLayout fills this RelativeLayout; everything except the gallery lives inside it.
		this.addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// Declared here because the bottom container, built much later in the constructor, is
		// first colored with it.
		int bottomColor = Color.parseColor("#5297be");
		{
			// 顶部区域
			LinearLayout titleRegion = new LinearLayout(context);
			titleRegion.setOrientation(LinearLayout.HORIZONTAL);
			titleRegion.setBackgroundDrawable(styles.topShape);
			contentLayout.addView(titleRegion, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			{
				iconView = new ImageView(context);
				// Bundled default icon shown until setIcon supplies the app's own bitmap.
				iconView.setImageDrawable(BitmapDrawables.getDrawable(context,
						16));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				// Equal 7 dp margins on all four sides of the icon.
				lp.setMargins(AppUtils.dpToPx(this.context, 7),
						AppUtils.dpToPx(this.context, 7),
						AppUtils.dpToPx(this.context, 7),
						AppUtils.dpToPx(this.context, 7));
				titleRegion.addView(iconView, lp);
			}
			{
				LinearLayout titleLayout = new LinearLayout(context);
				titleLayout.setOrientation(LinearLayout.VERTICAL);
				// Weight 1 lets the title column take all the width the icon leaves, so long
				// titles are cut by the ellipsis instead of pushing the icon aside.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						1.0f);
				lp.gravity = Gravity.CENTER_VERTICAL;
				lp.leftMargin = 5;
				titleRegion.addView(titleLayout, lp);
				{
					titleView = new TextView(context);
					titleView.setTextColor(Color.WHITE);
					titleView.setTextSize(18);
					// One line with an end ellipsis: an overlong title shows its start followed by
					// an ellipsis.
					titleView.setSingleLine();
					titleView.setEllipsize(TruncateAt.END);
					titleLayout.addView(titleView, LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
				}
				{
					subtitleView = new TextView(context);
					subtitleView.setTextColor(Color.WHITE);
					subtitleView.setTextSize(16);
					subtitleView.setSingleLine();
					subtitleView.setEllipsize(TruncateAt.END);
					titleLayout.addView(subtitleView, LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
				}
			}

		}
		{
			// One-pixel gray rule between the header and the scroll body.
			ImageView normal = new ImageView(context);
			normal.setBackgroundColor(0xffb9bcbd);
			// 上分隔线
			contentLayout.addView(normal, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		}
		// 大图浏览使用的占位图
		Bitmap placeholderA;
		// Assigned in the preview block below but declared out here because the gallery, built
		// after the scroll body, needs both.
		Bitmap placeholderB;
		{
			ScrollView scrollView = new ScrollView(context);
			scrollView.setBackgroundColor(Color.WHITE);
			// WRAP_CONTENT height with weight 1 lets the scroll body absorb all space between the
			// header and the bottom bar, which keeps the bar at the bottom edge.
			contentLayout.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 1.0f));
			{
				LinearLayout scrollContent = new LinearLayout(context);
				scrollContent.setOrientation(LinearLayout.VERTICAL);
				// Leaves 10 dp of empty space after the last row of the scrolling content.
				scrollContent.setPadding(0, 0, 0, AppUtils.dpToPx(this.context, 10));
				scrollView.addView(scrollContent, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				// 软件描述
				{
					descView = new TextView(context);
					descView.setTextSize(16);
					descView.setTextColor(0xff34424b);
					// One line ending in an ellipsis, so a setDescription text wider than the view
					// is cut.
					descView.setSingleLine(true);
					descView.setEllipsize(TruncateAt.END);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lp.leftMargin = lp.rightMargin = AppUtils.dpToPx(this.context, 10);
					lp.topMargin = AppUtils.dpToPx(this.context, 10);
					lp.bottomMargin = AppUtils.dpToPx(this.context, 2);
					scrollContent.addView(descView, lp);
				}
				// 操作步骤布局
				{
					// Activation steps section: a divider, a fixed heading and stepsText, all
					// inside stepsLayout so one visibility switch covers the whole group.
					stepsLayout = new LinearLayout(context);
					stepsLayout.setOrientation(LinearLayout.VERTICAL);
					scrollContent.addView(stepsLayout, LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					stepsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					{
						ImageView normal2 = new ImageView(context);
						normal2.setBackgroundColor(0xffb9bcbd);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, 1);
						lp.topMargin = AppUtils.dpToPx(this.context, 2);
						stepsLayout.addView(normal2, lp);
					}
					{
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						TextView descView = new TextView(context);
						descView.setText("激活步骤：");
						descView.setTextSize(17);
						descView.setTextColor(0xff34424b);
						descView.setPadding(AppUtils.dpToPx(this.context, 10),
								AppUtils.dpToPx(this.context, 2), 0, 0);
						stepsLayout.addView(descView, lp);
					}
					{
						stepsText = new TextView(context);
						stepsText.setTextSize(15);
						stepsText.setLineSpacing(
								AppUtils.dpToPx(this.context, 5), 1f);
						stepsText.setTextColor(0xff666666);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						lp.leftMargin = lp.rightMargin = AppUtils.dpToPx(
								this.context, 5);
						stepsLayout.addView(stepsText, lp);
					}

					// The whole steps section starts GONE and takes no space.
					stepsLayout.setVisibility(View.GONE);
				}
				// 预览图布局
				{
					// Two bitmaps that gallery.setBitmaps receives near the end of the
					// constructor.
					placeholderA = BitmapDrawables.getBitmap(context, 26);
					placeholderB = BitmapDrawables.getBitmap(context, 27);
					previewStrip = new ImageStrip(this.context);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lp.topMargin = AppUtils.dpToPx(this.context, 4);

					// Registers this view, whose OnItemClickListener method is showGallery.
					previewStrip.setOnItemClickListener(this);
					LinearLayout.LayoutParams frame = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					frame.topMargin = AppUtils.dpToPx(this.context, 2);
					// Added with the frame params, 2 dp below the steps section.
					scrollContent.addView(previewStrip, frame);
				}
				// 类型
				{
					typeView = new TextView(context);
					typeView.setTextSize(15);
					typeView.setTextColor(0xff6f746d);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lp.topMargin = AppUtils.dpToPx(this.context, 10);
					lp.leftMargin = lp.rightMargin = AppUtils.dpToPx(this.context, 10);
					scrollContent.addView(typeView, lp);
					// Starts GONE; setType reveals it once given a non-empty type.
					typeView.setVisibility(View.GONE);
				}
				// 版本号和大小
				{
					LinearLayout layout = new LinearLayout(context);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					rowLp.setMargins(AppUtils.dpToPx(this.context, 10), AppUtils.dpToPx(this.context, 5), 0,
							0);
					scrollContent.addView(layout, rowLp);
					{
						versionView = new TextView(context);
						versionView.setTextColor(0xff6f746d);
						versionView.setTextSize(14);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						// MATCH_PARENT width with weight 1 on both version and size splits the row
						// into equal halves when both are visible. If only one is visible, it
						// takes the whole row.
						lp.weight = 1.0f;
						layout.addView(versionView, lp);
						versionView.setVisibility(View.GONE);
					}
					{
						sizeView = new TextView(context);
						sizeView.setTextColor(0xff6f749d);
						sizeView.setTextSize(14);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						lp.weight = 1.0f;
						layout.addView(sizeView, lp);
						sizeView.setVisibility(View.GONE);
					}
				}
				// 日期和来源
				{
					LinearLayout layout = new LinearLayout(context);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// Unlike the version row, this row also has a 5 dp bottom margin before the
					// intro section.
					rowLp.setMargins(AppUtils.dpToPx(this.context, 10), AppUtils.dpToPx(this.context, 5), 0,
							AppUtils.dpToPx(this.context, 5));
					scrollContent.addView(layout, rowLp);
					{
						dateView = new TextView(context);
						dateView.setTextColor(0xff6f746d);
						dateView.setTextSize(14);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						lp.weight = 1.0f;
						layout.addView(dateView, lp);
						// Date and source start GONE, like the other metadata fields.
						dateView.setVisibility(View.GONE);
					}
					{
						sourceView = new TextView(context);
						sourceView.setTextColor(0xff6f746d);
						sourceView.setTextSize(14);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						lp.weight = 1.0f;
						layout.addView(sourceView, lp);
						sourceView.setVisibility(View.GONE);
					}
				}
				// 软件介绍布局
				{
					LinearLayout layout = new LinearLayout(context);
					layout.setOrientation(LinearLayout.VERTICAL);
					scrollContent.addView(layout, LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					layout.setGravity(Gravity.CENTER_HORIZONTAL);
					{
						ImageView normal2 = new ImageView(context);
						normal2.setBackgroundColor(0xffb9bcbd);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, 1);
						layout.addView(normal2, lp);
					}
					{
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						TextView descView = new TextView(context);
						descView.setText("软件介绍：");
						descView.setTextSize(17);
						descView.setTextColor(0xff1e840a);
						descView.setPadding(AppUtils.dpToPx(this.context, 10),
								AppUtils.dpToPx(this.context, 10), 0, 0);
						layout.addView(descView, lp);
					}
					{
						introView = new TextView(context);
						introView.setTextSize(15);
						introView.setLineSpacing(
								AppUtils.dpToPx(this.context, 5), 1f);
						introView.setTextColor(0xff6f746d);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						lp.leftMargin = lp.rightMargin = AppUtils.dpToPx(
								this.context, 10);
						lp.topMargin = AppUtils.dpToPx(this.context, 2);
						layout.addView(introView, lp);
						// Collapsed state: at most five lines of intro text.
						introView.setMaxLines(5);
						// introView and moreButton each get their own ToggleExpandListener bound
						// to this view, so a tap on either goes to the same handling.
						introView
								.setOnClickListener(new ToggleExpandListener(
										this));
					}
					{
						moreButton = new ImageView(this.context);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.RIGHT;
						lp.rightMargin = lp.rightMargin = AppUtils.dpToPx(
								this.context, 10);
						lp.topMargin = AppUtils.dpToPx(this.context, 5);
						layout.addView(moreButton, lp);
						moreButton.setBackgroundDrawable(BitmapDrawables
								.getDrawable(this.context, 6));
						moreButton.setOnClickListener(new ToggleExpandListener(
								this));
					}
				}
			}

		}
		{
			ImageView normal = new ImageView(context);
			// 下分隔线
			normal.setBackgroundColor(0xffb9bcbd);
			contentLayout
					.addView(normal, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		}
		{
			// Bottom bar: a FrameLayout that centers a vertical wrapper holding buttonRow with the
			// three buttons.
			FrameLayout bottomContainer = new FrameLayout(context);
			bottomContainer.setBackgroundColor(bottomColor);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llp.gravity = Gravity.BOTTOM;
			contentLayout.addView(bottomContainer, llp);
			LinearLayout buttonRow;
			{
				LinearLayout linearlayout1 = new LinearLayout(context);
				linearlayout1.setOrientation(LinearLayout.VERTICAL);
				buttonRow = new LinearLayout(context);
				linearlayout1.addView(buttonRow);
				{
					FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					fp.gravity = Gravity.CENTER;
					bottomContainer.addView(linearlayout1, fp);
				}

				// bottomShape becomes the bar's background, replacing the plain bottomColor set
				// when the container was created.
				bottomContainer.setBackgroundDrawable(styles.bottomShape);
			}
			{
				LinearLayout textLayout = new LinearLayout(context);
				textLayout.setGravity(Gravity.CENTER);

				{
					// 底部按钮
					{
						LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						layoutParms.gravity = Gravity.CENTER;
						layoutParms.setMargins(
								AppUtils.dpToPx(this.context, 5),
								AppUtils.dpToPx(this.context, 5),
								AppUtils.dpToPx(this.context, 0),
								AppUtils.dpToPx(this.context, 5));

						{
							Button more = new Button(context);
							StateListDrawable stateListDrawable = new StateListDrawable();
							// Pressed is added before enabled because a StateListDrawable uses the
							// first state that matches, and a pressed button is also enabled.
							stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, BitmapDrawables.getDrawable(context, 33));
							stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, BitmapDrawables.getDrawable(context, 32));
							more.setBackgroundDrawable(stateListDrawable);
							buttonRow.addView(more, layoutParms);

							// Tags 21, 1 and 22 mark the three bottom buttons. onClick hands the
							// clicked view itself to clickListener, which can tell the buttons
							// apart by tag.
							more.setTag(21);
							more.setOnClickListener(this);
						}
					}
					{
						// Middle download button: an icon plus a label inside a LinearLayout that
						// acts as one clickable button.
						LinearLayout bottomDownloadButton = new LinearLayout(context);
						bottomDownloadButton.setGravity(Gravity.CENTER);
						Drawable d = AppUtils.createButtonDrawable(this.context);
						bottomDownloadButton.setBackgroundDrawable(d);// 免费下载按钮
						bottomDownloadButton.setTag(1);
						bottomDownloadButton.setOnClickListener(this);
						LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.MATCH_PARENT);
						layoutParms.setMargins(
								AppUtils.dpToPx(this.context, 5),
								AppUtils.dpToPx(this.context, 10),
								AppUtils.dpToPx(this.context, 0),
								AppUtils.dpToPx(this.context, 10));
						// Weight 1 lets the download button take whatever width the two side
						// buttons leave.
						layoutParms.weight = 1.0f;
						layoutParms.gravity = Gravity.CENTER;
						buttonRow.addView(bottomDownloadButton, layoutParms);
						{
							// 按钮中的下载图标
							ImageView icon = new ImageView(context);
							// Kept so setDownloadState can swap the icon next to the label.
							downloadIcon = icon;
							icon.setBackgroundDrawable(BitmapDrawables
									.getDrawable(context, 29));
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.rightMargin = AppUtils.dpToPx(this.context, 5);
							bottomDownloadButton.addView(icon, lp);
						}
						{
							// 按钮中的显示文字
							TextView text = new TextView(context);
							// Kept so setDownloadState can change the text; it starts with the
							// same text and icon as state 0.
							downloadLabel = text;
							text.setText("免费下载");
							text.setTextColor(Color.WHITE);
							text.setTextSize(20);
							bottomDownloadButton.addView(text,
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
						}
					}
					{
						LinearLayout layout = new LinearLayout(context);
						layout.setGravity(Gravity.CENTER);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						lp.setMargins(AppUtils.dpToPx(this.context, 5),
								AppUtils.dpToPx(this.context, 5),
								AppUtils.dpToPx(this.context, 5),
								AppUtils.dpToPx(this.context, 5));
						lp.gravity = Gravity.CENTER;
						{
							Button more = new Button(context);
							StateListDrawable stateListDrawable = new StateListDrawable();
							stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, BitmapDrawables.getDrawable(context, 10));
							stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, BitmapDrawables.getDrawable(context, 9));
							more.setBackgroundDrawable(stateListDrawable);
							more.setTag(22);
							buttonRow.addView(more, lp);

							more.setOnClickListener(this);
						}
					}
				}
			}

		}
		{
			gallery = new ImageGallery(context, -1);
			gallery.setSpacing(10);
			gallery.setBackgroundColor(0xd0000000);
			gallery.setPadding(0, 10, 0, 20);
			// The two placeholder bitmaps loaded in the preview block above.
			gallery.setBitmaps(placeholderA, placeholderB);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			// Added after contentLayout, so it draws on top and covers the whole view when
			// visible.
			addView(gallery, lp);
			gallery.setVisibility(View.GONE);
			gallery.setUnselectedAlpha(1.1f);
			// Taps on gallery items go to a PopupItemClickListener bound to this view.
			gallery.setOnItemClickListener(new PopupItemClickListener(this));
		}
	}

	/**
	 * Turns a size counted in K into text. Above 1024 it divides by 1024 and keeps two decimals,
	 * so 2560 gives 2.5M. Otherwise it rounds up, so 1024 gives 1024K and 0.3 gives 1K.
	 */
	private String formatSize(float size) {
		if (size > 1024) {
			size = size / 1024;
			// Multiplying by 100 and casting to int drops digits instead of rounding, so 1536.7
			// becomes 1.5007, then 1.5, and 1.999 becomes 1.99.
			size = ((int) (size * 100)) / 100f;
			return size + "M";
		} else {
			return (int) Math.ceil(size) + "K";
		}
	}

	/**
	 * A size of exactly 0 leaves the row as it was; any other value, including a negative one, is
	 * formatted and shown.
	 */
	public void setSize(float size) {
		if (size != 0) {
			sizeView.setText("大小：" + formatSize(size));
			sizeView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Fills the strip and the gallery with imageCount copies of one placeholder bitmap, giving
	 * addImage a slot at each index to replace.
	 */
	public void showPlaceholders(int imageCount) {
		this.imageCount = imageCount;
		Bitmap placeholder = BitmapDrawables.getBitmap(this.getContext(), 25);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.context.getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Marks the bitmap at 1.25 times the screen density, so 240 dpi becomes 300 and density
		// scaling draws it at 0.8 of its pixel size. setImages repeats this and arrives at the
		// same value.
		placeholder.setDensity((int) ((dm.densityDpi) / 0.8f));
		List<Bitmap> list = new ArrayList<Bitmap>(imageCount);
		// The list holds the same Bitmap object imageCount times; a count of zero gives an empty
		// list.
		for (int i = 0; i < imageCount; i++) {
			list.add(placeholder);
		}
		this.setImages(list);
	}

	/**
	 * Replaces the default header icon with a drawable built from the given bitmap.
	 */
	public void setIcon(Bitmap icon) {
		Drawable d = BitmapDrawables.toDrawable(this.getContext(), icon);
		iconView.setImageDrawable(d);
	}

	/**
	 * Swaps one real bitmap into index in both the strip and the gallery, after applying the same
	 * density scaling as setImages.
	 */
	public void addImage(Bitmap bmp, int index) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.context.getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		bmp.setDensity((int) ((dm.densityDpi) / 0.8f));
		previewStrip.setItemBitmap(bmp, index);
		// The strip takes the bitmap itself, while the gallery takes a drawable wrapping it.
		gallery.setItemImage(BitmapDrawables.toDrawable(context, bmp), index);
	}

	/**
	 * Only one listener is held: a later call replaces the earlier one, and null stops forwarding.
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setDescription(String description) {
		descView.setText(description);
	}

	/**
	 * Takes a raw List whose elements must all be Bitmaps, or the cast throws ClassCastException.
	 * Each bitmap's density is changed in place before it is wrapped.
	 */
	public void setImages(List bitmaps) {
		List drawables = new ArrayList();
		for (Object element : bitmaps) {
			Bitmap bmp = (Bitmap) element;
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) this.context.getSystemService(
					Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			bmp.setDensity((int) ((dm.densityDpi) / 0.8f));
			drawables.add(BitmapDrawables.toDrawable(context, bmp));
		}
		// The strip receives the caller's own list, now with adjusted densities, while the gallery
		// receives the new drawable list in the same order.
		previewStrip.setBitmaps(bitmaps);
		gallery.setItems(drawables);
	}

	/**
	 * Maps state codes to label and icon: 0 shows free download, 1 downloading, 2 tap to install
	 * and 4 tap to open. Code 3 and any other value leave the button unchanged.
	 */
	public void setDownloadState(int state) {
		switch (state) {
			case 0:
				downloadLabel.setText("免费下载");
				downloadIcon.setBackgroundDrawable(BitmapDrawables.getDrawable(
						context, 29));

				break;
			case 1:
				downloadLabel.setText("正在下载");
				downloadIcon.setBackgroundDrawable(BitmapDrawables.getDrawable(
						context, 7));
				break;
			case 2:
				downloadLabel.setText("点击安装");
				downloadIcon.setBackgroundDrawable(BitmapDrawables.getDrawable(
						context, 1));
				break;
			case 4:
				downloadLabel.setText("点击打开");
				downloadIcon.setBackgroundDrawable(BitmapDrawables.getDrawable(
						context, 5));
				break;
		}
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	@Override
	public void showGallery(int index) {
		gallery.setVisibility(View.VISIBLE);
		// Reveals the overlay gallery and selects the given index; contentLayout stays visible
		// beneath it.
		gallery.setSelection(index);
	}

	public void setSubtitle(String subtitle) {
		subtitleView.setText(subtitle);
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before setClickListener, or after it was given null, are ignored.
		if (clickListener != null) {
			clickListener.onClick(v);
		}
	}

	public void setType(String type) {
		// Null or empty leaves the row unchanged, so a type shown earlier stays visible instead of
		// being cleared.
		if (type != null && !"".equals(type)) {
			typeView.setText("类型 : " + type);
			typeView.setVisibility(View.VISIBLE);
		}
	}

	public void setVersion(String version) {
		// Same rule as setType: only a non-empty version changes the text and reveals the row.
		if (version != null && !"".equals(version)) {
			versionView.setText("版本：" + version);
			versionView.setVisibility(View.VISIBLE);
		}
	}

	public void setDate(String date) {
		
	}

	public void setSource(String source) {
		
	}

	public void setIntro(String intro) {
		introView.setText(intro);
		// Posting to introView's queue runs LineCountRunnable after this call returns, once the
		// new text can be laid out.
		this.introView.post(new LineCountRunnable(this));
	}

	/**
	 * Created along with the view, so it uses the looper of the thread that constructs the view.
	 */
	Handler handler = new LineCountHandler(this);

	/**
	 * Intro expansion flag, false at start to match the five-line limit set in the constructor.
	 */
	boolean expanded = false;

	/**
	 * Back closes an open gallery and consumes the key by returning true. With the gallery hidden,
	 * or for any other key, it returns false so the key passes on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (gallery.getVisibility() == View.VISIBLE) {
				gallery.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
