/*
 * A view for picking an opaque RGB color. A swatch of the current color sits above three
 * horizontal gradient bars, one for each channel. Each bar shows how the color would look as that
 * channel runs from 0 to 255, with an indicator at the current value. Touching or dragging inside
 * a bar's row sets that channel from the x position and redraws. Every size is given in dp and
 * converted to pixels once in the constructor. The touch rows, drawing offsets and measured size
 * are all derived from those values, so they must change together.
 */
package com.evtatro.extension;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtatro.aniparticle.falling.trial.R;

public class ColorSelectionView extends View implements View.OnTouchListener {
  private final int modeRed = 1;
  private final int modeGreen = 2;
  private final int modeBlue = 3;
  private final int modeNone = 0;
  /**
   * Records which channel row a gesture is editing, so a drag keeps changing that channel even
   * after the finger leaves the row.
   */
  private int dragMode = modeNone;
  private final RectF swatchRect;
  private Drawable indicatorDrawable;
  private Paint paint;
  private RectShape gradientShape;

  private Rect redRect, greenRect, blueRect;
  private float density = 1;
  /**
   * These layout sizes are in dp until the constructor rounds each one to pixels.
   */
  private int paddingLeftPx = 11;
  private int paddingTopPx = 6;
  private int paddingRightPx = 11;
  private int paddingBottomPx = 11;
  private int gradientWidth = 256;
  private int gradientHeight = 15;
  private int rowHeight = 35;
  private int swatchWidth = 24;
  private int swatchTopOffset = 24;
  private int swatchBottomOffset = 15;
  private int red = 128;
  private int green = 128;
  private int blue = 128;
  /**
   * Mid grey, fully opaque, matching the initial red, green and blue of 128.
   */
  private int color = 0xff808080;

  private boolean needsLayout = true;

  public ColorSelectionView(Context context) {
    this(context, null);
  }

  public ColorSelectionView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    density = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, the 11 dp padding
    // becomes 17 px.
    paddingLeftPx = (int) (paddingLeftPx * density + 0.5f);
    paddingTopPx = (int) (paddingTopPx * density + 0.5f);
    paddingRightPx = (int) (paddingRightPx * density + 0.5f);
    paddingBottomPx = (int) (paddingBottomPx * density + 0.5f);
    gradientWidth = (int) (gradientWidth * density + 0.5f);
    gradientHeight = (int) (gradientHeight * density + 0.5f);
    rowHeight = (int) (rowHeight * density + 0.5f);
    swatchWidth = (int) (swatchWidth * density + 0.5f);
    swatchTopOffset = (int) (swatchTopOffset * density + 0.5f);
    swatchBottomOffset = (int) (swatchBottomOffset * density + 0.5f);

    paint = new Paint();
    paint.setDither(true);
    setPadding(paddingLeftPx, paddingTopPx, paddingRightPx, paddingBottomPx);
    setOnTouchListener(this);

    Resources resources = context.getResources();

    indicatorDrawable = resources.getDrawable(R.drawable.indicator);
    int indicatorWidth = indicatorDrawable.getIntrinsicWidth();
    int indicatorHeight = indicatorDrawable.getIntrinsicHeight();
    // The bounds are centered on x = 0, so translating the canvas to a channel's x position
    // centers the indicator on that value.
    indicatorDrawable.setBounds(-indicatorWidth / 2, 0, indicatorWidth / 2, indicatorHeight);

    gradientShape = new RectShape();
    gradientShape.resize(gradientWidth, gradientHeight);

    redRect = new Rect(0, 0, gradientWidth + paddingLeftPx + paddingRightPx, rowHeight);
    // Each touch row is rowHeight tall and centered on the bottom edge of its bar, where the
    // indicator hangs. At density 1, the red row spans y 43 to 78 around a bar drawn at y 45 to
    // 60.
    int offset = getPaddingTop() + swatchTopOffset + swatchBottomOffset + gradientHeight - rowHeight / 2;
    redRect.offset(0, offset);

    greenRect = new Rect(0, 0, gradientWidth + paddingLeftPx + paddingRightPx, rowHeight);
    offset += rowHeight;
    greenRect.offset(0, offset);

