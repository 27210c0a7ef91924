/*
 * Walks Util.RequestPermissions through AppPermission. The manifest requests the two plugin
 * permissions, which are granted, plus any game permissions a test names, which stay denied until
 * granted. AppPermission asks for denied permissions with request code 300 and opens the overlay
 * settings screen for SYSTEM_ALERT_WINDOW. It reports onRequestPermissionsResult true or false
 * through UnitySendMessage, then finishes, while Util.IsConfirmPermission tells beforehand whether
 * anything requested is still denied.
 */
package ost.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionTest extends GameHost {
    private static final int REQUEST = 300;

    /** The game's merged manifest asks for these besides the plugin's normal ones. */
    private void requested(String... gamePermissions) {
        // Two extra slots hold the plugin's own permissions at the front.
        String[] all = new String[gamePermissions.length + 2];
        all[0] = Manifest.permission.ACCESS_NETWORK_STATE;
        all[1] = Manifest.permission.RECEIVE_BOOT_COMPLETED;
        System.arraycopy(gamePermissions, 0, all, 2, gamePermissions.length);
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).requestedPermissions = all;
        // Only those two are granted, so every game permission starts denied.
        shadowOf(game.getApplication()).grantPermissions(all[0], all[1]);
    }

    /** RequestPermissions as Unity calls it, then the AppPermission that it starts. */
    private ActivityController<AppPermission> start() {
        Util.RequestPermissions();
        // RequestPermissions starts AppPermission from the game activity; its intent is captured
        // and used to build the screen.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(AppPermission.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, and by its end the screen has made its request.
        return Robolectric.buildActivity(AppPermission.class, started).setup();
    }

    private ActivityController<AppPermission> requestCamera() {
        requested(Manifest.permission.CAMERA);
        assertFalse(Util.IsConfirmPermission());
        ActivityController<AppPermission> controller = start();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(REQUEST, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        return controller;
    }

    @Test
    public void deniedPermissionIsRequestedAndGrantAnswersTrueOnce() {
        ActivityController<AppPermission> controller = requestCamera();
        AppPermission screen = controller.get();
        // The system's dialog pauses the screen, and its answer comes before the screen resumes.
        controller.pause();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(REQUEST, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        controller.resume();
        assertEquals(Collections.singletonList("onRequestPermissionsResult true"), sent());
        assertTrue(screen.isFinishing());
        // After the grant, nothing requested is denied any more.
        assertTrue(Util.IsConfirmPermission());
    }

    @Test
    public void refusalAnswersFalseAndIsAskedAgain() {
        AppPermission screen = requestCamera().get();
        screen.onRequestPermissionsResult(REQUEST, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList("onRequestPermissionsResult false"), sent());
        assertTrue(screen.isFinishing());

        // After one refusal the system would show a rationale; the permission is still denied.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        requestCamera();
        // sent() reads the whole log, so a single message means the second screen asked again and
        // is waiting for an answer.
        assertEquals(Collections.singletonList("onRequestPermissionsResult false"), sent());
    }

    @Test
    public void emptyResultCountsAsRefused() {
        AppPermission screen = requestCamera().get();
        // The system sends empty arrays when a request is interrupted, and these must be reported
        // as false.
        screen.onRequestPermissionsResult(REQUEST, new String[0], new int[0]);
        assertEquals(Collections.singletonList("onRequestPermissionsResult false"), sent());
    }

    @Test
    public void nothingDeniedAnswersTrueAtOnce() {
        // With no game permissions, only the two granted ones are requested.
        requested();
        assertTrue(Util.IsConfirmPermission());
        AppPermission screen = start().get();
        // No system request is made, and the answer true is sent during setup.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertEquals(Collections.singletonList("onRequestPermissionsResult true"), sent());
        assertTrue(screen.isFinishing());
    }

    private static List<Intent> overlayScreens(Activity screen) {
        List<Intent> opened = new ArrayList<>();
        // Drains every activity started for result and keeps only overlay settings intents, so
        // each call reports only what started since the previous call.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(started.intent.getAction())) opened.add(started.intent);
        }
        return opened;
    }

    @Test
    public void deniedOverlayOpensItsSettingsScreenOnce() {
        // The overlay permission is handled by opening its settings screen.
        requested(AppPermission.SYSTEM_ALERT_WINDOW);
        assertFalse(Util.IsConfirmPermission());
        ActivityController<AppPermission> controller = start();
        AppPermission screen = controller.get();
        List<Intent> opened = overlayScreens(screen);
        assertEquals(1, opened.size());
        // Nothing is reported while the settings screen is open.
        assertTrue(sent().isEmpty());

        // Back from the settings screen, still denied: it is not opened again.
        shadowOf(screen).receiveResult(opened.get(0), Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        assertTrue(overlayScreens(screen).isEmpty());
        // The answer sent is true even though the overlay permission was not granted.
        assertEquals(Collections.singletonList("onRequestPermissionsResult true"), sent());
    }
}
