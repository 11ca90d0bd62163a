/*
 * Reads a JSON config bundled in the app's assets and answers questions about Play asset packs
 * from it, handing pack location lookup and removal to the Play Core AssetPackManager. initEnv
 * must run first, because it stores the Activity used to open the config and creates the manager
 * that the path and removal methods use. The parsed config is cached in static state. Its
 * "location" object maps numeric level keys to pack names, and "installPacks" lists pack names.
 * Lookup errors are printed and turned into empty results rather than thrown.
 */
package com.branotia;

import android.app.Activity;
import android.content.res.AssetManager;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AABHelper {

    private static String LOG_TAG = "aabtest";

    private static Activity mActivity;
    private static AssetPackManager mAssetPackManager;
    /**
     * Guards initEnv, so later calls with another Activity are ignored and the first Activity and
     * manager stay in place.
     */
    private static boolean isInit=false;

    private static final String AAB_CONFIG_FILE = "aabconfig.json";

    private static final String KEY_LOCATION = "location";
    private static final String KEY_INSTALLPACKS = "installPacks";
    private static AssetManager mAssetManager;
    private static JSONObject mAABConfig = null;
    
    /**
     * Caches the smallest level key. Zero means it has not been computed yet or no positive key
     * was found.
     */
    private static int mMinAABLocation = 0;

    /**
     * aabLog prints to standard output only while this is true, and nothing in this class changes
     * it.
     */
    private static boolean isDebug = true;
    private static String mPackageName;

    public static void initEnv(Activity activity){
        if(isInit){
            return;
        }

        mActivity = activity;
        mAssetPackManager = AssetPackManagerFactory.getInstance(activity);
        // Must follow the mActivity assignment, since loadAABConfig opens the asset through it.
        loadAABConfig();
        isInit = true;
    }

    public static void loadAABConfig() {

        // Once parsing succeeds the file is never read again. A failed load leaves the field null,
        // so a later call tries again.
        if(mAABConfig != null)
        {
            return;
        }

        StringBuilder strBuilder = new StringBuilder();

        try {
            AssetManager assetManager = mActivity.getAssets();
            InputStream instr = assetManager.open(AAB_CONFIG_FILE);
            BufferedReader br = new BufferedReader(new InputStreamReader(instr));

            String line = null;

            // readLine drops line terminators, so the lines are joined directly before parsing.
            while ((line = br.readLine()) != null) {
                strBuilder.append(line);
            }
            br.close();

            mAABConfig = new JSONObject(strBuilder.toString());

        } catch (Exception e) {
           // A missing file, bad JSON or an unset Activity all end here and leave mAABConfig null.
           e.printStackTrace();
        }
    }

    public static AssetPackManager getAssetPackManager()
    {
        return mAssetPackManager;
    }

    public static List<String> getInstallPacksPacks(){
        if (mAABConfig == null) {
            loadAABConfig();
        }

        List<String> packNames = new ArrayList<String>();
        try {
            // get throws when the key is absent, and the catch then returns the list as built so
            // far.
            JSONArray list = (JSONArray) mAABConfig.get(KEY_INSTALLPACKS);
            if (list != null) {
                for (int i = 0; i < list.length() ; i++) {
                    // A non-string entry fails the cast and stops the loop, but names added before
                    // it are still returned.
                    packNames.add((String)list.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return packNames;
    }

    public static String getAssetPackPath(String packName) {
        AssetPackLocation assetPackLocation = mAssetPackManager.getPackLocation(packName);

        if (assetPackLocation == null) {
            // A null location, as for a pack that is not available yet, is reported as an empty
            // string.
            return "";
        }

        return assetPackLocation.assetsPath();
    }

    public static String getAssetPackName(int level) {
        aabLog("getAssetPackName ");
        if (mAABConfig == null) {
            loadAABConfig();
        }

        try {
            // The level is looked up by its decimal text, so level 3 reads locations["3"]. A
            // missing key throws and yields "".
            String lvKey = Integer.toString(level);
            JSONObject locations = (JSONObject) mAABConfig.get(KEY_LOCATION);
            if (locations != null) {
                return (String) locations.get(lvKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static int getAssetPackMinLocation() {
        // Only a positive result is cached. With no config loaded, or no positive keys, every call
        // scans again, and this method never loads the config itself.
        if (mMinAABLocation > 0) {
            return mMinAABLocation;
        }

        int minLocation = 0;
        try {
            if (null != mAABConfig) {
                JSONObject locations = (JSONObject) mAABConfig.get(KEY_LOCATION);
                if (locations != null) {
                    Iterator it = locations.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        // This keeps the first key, then any smaller one. Keys "5", "2", "9" give
                        // 5, then 2, so the result is 2. A non-numeric key ends the scan, keeping
                        // the minimum found before it.
                        if (0 == minLocation || Integer.parseInt(key) < minLocation) {
                            minLocation = Integer.parseInt(key);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        if (minLocation > 0) {
            mMinAABLocation = minLocation;
        }
        return minLocation;
    }

    public static String getAbsoluteAssetPath(String packName, String relativeAssetPath)
    {
        AssetPackLocation assetPackLocation = mAssetPackManager.getPackLocation(packName);
        if (assetPackLocation == null) {
            // asset pack is not ready
            return null;
        }

        String assetsFolderPath = assetPackLocation.assetsPath();

        aabLog("assetsFolderPath="+assetsFolderPath);

        // For example, an assets path of "/x/assets" and a relative path of "img/a.png" give
        // "/x/assets/img/a.png".
        String assetPath = assetsFolderPath + File.separator + relativeAssetPath;

        aabLog("assetPath="+assetPath);

        return assetPath;
    }

    public static void removePacks(List<String> packNames) {
        // Packs are removed in list order, and removePack skips null entries.
        for (int index = 0; index < packNames.size(); index++) {
            removePack(packNames.get(index));
        }
    }

    public static void removePack(String packName) {
        if (packName != null) {
            // The result of the removal call is not awaited or checked here.
            mAssetPackManager.removePack(packName);
        }
    }

    public static void aabLog(String log)
    {
        if(isDebug)
            System.out.println(LOG_TAG + ":" +log);
    }
}
