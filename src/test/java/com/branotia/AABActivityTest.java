package com.branotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.R;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AABActivityTest {

    @Before
    public void freshProcess() throws Exception {
        // AABHelper and the asset pack service keep process-wide state; each test is a new process.
        set(AABHelper.class, "isInit", false);
        set(AABHelper.class, "mAABConfig", null);
        set(AssetPackManagerFactory.class, "instance", null);
        System.clearProperty("assetpacks.dir");
        System.clearProperty("assetpacks.cellular");
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private AABActivity launch() {
        AABActivity activity = Robolectric.buildActivity(AABActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private int storedVersion() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("aab_unpacked_version_code", 0);
    }

    private File installed(String pack) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "assetpacks/" + pack + "/assets");
    }

    private void assertGameStarted(AABActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunFetchesEveryPackThenStartsTheGame() {
        AABActivity activity = launch();

        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals("Downloading 0.00MB / 0.00MB (2/2)", ((TextView) activity.findViewById(R.id.progressBarStr)).getText().toString());
        assertTrue(new File(installed("pack_maps"), "maps/level1.txt").isFile());
        assertEquals(installed("pack_base").getPath(), AABHelper.getAssetPackPath("pack_base"));
        assertEquals(1, storedVersion());
        assertGameStarted(activity);
    }

    @Test
    public void storedVersionGoesStraightToTheGame() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("aab_unpacked_version_code", 1).commit();

        AABActivity activity = launch();

        assertFalse(installed("pack_base").exists());
        assertGameStarted(activity);
    }

    @Test
    public void unreadablePackStatesShowAnExitOnlyDialog() throws Exception {
        System.setProperty("assetpacks.dir", "no/such/folder");
        AABActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.mst_ggservice_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        System.setProperty("assetpacks.dir", Files.createTempDirectory("nopacks").toString());
        launch();
        assertEquals(activity.getString(R.string.mst_invalid_version_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, storedVersion());
    }

    @Test
    public void aFailedPackDownloadShowsTheExitOnlyDialog() throws Exception {
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "assetpacks").createNewFile();
        AABActivity activity = launch();
        assertEquals(activity.getString(R.string.mst_ggservice_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void upgradeRemovesAndFetchesAgainOnlyUnfinishedPacks() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("aab_unpacked_version_code", 2).commit();
        installed("pack_base").mkdirs();
        File partial = new File(installed("pack_maps").getParentFile(), "download/stale.txt");
        partial.getParentFile().mkdirs();
        partial.createNewFile();

        AABActivity activity = launch();

        assertFalse(partial.exists());
        assertTrue(new File(installed("pack_maps"), "maps/level1.txt").isFile());
        assertFalse(new File(installed("pack_base"), "sounds.txt").exists());
        assertEquals(1, storedVersion());
        assertGameStarted(activity);
    }

    @Test
    public void waitingForWifiAsksOnceAndGoesOnOnlyWhenAccepted() {
        System.setProperty("assetpacks.cellular", "cancel");
        AABActivity refused = launch();
        assertFalse(installed("pack_base").exists());
        assertNull(shadowOf(refused).getNextStartedActivity());

        System.setProperty("assetpacks.cellular", "ok");
        AABActivity accepted = launch();
        assertTrue(installed("pack_base").isDirectory());
        assertTrue(installed("pack_maps").isDirectory());
        assertGameStarted(accepted);
    }
}
