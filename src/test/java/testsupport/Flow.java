package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/** Test helpers: the stand-in servers, waiting for callbacks that arrive on other threads, and static state. */
public final class Flow {
    private Flow() {
    }

    /** Starts the stand-in servers once for the JVM and clears their state. */
    public static void servers() {
        StandIns.startAll();
        StandIns.reset();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void until(BooleanSupplier condition) {
        // Deadline of 15 000 ms from the first check.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling the main looper runs callbacks posted to it; the sleep gives worker threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs anything posted in the pass where the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets a static field, e.g. to clear a singleton that an earlier test left behind. */
    public static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // A null target because the field is static; a missing field becomes an AssertionError
            // so the test fails at once.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
