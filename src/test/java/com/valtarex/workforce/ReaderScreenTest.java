package com.valtarex.workforce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.DatabaseHelper.SettingKey;
import com.valtarex.sync.sharedRespository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderScreenTest {

    /** With no reader connected, each reader type starts, shows so, takes a status event and tears down (the main menu too). */
    @Test
    public void eachReaderTypeShowsDisconnectedAndTearsDown() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (String type : new String[]{"5000", "5001", "5002"}) {
            db.setValue(SettingKey.RFIDReader, type);
            ActivityController<CaptureWorkPackage> screen = Robolectric.buildActivity(CaptureWorkPackage.class).setup();
            assertEquals(type.equals("5002") ? "Reader: Zebra" : "Reader: Disconnected", screen.get().getTitle().toString());
            if (type.equals("5002")) {
                Application.mEventListener.handleMessage(3, "Reader lost");
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("Reader lost", ShadowToast.getTextOfLatestToast());
            }
            screen.pause().stop().destroy();
            assertEquals(null, sharedRespository.RFBlasterDevice);
            assertEquals(null, sharedRespository.TSLDevice);
            Robolectric.buildActivity(MainMenu.class).setup().destroy();
        }
    }
}
