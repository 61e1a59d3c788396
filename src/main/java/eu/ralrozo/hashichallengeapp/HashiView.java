/*
 * Draws a board of islands and bridges and turns touches into bridge edits, pinch zoom and
 * two-finger panning. onMeasure fits the grid into the view, putting grid columns on the screen's
 * vertical axis when the grid and view orientations differ. It stores per-column and per-row
 * screen steps that screenX and screenY combine with the zoom percent and pan offsets. onDraw
 * walks every island of the shared Board, drawing its bridges and then the island. onTouchEvent
 * tracks one or two pointers across events in fields: a single-finger lift snaps the touch-down
 * point to a grid position and asks the Board to add or remove a bridge, a held tap shows the undo
 * slider, and two fingers switch to zoom or pan and suppress any bridge edit. Zoom and pan changes
 * refresh the scaled sizes and pass through clampOffsets before redrawing.
 */
package eu.ralrozo.hashichallengeapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.puzzle.Board;
import app.puzzle.BoardView;
import app.puzzle.Island;

public class HashiView extends BoardView {
    /**
     * Bit flags: bit 0 enables highlightPaint and bit 1 enables edgePaint in onDraw; setViewMode
     * keeps only these two bits.
     */
    public int viewMode;

    // view size
    public int viewWidth;
    public int viewHeight;

    // grid size
    public int gridCols;
    public int gridRows;

    // offset for board drawing
    public int originX;
    public int originY;

    // cell size
    public int cellWidth;
    public int cellHeight;
    /**
     * A still tap held longer than this many milliseconds shows the undo slider instead of
     * removing a bridge.
     */
    private static final int UNDO_HOLD_MS = 250;
    /**
     * Zoom is a percentage: 100 is the fitted board, and every scaled value is multiplied by zoom
     * / DEFAULT_ZOOM.
     */
    private static final int DEFAULT_ZOOM = 100;
    /**
     * Pinch zoom is clamped between DEFAULT_ZOOM and MAX_ZOOM, i.e. one to eight times the fitted
     * size.
     */
    private static final int MAX_ZOOM = 800;

    // screen step per column and per row, swapped when the board is transposed
    public int[] colStep;
    /**
     * Index 0 is the screen X step and index 1 the Y step; onMeasure leaves one entry of each
     * array at zero.
     */
    public int[] rowStep;

    // Current zoom and pan parameters
    public int zoom = DEFAULT_ZOOM;
    /**
     * Pan offsets in pixels, added after scaling; clampOffsets keeps them at or below zero.
     */
    public int offsetX;
    public int offsetY;
    public int baseRadius = 0;  // Unscaled radius
    public int radius2;         // Current effective radius
    public int scaledOriginX;
    public int scaledOriginY;
    public int scaledCellWidth;
    public int scaledCellHeight;
    /**
     * Set while a second pointer is down; ACTION_MOVE only zooms or pans while it is true.
     */
    public boolean twoPointerActive = false;
    /**
     * Stays set after the second pointer lifts, so the final ACTION_UP of a multi-touch gesture
     * makes no bridge change.
     */
    public boolean gestureCancelled = false;
    public int touchDownX = 0;
    public int touchDownY = 0;
    /**
     * Zero disables the long-hold check in ACTION_UP; a second pointer landing clears it.
     */
    public long touchDownTime = 0;
    public int primaryPointerId = MotionEvent.INVALID_POINTER_ID;
    public int secondPointerX = -1;
    public int secondPointerY = -1;
    public int secondPointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * 0 means the two-finger gesture is not yet classified, 1 is pinch zoom, 2 is pan.
     */
    public int gestureMode = 0;
    /**
     * Distance between the primary touch-down point and the second pointer when it landed; pinch
     * zoom scales zoomAtGestureStart by the current span over this.
     */
    public int initialPinchSpan;
    public int zoomAtGestureStart;

    // user preferences
    public int padding;
    public boolean markIsolatedNetworks;

    // paint for erroneous bridges
    public Paint edgePaint;

    // paint for isolated and terminated networks
    public Paint isolatedPaint;

