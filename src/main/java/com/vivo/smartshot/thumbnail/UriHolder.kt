/*
 * Holds a nullable Uri and reports it to one listener, which is called on every setUri and once at
 * registration with the current value, even null.
 */
package com.vivo.smartshot.thumbnail

import android.net.Uri

class UriHolder() {
    constructor(uri: Uri): this() {
        setUri(uri)
    }
    private var uri: Uri? = null
    private var onUriSet: (Uri?) -> Unit = {}

    fun setOnUriSet(onUriSet: (Uri?) -> Unit) {
        this.onUriSet = onUriSet
        onUriSet.invoke(uri)
    }

    fun setUri(uri: Uri?) {
        this.uri = uri
        onUriSet.invoke(uri)
    }
}
