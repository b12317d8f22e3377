package org.jaltavia.sdk.utils;

import android.content.Context;

import org.jaltavia.sdk.BRTCDef;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsChecker {
    /**
     * 1 to 64 characters of ASCII letters, digits, '-' or '_'.
     */
    private static final String roomIdMatchRule = "^[a-z0-9A-Z-_]{1,64}$";
    private static final String userIdMatchRule = "^[a-z0-9A-Z-_]{1,64}$";
    /**
     * Optional leading minus followed only by digits.
     */
    private static final String signMarchRule = "^-?\\d+$";

    /**
     * 0 means valid; every check here returns a negative error code on failure.
     */
    public static int checkContext(Context ctx) {
        if(ctx == null)
            return -1;
        return 0;
    }

    public static int checkNetworkQosParam(BRTCDef.BRTCNetworkQosParam qosParam) {
        if(qosParam == null)
            return -4001;
        if(qosParam.getPreference() == null)
            return -4002;
        return 0;
    }

    public static int checkEnterRoomParam(BRTCDef.BRTCParams params) {
        if(params == null)
            return -3316;
        // The first failing check decides the returned code, so reordering changes which error
        // callers see.
        int ret = params.isValid();
        if(ret != 0)
            return ret;

        if(!params.userId.matches(userIdMatchRule))
            return -3319;

        if(params.sign.matches(signMarchRule))
            return -3320;

        if(!params.roomId.matches(roomIdMatchRule))
            return -3318;

        return params.isValid();
    }

    public static int checkUserId(String userId) {
        // Null and pattern mismatch share -3319.
        if(userId == null)
            return -3319;

        if(!userId.matches(userIdMatchRule))
            return -3319;
        return 0;
    }

    public static int checkRenderParams(BRTCDef.BRTCRenderParams params) {
        if(params == null)
            return -5001;
        // Any one of the three fields being null yields -5002.
        if(params.rotation == null || params.mirrorType == null || params.fillMode == null)
            return -5002;
        return 0;
    }


    public static boolean checkJSON(String json) {
        try {
            // Only a JSON object passes; an array such as "[1]" returns false.
            JSONObject jsonObject = new JSONObject(json);
        } catch (JSONException ex) {
            return false;
        }
        return true;
    }
}
