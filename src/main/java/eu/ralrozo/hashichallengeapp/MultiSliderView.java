/*
 * Draws and edits an ordered set of integers as handles along one horizontal track, with a minus
 * button at the left end and a plus button at the right. Each value sets the gap before its
 * handle, so handle positions come from running sums. handleCenter maps values to pixels and
 * valueAtPosition maps a touch back to a value. onDraw caches each handle's pixel position for
 * onTouchEvent to hit-test, and every edit path ends in clampValues, which holds each value at or
 * above minValue and the total at maxValue.
 */
package eu.ralrozo.hashichallengeapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import app.puzzle.BoardView;
import app.puzzle.DensityHelper;

import res.ResourcesCompatCache;

public class MultiSliderView extends BoardView {
  public int lineColor = Color.DKGRAY;
  public int lineWidth = 1;
  public Paint linePaint;
  public int textColor = Color.BLACK;
  public int centerY;
  public int textSize;
  public int handleSize;
  public Paint textPaint2;
  public int minValue = 5;
  public int maxValue = 100;
  /**
   * Index of the handle picked by the last press inside the track, or -1 for none; the end buttons
   * act on it, and a press outside the track leaves it unchanged.
   */
  public int selectedIndex = -1;
  public int[] values;
  public boolean editable = true;
  public int touchX;
  /**
   * Pixel centres of the handles, written by onDraw and read by ACTION_DOWN, so hit-testing uses
   * the positions from the last draw; reallocated whenever values changes length.
   */
  public int handleCenterPositions[];
  /**
   * Gap between neighbouring handles in value units: one handle width scaled to a track of 100
   * units.
   */
  public int spacing;
  public int trackOffset;
  public int trackLength;
  public Rect textBounds2;
  public Rect buttonBounds;
  public int measuredWidth;

  public MultiSliderView(Context context, AttributeSet set) {
    super(context, set);

    setFocusable(true);

    linePaint = new Paint();
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setColor(lineColor);
    textPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint2.setColor(textColor);
    textBounds2 = new Rect();
    buttonBounds = new Rect();
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
    // Sizes are derived only on the first measure, from the height the parent offers; later
    // measures update only measuredWidth.
    if (textSize == 0) {
      textSize = MeasureSpec.getSize(heightMeasureSpec);

      // Example: a height of 20 gives handleSize 48, trackOffset 72 and centerY 24, so a 600-pixel
      // width leaves a 456-pixel track with room for the two end buttons.
      handleSize = textSize * 24 / 10;
      trackOffset = handleSize * 3 / 2;
      centerY = handleSize / 2;
      trackLength = measuredWidth - 2 * trackOffset;
      shadowHeight = 1;
      shadowHeight = Math.round(DensityHelper.instance.metrics.density * shadowHeight);

      lineWidth = DensityHelper.instance.toPixels(1);
      // With handleSize 48 and trackLength 456 this is 4800 / 456 = 10 units.
      spacing = handleSize * 100 / trackLength;
      linePaint.setStrokeWidth(lineWidth);
    }
    setMeasuredDimension(measuredWidth, handleSize);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    Resources resources = getResources();
    ThreadLocal<TypedValue> typedValueCache = ResourcesCompatCache.typedValues;
    Drawable handle = ResourcesCompatCache.DrawableLoader.getDrawable(resources, R.drawable.slider_grip, null);
    Drawable handleSelected = ResourcesCompatCache.DrawableLoader.getDrawable(getResources(),
        R.drawable.slider_grip_active, null);
    Drawable plusButton = ResourcesCompatCache.DrawableLoader.getDrawable(getResources(), R.drawable.button_plus, null);
    Drawable minusButton = ResourcesCompatCache.DrawableLoader.getDrawable(getResources(), R.drawable.button_minus, null);

    drawShadow(canvas);

    buttonBounds.set(0, 0, handleSize, handleSize);
    if (minusButton != null) {
      minusButton.setBounds(buttonBounds);
      minusButton.draw(canvas);
    }
    buttonBounds.set(measuredWidth - handleSize, 0, measuredWidth, handleSize);
    if (plusButton != null) {
      plusButton.setBounds(buttonBounds);
      plusButton.draw(canvas);
    }
    textPaint2.setTextSize(textSize);

    int x1 = 0;
    int x2 = trackOffset;
    // Draws the segment ending at each handle with one more parallel stroke than the segment
    // before: one stroke up to the first handle, two from the first to the second, and so on;
    // nothing is drawn after the last handle.
    for (int i = 0; i < values.length; i++) {
      float handleCenter = handleCenter(i);
      x1 = i > 0 ? x2 : trackOffset;
      x2 = trackOffset + (int) handleCenter;
      for (int k = 0; k <= i; k++) {
        // Strokes are 3 * lineWidth apart and centred on centerY: for i = 2 and lineWidth 1 they
        // fall at centerY - 3, centerY and centerY + 3.
        int y = centerY + k * 3 * lineWidth - i * 3 * lineWidth / 2;
        canvas.drawLine(x1, y, x2, y, linePaint);
      }
    }
    for (int i = 0; i < values.length; i++) {
      float offset = handleCenter(i);

      handleCenterPositions[i] = trackOffset + (int) offset;
      buttonBounds.set(trackOffset + (int) offset + 2 - handleSize / 2, 0,
          trackOffset + (int) offset + 2 - handleSize / 2 + handleSize, handleSize);

      if (i == selectedIndex) {
        // selected
        if (handleSelected != null) {
          handleSelected.setBounds(buttonBounds);
          handleSelected.draw(canvas);
        }
      } else {
        // not selected
        if (handle != null) {
          handle.setBounds(buttonBounds);
          handle.draw(canvas);
        }
      }
      String text = Integer.toString(values[i]);

      textPaint2.getTextBounds(text, 0, text.length(), textBounds2);
      // Centres the label on the handle: half the text width is taken off x, and because
      // textBounds2.top is negative, subtracting half of it moves the baseline down by half the
      // text height.
      canvas.drawText(text, trackOffset + offset - textBounds2.right / 2, centerY - textBounds2.top / 2,
          textPaint2);
    }
  }

