/*
 * A horizontal slider view that draws a minus button at the left end, a plus button at the right
 * end, a track between them, and a grip showing the current value as text. onMeasure derives all
 * geometry from the height, onDraw draws with it, and onTouchEvent turns taps and drags into
 * values. Any accepted change through setValue redraws the view and broadcasts an Intent holding
 * the new value and the view id; the range setters clamp min, max, value and the recommended
 * maximum against each other without a broadcast. An optional recommended maximum, -1 meaning
 * none, colors the track in two parts and stops a drag at that value.
 */
package eu.ralrozo.hashichallengeapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.puzzle.BoardView;
import app.puzzle.DensityHelper;

import res.ResourcesCompatCache;

public class SliderView extends BoardView {

    // size
    public int width;
    /**
     * Fixed by the first onMeasure that sees a height of 0 and kept after that.
     */
    public int height;
    /**
     * Square side of each end button, also used as the measured height of the view.
     */
    public int buttonSize;
    public int trackLength;

    // location
    public int trackStartX;
    /**
     * Left end of the track, 1.5 button sizes in from the left edge; the track is mirrored on the
     * right.
     */
    public int trackCenterY;
    /**
     * X of the last ACTION_DOWN; ACTION_UP and ACTION_MOVE use it to tell which zone the gesture
     * began in.
     */
    public int touchDownX;
    /**
     * Value set by the last ACTION_DOWN, or -1 when that touch began outside the track zone or the
     * range was a single value.
     */
    public int valueAtTouchDown;

    // settings
    public int inactiveColor = 0xff444444;
    public int activeColor = 0xff108000;
    public int recommendedColor = 0xff801000;
    public int textColor = 0xff000000;
    /**
     * Defaults before the range setters run: range 1 to 4, value 2.
     */
    public int minValue = 1;
    /**
     * -1 means no recommended maximum; other values are kept inside minValue to maxValue by the
     * setters.
     */
    public int maxRecommendedValue = -1;
    public int maxValue = 4;
    public int value = 2;

    // context
    public Context context;

    // Paint, Rect
    public Paint trackPaint;
    public Paint textPaint3;
    public Rect textBounds3;
    public Rect buttonRect;

    @Override
    public void onDraw(Canvas $canvas) {
        // load plus/minus drawables
        Drawable $plusButtonDrawable = ResourcesCompatCache.DrawableLoader.getDrawable(getResources(), R.drawable.button_plus, null);
        Drawable $minusButtonDrawable = ResourcesCompatCache.DrawableLoader.getDrawable(getResources(), R.drawable.button_minus, null);

        drawShadow($canvas);

        // plus/minus buttons

        // minus button
        buttonRect.set(0, 0, buttonSize, buttonSize);
        if ($minusButtonDrawable != null) {
            $minusButtonDrawable.setBounds(buttonRect);
            $minusButtonDrawable.draw($canvas);
        }

        // plus button
        buttonRect.set(width - buttonSize, 0, width, buttonSize);
        if ($plusButtonDrawable != null) {
            $plusButtonDrawable.setBounds(buttonRect);
            $plusButtonDrawable.draw($canvas);
        }

        // track
        String $text = Integer.toString(value);
        float $offset;
        // A single-value range would divide by zero, so the grip is centred instead.
        if (maxValue == minValue) {
            $offset = trackLength / 2;
        } else {
            // The product is taken in integer arithmetic before it becomes a float, e.g.
            // trackLength 300, min 1, max 4, value 3 gives 300 * 2 / 3 = 200.
            $offset = trackLength * (value - minValue) / (maxValue - minValue);
        }

        // track - color area
        if (maxRecommendedValue != -1 && maxRecommendedValue != maxValue && maxRecommendedValue != minValue) {
            // pre-recommended area
            trackPaint.setColor(activeColor);
            $canvas.drawLine(trackStartX, trackCenterY, trackStartX + trackLength * (maxRecommendedValue - minValue) / (maxValue - minValue), trackCenterY, trackPaint);

            // beyond-recommended area
            trackPaint.setColor(recommendedColor);
            $canvas.drawLine(trackStartX + trackLength * (maxRecommendedValue - minValue) / (maxValue - minValue), trackCenterY, trackStartX + trackLength, trackCenterY, trackPaint);
        } else if (maxRecommendedValue != -1 && maxValue != minValue) {
            // Here the recommended maximum equals one end: equal to min, the whole track gets
            // recommendedColor; equal to max, activeColor.
            trackPaint.setColor((maxRecommendedValue == minValue) ? recommendedColor : activeColor);

            $canvas.drawLine(trackStartX, trackCenterY, trackStartX + trackLength, trackCenterY, trackPaint);
        } else {
            // all inactive
            trackPaint.setColor(inactiveColor);

            // all inactive
            $canvas.drawLine(trackStartX, trackCenterY, trackStartX + trackLength, trackCenterY, trackPaint);
        }

        // track - grip dot
        buttonRect.set(trackStartX + (int) $offset + 2 - (buttonSize / 2), 0, trackStartX + (int) $offset + 2 - (buttonSize / 2) + buttonSize, buttonSize);

        // load grip drawable
        Drawable $gripDrawable;
        // The plain grip is used with no recommended maximum or a single-value range; otherwise
        // the grip shows whether the value lies within the recommended maximum.
        if (maxRecommendedValue == -1 || maxValue == minValue) {
            $gripDrawable = ResourcesCompatCache.DrawableLoader.getDrawable(getResources(), R.drawable.slider_grip, null);
        } else {
            if (value <= maxRecommendedValue) {
                $gripDrawable = ResourcesCompatCache.DrawableLoader.getDrawable(getResources(), R.drawable.slider_grip_recommended, null);
            } else {
                $gripDrawable = ResourcesCompatCache.DrawableLoader.getDrawable(getResources(), R.drawable.slider_grip_beyond_recommended, null);
            }
        }

        // draw grip drawable
        if ($gripDrawable != null) {
            $gripDrawable.setBounds(buttonRect);
            $gripDrawable.draw($canvas);
        }

        // track - text
        textPaint3.getTextBounds($text, 0, $text.length(), textBounds3);
        // Centres the number on the grip: half the text width is subtracted, and half of the
        // negative bounds top shifts the baseline down.
        $canvas.drawText($text, trackStartX + $offset - (textBounds3.right / 2), trackCenterY - (textBounds3.top / 2), textPaint3);
    }

