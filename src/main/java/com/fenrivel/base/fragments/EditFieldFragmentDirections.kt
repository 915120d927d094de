/*
 * Builds the navigation action R.id.actionEditField, packing both values into a Bundle under the
 * keys that EditFieldFragmentArgs.fromBundle reads.
 */
package com.fenrivel.base.fragments

import com.fenrivel.base.R
import android.os.Bundle
import androidx.navigation.NavDirections

class EditFieldFragmentDirections private constructor() {
  private data class ActionEditField(
    public val editLabel: String,
    public val valuePlaceholder: String?
  ) : NavDirections {
    public override val actionId: Int = R.id.actionEditField

    public override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putString("editLabel", this.editLabel)
            // Stored even when null, so the key exists and fromBundle accepts it rather than
            // throwing for a missing argument.
            result.putString("valuePlaceholder", this.valuePlaceholder)
            return result
        }
  }

  public companion object {
    public fun actionEditField(editLabel: String, valuePlaceholder: String?): NavDirections =
        ActionEditField(editLabel, valuePlaceholder)
  }
}
