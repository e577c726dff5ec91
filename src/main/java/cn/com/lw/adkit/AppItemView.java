/*
 * Builds one app list row entirely in code: an icon cell with a check overlay, a middle column
 * with title and size, a five-star rating with download count and a one-line description, and a
 * right-hand action button made of an icon plus a label. All of this sits inside a frame that can
 * overlay a badge at the top-left. The constructor creates every child once and keeps references
 * in fields. The protected setters then only change text, drawables and visibility, so a row can
 * be rebound to new data without being rebuilt. The show methods switch the action button between
 * download, downloading, install and open.
 */
package cn.com.lw.adkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lw.adk.c.BitmapDrawables;
import cn.com.lw.km.bitmap.IconBitmaps;

import java.util.ArrayList;

public class AppItemView extends LinearLayout {

	private TextView titleText;
	private TextView sizeText;
	private TextView downloadCountText;
	private LinearLayout starsLayout;
	private ImageView iconView;
	/**
	 * Reassigned for every star in the constructor loop, so afterwards it refers to the last of
	 * the five; setRating works from stars instead.
	 */
	private ImageView starView;
	private ImageView badgeView;
	private TextView descText;
	private LinearLayout buttonLayout;
	private TextView actionText;
	private ImageView actionIcon;
	private ImageView checkView;

	private int position;
	/**
	 * Holds the five star views in left-to-right order; setRating relies on list index i matching
	 * star number i+1.
	 */
	private ArrayList stars;
	private Drawable iconDrawable;
	private Context context;

