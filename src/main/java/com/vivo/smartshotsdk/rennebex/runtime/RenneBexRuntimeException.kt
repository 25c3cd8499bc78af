/*
 * A runtime exception that carries a message plus an optional top activity and top package. The
 * activity and package are set through setters that return the same instance, so they chain after
 * the constructor. The companion object exposes fixed error-code strings through getters.
 */
package com.vivo.smartshotsdk.rennebex.runtime

class RenneBexRuntimeException(override val message: String?) : RuntimeException() {
    private val TAG = "RenneBexRuntimeException"

    private var topActivity: String? = null

    private var topPackage: String? = null

    /**
     * Returns this so calls chain, as in
     * RenneBexRuntimeException(msg).setTopActivity(a).setTopPackage(p).
     */
    fun setTopActivity(topActivity: String?): RenneBexRuntimeException {
        this.topActivity = topActivity
        return this
    }

    fun setTopPackage(topPackage: String?): RenneBexRuntimeException {
        this.topPackage = topPackage
        return this
    }


    companion object {
        private const val BIND_CONNECTION_ERROR = "bind_connection_error"

        private const val TIME_OUT_ERROR = "rennebex_time_out"

        private const val UNSCROLL_ERROR = "unscroll_error"

        private const val UNSUPPROT_ERROR = "unsupport_error"

        private const val TIMEOUT_ERROR = "timeout_error"

        fun getBindConnectionError(): String {
            return BIND_CONNECTION_ERROR
        }

        fun getTimeOutError(): String {
            return TIME_OUT_ERROR
        }

        fun getUnscrollError(): String {
            return UNSCROLL_ERROR
        }

        fun getUnsupportError(): String {
            return UNSUPPROT_ERROR
        }
    }
}
