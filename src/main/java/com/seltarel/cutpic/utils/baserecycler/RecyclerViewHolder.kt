package com.seltarel.cutpic.utils.baserecycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /** T comes from the type argument or from an `as` cast of the call. */
    fun <T : View> findViewById(id: Int): T = itemView.findViewById(id)
}
