/*
 * Exercises push handling for a signed-in user against the replacement backend. Before each test a
 * fresh backend is started and jane_doe is added and signed in; after each test it is stopped. One
 * test delivers a push, fires its notification's content intent and follows the screens that
 * start. The other signs out and checks that push is turned off in the push manager's preferences.
 */
package com.rallerel.rallerel.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rallerel.backend.ReplacementBackend;
import com.rallerel.rallerel.AppUnderTest;
import com.rallerel.rallerel.ui.activities.HomeActivity;
import com.rallerel.rallerel.ui.activities.LandingActivity;
import com.rallerel.rallerel.utils.LogoutHelper;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push for a signed-in user: opening a message starts the app; sign-out ends push. */
@RunWith(RobolectricTestRunner.class)
public class C2DMIntentRecieverTest {

    /**
     * Created in signIn and stopped in stop, so each test gets its own backend state.
     */
    private ReplacementBackend backend;
    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = AppUnderTest.startBackend();
        // The account has to exist in the backend state before the sign-in below is asserted to
        // succeed with the same password.
        backend.state.addUser("jane_doe", "jane@mail.example", "secret1");
        assertTrue(AppUnderTest.signIn("jane_doe", "secret1"));
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void openingAPushStartsTheApp() throws Exception {
        PushManager.deliver("AAPL is up 3% today");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification posted and sends its PendingIntent, as a tap on the
        // notification would.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        // Sending the intent can leave work queued on the main looper. Idling runs it so the
        // started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), start.getComponent().getClassName());
        // The launch comes from outside any activity, and Android requires FLAG_ACTIVITY_NEW_TASK
        // for that.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Landing is built from the same intent the notification started. For this signed-in user
        // it is expected to open Home next.
        Activity landing = Robolectric.buildActivity(LandingActivity.class, start).setup().get();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signingOutTurnsPushOff() throws Exception {
        // Runs sign-out directly on the application, without going through a screen.
        LogoutHelper.processLogout(app);
        assertFalse(PushManager.shared().getPreferences().isPushEnabled());
    }
}
