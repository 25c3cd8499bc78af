package app.model

/**
 * 音频编码输出配置模型
 *
 * <p>该模型用于配置音频编码器的输出参数。通过该模型配置采样率、声道数、码率、最大输入大小等参数。
 */
data class AudioEncoderModel(
    val audioSampleRate: Int = 48000, //音频采样率，默认48000Hz
    val audioChannelCount: Int = 1, //音频通道数，默认单声道
    val bitRate: Int = 156 * 1000, //音频编码码率(bps)， 默认156kbps
    val maxInputSize: Int = 200 * 1024, //音频编码器最大输入大小， 默认200kb
)
