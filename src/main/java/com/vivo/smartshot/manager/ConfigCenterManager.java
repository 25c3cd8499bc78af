/*
 * Refreshes a process-wide list of scene entries from a content provider on a pooled thread, and
 * caches any new download as rennebex_config.json in the app data directory. readCenterConfig
 * drives the whole path: fetchConfigFromProvider writes the new blob, loadConfig reads that file
 * or the bundled asset, and parseConfig turns the JSON into ConfigScene objects placed into the
 * shared RenneBexConfig. That list is then handed to SpecialTreatmentManager. A file id saved in
 * preferences decides whether a provider row is written again.
 */
package com.vivo.smartshot.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import log.FensaBexLog;
import com.vivo.smartshot.utils.ThreadPoolUtils;
import com.vivo.smartshotsdk.rennebex.model.RenneBexConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.FensaBexPrefs;

import app.rennebex.SpecialTreatmentManager;

/**
 * Singleton holding the scroll-shot scene list. The list is refreshed from a content provider,
 * cached as rennebex_config.json in the app data dir, and falls back to the asset of the same
 * name.
 */
public class ConfigCenterManager {
    private static ConfigCenterManager instance;
    // 锁
    private static final ReentrantLock configLock = new ReentrantLock();
    /**
     * Shared holder handed out by getConfig2. Every parse that gets past the key lookups gives it
     * a new list, which may be partial or empty if an element fails.
     */
    private RenneBexConfig config = new RenneBexConfig();
    private File configFile;
    private Context context;

    /**
     * Deletes and recreates the target before writing. On any failure the partial file is deleted,
     * so the next loadConfig falls back to the asset instead of reading a truncated copy.
     */
    private void saveConfigToFile(byte[] fileContent, File file) {
        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream fileOutputStream = null;
        FensaBexLog.debug("ConfigCenterManager", context.getDataDir().getAbsolutePath() + File.separator + "rennebex_config.json");
        try {
            if (file.exists()){
                file.delete();
            }

            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(fileContent);
            bufferedOutputStream.flush();
        } catch (Exception e) {
            FensaBexLog.error("ConfigCenterManager", "saveConfigDataToFile exception: " + e);
            if (file.exists()) {
                file.delete();
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    FensaBexLog.error("ConfigCenterManager", "IOException e = " + e);
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (Exception e2) {
                    FensaBexLog.error("ConfigCenterManager", "bufferedOutputStream >>> Error! e2 = " + e2);
                }
            }
        }
    }

    private ConfigCenterManager(Context context) {
        this.context = context;
        configFile = new File(this.context.getDataDir().getAbsolutePath() + File.separator + "rennebex_config.json");
    }

    /**
     * Requires a string "version", which is only logged, and an array "config"; if either is
     * missing, the JSONException leaves the current list untouched. Elements with a non-empty
     * "scene" are mapped by Gson and the others are skipped, so
     * [{scene:a},{},{scene:""},{scene:b}] yields two entries.
     */
    private void parseConfig(JSONObject configJson) throws JSONException {
        Gson gson = new Gson();
        String version = configJson.getString("version");
        FensaBexLog.debug("ConfigCenterManager", "version=" + version);
        JSONArray configArray = configJson.getJSONArray("config");
        JSONObject sceneJson;
        RenneBexConfig.ConfigScene tConfig;
        configLock.lock();
        ArrayList<RenneBexConfig.ConfigScene> newConfig = new ArrayList<>();
        try {
            for(int i = 0; i < configArray.length(); ++i) {
                sceneJson = configArray.getJSONObject(i);
                String scene = sceneJson.has("scene") ? sceneJson.getString("scene") : "";
                if (!TextUtils.isEmpty(scene)) {
                    tConfig = gson.fromJson(sceneJson.toString(), RenneBexConfig.ConfigScene.class);
                    newConfig.add(tConfig);
                }
            }
        } catch (Exception e) {
            FensaBexLog.errorUntagged("ConfigCenterManager constructFensaBexParams initData Error :" + e);
        } finally {
            configLock.unlock();
            config.setConfig(newConfig);
        }
    }

