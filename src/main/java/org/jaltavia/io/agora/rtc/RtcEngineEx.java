package org.jaltavia.io.agora.rtc;

/**
 * Extended RtcEngine. It adds no methods of its own; RtcEngineImpl extends it.
 */
public abstract class RtcEngineEx extends RtcEngine {
}
