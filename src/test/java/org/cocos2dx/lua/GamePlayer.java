package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.branotia.AABActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.AccountServer;
import server.GameServer;

/**
 * Plays the game as Android and the player would: launches AABActivity as the launcher does,
 * follows each activity the app starts, and plays one line of a calls file at a time.
 */
public class GamePlayer {
    private final Deque<Activity> activities = new ArrayDeque<>();
    private ShadowActivity.IntentForResult forResult;
    public final List<Intent> started = new ArrayList<>();

    /** An SDKUtils parameter map from keys and values. */
    public static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** The data of the last call to Lua with this code, or null. */
    public static String lua(int code) {
        String found = null;
        for (String call : org.cocos2dx.lib.Cocos2dxLuaJavaBridge.calls) {
            if (call.startsWith("sdkCallLua " + code + "|")) {
                found = call.substring(call.indexOf('|') + 1);
            }
        }
        return found;
    }

    /** Launches as a new process would: the account server as it starts, no calls to Lua yet. */
    public static GamePlayer launchFresh() throws Exception {
        AccountServer.reset();
        org.cocos2dx.lib.Cocos2dxLuaJavaBridge.calls.clear();
        return new GamePlayer().launch();
    }

    public GamePlayer launch() throws Exception {
        GameServer.start();
        installPlayStore();
        // As on a device, a file that is not an image decodes to no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), AABActivity.class.getName());
        activities.push(Robolectric.buildActivity(AABActivity.class, launch).setup().get());
        settle();
        return this;
    }

    /** The device has the Play Store app, which opens market:// store pages. */
    private static void installPlayStore() throws Exception {
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        packages.addIntentFilterForActivity(store, filter);
    }

    public Activity top() {
        return activities.peek();
    }

    /**
     * Plays one line of a calls file; returns what an SDKUtils call returned. The app ending its
     * process (System.exit) ends the line with "exit <status>" instead of ending the run.
     */
    public Object play(String line) throws Exception {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            return step(line);
        } catch (Exception e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            if (cause instanceof SecurityException && cause.getMessage().startsWith("exit")) {
                return cause.getMessage();
            }
            throw e;
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Plays lines in order. */
    public void play(String... lines) throws Exception {
        for (String line : lines) {
            play(line);
        }
    }

    private Object step(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 3);
        Object result = null;
        switch (words[0]) {
            case "click":
                find(words[1]).performClick();
                break;
            case "type":
                ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "answer":
                answer();
                break;
            case "back":
                if (forResult != null && forResult.intent.getComponent() != null) {
                    // Back on the screen the app started for a result leaves it: RESULT_CANCELED.
                    shadowOf(top()).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
                    forResult = null;
                    break;
                }
                Dialog dialog = dialog();
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (dialog != null) {
                        dialog.dispatchKeyEvent(key);
                    } else {
                        top().dispatchKeyEvent(key);
                    }
                }
                break;
            case "wait":
                Thread.sleep(Long.parseLong(words[1]));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                break;
            default:
                result = call(line.trim());
        }
        settle();
        return result;
    }

    private Object call(String line) throws Exception {
        int dot = line.indexOf('.');
        int space = line.indexOf(' ');
        String name = line.substring(dot + 1, space > 0 ? space : line.length());
        Class<?> target = Class.forName("com.sdk.util." + line.substring(0, dot));
        for (Method method : target.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            if (method.getParameterCount() == 0) {
                return method.invoke(null);
            }
            HashMap<String, String> params = new HashMap<>();
            if (space > 0) {
                JSONObject json = new JSONObject(line.substring(space + 1));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.getString(key));
                }
            }
            return method.invoke(null, params);
        }
        throw new NoSuchMethodException(line);
    }

    /** The last shown dialog still showing (a loading dialog that went leaves the one under it on top). */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The view with this id in the top showing dialog (or, when none shows, the top activity), or null. */
    public View view(String idName) {
        Activity top = top();
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        if (id == 0) {
            id = top.getResources().getIdentifier(idName, "id", "android");
        }
        Dialog dialog = dialog();
        return dialog != null ? dialog.findViewById(id) : top.findViewById(id);
    }

    private View find(String idName) {
        View view = view(idName);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return view;
    }

    /**
     * Runs the activity last started for a result and hands its result back; a permission request
     * is granted.
     */
    private void answer() throws Exception {
        Activity top = top();
        ShadowActivity.IntentForResult request = forResult;
        forResult = null;
        if (request == null) {
            return;
        }
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(request.intent.getAction())) {
            String[] permissions = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            top.onRequestPermissionsResult(request.requestCode, permissions, new int[permissions.length]);
            return;
        }
        Class<? extends Activity> type = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("answered " + type.getSimpleName() + " " + shadowOf(screen).getResultCode());
        shadowOf(top).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Runs the main looper, the GL thread and the app's threads until they are quiet (bounded). */
    public void settle() throws Exception {
        int quiet = 0;
        for (int round = 0; round < 100 && quiet < 4; round++) {
            int before = org.cocos2dx.lib.Cocos2dxLuaJavaBridge.calls.size() + GameServer.requests.size();
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = follow();
            if (top() instanceof Cocos2dxActivity) {
                final CountDownLatch drained = new CountDownLatch(1);
                ((Cocos2dxActivity) top()).runOnGLThread(drained::countDown);
                drained.await(2, TimeUnit.SECONDS);
            }
            Thread.sleep(50);
            int after = org.cocos2dx.lib.Cocos2dxLuaJavaBridge.calls.size() + GameServer.requests.size();
            quiet = moved || before != after || !shadowOf(Looper.getMainLooper()).isIdle() || working() ? 0 : quiet + 1;
        }
    }

    /** Whether one of the app's own plain threads ("Thread-<n>") is running, e.g. waiting for a server. */
    private static boolean working() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-") && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** Follows activities the app started (not for a result) and drops the finished ones. */
    private boolean follow() {
        boolean moved = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started " + next);
            started.add(next);
            moved = true;
            ShadowActivity.IntentForResult request = shadowOf(top()).getNextStartedActivityForResult();
            if (request != null && request.requestCode >= 0) {
                forResult = request;
                continue;
            }
            if (next.getComponent() == null) {
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activities.push(Robolectric.buildActivity(type, next).setup().get());
            } catch (ClassNotFoundException e) {
                System.out.println("no activity " + next.getComponent());
            }
        }
        for (Iterator<Activity> it = activities.iterator(); it.hasNext() && activities.size() > 1; ) {
            if (it.next().isFinishing()) {
                it.remove();
                moved = true;
            }
        }
        return moved;
    }
}