  public final int valueAtPosition(int i, int offset) {
    // Inverts handleCenter: scales the pixel offset back to value units, then subtracts every
    // earlier value with its spacing and the leading spacing. Example with trackLength 400,
    // spacing 10, three values and values[0] = 30: offset 228 gives 140 * 228 / 400 = 79, minus
    // 40, minus 10, so 29.
    int value = (getNumValues() * spacing + spacing + 100) * offset / trackLength;
    for (int k = 0; k < i; k++) {
      value -= spacing + values[k];
    }
    value -= spacing;
    return value;
  }

  public int getNumValues() {
    return values != null ? values.length : 0;
  }

  public int[] getValue() {
    return values;
  }

  // Keeps every value at least minValue and lets the values add up to maxValue.
  public final void clampValues() {
    // Raises maxValue when n values at minValue would not fit; e.g. minValue 5 with 4 values lifts
    // maxValue to at least 20.
    if (maxValue < minValue * values.length) {
      maxValue = minValue * values.length;
    }
    int count = maxValue;
    for (int k = 0; k < values.length; k++) {
      if (!editable) {
        // A non-editable slider is split evenly, and the last value still takes the remainder, so
        // maxValue 100 over 3 values gives 33, 33, 34.
        values[k] = maxValue / values.length;
      }
      if (values[k] < minValue) {
        values[k] = minValue;
      }
      // Caps the value so each later slot can still get minValue from what remains; e.g. min 5,
      // max 100 and values 50, 60, 10 become 50, 45, 5.
      if (values[k] > count - (values.length - k - 1) * minValue) {
        values[k] = count - (values.length - k - 1) * minValue;
      }
      // The last value is always whatever remains, which is what makes the total equal maxValue.
      if (k == values.length - 1) {
        values[k] = count;
      }
      count -= values[k];
    }
  }

