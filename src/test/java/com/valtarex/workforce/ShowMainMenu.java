package com.valtarex.workforce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start program: opens the launcher screen (MainMenu) as on a fresh install and prints the text
 * it shows. Run with: mvn -q -o test -Dtest=ShowMainMenu
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainMenu {

    @Test
    public void show() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        for (String text : MainMenuTest.shown(menu.getWindow().getDecorView()))
            System.out.println(text);
    }
}
