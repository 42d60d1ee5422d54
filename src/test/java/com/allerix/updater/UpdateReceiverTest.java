/*
 * Robolectric tests that send the app's own package-replaced broadcast to UpdateReceiver and then
 * inspect the notification manager and started activities through shadows. Each broadcast goes
 * through the helper below, which drains the main looper so delivery finishes before assertions.
 */
package com.allerix.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    private void broadcastUpdate() {
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        // Without idling the main looper, the receiver would not have run yet when the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updatePostsOneNotificationAndReopensTheApp() {
        broadcastUpdate();
        // The second broadcast checks that a repeated update leaves one notification rather than
        // two.
        broadcastUpdate();

        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(7431);
        assertEquals("Folclore & Lendas atualizado 1.36.14", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotEquals(0, n.getSmallIcon().getResId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("atualizacao").getImportance());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only components are compared, so the pending intent and the started activity must target
        // the app's launch activity.
        assertEquals(launch.getComponent(), shadowOf(n.contentIntent).getSavedIntent().getComponent());
        assertEquals(launch.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void clearRemovesTheNotification() {
        broadcastUpdate();
        UpdateReceiver.clear(app);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void otherBroadcastsNullIntentOrNoLaunchActivityDoNothing() {
        // ACTION_PACKAGE_REPLACED is a different action from ACTION_MY_PACKAGE_REPLACED, so the
        // receiver must ignore it.
        new UpdateReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED));
        new UpdateReceiver().onReceive(app, null);
        // With the launch activity removed, the receiver finds no activity to open and must post
        // nothing.
        shadowOf(app.getPackageManager()).removeActivity(
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent());
        broadcastUpdate();

        assertEquals(0, shadowOf(nm).size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
