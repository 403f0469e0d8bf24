/*
 * Drives ExampleGameActivity through init, login, entering the game, one purchase, a generic
 * method call and the questionnaire, waiting after each step for the matching line in heard.
 * Robolectric only records started activities, so the runner launches the purchase activity from
 * its Intent itself and then presses the alert's OK button as a player would.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.fenredor.questionnaire.client.QuestionnaireService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;
import testsupport.Flow;

/**
 * Runs the example game under Robolectric against the stand-in servers. It plays Android's part
 * (launching the activities the program starts) and the player's (pressing a dialog's button).
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    /**
     * Filled by ExampleGameActivity.say from any thread and never cleared, so a line heard earlier
     * still satisfies a later wait with the same prefix.
     */
    static final List<String> heard = new CopyOnWriteArrayList<>();

    @Test
    public void run() {
        StandIns.startAll();
        BillingClient.registerProduct("demo.gems.100", "100 Gems", 990000L, "USD");
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        await("init ");

        game.login();
        await("login ");
        game.enterGame();

        game.buyGems();
        Flow.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent started = shadowOf(game).getNextStartedActivity();
        System.out.println("[android] launching " + started.getComponent().getShortClassName());
        Robolectric.buildActivity(activityClass(started), started).setup();
        // ProgressDialog is an AlertDialog too, so it is excluded in order to wait past any
        // progress dialog for the one with buttons.
        Flow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("[player] presses OK on: " + shadowOf(alert).getMessage());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("pay ");

        game.spendGems();
        await("generic callback");

        QuestionnaireService questionnaire = game.startQuestionnaire();
        await("questionnaire: ");
        game.showQuestionnaire(questionnaire);
        Flow.until(() -> ShadowDialog.getLatestDialog() != null);
        System.out.println("[example] questionnaire dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A class that is not an Activity makes asSubclass throw, and a missing class fails
            // the run as an AssertionError.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void await(String prefix) {
        // Prefixes end with a space or colon to pick one kind of line: "login " matches "login
        // success: ..." and "login fail: ..." but not "logout: ...", and "questionnaire: " skips
        // "questionnaire event: ...".
        Flow.until(() -> heard.stream().anyMatch(line -> line.startsWith(prefix)));
    }
}
