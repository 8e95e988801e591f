package com.valtarex.workforce;

import android.content.Context;

import com.valtarex.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * Start program: starts the server stand-in, logs in as the seed's admin user (API key
 * "admin-key", sync mode), opens the launcher screen (MainMenu) and prints the text it shows.
 * Run with: mvn -q test -Dtest=ShowMainMenu 2>/dev/null
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainMenu {

    @Test
    public void show() {
        Context context = RuntimeEnvironment.getApplication();
        StandInServer server = TestBackend.startServer();
        try {
            TestBackend.useServer(context, server, "admin-key", true);
            TestBackend.login(context);
            MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
            for (String text : MainMenuTest.shown(menu.getWindow().getDecorView()))
                System.out.println(text);
        } finally {
            server.stop();
        }
    }
}
