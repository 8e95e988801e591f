package com.valtarex.workforce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.uk.tsl.rfid.DeviceListActivity;

import com.valtarex.db.DatabaseHelper;
import com.valtarex.db.DatabaseHelper.SettingKey;
import com.valtarex.sync.sharedRespository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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
                // Idling the main looper runs whatever the handler posted there, so the toast can
                // be checked on the next line.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("Reader lost", ShadowToast.getTextOfLatestToast());
            }
            screen.pause().stop().destroy();
            // Both device fields must be null after destroy, whichever type was set.
            assertEquals(null, sharedRespository.RFBlasterDevice);
            assertEquals(null, sharedRespository.TSLDevice);
            Robolectric.buildActivity(MainMenu.class).setup().destroy();
        }
    }

    /** The Reader button opens the device picker; the device it returns goes to the SDK's connect, which fails here. */
    @Test
    public void readerButtonPicksADeviceAndConnectsIt() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (String type : new String[]{"5001", "5002"}) {
            db.setValue(SettingKey.RFIDReader, type);
            ActivityController<MassUpdate> screen = Robolectric.buildActivity(MassUpdate.class).setup();
            screen.get().findViewById(R.id.btnReaderState).performClick();
            // The click starts the picker for a result instead of connecting at once; the shadow
            // hands back that intent and its request code.
            ShadowActivity.IntentForResult picker = shadowOf(screen.get()).getNextStartedActivityForResult();
            assertEquals(DeviceListActivity.class.getName(), picker.intent.getComponent().getClassName());
            assertEquals(type.equals("5001") ? 10 : 120, picker.requestCode);

            shadowOf(screen.get()).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "00:11:22:33:44:55"));
            shadowOf(Looper.getMainLooper()).idle();
            if (type.equals("5001")) {
                assertEquals("No paired reader at 00:11:22:33:44:55", ShadowToast.getTextOfLatestToast());
                assertEquals("Reader: Disconnected", screen.get().getTitle().toString());
            } else {
                assertEquals("00:11:22:33:44:55", Application.mConnectedReader.getHostName());
                assertEquals(false, Application.mConnectedReader.isConnected());
                assertEquals("No reader answered at 00:11:22:33:44:55", ShadowToast.getTextOfLatestToast());
                assertEquals("Reader: Zebra", screen.get().getTitle().toString());
            }
            screen.pause().stop().destroy();
            Robolectric.buildActivity(MainMenu.class).setup().destroy();
            Application.reset();
        }
    }
}
