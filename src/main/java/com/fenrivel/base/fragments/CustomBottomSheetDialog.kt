package com.fenrivel.base.fragments

import android.content.Context
import com.google.android.material.bottomsheet.a_2

/**
 * Adds no behavior and only passes the context to a_2.
 */
class CustomBottomSheetDialog(context: Context) : a_2(context)
