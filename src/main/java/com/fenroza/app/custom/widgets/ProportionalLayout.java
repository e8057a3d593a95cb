/*
 * A ViewGroup that takes exactly one child and sizes itself so one side is the other side times a
 * ratio, with direction and ratio coming from XML attributes or from the setters. In widthToHeight
 * mode, the child's measured width sets the height, limited by optional minimum and maximum
 * heights. In heightToWidth mode, the child's height sets the width. The child is then measured
 * again at exactly that size and laid out to fill the view.
 */
package com.fenroza.app.custom.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.makefriends.status.video.R;

public class ProportionalLayout extends ViewGroup {
  public enum Direction {
    widthToHeight("widthToHeight"),
    heightToWidth("heightToWidth");

    public final String label;
    Direction(String label) {
      this.label = label;
    }
  }


  private Direction direction;
  private float ratio;

  private int maxHeightPx;
  private int minHeightPx;


  public ProportionalLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProportionalLayout);
    // The direction attribute is required and must be exactly "widthToHeight" or "heightToWidth";
    // otherwise valueOf throws.
    this.direction = Direction.valueOf(ta.getString(0));
    // The ratio defaults to 1, which gives a square.
    this.ratio = ta.getFloat(1, 1);

    ta.recycle();
  }

  @Override
  protected void onMeasure(int origWidthMeasureSpec, int origHeightMeasureSpec) {
    if (getChildCount() != 1) {
      throw new IllegalStateException("ProportionalLayout requires exactly one child");
    }

    View child = getChildAt(0);
    measureChild(child, origWidthMeasureSpec, origHeightMeasureSpec);
    int childWidth = child.getMeasuredWidth();
    int childHeight = child.getMeasuredHeight();

    int width;
    int height;

    // Calculate dimensions according to elements ratio and maxHeightPx values
    if (direction == Direction.widthToHeight) {
      // A zero limit means no limit. A child 300 wide with ratio 0.5 gives 150, and a maxHeightPx
      // of 120 cuts that to 120.
      height = Math.round(childWidth * ratio);

      if (maxHeightPx != 0 && height > maxHeightPx) {
        height = maxHeightPx;
      }
      if (minHeightPx != 0 && height < minHeightPx) {
        height = minHeightPx;
      }
      width = childWidth;
    }
    else { // Direction == HeightToWidth
      // The min and max heights do not apply in this direction.
      width = Math.round(childHeight * ratio);
      height = childHeight;
    }

    // recalculate child according to new dimensions
    final int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    final int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    measureChild(child, widthSpec, heightSpec);

    // Use resolveSize to take into account the parent constraints
    width = resolveSize(width, origWidthMeasureSpec);
    height = resolveSize(height, origHeightMeasureSpec);
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    if (getChildCount() != 1) {
      throw new IllegalStateException("ProportionalLayout requires exactly one child");
    }

    View child = getChildAt(0);
    // The child always fills the layout's own bounds, starting at its top-left corner.
    child.layout(0, 0, right - left, bottom - top);
  }

  /**
   * @param maxHeightDp – maximum height in dp
   */
  public void setMaxHeight(int maxHeightDp) {
    // Converts dp to pixels and truncates, so 100 dp at density 2.625 gives 262. No new layout is
    // requested.
    this.maxHeightPx = (int)(maxHeightDp * getResources().getDisplayMetrics().density);
  }

  /**
   * @param minHeightDp – minimum height in dp
   */
  public void setMinHeight(int minHeightDp) {
    this.minHeightPx = (int)(minHeightDp * getResources().getDisplayMetrics().density);
  }

  public void setDirection(Direction direction) {
    this.direction = direction;
  }

  public void setRatio(float ratio) {
    this.ratio = ratio;
  }
}
