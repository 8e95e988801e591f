/*
 * Carries a team attendance result: a status and message plus Data, which splits members into
 * absent and present lists. Each member row holds task and location details, durations both as
 * text parts and as a Double of minutes, and a list of movements carrying the same duration
 * fields.
 */
package com.valtarex.sync;

import java.util.List;

public class MyTeamResponse {
    /**
     * A primitive int, so it reads 0 when unset; ItemRowId in MemberMovement is likewise a
     * primitive long.
     */
    public int status;
    public String message;
    public ResponseData Data;


    public class ResponseData{
        public List<ResponseMember> Absents;
        public List<ResponseMember> Presents;
    }
    public class ResponseMember{
        public Long ItemRowId;
        public Long ParentItemRowId;
        public String ActionDate;
        public String MemberId;
        public String MemberName;
        public String TaskID;
        public String TaskName;
        public String TaskRowId;
        public String TaskLocation;
        public String TaskRefID;

        public String DurationHH;
        public String DurationMM;
        public String DurationString;
        public Double DurationMinutes;

        public String ProductivityStatus;
        public String Status;

        public String CurrentLocation;
        public List<MemberMovement> Movements;

    }

    public class MemberMovement{
        public long ItemRowId;
        public String ActionDate;
        public String Location;

        public String DurationHH;
        public String DurationMM;
        public String DurationString;
        public Double DurationMinutes;

    }
}
