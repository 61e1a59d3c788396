/*
 * Shows a list of challenge values as small board thumbnails laid out in wrapping rows, and lets
 * the user toggle which ones are picked by tapping them. Picks are held per index in pickedValues,
 * where -1 means unpicked and the challenge value means picked, while pickedFlags locks entries
 * against taps and numPicked counts the picks. onMeasure sizes the rows, and onDraw repeats that
 * layout and records each thumbnail's rectangle, which onTouchEvent then hit-tests, so taps only
 * work after a draw. In new-game mode the placeholder value 9999 is picked automatically and
 * redrawn every 500 ms through run(). The mode must be set before initChallenges or
 * setChallengesToPick, because both read it.
 */
package eu.ralrozo.hashichallengeapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.l_2;

import java.util.Random;

import app.puzzle.BoardView;
import app.puzzle.DensityHelper;
import app.puzzle.Island;

/**
 * Implements Runnable so that the view itself can be posted to the handler as the periodic redraw
 * task.
 */
public class ChallengePickerView extends BoardView implements Runnable {
   /**
    * Index of the last tapped thumbnail, or -1 when none has been tapped; it is drawn with an
    * outer highlight.
    */
   public int selectedIndex;
   /**
    * The challenge shown for the placeholder in the previous frame, used to avoid showing the same
    * one twice in a row.
    */
   public int lastRandomChallenge;
   /**
    * Last visibility passed to onVisibilityChanged; run() only redraws and reposts while it equals
    * VISIBLE.
    */
   public int visibility;
   public int[] challenges;
   public int numPicked;
   /**
    * A true entry cannot be toggled by a tap.
    */
   public boolean[] pickedFlags;
   /**
    * Per index, -1 when unpicked or the challenge value at that index when picked.
    */
   public int[] pickedValues;
   public boolean newGameMode;
   /**
    * Drawing cursor for the thumbnail being drawn, shared by onDraw with screenX and screenY.
    */
   public int currentX;
   public int currentY;
   public Paint unpickedPaint;
   public Paint selectionPaint;
   public Paint borderPaint;
   public Paint pickedPaint;
   /**
    * Width from the last onMeasure, used by both layout passes to decide when to wrap.
    */
   public int viewWidth;
   public Handler handler;
   /**
    * Hit rectangles of each thumbnail, written by onDraw and read by onTouchEvent.
    */
   public int[] optionX;
   public int[] optionY;
   public int[] optionWidths;
   public int[] optionHeights;
   /**
    * Position of the last ACTION_DOWN, used both for the tap tolerance and for the hit test.
    */
   public int touchX;
   public int touchY;
   public Random random;
   public Context context;