    @Override
    public final void onMeasure(int $widthMeasureSpec, int $heightMeasureSpec) {
        // Geometry is recomputed only when the width changes or no height is known yet, e.g.
        // height 20 and width 400 give buttonSize 48, trackStartX 72, trackCenterY 24 and
        // trackLength 256.
        int $widthSize = MeasureSpec.getSize($widthMeasureSpec);

        // only reassign measurements if necessary (no visual flickering)
        if (width != $widthSize || height == 0) {
            width = $widthSize;
            if (height == 0) {
                height = MeasureSpec.getSize($heightMeasureSpec);
            }

            // text size
            textPaint3.setTextSize(height);

            // positioning
            DensityHelper $densityHelper = DensityHelper.instance;
            buttonSize = height * 24 / 10;
            trackStartX = buttonSize * 3 / 2;
            trackCenterY = buttonSize / 2;
            trackLength = width - (trackStartX * 2);

            // shadow
            shadowHeight = Math.round((1 * $densityHelper.metrics.density));

            // dimensions
            trackPaint.setStrokeWidth($densityHelper.toPixels(1));
        }

        // The view reports buttonSize as its height, not the height it was offered.
        setMeasuredDimension(width, buttonSize);
    }

    public SliderView(final Context $context, AttributeSet $attrs) {
        this($context, $attrs, 0);
    }

    /**
     * Paints and rects are made here once and reused on every draw.
     */
    public SliderView(final Context $context, AttributeSet $attrs, int $defStyle) {
        super($context, $attrs);
        context = $context;

        setFocusable(true);

        // palettes and paints
        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        // The text color is taken from textColor now, so setting textColor later does not change
        // the paint.
        textPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint3.setColor(textColor);
        textBounds3 = new Rect();
        buttonRect = new Rect();
    }

