/*
 * Test-side driver that imitates what the Android host does between activities. It reads the
 * pending start-for-result from MainActivity's shadow, builds the form from that intent, feeds the
 * form's result back, and then waits for generation. The calls must come in order: the pending
 * start is consumed once, the result goes back before MainActivity resumes, and the solver threads
 * are joined before the main looper is idled. Static singletons outlive a test under Robolectric,
 * so newProcess must run before each test that builds activities.
 */
package eu.ralrozo.hashichallengeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.puzzle.Board;

/**
 * The host's part of running the app under Robolectric, as Android would do it: start the launcher
 * activity, run the activity it starts for a result, hand the result back, and let the background
 * generation finish.
 */
public final class Host {
    private Host() {
    }

    /** Starts MainActivity, answers the new-game form as it opens, and waits for the board. */
    public static ActivityController<MainActivity> startFirstGame() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A null fill presses New game with whatever the form shows after its own setup.
        answerForm(main, null);
        return main;
    }

    /** Runs the form MainActivity started, lets it change what it likes, presses New game. */
    public static NewGameActivity answerForm(ActivityController<MainActivity> main, java.util.function.Consumer<NewGameActivity> fill) {
        // This takes the pending start off the shadow, so a second call finds nothing. If
        // MainActivity started nothing, started is null and the next use of started.intent throws
        // NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        // MainActivity is paused and stopped while the form covers it, the way Android does it.
        // The restart and resume further down close that cycle.
        main.pause().stop();
        ActivityController<NewGameActivity> form = Robolectric.buildActivity(NewGameActivity.class, started.intent).setup();
        // Runs work that the form's setup posted to the main looper, so fill sees settled views.
        idle();
        if (fill != null) {
            fill.accept(form.get());
        }
        // Pressing the button sets the form's result code and result intent on its shadow, which
        // returnResult then reads.
        form.get().buttonClickNewGame(null);
        // The result is handed back before MainActivity resumes, matching Android, which calls
        // onActivityResult before onResume.
        returnResult(main, started, form.get());
        form.pause().stop().destroy();
        main.restart().resume();
        // Whatever generation the returned settings started is waited for here, so callers get a
        // ready board.
        awaitBoard();
        return form.get();
    }

    public static void returnResult(ActivityController<MainActivity> main, ShadowActivity.IntentForResult started, Activity finished) {
        ShadowActivity done = shadowOf(finished);
        Intent data = done.getResultIntent();
        shadowOf(main.get()).receiveResult(started.intent, done.getResultCode(), data);
    }

    /** Waits for the solver threads and delivers what they broadcast. */
    public static void awaitBoard() {
        // Thread.getAllStackTraces gives a snapshot of the live threads. A SolverThread started
        // after this point is not joined.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SolverThread) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    // An interrupted wait becomes an unchecked exception, so callers need no
                    // throws clause.
                    throw new IllegalStateException(e);
                }
            }
        }
        // Idling after the joins delivers the messages the finished threads posted to the main
        // looper.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric keeps static fields between tests: each starts like a new process. */
    public static void newProcess() {
        // Clearing the flags and singletons makes the next getInstance build fresh objects instead
        // of reusing the last test's board and settings.
        Board.instance = null;
        Board.generated = false;
        Board.initialized = false;
        app.puzzle.GameSettings.instance = null;
        app.puzzle.StatsTracker.instance = null;
        app.puzzle.DensityHelper.instance = null;
    }
}
