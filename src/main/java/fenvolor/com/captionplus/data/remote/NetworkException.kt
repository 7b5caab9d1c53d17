/*
 * An IOException whose getLocalizedMessage always returns the fixed no-network text.
 */
package fenvolor.com.captionplus.data.remote

import java.io.IOException

class NetworkException : IOException() {
    override fun getLocalizedMessage(): String {
        return "No network available."
    }
}
