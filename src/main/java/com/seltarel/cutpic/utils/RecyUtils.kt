/*
 * Sets a RecyclerView's layout manager: either a horizontal, non-reversed list or a vertical grid
 * with the given column count.
 */
package com.seltarel.cutpic.utils

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object RecyUtils {

    fun setRyLayoutManagerHor(recyclerView: RecyclerView, context: Context) {
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    fun setRyLaSpanCount(recyclerView: RecyclerView, context: Context, spanCount: Int) {
        // GridLayoutManager rejects a spanCount below 1.
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)
    }
}
