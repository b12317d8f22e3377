/* Stand-in for the native media engine's Java facade: join-room parameters. Not the real engine. */
package org.jaltavia.webrtc.sdk;

public class BRTCCoreRoomParams {
    public enum BRTCCoreRoleType {
        ANCHOR,
        AUDIENCE
    }

    private final String roomId;
    private final String appId;
    private final String userId;
    private final BRTCCoreRoleType roleType;
    private final String customInfo;
    private final String fieldTrial;

    private BRTCCoreRoomParams(Builder b) {
        roomId = b.roomId;
        appId = b.appId;
        userId = b.userId;
        roleType = b.roleType;
        customInfo = b.customInfo;
        fieldTrial = b.fieldTrial;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public BRTCCoreRoleType getRoleType() {
        return roleType;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public String getFieldTrial() {
        return fieldTrial;
    }

    public static class Builder {
        private String roomId;
        private String appId;
        private String userId;
        private BRTCCoreRoleType roleType = BRTCCoreRoleType.AUDIENCE;
        private String customInfo;
        private String fieldTrial = "";

        public Builder withRoomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder withAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder withRoleType(BRTCCoreRoleType roleType) {
            this.roleType = roleType;
            return this;
        }

        public Builder withCustomInfo(String customInfo) {
            this.customInfo = customInfo;
            return this;
        }

        public Builder withFieldTrial(String fieldTrial) {
            this.fieldTrial = fieldTrial;
            return this;
        }

        public BRTCCoreRoomParams build() {
            return new BRTCCoreRoomParams(this);
        }
    }
}
