/*
 * Draws a horizontal strip of tab titles taken from a ViewPager's TabPagerAdapter, colours the
 * selected one, puts an arrow bitmap before it, and reports taps on a title to a listener.
 * setViewPager loads the titles and the starting index. Measuring splits the width into
 * visibleTitleCount*2 half-slots, which sets itemWidth and itemOffset. onPageChanged moves
 * currentIndex and centerWidth, and onDraw reads all of these. With exactly two titles both sit in
 * fixed places; otherwise a window of visibleTitleCount+2 titles wraps round the title list, and
 * touch handling maps an x position back to a title index relative to currentIndex.
 */
package com.nd.dianjin.activity.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.nd.dianjin.other.DensityUtils;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.TabPagerAdapter;

public class ViewPagerTitleIndicator extends View {

    /**
     * Number of titles the width is divided for. Slot arrays hold two more than this, and
     * measureWidth divides by twice this value, so it must be non-zero and set before measuring.
     */
    private int visibleTitleCount = 3;

    /**
     * Titles keyed by tab position, loaded from the adapter in setViewPager; while null nothing is
     * drawn and taps are ignored.
     */
    private SparseArray<String> titles;

    /**
     * Shift subtracted from every title's x; measureWidth sets it equal to itemWidth.
     */
    private int itemOffset = 0;

    /**
     * Half the width of one title slot in pixels, set by measureWidth; it stays 0 until the first
     * measure.
     */
    private int itemWidth = 0;

    /**
     * Extra x shift for the wrapping layout, set by onPageChanged from the pager's scroll offset.
     */
    private int centerWidth = 0;

    /**
     * Index the wrapped window and the tap mapping are built around: the pager position plus 2, or
     * 0 when there are two titles or fewer.
     */
    private int currentIndex = 0;

    private int arrowColor;

    private int textColor;

    private float textSize; // 文字大小

    private float selectedTextSize; // 文字大小

    private ViewPager viewPager;

    private boolean showArrow = true;

    private Bitmap arrowBitmap;

    private TabPagerAdapter adapter;

    /**
     * Press coordinates from ACTION_DOWN, used both for tap detection and to pick the tapped
     * title.
     */
    private float downX, downY;

    private float moveCount = 0f;

    /**
     * Distance of the latest move event from the press point, not the largest distance seen.
     */
    private float moveDeltaX = 0;

    private float moveDeltaY = 0;

    private ItemClickListener itemClickListener;

    public ViewPagerTitleIndicator(Context context, Drawable arrowDrawable,
            int arrowColor) {
        super(context);

        // arrowDrawable must be a BitmapDrawable or this cast throws ClassCastException. Both text
        // sizes are 16dip, so the selected title changes colour but not size.
        arrowBitmap = ((BitmapDrawable) arrowDrawable).getBitmap();
        this.arrowColor = arrowColor;

        this.textColor = Color.parseColor("#3c404b");

        textSize = DensityUtils.dipToPx(context, 16.0f);
        selectedTextSize = DensityUtils.dipToPx(context, 16.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null until titles are loaded, which keeps the drawing below from reading a null titles
        // map.
        String[] tabTitles = getVisibleTitles(currentIndex);

        if (tabTitles != null) {
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);

            if (titles.size() == 2) {
                for (int i = 0; i < 2; i++) {
                    float stringWidth = paint.measureText(titles.get(i));
                    // Because itemOffset equals itemWidth, title i is centred at (2i+1)*itemWidth.
                    // For a 600 px width and 3 visible titles, itemWidth is 100, so the two titles
                    // centre at 100 and 300.
                    float currentStartX = 2 * (i + 1) * itemWidth - stringWidth
                            / 2 - itemOffset;
                    if (i == currentIndex) {
                        paint.setColor(arrowColor);
                        paint.setTextSize(selectedTextSize);

                        // The arrow's right edge sits 10 px left of the text start, and the arrow
                        // is centred vertically.
                        canvas.drawBitmap(arrowBitmap, currentStartX
                                - arrowBitmap.getWidth() - 10, getHeight() / 2
                                - arrowBitmap.getHeight() / 2, paint);

                    } else {
                        paint.setColor(textColor);
                        paint.setTextSize(textSize);
                    }

                    // The baseline is textSize plus a quarter of the height left over after the
                    // larger text size; e.g. 48 px text in an 80 px view gives 48 + 8 = 56.
                    canvas.drawText(
                            titles.get(i),
                            currentStartX,
                            textSize
                                    + (getHeight() - Math.max(selectedTextSize,
                                            textSize)) / 4.0f, paint);
                }
            } else {
                int i = 0;
                for (i = 0; i < visibleTitleCount + 2; i++) {
                    float stringWidth = paint.measureText(tabTitles[i]);
                    // Slot i centres at centerWidth + (2i-1)*itemWidth. With centerWidth 0 and
                    // itemWidth 100, the five slots centre at -100, 100, 300, 500 and 700, so slot
                    // 2 falls in the middle of a 600 px view and the outer slots start off-screen.
                    float currentStartX = centerWidth - stringWidth / 2
                            - itemOffset + i * 2 * itemWidth;
                    // Here the arrow's bottom edge, not its centre, sits at half the view height.
                    if (i == 2 && showArrow) {
                        paint.setColor(arrowColor);
                        paint.setTextSize(selectedTextSize);
                        canvas.drawBitmap(arrowBitmap, currentStartX
                                - arrowBitmap.getWidth() - 10, getHeight() / 2
                                - arrowBitmap.getHeight(), paint);
                    } else {
                        paint.setColor(textColor);
                        paint.setTextSize(textSize);
                    }
                    canvas.drawText(
                            tabTitles[i],
                            currentStartX,
                            textSize
                                    + (getHeight() - Math.max(selectedTextSize,
                                            textSize)) / 4.0f, paint);
                }
            }
        }
    }