    blueRect = new Rect(0, 0, gradientWidth + paddingLeftPx + paddingRightPx, rowHeight);
    offset += rowHeight;
    blueRect.offset(0, offset);
    // The swatch is swatchWidth wide and swatchTopOffset tall; swatchBottomOffset is the gap below
    // it.
    swatchRect = new RectF(0, 0, swatchWidth, swatchTopOffset);
  }
  
  private Shader createGradient(int color1, int color2) {
    // The gradient runs corner to corner across one bar. With equal end colors it gives a solid
    // fill, which is how the swatch is painted.
    return new LinearGradient(0, 0, gradientWidth, gradientHeight, new int[] {color1, color2}, null, Shader.TileMode.MIRROR);
  }
  
  private void setRgb(int red, int green, int blue) {
    this.red = red;
    this.green = green;
    this.blue = blue;
    color = packColor(this.red, this.green, this.blue);
    invalidate();
  }

  private int channelFromX(int x) {
    // Maps x within the bar to 0–255 and clamps it; all three rows share the same left edge. At
    // density 1, x = 139 gives (139 - 11) * 255 / 256 = 127.
    return Math.max(0, Math.min((x - redRect.left - paddingLeftPx) * 255 / gradientWidth, 255));
  }
  
  private static int packColor(int red, int green, int blue) {
    // Always sets alpha to 0xff; each channel is expected to be in the range 0–255.
    return 0xff000000 | (red << 16) | (green << 8) | blue;
  }

  /**
   * The color is held in the 32-bit format AARRGGBB, so the RGB values can be extracted using bitwise operations.
   */
  public final int getColor() {
    return color;
  }

  /**
   * Keeps the caller's alpha byte in the stored color and only splits out the three channels; no
   * redraw is requested here.
   */
  public final void setColor(int color) {
    this.color = color;
    red = (this.color & 0x00FF0000) >> 16;
    green = (this.color & 0x0000FF00) >> 8;
    blue = this.color & 0x000000FF;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (needsLayout) {
      needsLayout = false;
    }

    canvas.save();
    // Shifts right by half the width difference so the swatch sits centered over the bars.
    canvas.translate(getPaddingLeft() + (gradientWidth - swatchWidth) / 2, getPaddingTop());
    paint.setShader(createGradient(color, color));
    canvas.drawRoundRect(swatchRect, 2, 2, paint);
    // Moves back to the bars' left edge and down past the swatch and its gap.
    canvas.translate(-(gradientWidth - swatchWidth) / 2, swatchTopOffset + swatchBottomOffset);
    // The red bar shows the current color with red running from 0 to 255 while green and blue stay
    // fixed; the other bars follow the same pattern.
    paint.setShader(createGradient(packColor(0, green, blue), packColor(255, green, blue)));
    gradientShape.draw(canvas, paint);
    canvas.save();
    // The channel is scaled by density because the bar is 256 dp wide. At density 2, a red value
    // of 100 puts the indicator 200 px in, just below the bar.
    canvas.translate((int) (red * density + 0.5f), gradientHeight);
    indicatorDrawable.draw(canvas);
    canvas.restore();
    // Each bar is one rowHeight below the last, matching the spacing of the touch rectangles.
    canvas.translate(0, rowHeight);
    paint.setShader(createGradient(packColor(red, 0, blue), packColor(red, 255, blue)));
    gradientShape.draw(canvas, paint);
    canvas.save();
    canvas.translate((int) (green * density + 0.5f), gradientHeight);
    indicatorDrawable.draw(canvas);
    canvas.restore();
    canvas.translate(0, rowHeight);
    paint.setShader(createGradient(packColor(red, green, 0), packColor(red, green, 255)));
    gradientShape.draw(canvas, paint);
    canvas.save();
    canvas.translate((int) (blue * density + 0.5f), gradientHeight);
    indicatorDrawable.draw(canvas);
    canvas.restore();
    // Balances the outer save, so later drawing is not affected by these translations.
    canvas.restore();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int width;
    
    if (widthMode == MeasureSpec.EXACTLY) {
      width = widthSize;
    } else {
      // The natural width is one bar plus padding; AT_MOST caps it at the parent's limit.
      width = gradientWidth + getPaddingLeft() + getPaddingRight();

      if (widthMode == MeasureSpec.AT_MOST) {
        width = Math.min(width, widthSize);
      }
    }
    
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int height;
    
    if (heightMode == MeasureSpec.EXACTLY) {
      height = heightSize;
    } else {
      // The natural height is the swatch, its gap and three rows, plus vertical padding.
      height = swatchTopOffset + swatchBottomOffset + rowHeight * 3 + getPaddingTop() + getPaddingBottom();

      if (heightMode == MeasureSpec.AT_MOST) {
        height = Math.min(height, heightSize);
      }
    }
    
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    needsLayout = true;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Only ACTION_DOWN returns true, which keeps the rest of the gesture coming to this view.
    boolean handledTouch = true;

    int touchAction = event.getAction();
    int x = (int) event.getX();
    int y = (int) event.getY();

    switch (touchAction) {
      case MotionEvent.ACTION_DOWN:
        // Each press starts fresh and picks the first row that contains the point; a press outside
        // all rows changes nothing.
        dragMode = modeNone;

        if (redRect.contains(x, y)) {
          dragMode = modeRed;
          setRgb(channelFromX(x), this.green, this.blue);
        } else if (greenRect.contains(x, y)) {
          dragMode = modeGreen;
          setRgb(this.red, channelFromX(x), this.blue);
        } else if (blueRect.contains(x, y)) {
          dragMode = modeBlue;
          setRgb(this.red, this.green, channelFromX(x));
        }

        break;
      case MotionEvent.ACTION_UP:
        dragMode = modeNone;

        handledTouch = false;
        break;
      case MotionEvent.ACTION_MOVE:
        // A drag that began outside every row takes over the first row the finger enters.
        if (dragMode == modeNone) {
          if (redRect.contains(x, y)) {
            dragMode = modeRed;
          } else if (greenRect.contains(x, y)) {
            dragMode = modeGreen;
          } else if (blueRect.contains(x, y)) {
            dragMode = modeBlue;
          }
        }

        switch (dragMode) {
          case modeRed:
            setRgb(channelFromX(x), this.green, this.blue);
            break;
          case modeGreen:
            setRgb(this.red, channelFromX(x), this.blue);
            break;
          case modeBlue:
            setRgb(this.red, this.green, channelFromX(x));
            break;
        }

        handledTouch = false;
        break;
      default:
        handledTouch = false;
    }

    return handledTouch;
  }
}
