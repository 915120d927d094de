/*
 * Rebuilds EditFieldFragment's arguments from a Bundle, as navArgs does when the fragment first
 * reads them. A missing key throws IllegalArgumentException, and so does a null editLabel.
 */
package com.fenrivel.base.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class EditFieldFragmentArgs(
  val editLabel: String,
  val valuePlaceholder: String?
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EditFieldFragmentArgs {
            // Sets the loader the bundle uses to unparcel its contents before any key is read.
            bundle.classLoader = EditFieldFragmentArgs::class.java.classLoader
            val __editLabel : String?
            if (bundle.containsKey("editLabel")) {
                __editLabel = bundle.getString("editLabel")
                if (__editLabel == null) {
                    throw IllegalArgumentException("Argument \"editLabel\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"editLabel\" is missing and does not have an android:defaultValue")
            }
            val __valuePlaceholder : String?
            if (bundle.containsKey("valuePlaceholder")) {
                // A present key holding null is accepted here, so valuePlaceholder stays null and
                // the field starts with empty text.
                __valuePlaceholder = bundle.getString("valuePlaceholder")
            } else {
                throw IllegalArgumentException("Required argument \"valuePlaceholder\" is missing and does not have an android:defaultValue")
            }
            return EditFieldFragmentArgs(__editLabel, __valuePlaceholder)
        }
    }
}
