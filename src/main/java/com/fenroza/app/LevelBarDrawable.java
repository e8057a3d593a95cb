/*
 * Draws a row of equal slots across its bounds, each with a bar. Bars up to the drawable's level,
 * out of 10000, are drawn solid and the rest faint. Every level change triggers a redraw.
 */
package com.fenroza.app;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class LevelBarDrawable extends Drawable
{
  Paint paint;
  /**
   * Static, so setBarCount changes the bar count of every instance at once.
   */
  private static int barCount = 25;

  public LevelBarDrawable()
  {
    this.paint = new Paint();
  }

  protected final boolean onLevelChange(int level)
  {
    invalidateSelf();
    return true;
  }

  public final void setAlpha(int alpha)
  {
  }

  public final void setColorFilter(ColorFilter cf)
  {
  }

  public final int getOpacity()
  {
    return PixelFormat.TRANSLUCENT;
  }

  public final void draw(Canvas canvas)
  {
    int level = getLevel();
    Rect rect = getBounds();
    float width = rect.width();
    // Bars up to the current level (out of 10000) are drawn filled
    for (int i = 0; i < barCount; i++)
    {
      float bar_x = i * width / barCount;
      // Each bar fills 70% of its slot, and the remaining 30% is the gap before the next bar.
      float barWidth = 0.7F * width / barCount;
      float next_x = bar_x + barWidth;
      // With 25 bars, bar i is filled when 400*(i+1) <= level; a level of 5000 fills bars 0 to 11,
      // since 4800 <= 5000 but 5200 > 5000.
      this.paint.setColor(Color.parseColor(10000 * (i + 1) / barCount <= level ? "#FF1FCC58" : "#26000000"));
      canvas.drawRect(bar_x, rect.top, next_x, rect.bottom, this.paint);
    }
  }

  public static void setBarCount(int count) { barCount = count; }
}
