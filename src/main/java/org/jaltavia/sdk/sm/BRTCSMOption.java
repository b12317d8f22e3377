/*
 * Holds a single switch for SM encryption, false until set and printed by toString.
 */
package org.jaltavia.sdk.sm;

/**
 * 国密（SM）加密选项
 */
public class BRTCSMOption {
    /** 是否启用国密加密 */
    public boolean enable;

    @Override
    public String toString() {
        return "BRTCSMOption{enable=" + enable + "}";
    }
}
