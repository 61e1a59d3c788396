package eu.ralrozo.hashichallengeapp;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.puzzle.Board;

/**
 * Slider whose range is the number of whole undo-log entries and whose value is the count of
 * applied entries. Moving it reverts or replays entries on the Board.
 */
public class UndoSliderView extends SliderView {
    @Override
    public final void onDraw(Canvas $canvas) {
        // sync range and position with the undo log
        setMinValue(0);
        setMaxValue(getGame().undoLog.length() / (getGame().entryWidth));
        setValue(getGame().entryCount);

        super.onDraw($canvas);
    }

    // data source
    public Board game;

    public HashiView hashiView = null;

    public UndoSliderView(final Context $context, AttributeSet $attrs) {
        super($context, $attrs, 0);

        setFocusable(true);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent $event) {
        // call super method
        boolean $result = super.onTouchEvent($event);

        // check for changes
        if (getGame().entryCount > getValue()) {
            // Reads the last applied entry backwards from its end. The layout is action (1 digit),
            // col, row, then direction, so entryWidth must equal 1 + colDigits + rowDigits +
            // stepDigits.
            while (getGame().entryCount > getValue()) {
                if ((game.entryWidth * game.entryCount) > 0) {
                    // parse the last applied entry backwards
                    int $direction = Integer.parseInt(game.undoLog.substring((game.entryWidth * game.entryCount) - game.stepDigits, (game.entryWidth * game.entryCount) - game.stepDigits + game.stepDigits));
                    int $rowOne = Integer.parseInt(game.undoLog.substring((game.entryWidth * game.entryCount) - game.stepDigits - game.rowDigits, (game.entryWidth * game.entryCount) - game.stepDigits - game.rowDigits + game.rowDigits));
                    int $colOne = Integer.parseInt(game.undoLog.substring((game.entryWidth * game.entryCount) - game.stepDigits - game.rowDigits - game.colDigits, (game.entryWidth * game.entryCount) - game.stepDigits - game.rowDigits - game.colDigits + game.colDigits));
                    int $action = Integer.parseInt(game.undoLog.substring((game.entryWidth * game.entryCount) - game.stepDigits - game.rowDigits - game.colDigits - 1, (game.entryWidth * game.entryCount) - game.stepDigits - game.rowDigits - game.colDigits - 1 + 1));

                    // revert the entry on the board
                    if ($action == 9) {
                        game.removeBridge($colOne, $rowOne, $direction, false);
                    } else if ($action == 0) {
                        game.addBridges(false, $colOne, $rowOne, $direction, 1);
                    }

                    // move position on UndoLog
                    game.entryCount--;
                }
            }
        } else if (getGame().entryCount < getValue()) {
            while (getGame().entryCount < getValue()) {
                if (game.undoLog.length() > game.entryWidth * game.entryCount) {
                    // parse the next entry
                    int $action = Integer.parseInt(game.undoLog.substring(game.entryWidth * game.entryCount, game.entryWidth * game.entryCount + 1));
                    // Example with colDigits 2, rowDigits 2, stepDigits 1: the entry "903041"
                    // gives action 9, col 3, row 4, direction 1.
                    int $colOne = Integer.parseInt(game.undoLog.substring(game.entryWidth * game.entryCount + 1, game.entryWidth * game.entryCount + 1 + game.colDigits));
                    int $rowOne = Integer.parseInt(game.undoLog.substring(game.entryWidth * game.entryCount + 1 + game.colDigits, game.entryWidth * game.entryCount + 1 + game.colDigits + game.rowDigits));
                    int $direction = Integer.parseInt(game.undoLog.substring(game.entryWidth * game.entryCount + 1 + game.colDigits + game.rowDigits, game.entryWidth * game.entryCount + 1 + game.colDigits + game.rowDigits + game.stepDigits));

                    // reapply the entry on the board
                    if ($action == 0) {
                        game.removeBridge($colOne, $rowOne, $direction, false);
                    } else if ($action == 9) {
                        game.addBridges(false, $colOne, $rowOne, $direction, 1);
                    }

                    // move position on UndoLog
                    game.entryCount++;
                }
            }
        }

        // update HashiView
        if (hashiView != null) {
            // The board view is not redrawn by this slider's invalidate, so it is redrawn here.
            hashiView.invalidate();
        }

        // return result
        return $result;
    }

    public final Board getGame() {
        if (game == null) {
            game = Board.getInstance();
        }

        // return Board
        return game;
    }

    public void setHashiView(HashiView $hashiView) {
        this.hashiView = $hashiView;
    }
}