    // getters and setters
    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent $event) {
        int $clickX;

        switch ($event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) $event.getAxisValue(MotionEvent.AXIS_X);
                // A press within half a button of either track end sets the value directly, adding
                // half a step to round to the nearest value: min 0, max 4, trackLength 256 and a
                // press 100 pixels into the track give 4 * (100 + 32) / 256 = 2.
                if ((touchDownX > (trackStartX - buttonSize / 2)) && (touchDownX < ((trackStartX + trackLength) + buttonSize / 2)) && (maxValue != minValue)) {
                    setValue(minValue + (maxValue - minValue) * ((touchDownX - trackStartX) + (trackLength / (2 * (maxValue - minValue)))) / trackLength);

                    valueAtTouchDown = getValue();
                } else {
                    valueAtTouchDown = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                $clickX = (int) $event.getAxisValue(MotionEvent.AXIS_X);
                // A minus or plus step needs both press and release past the same track end, so a
                // drag out of a button is not counted.
                if (touchDownX < trackStartX && $clickX < trackStartX) {
                    if (value > minValue) {
                        setValue(value - 1);
                    }
                } else if (touchDownX > trackStartX + trackLength && $clickX > trackStartX + trackLength) {
                    if (value < maxValue) {
                        setValue(value + 1);
                    }
                }
                // Returns false after handling a release.
                return false;
            case MotionEvent.ACTION_MOVE:
                $clickX = (int) $event.getAxisValue(MotionEvent.AXIS_X);
                // Drags count only for gestures that began within half a button of the track.
                if (touchDownX >= trackStartX - buttonSize / 2 && touchDownX < (trackStartX + trackLength) + buttonSize / 2) {
                    if ($clickX < trackStartX) {
                        // valueAtTouchDown is -1 for a press on a single-value range, so no
                        // clamping happens then.
                        if (valueAtTouchDown != -1) {
                            setValue(minValue);
                        }
                    } else if ($clickX >= trackStartX + trackLength) {
                        if (valueAtTouchDown != -1) {
                            // A drag off the right end that began below the recommended maximum
                            // stops there instead of at maxValue.
                            if (maxRecommendedValue != -1 && valueAtTouchDown < maxRecommendedValue) {
                                setValue(maxRecommendedValue);
                            } else {
                                setValue(maxValue);
                            }
                        }
                    } else {
                        if (maxValue != minValue) {
                            int $selectedValue = minValue + (maxValue - minValue) * (($clickX - trackStartX) + (trackLength / (2 * (maxValue - minValue)))) / trackLength;

                            // stop at the recommended maximum unless the touch started beyond it
                            if (maxRecommendedValue != -1 && $selectedValue > maxRecommendedValue && valueAtTouchDown < maxRecommendedValue) {
                                $selectedValue = maxRecommendedValue;
                            }

                            setValue($selectedValue);
                        }
                    }
                }
                break;
            default:
                // Other actions, such as a cancel, are not handled.
                return false;
        }

        // True for press and move, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Clamps into the current range, keeps -1 as none, and neither redraws nor broadcasts.
     */
    public void setMaxRecommendedValue(int $value) {
        this.maxRecommendedValue = $value;
        if (this.maxRecommendedValue != -1) {
            if (this.maxRecommendedValue < minValue) {
                this.maxRecommendedValue = minValue;
            }
            if (this.maxRecommendedValue > maxValue) {
                this.maxRecommendedValue = maxValue;
            }
        }
    }

    /**
     * Lowering max pulls min, value and the recommended maximum down to it; no broadcast is sent,
     * so receivers do not learn of a value clamped here.
     */
    public void setMaxValue(int $value) {
        if (maxValue != $value) {
            maxValue = $value;
            if (minValue > maxValue) {
                minValue = maxValue;
            }
            if (value > maxValue) {
                value = maxValue;
            }
            if (maxRecommendedValue != -1 && maxRecommendedValue > maxValue) {
                maxRecommendedValue = maxValue;
            }

            invalidate();
        }
    }

    /**
     * Raising min also pushes max, value and the recommended value up, again without a broadcast.
     */
    public void setMinValue(int $value) {
        if (minValue != $value) {
            minValue = $value;
            if (maxValue < minValue) {
                maxValue = minValue;
            }
            if (value < minValue) {
                value = minValue;
            }
            if (maxRecommendedValue != -1 && maxRecommendedValue < minValue) {
                maxRecommendedValue = minValue;
            }

            invalidate();
        }
    }

    /**
     * Ignores values outside minValue to maxValue and unchanged values, so only real changes
     * redraw and broadcast.
     */
    public void setValue(int $value) {
        if (minValue <= $value && $value <= maxValue && value != $value) {
            value = $value;
            invalidate();

            // call on-change receiver function
            Intent $intent = new Intent("eu.ralrozo.hashichallengeapp.inputEvent.valueChanged");
            $intent.putExtra("value", value);
            // The id lets a receiver tell apart several sliders that share the action.
            $intent.putExtra("id", getId());
            context.sendBroadcast($intent);
        }
    }
}
