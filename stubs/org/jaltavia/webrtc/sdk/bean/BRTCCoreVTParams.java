/* Stand-in for the native media engine's Java facade (bean). Not the real engine. */
package org.jaltavia.webrtc.sdk.bean;

/** Room-info request: who asks for which room. */
public class BRTCCoreVTParams {
    private final String appId;
    private final String userId;
    private final String roomId;
    private final String userSig;

    private BRTCCoreVTParams(Builder builder) {
        appId = builder.appId;
        userId = builder.userId;
        roomId = builder.roomId;
        userSig = builder.userSig;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserSig() {
        return userSig;
    }

    public static class Builder {
        private String appId;
        private String userId;
        private String roomId;
        private String userSig;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder roomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder userSig(String userSig) {
            this.userSig = userSig;
            return this;
        }

        public BRTCCoreVTParams build() {
            return new BRTCCoreVTParams(this);
        }
    }
}
