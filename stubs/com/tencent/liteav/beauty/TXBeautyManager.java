/* Stand-in for the third-party RTC engine's beauty filter manager, as the txcore adapter calls it.
 * Not the real SDK. */
package com.tencent.liteav.beauty;

public interface TXBeautyManager {
    /** Level 0..9. */
    void setBeautyLevel(float level);

    /** Level 0..9. */
    void setWhitenessLevel(float level);
}
