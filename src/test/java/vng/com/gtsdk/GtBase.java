/*
 * These lines set up each GTSDK test on Robolectric. Before a test, the servers are started and
 * reset, along with BillingClient and the payment kit's static state; then an activity is built
 * and GTSDK.INIT is run. After each test the payment state is dropped again, so a queue, timer or
 * URL left by one test cannot reach the next.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Flow;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.gtpaymentkit.adapter.BasePaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.task.VerifyTask;

/** Starts every GTSDK test the way a game does: stand-ins up, fresh static state, GTSDK.INIT done. */
@RunWith(RobolectricTestRunner.class)
public abstract class GtBase {
    protected Activity activity;

    @Before
    public void initSdk() throws Exception {
        Flow.servers();
        BillingClient.reset();
        resetPaymentState();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean done = new AtomicBoolean();
        GTSDK.INIT(activity, new ArrayList<>(), new GTSDK.GTSDKListener() {
            @Override
            public void onFail(int code, String msg) {
                // Any INIT failure throws at once, failing the test with the SDK's message.
                throw new AssertionError(msg);
            }

            @Override
            public void onComplete() {
                done.set(true);
            }
        });
        // done is read straight after INIT with no waiting, so onComplete must have been called
        // before INIT returned.
        assertTrue(done.get());
    }

    @After
    public void tearDown() throws Exception {
        resetPaymentState();
    }

    /** Drops the payment kit's process-long state (verify queue and its timer, adapter, verify URL, MainActivity). */
    public static void resetPaymentState() throws Exception {
        Field instance = VerifyTask.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object task = instance.get(null);
        if (task != null) {
            // An existing task's timer is cancelled before the instance is cleared; otherwise it
            // would keep firing into later tests.
            Field timer = VerifyTask.class.getDeclaredField("timer");
            timer.setAccessible(true);
            if (timer.get(task) != null) {
                ((Timer) timer.get(task)).cancel();
            }
        }
        instance.set(null, null);
        Flow.setStatic(GTPaymentManager.class, "adapter", null);
        // Tests point WALLET_URL at LoopServer paths, so it is reset to the billing URL plus
        // /verifyPurchase.
        Flow.setStatic(BasePaymentAdapter.class, "WALLET_URL", Utils.getBillingURL() + "/verifyPurchase");
        MainActivity.currentActivity = null;
    }
}