	public AppItemView(Context context) {
		super(context);

		this.context = context;
		setOrientation(HORIZONTAL);

		// The outer frame exists so that badgeView, added after content, is drawn on top of the
		// row's top-left corner.
		FrameLayout frame = new FrameLayout(context);
		addView(frame, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(HORIZONTAL);
		frame.addView(content, new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		badgeView = new ImageView(context);
		badgeView.setVisibility(GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		frame.addView(badgeView, params);

		// Placeholder icon shown until setIcon supplies another drawable.
		iconDrawable = BitmapDrawables.getDrawable(context, 16);
		FrameLayout item1 = new FrameLayout(context);
		// Padding is converted from dp so the icon cell keeps the same physical size on any screen
		// density; the left side gets 10 dp and the other sides 6 dp.
		item1.setPadding(AppUtils.dpToPx(context, 10),
				AppUtils.dpToPx(context, 6), AppUtils.dpToPx(context, 6),
				AppUtils.dpToPx(context, 6));
		iconView = new ImageView(context);
		iconView.setImageDrawable(iconDrawable);
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
				AppUtils.dpToPx(context, 46), AppUtils.dpToPx(context, 46));
		params1.gravity = Gravity.CENTER;
		item1.addView(iconView, params1);

		checkView = new ImageView(context);
		checkView.setImageDrawable(BitmapDrawables.getDrawable(context, 17));
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				AppUtils.dpToPx(context, 18), AppUtils.dpToPx(context, 18));
		params2.gravity = Gravity.RIGHT | Gravity.TOP;
		item1.addView(checkView, params2);
		// Hidden with INVISIBLE, as setChecked also does, so the 18 dp overlay is still measured
		// while not shown.
		checkView.setVisibility(INVISIBLE);

		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params3.gravity = Gravity.CENTER;
		content.addView(item1, params3);

		LinearLayout item2 = new LinearLayout(context);
		item2.setPadding(AppUtils.dpToPx(context, 6),
				AppUtils.dpToPx(context, 7), AppUtils.dpToPx(context, 4),
				AppUtils.dpToPx(context, 7));
		item2.setOrientation(VERTICAL);
		LinearLayout item21 = new LinearLayout(context);
		item21.setOrientation(HORIZONTAL);
		item2.addView(item21, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// title
		titleText = new TextView(context);
		titleText.setTextColor(0xff1b80b9);
		titleText.setTextSize(16);
		item21.addView(titleText, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		sizeText = new TextView(context);
		sizeText.setTextColor(0xff959595);
		sizeText.setTextSize(12);
		sizeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		sizeText.setPadding(AppUtils.dpToPx(context, 2), 0, AppUtils.dpToPx(context, 2), 0);
		// Filling the rest of the title row with right-aligned gravity pushes the size text to the
		// row's right end, while the title keeps its natural width.
		item21.addView(sizeText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
		
		LinearLayout item22 = new LinearLayout(context);
		item22.setOrientation(HORIZONTAL);
		item22.setGravity(Gravity.CENTER_VERTICAL);

		starsLayout = new LinearLayout(context);
		starsLayout.setOrientation(LinearLayout.HORIZONTAL);
		starsLayout.setGravity(Gravity.CENTER);
		Drawable star = IconBitmaps.loadDrawable(this.context,
				"GraySatrBitmap_Key");
		stars = new ArrayList();
		// Creates exactly five gray stars, tagged 0 to 4, each with 2 dp of right spacing;
		// setRating later recolors them in this order.
		for (int i = 0; i < 5; i++) {
			starView = new ImageView(this.context);
			starView.setImageDrawable(star);
			starView.setTag(Integer.valueOf(i));
			starView.setPadding(0, 0, AppUtils.dpToPx(context, 2), 0);
			stars.add(starView);
			starsLayout.addView(starView);
		}
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params4.rightMargin = AppUtils.dpToPx(context, 5);
		item22.addView(starsLayout, params4);

		downloadCountText = new TextView(context);
		downloadCountText.setTextColor(0xff959595);
		downloadCountText.setTextSize(12);
		downloadCountText.setGravity(Gravity.RIGHT);
		downloadCountText.setSingleLine(true);
		item22.addView(downloadCountText, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		item2.addView(item22, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		descText = new TextView(this.context);
		descText.setTextColor(0xff6f746d);
		descText.setTextSize(14);
		descText.setSingleLine();
		// A single line with an end ellipsis keeps long descriptions from making the row taller.
		descText.setEllipsize(TextUtils.TruncateAt.END);
		item2.addView(descText, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the middle column take all leftover width, which keeps the action button
		// pinned to the right edge.
		params5.weight = 1;
		content.addView(item2, params5);

		buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setBackgroundDrawable(AppUtils.createStateDrawable(
				context, 0xffcae0b2));

		LinearLayout frame1 = new LinearLayout(context);
		frame1.setOrientation(HORIZONTAL);
		frame1.setGravity(Gravity.CENTER);

		ImageView line = new ImageView(context);
		line.setBackgroundColor(0xffc6c8c9);

		// A 1-pixel-wide divider that spans the full height minus 10 dp at the top and bottom,
		// separating the action button from the text column.
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(1,
				LayoutParams.FILL_PARENT);
		l.gravity = Gravity.CENTER_VERTICAL;
		l.topMargin = AppUtils.dpToPx(context, 10);
		l.bottomMargin = AppUtils.dpToPx(context, 10);
		frame1.addView(line, l);

		frame1.addView(buttonLayout, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		actionIcon = new ImageView(context);
		actionIcon.setImageDrawable(BitmapDrawables.getDrawable(context, 44));
		actionIcon.setEnabled(false);
		LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params6.gravity = Gravity.CENTER;
		params6.leftMargin = AppUtils.dpToPx(context, 15);
		params6.rightMargin = AppUtils.dpToPx(context, 15);
		buttonLayout.addView(actionIcon, params6);

		this.actionText = new TextView(context);
		// The row starts in the download state, with the same label and icon that showDownload
		// sets.
		this.actionText.setText("下载");
		this.actionText.setTextSize(12);
		this.actionText.setTextColor(0xff888888);
		LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params7.gravity = Gravity.CENTER;
		params7.topMargin = AppUtils.dpToPx(context, 2);
		buttonLayout.addView(actionText, params7);
		LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		params8.gravity = Gravity.CENTER;
		params8.leftMargin = AppUtils.dpToPx(context, 5);
		content.addView(frame1, params8);
	}

	/**
	 * Values above 1024 are divided by 1024 and truncated, not rounded, to two decimals: 1500
	 * gives 146.48, which truncates to 146 and prints as "1.46M", and 2560 gives "2.5M". Values up
	 * to and including 1024 stay in K and are rounded up, so 1024 gives "1024K" rather than
	 * "1.0M".
	 */
	private String formatSize(float size) {// size -> KB
		if (size > 1024) {
			size = ((int) ((size / 1024) * 100)) / (float) 100;
			return size + "M";
		} else {
			return (int) Math.ceil(size) + "K";
		}
	}

	/**
	 * Each show method sets both the action icon and its label, so whichever one was called last
	 * fully determines how the button looks.
	 */
	protected void showDownloading() {
		actionIcon.setImageDrawable(BitmapDrawables.getDrawable(context, 46));
		actionText.setText("下载中");
	}

	/**
	 * Stars whose index is below rating turn yellow and the rest gray. Rating 3 colors stars 0 to
	 * 2 and leaves 3 and 4 gray; 0 or less gives all gray, and 5 or more gives all yellow. Both
	 * drawables are reloaded on every call.
	 */
	protected void setRating(int rating) {
		Drawable star = IconBitmaps.loadDrawable(this.context,
				"YellowSatrBitmap_Key");
		Drawable gray = IconBitmaps.loadDrawable(this.context,
				"GraySatrBitmap_Key");
		for (int i = 0; i < stars.size(); i++) {
			ImageView view = (ImageView) stars.get(i);
			view.setImageDrawable(i < rating ? star : gray);
		}
	}

	protected void setIcon(Drawable drawable) {
		iconView.setImageDrawable(drawable);
	}

	/**
	 * Only the action button area receives this listener; taps elsewhere on the row are not routed
	 * to it.
	 */
	protected void setOnActionClick(OnClickListener l) {
		buttonLayout.setOnClickListener(l);
	}

	protected void setTitle(String text) {
		titleText.setText(text);
	}

	protected void setChecked(boolean checked) {
		if (checked) {
			checkView.setVisibility(VISIBLE);
		} else {
			checkView.setVisibility(INVISIBLE);
		}
	}

	protected void showInstall() {
		actionIcon.setImageDrawable(BitmapDrawables.getDrawable(context, 47));
		actionText.setText("安装");
	}

	/**
	 * The count is prefixed to a fixed suffix meaning "downloads", so 120 shows as "120次下载".
	 */
	protected void setDownloadCount(int count) {
		downloadCountText.setText(count + "次下载");
	}

	protected void setDescription(String text) {
		descText.setText(text);
	}

	protected void showOpen() {
		actionIcon.setImageDrawable(BitmapDrawables.getDrawable(context, 45));
		actionText.setText("打开");
	}

	/**
	 * The int is widened to float for formatSize, so the rounding up there never changes a whole
	 * number.
	 */
	protected void setSize(int size) {
		sizeText.setText(formatSize(size));
	}

	/**
	 * The label doubles as the lookup key passed to IconBitmaps.loadDrawable. A null, empty or
	 * whitespace-only label hides the badge with GONE instead.
	 */
	protected void setBadge(String label) {
		if (label != null && !"".equals(label.trim())) {
			badgeView.setVisibility(VISIBLE);
			Drawable drawable = IconBitmaps.loadDrawable(context, label);
			badgeView.setImageDrawable(drawable);
		} else {
			badgeView.setVisibility(GONE);
		}

	}

	public void showDownload() {
		actionIcon.setImageDrawable(BitmapDrawables.getDrawable(context, 44));
		actionText.setText("下载");
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
