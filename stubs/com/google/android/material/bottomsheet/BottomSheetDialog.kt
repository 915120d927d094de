// Stand-in for Material Components' bottom sheet dialog (an AAR): a plain Dialog.
package com.google.android.material.bottomsheet

import android.app.Dialog
import android.content.Context

/**
 * No bottom sheet behavior.
 */
open class BottomSheetDialog(context: Context) : Dialog(context)