   public ChallengePickerView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.selectedIndex = -1;
      this.newGameMode = false;
      this.random = new Random();
      this.context = context;
      this.setFocusable(true);
      // The paints below copy their colours from the inherited completeFillColor, highlightPaint
      // and backgroundColor after the colour scheme is applied.
      super.applyColorScheme();
      this.unpickedPaint = new Paint();
      this.unpickedPaint.setStyle(Paint.Style.FILL);
      this.unpickedPaint.setColor(0xFFAAAAAA);
      this.pickedPaint = new Paint();
      this.pickedPaint.setStyle(Paint.Style.FILL);
      this.pickedPaint.setColor(completeFillColor);
      this.selectionPaint = new Paint();
      this.selectionPaint.setStyle(Paint.Style.FILL);
      this.selectionPaint.setColor(highlightPaint.getColor());
      this.borderPaint = new Paint();
      this.borderPaint.setStyle(Paint.Style.FILL);
      this.borderPaint.setColor(backgroundColor);
   }

   @Override
   public final void onDraw(Canvas canvas) {
      super.drawShadow(canvas);
      if(this.challenges == null) {
         return;
      }
      // Every frame restarts the layout one radius in from the top-left corner.
      this.currentY = this.currentX = this.radius;
      int i = 0;
      int rowHeight = 0;

      for(; i < this.challenges.length; ++i) {
         int challenge = this.challenges[i];
         Island islands[][];
         // The placeholder entry shows one of the picked challenges at random
         if(challenge == 9999) {
            int shownChallenge;
            if(this.numPicked == 0) {
               shownChallenge = 0;
            } else if(this.numPicked == 1) {
               shownChallenge = this.getChallengesPicked()[0];
            } else {
               // nextInt(numPicked - 1) yields an index from 0 to numPicked - 2, which leaves out
               // the placeholder picked last.
               int picked[] = this.getChallengesPicked();
               int index = this.random.nextInt(this.numPicked - 1);
               shownChallenge = picked[index];
               // A repeat of the previous frame's choice moves to the next index, wrapping within
               // the first numPicked - 1 entries; with numPicked 3 and index 1 that gives (1 + 1)
               // % 2 = 0.
               if(shownChallenge == this.lastRandomChallenge) {
                  shownChallenge = picked[(index + 1) % (this.numPicked - 1)];
               }
            }

            this.lastRandomChallenge = shownChallenge;
            islands = l_2.createGraph(shownChallenge);
         } else {
            islands = l_2.createGraph(challenge);
         }

         if(islands != null) {
            // Each grid column takes three radii plus two radii of margin; with radius 8 and 5
            // columns the width is 8 * (2 + 15) = 136.
            int width = this.radius * (2 + islands.length * 3);
            int height = this.radius * (2 + islands[0].length * 3);

            // A thumbnail that would reach the view's width moves to a new row, placed one radius
            // below the tallest thumbnail seen so far.
            if(this.currentX + width >= this.viewWidth) {
               this.currentX = this.radius;
               this.currentY = rowHeight + this.radius + this.currentY;
            }

            // The rectangle is stored before drawing so that onTouchEvent hit-tests exactly what
            // was laid out.
            this.optionX[i] = this.currentX;
            this.optionY[i] = this.currentY;
            this.optionWidths[i] = width;
            this.optionHeights[i] = height;
            // The negative outset makes the selection rectangle reach half a radius beyond the
            // thumbnail on each side.
            int outset = -(this.radius / 2);
            if(i == this.selectedIndex) {
               canvas.drawRect(this.currentX + outset, this.currentY + outset, this.currentX + width - outset, this.currentY + height - outset, this.selectionPaint);
            }

            int inset;
            // Picked thumbnails get a filled frame one radius wide, while unpicked ones get a
            // half-radius frame that is filled only when selected.
            if(this.pickedValues[i] == challenge) {
               canvas.drawRect(this.currentX, this.currentY, this.currentX + width, this.currentY + height, this.pickedPaint);
               inset = this.radius;
            } else {
               if(i == this.selectedIndex) {
                  canvas.drawRect(this.currentX, this.currentY, this.currentX + width, this.currentY + height, this.unpickedPaint);
               }
               inset = this.radius / 2;
            }

            canvas.drawRect(this.currentX + inset, this.currentY + inset, this.currentX + width - inset, this.currentY + height - inset, this.borderPaint);

            for(int x = 0; x < islands.length; ++x) {
               for(int y = 0; y < islands[x].length; ++y) {
                  if(islands[x][y] != null) {
                     // The state passed to drawIsland is 1 for complete, 2 for pending and 0
                     // otherwise.
                     int state;
                     if(islands[x][y].complete) {
                        state = 1;
                     } else if(islands[x][y].pending) {
                        state = 2;
                     } else {
                        state = 0;
                     }

                     // Bridges are drawn before the island so that the island is painted over
                     // them; screenX and screenY read the current cursor, so it must still point
                     // at this thumbnail.
                     super.drawBridges(islands[x][y], canvas, highlightPaint, null, null);
                     super.drawIsland(this.screenX(x, y), this.screenY(x, y), state, (islands[x][y]).builtTotal, canvas);
                  }
               }
            }

            // The cursor advances past the thumbnail plus a one-radius gap.
            this.currentX += width + this.radius;
            if(rowHeight < height) {
               rowHeight = height;
            }
         }
      }

   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Saved for onDraw, which wraps rows at the same width.
      this.viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);

      // The radius is set on the first measure from the screen density; with density 2 the shadow
      // becomes 2 and the radius Math.round(32) / 2 = 16.
      if(this.radius == 0) {
         super.shadowHeight = Math.round(1.0F * DensityHelper.instance.metrics.density);
         super.setRadius(Math.round(16.0F * DensityHelper.instance.metrics.density) / 2);
      }

      int rowY = this.radius;
      int rowHeight = 0;

      if(this.challenges != null) {
         int maxWidth = 0;
         int maxHeight = 0;
         int x = this.radius;

         for(int challenge : this.challenges) {
            int itemWidth;
            int itemHeight;

            // In new-game mode the placeholder takes the largest width and height of the entries
            // before it, so a placeholder listed first gets size 0.
            if(this.newGameMode && challenge == 9999) {
               // The placeholder takes the largest size seen so far
               itemWidth = maxWidth;
               itemHeight = maxHeight;
            } else {
               Island[][] islands = l_2.createGraph(challenge);
               // Entries with no grid take no space, just as onDraw skips them.
               if(islands == null) {
                  continue;
               }
               itemWidth = this.radius * (islands.length * 3 + 2);
               itemHeight = this.radius * (islands[0].length * 3 + 2);
               if(itemWidth > maxWidth)
                  maxWidth = itemWidth;

               if(itemHeight > maxHeight)
                  maxHeight = itemHeight;
            }

            // Wrapping here follows the onDraw rule; after a wrap right is radius + itemWidth, so
            // the next item starts at 2 * radius + itemWidth.
            int right = x + itemWidth;
            if(right >= this.viewWidth) {
               rowY = this.radius + rowHeight + rowY;
               right = this.radius + itemWidth;
            }

            x = this.radius + right;
            if(rowHeight < itemHeight)
               rowHeight = itemHeight;
         }
      }

      // The height is the top of the last row plus the tallest item and a bottom margin of one
      // radius.
      setMeasuredDimension(this.viewWidth, rowHeight + this.radius + rowY);
   }

   @Override
   public final int screenX(int i, int j) {
      // With radius 8, currentX 8 and column 1, this gives 8 + 4 + 5 * 8 = 52, the island centre
      // inside the framed thumbnail.
      return currentX + radius / 2 + (2 + i * 3) * radius;
   }

   @Override
   public final int screenY(int i, int j) {
      return currentY + radius / 2 + (2 + j * 3) * radius;
   }

   /**
    * Rebuilds the pick arrays to match the current challenges, keeping a pick only where some old
    * picked value equals the challenge at the new index.
    */
   public final void resetPickState() {
      if(this.challenges == null) {
         return;
      } else {
         boolean oldFlags[] = this.pickedFlags;
         int oldValues[] = this.pickedValues;
         this.pickedFlags = new boolean[this.challenges.length];
         this.pickedValues = new int[this.challenges.length];

         for(int i = 0; i < pickedFlags.length; ++i) {
            boolean locked;
            // In new-game mode the placeholder is always locked, so taps never toggle it directly.
            if(this.newGameMode && this.challenges[i] == 9999) {
               locked = true;
            } else {
               locked = false;
            }

            this.pickedFlags[i] = locked;
            this.pickedValues[i] = -1;
         }

         this.numPicked = 0;
         // With no earlier picks, for example on the first call, everything stays unpicked and
         // numPicked stays 0.
         if(oldValues != null) {
            int index = 0;

            while(true) {
               if(index >= this.challenges.length) {
                  break;
               }

               for(int oldIndex = 0; oldIndex < oldValues.length; ++oldIndex) {
                  if(oldValues[oldIndex] == this.challenges[index]) {
                     ++this.numPicked;
                     // A carried-over placeholder stays locked; other entries keep the lock flag
                     // of the old entry that matched.
                     if(this.newGameMode && this.challenges[index] == 9999) {
                        this.pickedFlags[index] = true;
                     } else {
                        this.pickedFlags[index] = oldFlags[oldIndex];
                     }

                     this.pickedValues[index] = oldValues[oldIndex];
                     break;
                  }
               }

               ++index;
            }
         }

      }
   }

   /**
    * Collects picked values in index order and stops once numPicked have been found; if fewer are
    * present, the trailing slots stay 0.
    */
   public int[] getChallengesPicked() {
      int picked[] = new int[this.numPicked];
      int j = 0;
      int values[] = this.pickedValues;

      for(int i = 0; i < values.length; i++) {
         int k = values[i];
         if(k != -1) {
            picked[j] = k;
            j++;
            if(j == this.numPicked) {
               return picked;
            }
         }
      }

      return picked;
   }

   public int getNumPicked() {
      return this.numPicked;
   }

   /**
    * The challenges and hit arrays are only set on the first call; the given values are then
    * treated as picks, and resetPickState keeps only those that match a challenge.
    */
   public final void initChallenges(int values[], boolean locked) {
      if(this.challenges == null) {
         this.challenges = values;
         this.optionX = new int[values.length];
         this.optionY = new int[values.length];
         this.optionWidths = new int[values.length];
         this.optionHeights = new int[values.length];
      }
      this.pickedValues = values;
      this.numPicked = values.length;
      this.pickedFlags = new boolean[values.length];
      for(int i = 0; i < pickedValues.length; ++i) {
         if((this.newGameMode) && (pickedValues[i] == 9999)) {
            pickedFlags[i] = true;
            // The handler is created on the main looper only when it is first needed, and it
            // drives the 500 ms placeholder redraw.
            if(handler == null) {
               handler = new Handler(Looper.getMainLooper());
            }
            handler.postDelayed(this, 500L);
         } else {
            // locked fixes every non-placeholder entry, which makes the initial picks permanent.
            pickedFlags[i] = locked;
         }
      }

      this.resetPickState();
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      int x = (int)event.getAxisValue(MotionEvent.AXIS_X);
      int y = (int)event.getAxisValue(MotionEvent.AXIS_Y);
      boolean handled = false;

      switch(event.getActionMasked()) {
         // Only ACTION_DOWN returns true, which is what makes Android deliver the following
         // ACTION_UP to this view.
         case MotionEvent.ACTION_DOWN:
            this.touchX = x;
            this.touchY = y;
            handled = true;
            break;

         case MotionEvent.ACTION_UP:
            // A tap counts only if the finger moved less than one radius on both axes; the hit
            // test then uses the down position.
            if(Math.abs(this.touchX - x) < this.radius && Math.abs(this.touchY - y) < this.radius) {
               for(int k = 0; k < this.challenges.length; k++) {

                  if(this.touchX >= this.optionX[k] && this.touchY >= this.optionY[k] && this.touchX < this.optionX[k] + this.optionWidths[k] && this.touchY < this.optionY[k] + this.optionHeights[k])
                  {
                     boolean changed;
                     // A tap unpicks a picked entry or picks an unpicked one, unless the entry is
                     // locked, in which case nothing changes.
                     if(this.pickedValues[k] == this.challenges[k])
                     {
                        if(this.pickedFlags[k])
                        {
                           changed = false;
                        } else
                        {
                           this.pickedValues[k] = -1;
                           this.numPicked = this.numPicked - 1;
                           changed = true;
                        }
                     } else
                     if(this.pickedFlags[k])
                     {
                        changed = false;
                     } else
                     {
                        this.pickedValues[k] = this.challenges[k];
                        this.numPicked = this.numPicked + 1;
                        changed = true;
                     }

                     // optionTapped is broadcast for every hit, including taps on locked entries.
                     Intent intent = new Intent("eu.ralrozo.hashichallengeapp.inputEvent.optionTapped");
                     intent.putExtra("value", this.challenges[k]);
                     intent.putExtra("id", this.getId());
                     this.context.sendBroadcast(intent);

                     // The redraw here is only needed when nothing changed, because the changed
                     // path below always redraws.
                     if(this.selectedIndex != k) {
                        this.selectedIndex = k;
                        if(!changed) {
                           this.invalidate();
                        }
                     }
                     if(changed) {
                        if(this.newGameMode) {
                           // The placeholder is picked automatically once more than one challenge is picked
                           boolean placeholderPicked = false;
                           int pickedCount = 0;
                           int placeholderIndex = -1;
                           for(int index = 0; index < this.challenges.length; index++) {
                              if(this.challenges[index] == 9999) {
                                 placeholderIndex = index;
                              }

                              if(this.pickedValues[index] == this.challenges[index]) {
                                 if(this.challenges[index] == 9999) {
                                    placeholderPicked = true;
                                 } else {
                                    pickedCount++;
                                 }
                              }
                           }

                           // With two real picks the placeholder is added and numPicked becomes 3;
                           // dropping back to one real pick removes the placeholder again.
                           if(pickedCount > 1) {
                              if(!placeholderPicked && placeholderIndex != -1) {
                                 this.pickedValues[placeholderIndex] = 9999;
                                 ++this.numPicked;

                                 if(handler == null) {
                                    handler = new Handler(Looper.getMainLooper());
                                 }

                                 handler.postDelayed(this, 500L);
                              }
                           } else if(placeholderPicked) {
                              this.pickedValues[placeholderIndex] = -1;
                              --this.numPicked;
                              if(handler != null) {
                                 // Clearing the reference makes the next automatic placeholder
                                 // pick create a new Handler.
                                 handler = null;
                              }
                           }
                        }

                        this.invalidate();
                        // valueChanged carries the new pick count after any placeholder
                        // adjustment.
                        intent = new Intent("eu.ralrozo.hashichallengeapp.inputEvent.valueChanged");
                        intent.putExtra("value", this.numPicked);
                        intent.putExtra("id", this.getId());
                        this.context.sendBroadcast(intent);
                     }

                     // Only the first rectangle containing the touch is processed.
                     return handled;
                  }
               }
            }
      }
      return handled;

   }

   @Override
   public final void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Removes pending redraw posts so that run() does not fire after the view leaves the window.
      if(this.handler != null) {
         this.handler.removeCallbacks(this);
      }
   }

   @Override
   public final void onVisibilityChanged(View changedView, int visibility) {
      super.onVisibilityChanged(changedView, visibility);
      this.visibility = visibility;
   }

   @Override
   public final void run() {
      // When the view is hidden the redraw chain ends, and becoming visible does not restart it.
      if(this.visibility == View.VISIBLE) {
         this.invalidate();
         // The 500 ms redraw chain keeps going only while some pickedValues entry equals the
         // placeholder 9999.
         int values[] = this.pickedValues;
         int j = values.length;

         // Keep redrawing while the placeholder is picked
         for(int i = 0; i < j; i++) {
            if(values[i] == 9999) {
               this.handler.postDelayed(this, 500L);
               break;
            }
         }

      }
   }

   /**
    * Replaces the challenges and hit arrays; resetPickState then keeps earlier picks whose values
    * still match.
    */
   public void setChallengesToPick(int values[]) {
      this.challenges = values;
      this.optionX = new int[values.length];
      this.optionY = new int[values.length];
      this.optionWidths = new int[values.length];
      this.optionHeights = new int[values.length];
      this.resetPickState();
   }

   /**
    * Must be called before initChallenges or setChallengesToPick, since their locking and
    * placeholder handling read this flag.
    */
   public void setNewGameChallengePickerMode(boolean newGameMode) {
      this.newGameMode = newGameMode;
   }

}