  public final int handleCenter(int i) {
    int offset = spacing; // For the first handle
    for (int k = 0; k < i; k++) {
      offset += values[k] + spacing;
    }
    offset += values[i];

    // Sums the leading spacing, each earlier value with its spacing, and this value, then scales
    // from getNumValues() * spacing + spacing + 100 units to trackLength. Example: trackLength
    // 400, spacing 10 and values 30, 30, 40 give 40, 80 and 130 units, so 114, 228 and 371 pixels.
    return offset * trackLength / (getNumValues() * spacing + spacing + 100);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchX = (int) ev.getAxisValue(MotionEvent.AXIS_X);
        // A press outside the track selects nothing but is still consumed, so the matching
        // ACTION_UP arrives and can be read as a button press.
        if (touchX <= trackOffset || touchX >= trackOffset + trackLength) {
          // not within slider
          return true;
        }
        int minimalDistance = -1;
        for (int i = 0; i < values.length; i++) {
          int distance = Math.abs(handleCenterPositions[i] - touchX);
          if (minimalDistance == -1 || distance < minimalDistance) {
            minimalDistance = distance;
            selectedIndex = i;
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        int x = (int) ev.getAxisValue(MotionEvent.AXIS_X);
        // A button counts only when both the press and the release fall beyond the same end of the
        // track.
        if (touchX < trackOffset && x < trackOffset) {
          // left button pressed
          if (selectedIndex == -1) {
            return false;
          }
          // The last value is recomputed by clampValues, so for the last handle the value before
          // it changes instead, with the opposite sign; with a single value nothing changes.
          if (selectedIndex == values.length - 1) {
            if (selectedIndex > 0) {
              values[selectedIndex - 1]++;
            }
          } else {
            values[selectedIndex]--;
          }
        } else if (touchX > trackOffset + trackLength && x > trackOffset + trackLength) {
          // right button pressed
          if (selectedIndex == -1) {
            return false;
          }
          if (selectedIndex == values.length - 1) {
            if (selectedIndex > 0) {
              values[selectedIndex - 1]--;
            }
          } else {
            values[selectedIndex]++;
          }
        } else {
          return false;
        }
        clampValues();
        invalidate();
        return false;
      case MotionEvent.ACTION_MOVE:
        int xx = (int) ev.getAxisValue(MotionEvent.AXIS_X);
        if (selectedIndex == -1) {
          return true;
        }
        // Drags only follow a press that began inside the track while a handle is selected.
        if (touchX < trackOffset) {
          return true;
        }
        if (touchX >= trackOffset + trackLength) {
          return true;
        }
        int newValue;
        // x is pinned to the track ends before conversion, so dragging past either end gives the
        // value at 0 or at trackLength.
        if (xx < trackOffset) {
          newValue = valueAtPosition(selectedIndex, 0);
        } else {
          if (xx >= trackOffset + trackLength) {
            newValue = valueAtPosition(selectedIndex, trackLength);
          } else {
            newValue = valueAtPosition(selectedIndex, xx - trackOffset);
          }
        }
        values[selectedIndex] = newValue;
        clampValues();
        break;
      default:
        return false;
    }
    invalidate();

    return true;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
    if (values != null) {
      clampValues();
    }
  }

  public void setMaxValue(int maxValue) {
    if (this.maxValue != maxValue) {
      this.maxValue = maxValue;
      clampValues();
      invalidate();
    }
  }

  public void setMinValue(int minValue) {
    if (this.minValue != minValue) {
      this.minValue = minValue;
      clampValues();
      invalidate();
    }
  }

  public void setNumValues(int numValues) {
    if (numValues > 0) {
      int[] oldValues = values;
      // Values at indices the old array had are kept; new slots start at 0, and clampValues lifts
      // them to minValue, with the last one taking the remainder.
      values = new int[numValues];

      if (oldValues != null) {
        for (int i = 0; i < values.length; i++) {
          if (i < oldValues.length) {
            values[i] = oldValues[i];
          }
        }
      }

      handleCenterPositions = new int[values.length];
      selectedIndex = -1;
      clampValues();
      invalidate();
    }
  }

  public void setValue(int[] newValues) {
    selectedIndex = -1;

    // An equal array leaves the view untouched apart from the cleared selection.
    boolean different = ((values == null) || (newValues.length != values.length));
    if (!different) {
      for (int i = 0; i < values.length; i++) {
        if (newValues[i] != values[i]) {
          different = true;
          break;
        }
      }
    }
    if (different) {
      // The array is kept by reference, so clampValues adjusts the caller's array and getValue
      // returns this same object.
      values = newValues;
      clampValues();
      handleCenterPositions = new int[values.length];

      invalidate();
    }
  }
}
