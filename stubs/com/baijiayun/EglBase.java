/* Stand-in for the media engine's EGL wrapper; holds no GL state. Not the real engine. */
package com.baijiayun;

public interface EglBase {
    /** Opaque shared rendering-context handle. */
    interface Context {
    }

    Context getEglBaseContext();

    void release();

    static EglBase create() {
        final Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }
}
