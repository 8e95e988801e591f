/*
 * Shared helpers for the Robolectric tests. startServer serves the seed file, useServer writes the
 * settings the app's loaders read, and login runs GetLogin against whichever server those settings
 * name. Call them in that order, because login reads the API key that useServer stored.
 */
package com.valtarex;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.valtarex.adapters.Utils;
import com.valtarex.apis.GetLogin;
import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.DatabaseHelper.SettingKey;

import java.util.Date;

import stubs.server.StandInServer;

/**
 * Shared test helper: the stand-in server in-process, the app's settings pointed at it, and the
 * login that stores the user and rights.
 */
public class TestBackend {
    public static final String SEED = "stubs/server/seed.json";

    /** The stand-in with the seed data on a free port; stop() it after the test. */
    public static StandInServer startServer() {
        return StandInServer.start(0, SEED);
    }

    /** Writes the ServerURL, APIKey and SyncMode settings so the app talks to this server. */
    public static void useServer(Context context, StandInServer server, String apiKey, boolean syncMode) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // Only host and port are stored, with no trailing slash, the same form that Settings
        // saves.
        dbHelper.setValue(SettingKey.ServerURL, "http://127.0.0.1:" + server.port());
        dbHelper.setValue(SettingKey.APIKey, apiKey);
        dbHelper.setValue(SettingKey.SyncMode, String.valueOf(syncMode));
    }

    /** Runs the login with the stored API key, so the user's name, ForemanId, rights and sites are stored. */
    public static void login(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // The Gson instance registers the app's date deserializer so dates in the login answer
        // parse as they do in the app. Any status other than "OK" fails the test at once.
        String status = GetLogin.Load(context, null, dbHelper, dbHelper.getValue(SettingKey.APIKey),
                new GsonBuilder().registerTypeAdapter(Date.class, new Utils.JsonDateDeserializer()).create());
        if (!status.equals("OK")) throw new IllegalStateException("login failed: " + status);
    }
}
