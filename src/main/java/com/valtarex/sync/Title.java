/*
 * Holder of a title's text id and value with manager and system-setting flags.
 */
package com.valtarex.sync;

public class Title {
    public String Id;
    public String Value;
    public Boolean IsManager;
    public Boolean IsSystemSetting;
}
