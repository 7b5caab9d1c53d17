/*
 * Signals that an unnamed task has completed.
 */
package fenvolor.com.captionplus.callbacks

interface ButtonCallback {
    fun onTaskComplete()
}