    /**
     * Walks the returned rows until one has an id different from the saved one, or the same id
     * while configFile is missing. That row's id is stored, its filecontent blob is written, and
     * the loop stops; rows already cached are skipped.
     */
    private void fetchConfigFromProvider(Context callerContext, String uri, String pkgName, String id, String version, String configType) {
        Cursor cursor = null;
        ContentResolver contentResolver = callerContext.getContentResolver();
        String[] selectionArgs = new String[]{pkgName, id, version, configType};
        try {
            cursor = contentResolver.query(Uri.parse(uri), null, null, selectionArgs, null);
            if (cursor != null) {
                FensaBexLog.info("ConfigCenterManager", "cursor.count = " + cursor.getCount());
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    FensaBexLog.debug("ConfigCenterManager", cursor.getColumnName(0) + cursor.getColumnCount());
                    while (!cursor.isAfterLast()) {
                        String fileId = cursor.getString(cursor.getColumnIndex("id"));
                        String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                        String fileVersion = cursor.getString(cursor.getColumnIndex("fileversion"));
                        byte[] fileContent = cursor.getBlob(cursor.getColumnIndex("filecontent"));
                        FensaBexLog.debug("ConfigCenterManager", "getConfig >>> fileId = " + fileId + " fileVersion = " + fileVersion + " targetIdentifier = " + identifier);
                        // The preference holds the id of the last file written. Because
                        // configFile.exists() is also required, a deleted cache is fetched again
                        // even when the id is unchanged.
                        String savedFileId = FensaBexPrefs.getString2(context, "SCROLL_SHOT_ONLINE_CONFIG_FILE_ID", "");
                        if (savedFileId.equals(fileId) && configFile.exists()) {
                            cursor.moveToNext();
                        } else {
                            // The id is saved before the write. If the write fails the file is
                            // deleted, so the exists() check above still forces a retry next time.
                            FensaBexPrefs.putString2(context, "SCROLL_SHOT_ONLINE_CONFIG_FILE_ID", fileId);
                            saveConfigToFile(fileContent, configFile);
                            break;
                        }
                    }
                } else {
                    FensaBexLog.info("ConfigCenterManager", "getConfig >>> no data!");
                }
            } else {
                FensaBexLog.info("ConfigCenterManager", "getConfig >>> Cursor is null!");
            }
        } catch (Exception e) {
            FensaBexLog.error("ConfigCenterManager", "getConfig >>> Error! e = " + e);
        } finally {
            // Runs on every path, so an empty, null or failed query still reloads from the cache
            // or the asset.
            loadConfig();
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Creates the singleton under the class lock; only the first caller's context is used and
     * later ones are ignored.
     */
    public static ConfigCenterManager getInstance(Context context) {
        if (instance == null) {
            synchronized(ConfigCenterManager.class) {
                if (instance == null) {
                    instance = new ConfigCenterManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live holder, not a copy, so later parses show through the same object.
     */
    public RenneBexConfig getConfig2() {
        return config;
    }

    /**
     * Decodes the whole cached file as UTF-8 into a buffer sized by available(); if that fails or
     * yields nothing, the bundled asset is read the same way. If both give nothing the previous
     * list stays; otherwise the text is parsed as a JSON object and passed to parseConfig.
     */
    public void loadConfig() {
        InputStream inputStream = null;
        String jsonString = null;
        try {
            inputStream = new FileInputStream(configFile);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            if (inputStream.read(buffer) > 0) {
                jsonString = new String(buffer, "UTF-8");
            }
            // A zero-length file reads no bytes, so it is turned into an IOException to reach the
            // asset fallback.
            if (jsonString == null) {
                inputStream.close();
                throw new IOException("empty config file");
            }
        } catch (Exception e) {
            FensaBexLog.errorUntagged("Error found while parsing downloaded config: " + e.toString());
            // fall back to the default config bundled in the assets
            try {
                inputStream = this.context.getAssets().open("rennebex_config.json");
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                if (inputStream.read(buffer) > 0) {
                    jsonString = new String(buffer, "UTF-8");
                }
            } catch (Exception e2) {
                FensaBexLog.errorUntagged("Error found while parsing default config: " + e2.toString());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        FensaBexLog.warn("ConfigCenterManager", "Error found: " + ex.toString());
                    }
                    // Nulling the stream stops the outer finally from closing it a second time.
                    inputStream = null;
                }
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    FensaBexLog.warn("ConfigCenterManager", "Error found: " + ex.toString());
                }
            }
        }
        if (jsonString == null) {
            FensaBexLog.debug("ConfigCenterManager", "empty json.");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            parseConfig(jsonObject);
        } catch (JSONException e) {
            FensaBexLog.error("ConfigCenterManager", e.toString());
        }
    }

    /**
     * Queues the refresh on the shared fixed pool and returns at once. SpecialTreatmentManager is
     * updated only after the fetch and its reload finish; with a null context nothing is fetched
     * and only the completion message is logged.
     */
    public void readCenterConfig() {
        ThreadPoolUtils.getFixedThreadPool().execute(new Runnable(){

            @Override
            public void run() {
                if (context != null) {
                    fetchConfigFromProvider(context, "content://com.vivo.abe.unifiedconfig.provider/configs", "FensaBex", "1", "1.0", "rennebex");
                    SpecialTreatmentManager.getInstance().updateConfig(ConfigCenterManager.getInstance(context).getConfig2().getConfig());
                }
                FensaBexLog.debug("ConfigCenterManager", "readCenterConfig done.");
            }
        });
    }
}
