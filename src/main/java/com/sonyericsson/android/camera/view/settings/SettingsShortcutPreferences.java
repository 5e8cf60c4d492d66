/*
 * Stores, for each capturing mode, which ParameterKey sits in each numbered shortcut slot, in a
 * private SharedPreferences file. createKey builds each key from the mode and slot index, and each
 * value is a ParameterKey name or the blank marker. The constructor writes the defaults only when
 * the file is empty. getShortcuts then reads slots for the mode the ParameterManager currently
 * holds and skips unavailable parameters. Every write goes through one shared Editor, so
 * updateShortcut changes are not visible to reads until commitShortcuts applies them, while
 * removeShortCut applies at once.
 */
package com.sonyericsson.android.camera.view.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.sonyericsson.android.camera.CameraActivity;
import com.sonyericsson.android.camera.configuration.ParameterKey;
import com.sonyericsson.android.camera.configuration.ParameterManager;
import com.sonyericsson.android.camera.configuration.ParameterSelectability;
import com.sonyericsson.android.camera.configuration.parameters.CapturingMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingsShortcutPreferences {

    private static final String TAG = SettingsShortcutPreferences.class.getSimpleName();
    private static final String SEPARATOR_OF_KEY = "_";
    private static final String BLANK_ITEM = "BlankItem";
    /**
     * Default slot layout: NORMAL and SCENE_RECOGNITION get four slots, and FRONT_PHOTO, VIDEO and
     * FRONT_VIDEO get three each; BLANK_ITEM marks a slot left empty.
     */
    private static final Map<String, String> sShortcutDefaultMap;
    static {
        sShortcutDefaultMap = new HashMap<String, String>();

        // initialize Map for default.
        sShortcutDefaultMap.put(createKey(CapturingMode.NORMAL, 0), ParameterKey.SCENE.toString());
        sShortcutDefaultMap.put(createKey(CapturingMode.NORMAL, 1), ParameterKey.EV.toString());
        sShortcutDefaultMap.put(createKey(CapturingMode.NORMAL, 2), ParameterKey.FLASH.toString());
        sShortcutDefaultMap.put(createKey(CapturingMode.NORMAL, 3), ParameterKey.PHOTO_LIGHT.toString());

        sShortcutDefaultMap.put(createKey(CapturingMode.SCENE_RECOGNITION, 0), BLANK_ITEM);
        sShortcutDefaultMap.put(createKey(CapturingMode.SCENE_RECOGNITION, 1), BLANK_ITEM);
        sShortcutDefaultMap.put(createKey(CapturingMode.SCENE_RECOGNITION, 2), ParameterKey.FLASH.toString());
        sShortcutDefaultMap.put(createKey(CapturingMode.SCENE_RECOGNITION, 3), ParameterKey.PHOTO_LIGHT.toString());

        sShortcutDefaultMap.put(createKey(CapturingMode.FRONT_PHOTO, 0), BLANK_ITEM);
        sShortcutDefaultMap.put(createKey(CapturingMode.FRONT_PHOTO, 1), BLANK_ITEM);
        sShortcutDefaultMap.put(createKey(CapturingMode.FRONT_PHOTO, 2), BLANK_ITEM);

        sShortcutDefaultMap.put(createKey(CapturingMode.VIDEO, 0), ParameterKey.SCENE.toString());
        sShortcutDefaultMap.put(createKey(CapturingMode.VIDEO, 1), ParameterKey.EV.toString());
        sShortcutDefaultMap.put(createKey(CapturingMode.VIDEO, 2), ParameterKey.PHOTO_LIGHT.toString());

        sShortcutDefaultMap.put(createKey(CapturingMode.FRONT_VIDEO, 0), BLANK_ITEM);
        sShortcutDefaultMap.put(createKey(CapturingMode.FRONT_VIDEO, 1), BLANK_ITEM);
        sShortcutDefaultMap.put(createKey(CapturingMode.FRONT_VIDEO, 2), BLANK_ITEM);
    }

    private ParameterManager mParameterManager;

    private SharedPreferences mSharedPrefs;

    /**
     * Created once in the constructor and reused by every write, so staged puts build up until
     * commitShortcuts.
     */
    private SharedPreferences.Editor mSharedPrefsEditor;

    /**
     * Constructor.
     * @param context The camera activity context
     */
    public SettingsShortcutPreferences(Context context) {
        mSharedPrefs = context.getSharedPreferences("com.sonyericsson.android.camera.setting_sharedprefs", Context.MODE_PRIVATE);
        mSharedPrefsEditor = mSharedPrefs.edit();

        // The cast requires the context to be a CameraActivity; any other Context throws
        // ClassCastException.
        mParameterManager = ((CameraActivity) context).getParameterManager();

        // Runs last, because seeding writes through the editor created above.
        initializeSharedPreference();
    }

    /**
     * Commit shortcuts.
     */
    public void commitShortcuts() {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        mSharedPrefsEditor.apply();
    }

    /**
     * Get shortcuts of ParameterKey In order.
     * @param requiredNumber The number shortcuts are required.
     * @return shortcut array of ParameterKey according to current capturing mode.
     * and an index of array is 0 origin.
     */
    public ParameterKey[] getShortcuts(int requiredNumber) {
        CapturingMode currentCaptureMode = getCapturingMode();

        ArrayList<ParameterKey> shortcutKeys = new ArrayList<ParameterKey>();

        int i = 0;
        // Slot index i moves on every pass, but the list grows only for kept entries, so a skipped
        // key pulls later slots forward. Missing or unparsable entries add null, so the loop still
        // ends once the stored slots run out, and a requiredNumber of 0 or less gives an empty
        // array. Example for NORMAL with 4 required and FLASH unavailable: slot 0 SCENE, 1 EV, 2
        // skipped, 3 PHOTO_LIGHT, 4 missing gives [SCENE, EV, PHOTO_LIGHT, null].
        while (shortcutKeys.size() < requiredNumber) {
            ParameterKey parameterKey = getParameterKey(createKey(currentCaptureMode, i));
            if (parameterKey == null) {
                shortcutKeys.add(null);
            } else {
                ParameterSelectability selectability = ParameterManager.getSelectability(parameterKey);
                // Parameters that are INVALID or UNAVAILABLE are dropped rather than shown as
                // blank; any other selectability keeps the slot.
                if (selectability != ParameterSelectability.INVALID && selectability != ParameterSelectability.UNAVAILABLE) {
                    shortcutKeys.add(parameterKey);
                }
            }
            ++i;
        }
        return shortcutKeys.toArray(new ParameterKey[0]);
    }

    private ParameterKey getParameterKey(String key) {
        String settingString = mSharedPrefs.getString(key, null);
        return valueOfSettingParameter(settingString);
    }


    /**
     * Remove a shortcut.
     * @param order The order of shortcut
     */
    public void removeShortCut(int order) {
        // Writes the blank marker and applies it straight away, unlike the public updateShortcut.
        updateShortcut(getCapturingMode(), order, BLANK_ITEM);
        commitShortcuts();
    }

    /**
     * update a shortcut.
     * @param order The order of shortcut
     * @param parameter The ParameterKey
     */
    public void updateShortcut(int order, ParameterKey parameter) {
        // Only stages the value in the editor; call commitShortcuts to store it. parameter must be
        // non-null, because toString is called on it.
        updateShortcut(getCapturingMode(), order, parameter.toString());
    }

    /**
     * Initialize shared preference if there is no preference.
     */
    private void initializeSharedPreference() {
        // Seeding happens only when the file holds no entries at all; if any key exists, missing
        // defaults are not added and those slots read back as null.
        if (mSharedPrefs.getAll().isEmpty()) {
            for (String key : sShortcutDefaultMap.keySet()) {
                mSharedPrefsEditor.putString(key, sShortcutDefaultMap.get(key));
            }

            // store default setting.
            commitShortcuts();
        }
    }

    private CapturingMode getCapturingMode() {
        // Every read and write targets whichever mode the ParameterManager holds at the time of
        // the call.
        return (CapturingMode)mParameterManager.get(ParameterKey.CAPTURING_MODE);
    }

    private ParameterKey valueOfSettingParameter(String settingsString) {
        ParameterKey key = null;
        if (settingsString != null) {
            try {
                // A string that names no ParameterKey constant throws here, so such a stored value
                // reads as null, the same as a missing key.
                key = ParameterKey.valueOf(settingsString);
            } catch (IllegalArgumentException e) {
                // already set to null. but just make sure it's null.
                key = null;
            }
        }
        return key;
    }

    /**
     * update a shortcut preference.
     */
    private void updateShortcut(CapturingMode capturingMode, int order, String value) {
        mSharedPrefsEditor.putString(createKey(capturingMode, order), value);
    }

    /**
     * Create key of Shared Preferences
     */
    private static String createKey(CapturingMode shortcutType, int order) {
        // Example: mode NORMAL and order 2 give NORMAL's toString() followed by _2.
        return shortcutType.toString() + SEPARATOR_OF_KEY + String.valueOf(order);
    }
}
