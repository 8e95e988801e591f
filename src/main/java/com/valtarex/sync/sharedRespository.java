/*
 * Static fields only, so the values live as long as the process and any screen reads or replaces
 * them directly; they stay until something reassigns them.
 */
package com.valtarex.sync;

import java.util.ArrayList;
import java.util.List;

import android.bluetooth.BluetoothDevice;
import android.view.View;

import com.valtarex.models.RFBlaster;
import com.valtarex.models.TSLReader;
import com.valtarex.models.ZebraReader;

/**
 * Values shared between screens: the connected readers, the BLE devices found by BLEScan, the tree
 * node to select (FieldId) and the one picked (view), and the selected project.
 */
public class sharedRespository {
    public static RFBlaster RFBlasterDevice;
    public static TSLReader TSLDevice;
    public static ZebraReader ZebraDevice;
    /**
     * Starts as an empty list rather than null.
     */
    public static List<BluetoothDevice> mBles = new ArrayList<BluetoothDevice>();
    public static Object FieldId;
    public static View view;
    public static String ProjectID;
    public static String ProjectName;
}
