/*
 * Pairs an optional MediaProjection with the audio source type used to configure recording.
 */
package app.model

import android.media.projection.MediaProjection
import com.vivo.smartshot.model.AudioSourceType

/**
 * 音频录制配置基础模型
 *
 * <p>该模型用于配置音频录制声源。
 */
data class AudioRecorderModel(
    val mediaProjection: MediaProjection?,              //MediaProjection，可为空
    val audioSourceType: AudioSourceType                //音频源类型
) {
    /**
     * Prints only the source type, leaving out the projection.
     */
    override fun toString(): String {
        return "AudioRecorderModel(audioSourceType=$audioSourceType)"
    }
}
