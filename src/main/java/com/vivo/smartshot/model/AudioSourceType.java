package com.vivo.smartshot.model;

/**
 * Where recorded audio comes from: nothing, the microphone, the played-back sound (remote submix),
 * or both mixed. The settings store them as "0", "2", "1" and "3".
 */
public enum AudioSourceType {
    AUDIO_SOURCE_NONE,
    AUDIO_SOURCE_MIC,
    AUDIO_SOURCE_REMOTE_SUBMIX,
    AUDIO_SOURCE_MIC_AND_REMOTE_SUBMIX
}
