package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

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

/**
 * Runs the example game under Robolectric against the stand-in servers. It plays Android's part
 * (launching the activities the program starts) and the player's (pressing a dialog's button).
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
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
        Intent started = await(() -> shadowOf(game).getNextStartedActivity());
        System.out.println("[android] launching " + started.getComponent().getShortClassName());
        Robolectric.buildActivity(activityClass(started), started).setup();
        AlertDialog alert = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("[player] presses OK on: " + shadowOf(alert).getMessage());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("pay ");

        game.spendGems();
        await("generic callback");

        QuestionnaireService questionnaire = game.startQuestionnaire();
        await("questionnaire: ");
        game.showQuestionnaire(questionnaire);
        await(() -> ShadowDialog.getLatestDialog());
        System.out.println("[example] questionnaire dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void await(String prefix) {
        await(() -> heard.stream().anyMatch(line -> line.startsWith(prefix)) ? prefix : null);
    }

    private static <T> T await(java.util.function.Supplier<T> what) {
        long end = System.currentTimeMillis() + 20000;
        T value;
        while ((value = what.get()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the program gave no answer in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return value;
    }
}
