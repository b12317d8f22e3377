package org.jaltavia.sdk;

/**
 * 美颜设置类
 * 提供用户调整美颜参数相关的功能，包括：美颜强度、美白强度
 */
public interface BRTCBeautyManager {
    /** 设置美颜参数
     * @param beauty 美颜强度
     */
    void setBeautyLevel(float beauty);

    /** 设置美白参数
     * @param whitening 美白强度
     */
    void setWhitenessLevel(float whitening);
}
