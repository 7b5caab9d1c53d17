/*
 * Pairs a Fragment with a name; clearBackStack is false unless the caller passes true.
 */
package fenvolor.com.captionplus.model

import androidx.fragment.app.Fragment

data class FragmentEvent(val fragment: Fragment, val name: String, val clearBackStack: Boolean = false)
