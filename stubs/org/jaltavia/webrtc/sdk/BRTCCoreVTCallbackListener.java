/* Stand-in for the native media engine's Java facade: room-info answer callback. Not the real engine. */
package org.jaltavia.webrtc.sdk;

import org.jaltavia.webrtc.sdk.bean.BRTCCoreVTResultType;

public interface BRTCCoreVTCallbackListener {
    /** vtResult is the room-info JSON on SUCCESS; errCode/errMsg describe a FAILED request. */
    void onVTResult(BRTCCoreVTResultType resultType, String vtResult, int errCode, String errMsg);
}
