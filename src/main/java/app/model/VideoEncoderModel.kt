package app.model

/**
 * 视频编码输出配置模型
 *
 * <p>该模型用于配置视频编码器输出的视频分辨率、比特率、帧率和关键帧间隔。
 */
data class VideoEncoderModel(
    val width: Int,  //编码器输出，视频宽
    val height: Int, //编码器输出，视频高
    val bitRate: Int = 8000000, //编码码率， 默认8Mbps
    val frameRate: Int = 30, //编码帧率，默认30帧
    val iFrameInterval: Int = 1, //关键帧间隔时间
)
