/*
 * Draws a tab row's decorations over its child tab views: vertical dividers between neighbouring
 * tabs, a selection indicator along the bottom of the current tab, and a bottom border.
 * setScrollPosition stores the selected index and an offset toward the next tab and asks for a
 * redraw. onDraw uses that offset to blend the indicator's edges and color between the two tabs.
 * Colors come from tabColorizer when it is set, otherwise from the built-in TabColors, which cycle
 * through their arrays.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.fenroza.app.custom.widgets.SlidingTabLayout;

public final class SlidingTabStrip
  extends LinearLayout
{
  public SlidingTabLayout.TabColorizer tabColorizer;
  private int selectedPosition;
  private float positionOffset;
  private final Paint bottomBorderPaint;
  public final TabColors colors;
  private final Paint indicatorPaint;
  private final Paint dividerPaint;
  private final int bottomBorderThickness;
  private final int selectedIndicatorThickness;
  private final float indicatorScale;
  private final int dividerColor;

  public SlidingTabStrip(Context context)
  {
    super(context, null);
    // LinearLayout skips onDraw by default; without this line no divider or indicator would
    // appear.
    setWillNotDraw(false);
    float density = getResources().getDisplayMetrics().density;
    TypedValue outValue = new TypedValue();
    context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
    int foregroundColor = outValue.data;
    // The theme's foreground color is kept with its alpha replaced by 38 out of 255, and the
    // bottom border is painted in it.
    this.dividerColor = withAlpha(foregroundColor, (byte)38);
    this.colors = new TabColors();
    // A single-element array, so every tab gets the same indicator color.
    this.colors.indicatorColors = new int[] { -13388315 };
    this.colors.dividerColors = new int[] { withAlpha(foregroundColor, (byte)32) };
    this.bottomBorderThickness = ((int)(0.0F * density));
    this.bottomBorderPaint = new Paint();
    this.bottomBorderPaint.setColor(this.dividerColor);
    this.selectedIndicatorThickness = ((int)(4.0F * density));
    this.indicatorPaint = new Paint();
    this.indicatorScale = 1.0F;
    this.dividerPaint = new Paint();
    this.dividerPaint.setStrokeWidth((int)(1.0F * density));
  }

  private static int withAlpha(int color, byte alpha)
  {
    return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
  }

  @Override
  protected final void onDraw(Canvas canvas)
  {
    int height = getHeight();
    int childCount = getChildCount();
    // indicatorScale is clamped to the range 0 to 1; at 1.0 the dividers span the full height and
    // dividerTop is 0.
    int dividerHeight = (int)(Math.min(Math.max(0.0F, this.indicatorScale), 1.0F) * height);
    SlidingTabLayout.TabColorizer colorizer = this.tabColorizer;
    if (colorizer == null) {
      colorizer = this.colors;
    }
    int dividerTop = (height - dividerHeight) / 2;
    // childCount - 1 dividers, each drawn at the right edge of a tab except the last.
    for (int index = 0; index < childCount - 1; index++)
    {
      View child = getChildAt(index);
      this.dividerPaint.setColor(colorizer.getDividerColor(index));
      int dividerX = child.getRight();
      int dividerBottom = dividerTop + dividerHeight;
      canvas.drawLine(dividerX, dividerTop, child.getRight(), dividerBottom, this.dividerPaint);
    }
    if (childCount > 0)
    {
      // selectedPosition must be below childCount, or getChildAt returns null.
      View selectedTab = getChildAt(this.selectedPosition);
      int left = selectedTab.getLeft();
      int right = selectedTab.getRight();
      int color = colorizer.getIndicatorColor(this.selectedPosition);
      // Blending only happens mid-swipe and only when a tab exists to the right.
      if ((this.positionOffset > 0.0F) && (this.selectedPosition < getChildCount() - 1))
      {
        int nextColor = colorizer.getIndicatorColor(this.selectedPosition + 1);
        // Blend the indicator color towards the next tab while scrolling
        if (color != nextColor)
        {
          int startRed = Color.red(color);
          int endRed = Color.red(nextColor);
          float offset = this.positionOffset;
          float inverseOffset = 1.0F - offset;
          // For example, red 200 moving to 100 at an offset of 0.25 gives 200*0.75 + 100*0.25 =
          // 175.
          int red = (int)(startRed * inverseOffset + endRed * offset);
          int green = (int)(Color.green(color) * inverseOffset + Color.green(nextColor) * offset);
          int blue = (int)(Color.blue(color) * inverseOffset + Color.blue(nextColor) * offset);
          color = Color.rgb(red, green, blue);
        }
        View nextTab = getChildAt(this.selectedPosition + 1);
        float fraction = this.positionOffset;
        // The edges are interpolated the same way: a left of 0 moving to 200 at a fraction of 0.5
        // gives 100.
        left = (int)(fraction * nextTab.getLeft() + (1.0F - fraction) * left);
        right = (int)(fraction * nextTab.getRight() + (1.0F - this.positionOffset) * right);
      }
      this.indicatorPaint.setColor(color);
      // The indicator is inset 25 raw pixels on each side, not density-scaled, and sits at the
      // bottom at a thickness of 4 dp.
      int indicatorLeft = left+25;
      float indicatorTop = height - this.selectedIndicatorThickness;
      int indicatorRight = right-25;
      float indicatorBottom = height;
      canvas.drawRect(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom, this.indicatorPaint);
    }
    canvas.drawRect(0.0F, height - this.bottomBorderThickness, getWidth(), height, this.bottomBorderPaint);
  }

  public final void setScrollPosition(int position, float offset)
  {
    this.selectedPosition = position;
    this.positionOffset = offset;
    // Callers send the page index and an offset from 0 to 1; invalidate schedules onDraw with the
    // new values.
    invalidate();
  }

  public static final class TabColors
    implements SlidingTabLayout.TabColorizer
  {
    public int[] indicatorColors;
    public int[] dividerColors;

    private TabColors()
    {
    }

    @Override
    public final int getIndicatorColor(int position)
    {
      // Positions wrap: with 2 colors, position 3 uses index 1; an empty array makes the modulo
      // throw ArithmeticException.
      return this.indicatorColors[(position%this.indicatorColors.length)];
    }

    @Override
    public final int getDividerColor(int position)
    {
      return this.dividerColors[(position%this.dividerColors.length)];
    }
  }
}
