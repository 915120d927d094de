package com.fenrivel.base.fragments

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Adds no behavior and only passes the context to BottomSheetDialog.
 */
class CustomBottomSheetDialog(context: Context) : BottomSheetDialog(context)
