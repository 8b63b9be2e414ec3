package com.leo.api.control.agora;

/**
 * 声网引擎配置
 */
public class EngineConfig {
    // 加入频道后的 uid
    public int mUid;
}
