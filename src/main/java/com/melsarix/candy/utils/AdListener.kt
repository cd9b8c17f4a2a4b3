/*
 * Checks whether a video is ready and shows it, reporting completion.
 */
package com.melsarix.candy.utils

interface AdListener {
    fun showVideo(listener: (finished: Boolean) -> Unit)
    fun isReady(): Boolean
}