    public void setViewPager(ViewPager viewpager) {
        this.viewPager = viewpager;
        try {
            // A different adapter type throws ClassCastException, which is caught so adapter
            // becomes null; titles then keep whatever they held before.
            adapter = (TabPagerAdapter) viewpager.getAdapter();
        } catch (Exception e) {
            adapter = null;
            Logger.info("ViwePagerTitleIndicator", 
            		"adapter 不合法");
        }
        if (adapter != null) {
            this.titles = adapter.getTitles();
        }

        if (titles != null && titles.size() > 2) {
            currentIndex = viewPager.getCurrentItem() + 2;
        } else {
            currentIndex = 0;
        }

        invalidate();
    }

    /**
     * Slot i takes title (currentIndex - 1 + i) modulo the title count, and a negative position
     * fills slot 0 with the last title. For 4 titles and currentIndex 2, positions 1..5 give
     * titles 1, 2, 3, 0, 1.
     */
    private String[] getVisibleTitles(int currentIndex) {
        if (titles != null) {
            String[] tabTitles = new String[visibleTitleCount + 2];
            int startIndex = currentIndex - 1;

            for (int i = 0; i < visibleTitleCount + 2; i++) {

                int currentIndexOnResult = startIndex + i;

                if (currentIndexOnResult < 0) {
                    tabTitles[0] = titles.get(titles.size() - 1);
                } else {
                    int resultIndex = currentIndexOnResult
                            % titles.size();

                    tabTitles[i] = titles.get(resultIndex);
                }
            }
            return tabTitles;
        } else {
            return null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int preferred = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Without an exact size only the padding is requested, clamped to the AT_MOST limit.
        if (specMode != MeasureSpec.EXACTLY) {
            preferred = getPaddingLeft() + getPaddingRight();

            if (specMode == MeasureSpec.AT_MOST) {
                preferred = Math.min(preferred, specSize);
            }
        } else {
            // We were told how big to be
            preferred = specSize;
        }

        // Integer division: 600 px with 3 visible titles gives 100. Measuring also sets these
        // layout fields, which onDraw and onTouchEvent read.
        itemWidth = preferred / (visibleTitleCount * 2);
        itemOffset = itemWidth;
        return preferred;
    }

    public void onPageChanged(int positionOnChange, int moveSlideOffset) {
        // Integer division: an offset of 250 with 3 visible titles gives 83.
        centerWidth = moveSlideOffset / visibleTitleCount;

        if (adapter != null) {
            // Wrapped by the adapter count, unlike setViewPager; left unchanged when there is no
            // adapter.
            currentIndex = (positionOnChange + 2) % adapter.getCount();
        }

        invalidate();
    }

    private int measureHeight(int measureSpec) {
        int preferred = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode != MeasureSpec.EXACTLY) {
            // Padding plus the larger text size plus one pixel.
            preferred = (int) (getPaddingTop() + getPaddingBottom()
                    + Math.max(textSize, selectedTextSize) + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                preferred = Math.min(preferred, specSize);
            }
        } else {
            preferred = specSize;
        }

        return preferred;
    }

    public void setVisibleTitleCount(int count) {
        // Only stores the count; itemWidth follows at the next measure.
        visibleTitleCount = count;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;

    }

    public interface ItemClickListener {
        public void onItemClick(int index, String title);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            moveDeltaX = 0;
            moveDeltaY = 0;
            moveCount = 0;
            downX = event.getX();
            downY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            moveCount++;
            moveDeltaX = Math.abs(event.getX() - downX);
            moveDeltaY = Math.abs(event.getY() - downY);
            break;
        case MotionEvent.ACTION_UP:
            // A gesture counts as a tap only when the finger stayed within 10 px on both axes over
            // at most 10 move events.
            if (moveDeltaX < 10 && moveDeltaY < 10 && moveCount <= 10
                    && itemClickListener != null && titles != null) {
                // Each title spans two itemWidth units: with itemWidth 100, downX 350 gives 3.5 /
                // 2 = 1.75, so slot 1.
                int index = (int) ((downX / itemWidth) / 2);
                if (titles.size() > 2) {
                    // more than two titles turn round with the page (getVisibleTitles)
                    index = (index + currentIndex) % titles.size();
                }
                itemClickListener.onItemClick(index, titles.get(index));
            }

            break;
        default:
            break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps the following move and up
        // events coming to this view.
        return true;
    }
}
