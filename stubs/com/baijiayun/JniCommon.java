/* Stand-in for the media engine's native reference helpers; there is no native library. Not the real engine. */
package com.baijiayun;

public class JniCommon {
    /** No-op: the stand-in holds no native references. */
    public static void nativeReleaseRef(long nativeRefCountedPointer) {
    }
}
