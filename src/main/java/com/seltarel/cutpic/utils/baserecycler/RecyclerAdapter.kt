/*
 * Generic adapter over a list that it only reads. Subclasses supply the item layout for each view
 * type and bind each item. One optional listener receives the clicked view and its current
 * position.
 */
package com.seltarel.cutpic.utils.baserecycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The list is held by reference, so changes its owner makes show up after a notify call.
 */
abstract class RecyclerAdapter<T>(private val list: List<T>) : RecyclerView.Adapter<RecyclerViewHolder>() {
    private var listener: ((View?, Int) -> Unit)? = null

    abstract fun bindData(holder: RecyclerViewHolder, item: T, position: Int)

    abstract fun getLayoutIdType(viewType: Int): Int

    fun setOnItemClickListener(listener: (View?, Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RecyclerViewHolder(
        LayoutInflater.from(parent.context).inflate(getLayoutIdType(viewType), parent, false)
    )

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        bindData(holder, list[position], position)
        // adapterPosition is read at click time, so it stays correct after moves; it is
        // NO_POSITION (-1) while a layout is pending.
        holder.itemView.setOnClickListener { listener?.invoke(it, holder.adapterPosition) }
    }

    override fun getItemCount() = list.size
}
