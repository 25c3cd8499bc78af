package recordutil

/**
 * Told when an encoder has drained and released its track; encoderType is the name the encoder
 * was given ("VIDEO" or "AUDIO").
 */
interface EncoderStopListener {
    fun onEncoderStopped(encoderType: String?)
}
