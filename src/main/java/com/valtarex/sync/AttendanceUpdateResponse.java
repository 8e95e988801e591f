/*
 * One entry of MassUpdateResponse.result, holding only its validation message.
 */
package com.valtarex.sync;

public class AttendanceUpdateResponse {
    public String ValidationMessage;
}
