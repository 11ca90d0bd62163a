// Stand-in for the Play Store's asset delivery service (not available here). Packs are "fetched" by
// copying the folder <assetpacks.dir>/<pack> (system property, default examples/assetpacks) into
// filesDir/assetpacks/<pack>/assets. A missing packs folder fails like an unbound Play service; a
// pack missing from it fails like a pack this app version does not offer. With the property
// assetpacks.cellular set, fetching waits for wifi until the cellular prompt answers "ok" (its
// value). States reach the listeners on the main thread.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LocalAssetPackManager implements AssetPackManager {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    private final List<String> waitingForWifi = new ArrayList<>();

    LocalAssetPackManager(Context context) {
        this.context = context;
    }

    private File source(String packName) {
        return new File(System.getProperty("assetpacks.dir", "examples/assetpacks"), packName);
    }

    private File storage(String packName) {
        return new File(context.getFilesDir(), "assetpacks/" + packName);
    }

    @Override
    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        if (!source("").isDirectory()) {
            // Failures come back as plain IOExceptions here, while Play Core fails these tasks
            // with an AssetPackException that carries an error code.
            return new Task<>(null, new IOException("Failed to bind to the service."));
        }
        Map<String, AssetPackState> states = new HashMap<>();
        for (String name : packNames) {
            if (!source(name).isDirectory()) {
                return new Task<>(null, new IOException("Pack " + name + " is not offered for this app version."));
            }
            long size = size(source(name));
            boolean installed = getPackLocation(name) != null;
            states.put(name, new AssetPackState(name, installed ? AssetPackStatus.COMPLETED : AssetPackStatus.NOT_INSTALLED,
                    installed ? size : 0, size));
        }
        return new Task<>(new AssetPackStates(states), null);
    }

    @Override
    public Task<AssetPackStates> fetch(final List<String> packNames) {
        final boolean cellular = System.getProperty("assetpacks.cellular") != null;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cellular) {
                    waitingForWifi.addAll(packNames);
                }
                for (String name : packNames) {
                    if (cellular) {
                        report(new AssetPackState(name, AssetPackStatus.WAITING_FOR_WIFI, 0, size(source(name))));
                    } else {
                        // The copy runs synchronously inside this posted task on the main thread,
                        // so every state up to COMPLETED or FAILED reaches the listeners in one
                        // go, unlike Play Core's download, which runs in the background.
                        copy(name);
                    }
                }
            }
        });
        return getPackStates(packNames);
    }

    private void copy(String name) {
        long total = size(source(name));
        report(new AssetPackState(name, AssetPackStatus.PENDING, 0, total));
        File target = new File(storage(name), "download");
        deleteAll(storage(name));
        try {
            long copied = 0;
            for (File file : files(source(name), new ArrayList<File>())) {
                File out = new File(target, file.getPath().substring(source(name).getPath().length()));
                out.getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(file); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                }
                copied += file.length();
                report(new AssetPackState(name, AssetPackStatus.DOWNLOADING, copied, total));
            }
            report(new AssetPackState(name, AssetPackStatus.TRANSFERRING, copied, total));
            if (!target.renameTo(new File(storage(name), "assets"))) {
                throw new IOException("cannot move " + target);
            }
            report(new AssetPackState(name, AssetPackStatus.COMPLETED, copied, total));
        } catch (IOException e) {
            deleteAll(storage(name));
            report(new AssetPackState(name, AssetPackStatus.FAILED, 0, total));
        }
    }

    private void report(AssetPackState state) {
        for (AssetPackStateUpdateListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(state);
        }
    }

    @Override
    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        if (!"ok".equals(System.getProperty("assetpacks.cellular"))) {
            // Returns at once without showing any prompt, unlike Play Core, which shows its dialog
            // over the given activity and resolves with the user's choice.
            return new Task<>(Activity.RESULT_CANCELED, null);
        }
        final List<String> names = new ArrayList<>(waitingForWifi);
        waitingForWifi.clear();
        main.post(new Runnable() {
            @Override
            public void run() {
                for (String name : names) {
                    copy(name);
                }
            }
        });
        return new Task<>(Activity.RESULT_OK, null);
    }

    @Override
    public AssetPackLocation getPackLocation(String packName) {
        File assets = new File(storage(packName), "assets");
        return assets.isDirectory() ? new AssetPackLocation(assets.getPath()) : null;
    }

    @Override
    public Task<Void> removePack(String packName) {
        deleteAll(storage(packName));
        return new Task<>(null, null);
    }

    private static List<File> files(File dir, List<File> into) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    files(child, into);
                } else {
                    into.add(child);
                }
            }
        }
        return into;
    }

    private static long size(File dir) {
        long size = 0;
        for (File file : files(dir, new ArrayList<File>())) {
            size += file.length();
        }
        return size;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
