/*
 * Response holder: numeric status, message and one validation entry per result.
 */
package com.valtarex.sync;

import java.util.List;

public class MassUpdateResponse {
    public Integer status;
    public String message;
    public List<AttendanceUpdateResponse> result;
}
