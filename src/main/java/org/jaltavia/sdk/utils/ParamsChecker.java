/*
 * Validates SDK call arguments, returning 0 on success, or else an error code from BRTCAVError (-1
 * for a missing context); each check returns the first failure it meets.
 */
package org.jaltavia.sdk.utils;

import android.content.Context;

import org.jaltavia.sdk.BRTCAVError;
import org.jaltavia.sdk.BRTCDef;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsChecker {
    /**
     * IDs must be 1 to 64 letters, digits, hyphens or underscores; the hyphen after the A-Z range
     * is literal.
     */
    private static final String roomIdMatchRule = "^[a-z0-9A-Z-_]{1,64}$";
    private static final String userIdMatchRule = "^[a-z0-9A-Z-_]{1,64}$";
    private static final String signMarchRule = "^-?\\d+$";

    public static int checkContext(Context ctx) {
        if(ctx == null)
            return -1;
        return 0;
    }

    public static int checkNetworkQosParam(BRTCDef.BRTCNetworkQosParam qosParam) {
        if(qosParam == null)
            return BRTCAVError.BRTC_ERR_NET_QOS_NULL;
        if(qosParam.getPreference() == null)
            return BRTCAVError.BRTC_ERR_NET_QOS_INVALID;
        return 0;
    }

    public static int checkEnterRoomParam(BRTCDef.BRTCParams params) {
        if(params == null)
            return BRTCAVError.BRTC_ERR_ENTER_ROOM_PARAM_NULL;
        // Checks run in the order null, isValid, user ID, sign, room ID, and isValid's result is
        // returned again at the end. A sign such as "12345" or "-7" matches the digits-only rule
        // and gets BRTC_ERR_USER_SIG_INVALID.
        int ret = params.isValid();
        if(ret != 0)
            return ret;

        if(!params.userId.matches(userIdMatchRule))
            return BRTCAVError.BRTC_ERR_USER_ID_INVALID;

        if(params.sign.matches(signMarchRule))
            return BRTCAVError.BRTC_ERR_USER_SIG_INVALID;

        if(!params.roomId.matches(roomIdMatchRule))
            return BRTCAVError.BRTC_ERR_ROOM_ID_INVALID;

        return params.isValid();
    }

    public static int checkUserId(String userId) {
        if(userId == null)
            return BRTCAVError.BRTC_ERR_USER_ID_INVALID;

        if(!userId.matches(userIdMatchRule))
            return BRTCAVError.BRTC_ERR_USER_ID_INVALID;
        return 0;
    }

    public static int checkRenderParams(BRTCDef.BRTCRenderParams params) {
        if(params == null)
            return BRTCAVError.BRTC_ERR_RENDER_NULL;
        // Any one null field gives BRTC_ERR_RENDER_INVALID.
        if(params.rotation == null || params.mirrorType == null || params.fillMode == null)
            return BRTCAVError.BRTC_ERR_RENDER_INVALID;
        return 0;
    }


    public static boolean checkJSON(String json) {
        try {
            // Only object text passes; valid array text such as [1, 2] fails here and returns
            // false.
            JSONObject jsonObject = new JSONObject(json);
        } catch (JSONException ex) {
            return false;
        }
        return true;
    }
}