    // background fill paint
    public Paint fillPaint2;

    // slider view to be used as undo button
    public SliderView undoSlider;

    /**
     * Reads padding and the isolated-network preference from settings and builds the paints;
     * fillPaint2 takes backgroundColor as it stands after applyColorScheme() has run.
     */
    public HashiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFocusable(true);
        // Starts with only bit 0 on: highlighting enabled, error edges off.
        this.viewMode = 1;
        game = Board.getInstance();
        padding = settings.getSetting("settingsPadding", 0);
        markIsolatedNetworks = settings.getSetting("settingsMarkIsolatedTerminatedNetworks", 0) == 1;
        this.colStep = new int[2];
        this.rowStep = new int[2];
        super.applyColorScheme();
        fillPaint2 = new Paint();
        fillPaint2.setStyle(Paint.Style.FILL);
        fillPaint2.setColor(backgroundColor);
        edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setStrokeWidth(3.0f);
        isolatedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        isolatedPaint.setStyle(Paint.Style.STROKE);
        isolatedPaint.setStrokeWidth(3.0f);
        int colorScheme = settings.getSetting("settingsColorScheme", 0);
        // Every scheme value falls to the default branch, so both overlay colours are the same for
        // all schemes.
        switch (colorScheme) {
            default:
                isolatedPaint.setColor(0xFFFF1000);
                edgePaint.setColor(0xFFFF10A0);
                break;
        }
    }

    /**
     * Clears the view with the background paint even before the Board is initialized, then draws
     * each island's bridges followed by the island.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        // Each optional paint stays null unless its viewMode bit or the preference enables it, and
        // is handed as is to drawBridges.
        Paint hiPaint2 = null;
        Paint edgePaint2 = null;
        Paint isolatedPaint2 = null;
        canvas.drawRect(0f, 0f, viewWidth, viewHeight, fillPaint2);
        if (!Board.initialized) {
            return;
        }
        if ((viewMode & 1) == 1) {
            hiPaint2 = highlightPaint;
        }
        if ((viewMode & 2) == 2) {
            edgePaint2 = edgePaint;
        }
        if (markIsolatedNetworks) {
            isolatedPaint2 = isolatedPaint;
        }
        for (Island island : game) {
            int ix = island.posX;
            int iy = island.posY;
            // Island grid position converted to screen pixels with the current zoom and pan.
            int dx = screenX(ix, iy);
            int dy = screenY(ix, iy);
            drawBridges(island, canvas, hiPaint2, edgePaint2, isolatedPaint2);
            // Island style: 1 when complete, 2 when pending but not complete, 0 otherwise;
            // complete wins when both flags are set.
            int mode = 0;
            if (island.complete) {
                mode = 1;
            } else if (island.pending) {
                mode = 2;
            }
            drawIsland(dx, dy, mode, island.builtTotal, canvas);
        }
    }

    /**
     * Fits the grid inside the padded view, centres it and derives the island radius and
     * zoom-scaled sizes; the layout runs only once the Board is generated, so before that the cell
     * sizes keep their earlier values.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(viewWidth, viewHeight);
        if (Board.generated) {
            gridCols = game.columns;
            gridRows = game.rows;
            // we center the board by adding center offsets to cell coordinates when drawing
            if (!isTransposed()) {
                // calculate cell dimensions when not transposed
                cellWidth = (viewWidth - 2 * padding) / gridCols;
                cellHeight = (viewHeight - 2 * padding) / gridRows;
                // Columns advance along screen X and rows along screen Y.
                colStep[0] = cellWidth;
                colStep[1] = 0;
                rowStep[0] = 0;
                rowStep[1] = cellHeight;
                // Centres the span between the first and last island centres. Example: width 1000,
                // padding 0 and 10 columns give cellWidth 100 and originX (1000 - 900) / 2 = 50.
                originX = (viewWidth - (gridCols - 1) * cellWidth) / 2;
                originY = (viewHeight - (gridRows - 1) * cellHeight) / 2;
            } else {
                // calculate cell dimensions when transposed
                cellWidth = (viewWidth - 2 * padding) / gridRows;
                cellHeight = (viewHeight - 2 * padding) / gridCols;
                // Columns advance down the screen and rows across it, which is why the cell counts
                // are swapped above.
                colStep[0] = 0;
                colStep[1] = cellHeight;
                rowStep[0] = cellWidth;
                rowStep[1] = 0;
                originX = (viewWidth - (gridRows - 1) * cellWidth) / 2;
                originY = (viewHeight - (gridCols - 1) * cellHeight) / 2;
            }
            // The radius is 5/11 of the smaller cell side, so two radii stay below one cell; a 100
            // by 90 cell gives 450 / 11 = 40.
            baseRadius = Math.min(cellWidth, cellHeight) * 5 / 11;
            // Recomputed with the current zoom so that a re-measure keeps the zoom level.
            radius2 = baseRadius * zoom / DEFAULT_ZOOM;
            setRadius(radius2);
            scaledOriginX = originX * zoom / DEFAULT_ZOOM;
            scaledOriginY = originY * zoom / DEFAULT_ZOOM;
            scaledCellWidth = cellWidth * zoom / DEFAULT_ZOOM;
            scaledCellHeight = cellHeight * zoom / DEFAULT_ZOOM;
        }
    }

    /**
     * Returns false without consuming events until the Board is initialized; after that, events
     * drive the pointer state kept in the fields above.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!Board.initialized) {
            return false;
        }
        int actionMasked = event.getActionMasked();
        boolean handled = true;
        switch (actionMasked) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Only a pointer at index 1 landing after a primary down starts a two-finger
                // gesture; pointers at other indices are ignored.
                if (event.getActionIndex() == 1 && primaryPointerId != MotionEvent.INVALID_POINTER_ID) {
                    // Clearing the time and setting gestureCancelled make sure the final lift
                    // neither shows the undo slider nor edits a bridge.
                    touchDownTime = 0;
                    twoPointerActive = true;
                    gestureCancelled = true;
                    gestureMode = 0;
                    zoomAtGestureStart = zoom;
                    secondPointerX = (int) event.getAxisValue(MotionEvent.AXIS_X, event.getActionIndex());
                    secondPointerY = (int) event.getAxisValue(MotionEvent.AXIS_Y, event.getActionIndex());
                    secondPointerId = event.getPointerId(event.getActionIndex());
                    // The span is measured from the primary's touch-down point, not its current
                    // position.
                    initialPinchSpan = (int) Math.sqrt((touchDownX - secondPointerX) * (touchDownX - secondPointerX) + (touchDownY - secondPointerY) * (touchDownY - secondPointerY));
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (twoPointerActive) {
                    // Pointer ids are looked up on each move because pointer indices can change
                    // between events.
                    int pi0 = event.findPointerIndex(primaryPointerId);
                    int pi1 = event.findPointerIndex(secondPointerId);
                    int primaryCurX = (int) event.getAxisValue(MotionEvent.AXIS_X, pi0);
                    int primaryCurY = (int) event.getAxisValue(MotionEvent.AXIS_Y, pi0);
                    int secondCurX = (int) event.getAxisValue(MotionEvent.AXIS_X, pi1);
                    int secondCurY = (int) event.getAxisValue(MotionEvent.AXIS_Y, pi1);
                    if (gestureMode == 0) {
                        int d0x = primaryCurX - touchDownX;
                        int d0y = primaryCurY - touchDownY;
                        int d1x = secondCurX - secondPointerX;
                        int d1y = secondCurY - secondPointerY;
                        // Classification waits until the summed squared movement of both pointers
                        // exceeds 2 * baseRadius squared; with baseRadius 40 that is 3200, passed
                        // when each finger moves 41 pixels on one axis (1681 + 1681 = 3362).
                        if (d0x * d0x + d0y * d0y + d1x * d1x + d1y * d1y > 2 * baseRadius * baseRadius) {
                            // Fingers moving in strictly opposite directions on either axis (one
                            // positive, the other negative, zero counting as neither) mean a
                            // pinch; otherwise the pair pans. Example: d0x = 20 and d1x = -15 give
                            // a pinch.
                            if (((d0x > 0) != (d1x > 0) && (d0x < 0) != (d1x < 0))
                                    || ((d0y > 0) != (d1y > 0) && (d0y < 0) != (d1y < 0))) {
                                gestureMode = 1;
                            } else {
                                gestureMode = 2;
                            }
                        }
                    }
                    switch (gestureMode) {
                        case 1: {
                            int arr1 = primaryCurX - secondCurX;
                            int dy2 = primaryCurY - secondCurY;
                            int span = (int) Math.sqrt(arr1 * arr1 + dy2 * dy2);
                            // Zoom follows the span ratio since gesture start: start zoom 100,
                            // initial span 200 and current span 300 give 150.
                            int newZoom = zoomAtGestureStart * span / initialPinchSpan;
                            if (newZoom < DEFAULT_ZOOM) {
                                newZoom = DEFAULT_ZOOM;
                            } else if (newZoom > MAX_ZOOM) {
                                newZoom = MAX_ZOOM;
                            }
                            if (newZoom != zoom) {
                                // cx and cy are the unzoomed board coordinates under the view
                                // centre, and the new offsets keep that point at the centre.
                                // Example: width 1000, offsetX 0, zoom 100 going to 200 give cx
                                // 500 and offsetX 500 - 1000 = -500.
                                int cx = (viewWidth / 2 - offsetX) * DEFAULT_ZOOM / zoom;
                                int cy = (viewHeight / 2 - offsetY) * DEFAULT_ZOOM / zoom;
                                offsetX = viewWidth / 2 - cx * newZoom / DEFAULT_ZOOM;
                                offsetY = viewHeight / 2 - cy * newZoom / DEFAULT_ZOOM;
                                zoom = newZoom;
                                // Every scaled size must be refreshed with the new zoom before
                                // clamping, since screenX, screenY and hit testing read them.
                                radius2 = baseRadius * zoom / DEFAULT_ZOOM;
                                setRadius(radius2);
                                scaledOriginX = originX * zoom / DEFAULT_ZOOM;
                                scaledOriginY = originY * zoom / DEFAULT_ZOOM;
                                scaledCellWidth = cellWidth * zoom / DEFAULT_ZOOM;
                                scaledCellHeight = cellHeight * zoom / DEFAULT_ZOOM;
                                clampOffsets();
                                invalidate();
                            }
                            break;
                        }
                        case 2: {
                            // Pans by the mean movement of both pointers since the previous move.
                            int midDx = (primaryCurX - touchDownX + secondCurX - secondPointerX) / 2;
                            int midDy = (primaryCurY - touchDownY + secondCurY - secondPointerY) / 2;
                            int prevOffsetX = offsetX;
                            int prevOffsetY = offsetY;
                            offsetX += midDx;
                            offsetY += midDy;
                            clampOffsets();
                            if (prevOffsetX != offsetX || prevOffsetY != offsetY) {
                                invalidate();
                            }
                            // The reference points move to the current positions, so each move
                            // pans incrementally; pinch zoom instead keeps its gesture-start
                            // references.
                            touchDownX = primaryCurX;
                            touchDownY = primaryCurY;
                            secondPointerX = secondCurX;
                            secondPointerY = secondCurY;
                            break;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // If the primary lifts, the second pointer becomes the primary and its last known
                // position becomes the touch-down point; in both cases two-finger state is reset
                // while gestureCancelled stays set.
                boolean liftedSecond = secondPointerId == event.getPointerId(event.getActionIndex());
                if (primaryPointerId == event.getPointerId(event.getActionIndex()) && primaryPointerId == event.getPointerId(event.getActionIndex())) {
                    touchDownX = secondPointerX;
                    touchDownY = secondPointerY;
                    primaryPointerId = secondPointerId;
                    liftedSecond = true;
                }
                if (liftedSecond) {
                    twoPointerActive = false;
                    gestureMode = 0;
                    zoomAtGestureStart = zoom;
                    secondPointerX = -1;
                    secondPointerY = -1;
                    secondPointerId = MotionEvent.INVALID_POINTER_ID;
                    initialPinchSpan = 0;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Hide slider when touching the board
                if (undoSlider != null && undoSlider.getVisibility() != View.GONE) {
                    undoSlider.setVisibility(View.GONE);
                }
                // Records the start of a possible tap or drag and clears any second-pointer
                // leftovers.
                touchDownX = (int) event.getAxisValue(MotionEvent.AXIS_X);
                touchDownY = (int) event.getAxisValue(MotionEvent.AXIS_Y);
                touchDownTime = SystemClock.uptimeMillis();
                primaryPointerId = event.getPointerId(event.getActionIndex());
                secondPointerX = -1;
                secondPointerY = -1;
                secondPointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // An ACTION_UP that arrives with two-pointer state still set only clears the
                // flags.
                if (twoPointerActive) {
                    twoPointerActive = false;
                    gestureCancelled = false;
                } else if (gestureCancelled) {
                    // No action on finger lift after a multi-touch gesture
                    gestureCancelled = false;
                    touchDownX = 0;
                    touchDownY = 0;
                    touchDownTime = 0;
                    primaryPointerId = MotionEvent.INVALID_POINTER_ID;
                } else {
                    // A solved board ignores edits.
                    if (game.isSolved()) {
                        return false;
                    }
                    // snap the touch-down point to the nearest grid position
                    int icx;
                    if (isTransposed()) {
                        // In transposed layout, columns lie along screen Y, so the column index
                        // comes from the Y distance.
                        int distY = touchDownY - scaledOriginY - offsetY;
                        icx = distY / scaledCellHeight;
                        // Rounds to the nearest index: distance 250 with cell 100 gives 2 with
                        // remainder 50, so 3. Negative distances truncate toward zero and are then
                        // clamped to 0.
                        if (distY % scaledCellHeight >= scaledCellHeight / 2) {
                            icx++;
                        }
                    } else {
                        int distX = touchDownX - scaledOriginX - offsetX;
                        icx = distX / scaledCellWidth;
                        if (distX % scaledCellWidth >= scaledCellWidth / 2) {
                            icx++;
                        }
                    }
                    // Indices past the last column are pulled back to it, and those before the
                    // first to the first.
                    if (icx >= gridCols) {
                        icx = gridCols - 1;
                    }
                    if (icx < 0) {
                        icx = 0;
                    }
                    int icy;
                    if (isTransposed()) {
                        int distX = touchDownX - scaledOriginX - offsetX;
                        icy = distX / scaledCellWidth;
                        if (distX % scaledCellWidth >= scaledCellWidth / 2) {
                            icy++;
                        }
                    } else {
                        int distY = touchDownY - scaledOriginY - offsetY;
                        icy = distY / scaledCellHeight;
                        if (distY % scaledCellHeight >= scaledCellHeight / 2) {
                            icy++;
                        }
                    }
                    if (icy >= gridRows) {
                        icy = gridRows - 1;
                    }
                    if (icy < 0) {
                        icy = 0;
                    }
                    // The lift position relative to touch-down decides the action: within radius2
                    // on both axes is a tap, anything further is a drag.
                    int dx = (int) event.getAxisValue(MotionEvent.AXIS_X) - touchDownX;
                    int dy = (int) event.getAxisValue(MotionEvent.AXIS_Y) - touchDownY;
                    if (Math.abs(dx) <= radius2 && Math.abs(dy) <= radius2) {
                        // A tap held longer than UNDO_HOLD_MS shows the undo slider and makes no
                        // edit; a touchDownTime of 0 skips this check.
                        if (touchDownTime != 0 && SystemClock.uptimeMillis() - touchDownTime > UNDO_HOLD_MS) {
                            if (undoSlider != null) {
                                undoSlider.setVisibility(View.VISIBLE);
                            }
                            return false;
                        }
                        int ipx = screenX(icx, icy);
                        int ipy = screenY(icx, icy);
                        // For a tap, dx and dy become the touch offset from the snapped grid
                        // point, taking the larger of the down and up offsets on each axis.
                        dx = Math.max((int) event.getAxisValue(MotionEvent.AXIS_X) - ipx, touchDownX - ipx);
                        dy = Math.max((int) event.getAxisValue(MotionEvent.AXIS_Y) - ipy, touchDownY - ipy);
                        // When transposed, the screen axes are swapped back to board axes before
                        // calling the Board.
                        if (isTransposed()) {
                            if (!game.tryRemoveBridge(icx, icy, dy, dx)) {
                                // A failed edit returns without redrawing.
                                return false;
                            }
                        } else {
                            if (!game.tryRemoveBridge(icx, icy, dx, dy)) {
                                return false;
                            }
                        }
                    } else if (isTransposed()) {
                        if (!game.tryAddBridge(icx, icy, dy, dx)) {
                            return false;
                        }
                    } else if (!game.tryAddBridge(icx, icy, dx, dy)) {
                        return false;
                    }
                    invalidate();
                }
                // Every ACTION_UP path returns false.
                handled = false;
                break;
            }
            // Cancel drops all pointer state so the next ACTION_DOWN starts fresh.
            case MotionEvent.ACTION_CANCEL:
                touchDownX = 0;
                touchDownY = 0;
                touchDownTime = 0;
                primaryPointerId = MotionEvent.INVALID_POINTER_ID;
                secondPointerX = -1;
                secondPointerY = -1;
                secondPointerId = MotionEvent.INVALID_POINTER_ID;
                twoPointerActive = false;
                gestureCancelled = false;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Maps a grid column and row to a screen X pixel: the origin and steps are scaled by zoom,
     * then the pan offset is added. Example: zoom 200, originX 50, colStep[0] 100, column 3 and
     * offsetX -500 give 100 + 600 - 500 = 200.
     */
    @Override
    public final int screenX(int col, int row) {
        int baseX = scaledOriginX + offsetX;
        int stepColX = col * colStep[0];
        int stepRowX = row * rowStep[0];
        return baseX + (stepColX + stepRowX) * zoom / DEFAULT_ZOOM;
    }

    /**
     * Same mapping as screenX on the Y components of the steps; in transposed layout the column
     * drives Y.
     */
    @Override
    public final int screenY(int col, int row) {
        int baseY = scaledOriginY + offsetY;
        int stepColY = col * colStep[1];
        int stepRowY = row * rowStep[1];
        return baseY + (stepColY + stepRowY) * zoom / DEFAULT_ZOOM;
    }

    /**
     * Offsets never go above zero, and the lower bound falls with zoom. At zoom 200, width 1000
     * and padding 0 the bound is -1000. The lower bound never rises above zero, so at zoom 100 the
     * board stays centred whatever the padding.
     */
    public final void clampOffsets() {
        if (offsetX > 0) {
            offsetX = 0;
        }
        if (offsetY > 0) {
            offsetY = 0;
        }
        // Example: zoom 150, width 1000 and padding 30 give min(0, 60 - 500) = -440.
        int minX = Math.min(0, padding * 2 - (zoom - DEFAULT_ZOOM) * viewWidth / DEFAULT_ZOOM);
        if (offsetX < minX) {
            offsetX = minX;
        }
        int minY = Math.min(0, padding * 2 - (zoom - DEFAULT_ZOOM) * viewHeight / DEFAULT_ZOOM);
        if (offsetY < minY) {
            offsetY = minY;
        }
    }

    /**
     * True when the grid's orientation differs from the view's, so grid columns are laid along the
     * screen's other axis. A grid with as many columns as rows, or a square view, counts as not
     * wide. Example: 7 columns by 10 rows on a 1920 by 1080 view is transposed.
     */
    public final boolean isTransposed() {
        boolean gridWide = true;
        boolean viewWide = viewWidth > viewHeight;
        if (gridCols <= gridRows) {
            gridWide = false;
        }
        return viewWide != gridWide;
    }

    /**
     * The slider is hidden on each ACTION_DOWN and shown by a held tap; with null, both steps are
     * skipped.
     */
    public void setUndoSlider(SliderView undoSlider) {
        this.undoSlider = undoSlider;
    }

    /**
     * Only bits 0 and 1 are kept; higher bits are dropped.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode & 3;
    }
}
