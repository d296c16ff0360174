/*
 * Shows a list of MidFilterBean names as tappable rows, and a tap hands that row's bean to a
 * MidFilterViewModel. Items arrive through addItem, and onBindViewHolder writes each bean's name
 * into its row and sets the click handler. setViewModel must run before any row is tapped, because
 * the handler reads the lateinit view model.
 */
package com.veldania.adapter.plp

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veldania.R
import com.veldania.bean.PLP.MidFilterBean
import com.veldania.listener.MidFilterViewModel

class MidFilterAdapter(val context: Context) : RecyclerView.Adapter<MidFilterAdapter.MidFilterAdapterHolder>() {

    /**
     * Assigned only by setViewModel; a tap before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewmodel:MidFilterViewModel
    private val itemList = mutableListOf<MidFilterBean>()
    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    /**
     * Appends rather than replaces, so passing the same list twice shows each name twice;
     * notifyDataSetChanged then rebinds every row.
     */
    fun addItem(list: List<MidFilterBean>) {
        itemList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MidFilterAdapterHolder {
        val view = inflater.inflate(R.layout.item_midfilter, parent, false)
        return MidFilterAdapterHolder(view)
    }

    override fun onBindViewHolder(holder: MidFilterAdapterHolder, position: Int) {
      holder.bind(itemList[position])
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    inner class MidFilterAdapterHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: MidFilterBean) {
            val tvMidFilterName = view.findViewById<TextView>(R.id.tvMidFilterName)
            tvMidFilterName.text = item.name
            // Each bind replaces the row's previous listener, so a recycled row always reports the
            // bean it currently shows.
            view.findViewById<ConstraintLayout>(R.id.clParent).setOnClickListener {
                viewmodel.setMidfilterData(item)
            }
        }
    }

    fun setViewModel(midFilterViewModel: MidFilterViewModel) {
        viewmodel=midFilterViewModel
    }
}
