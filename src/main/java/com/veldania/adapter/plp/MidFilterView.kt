/*
 * Fills one mid-filter row of a product list. The holder's text shows the first bean's
 * filtervalue, and its RecyclerView gets a horizontal list of all the beans. The beans are shown
 * through a fresh MidFilterAdapter wired to the given view model.
 */
package com.veldania.adapter.plp

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import com.veldania.bean.PLP.MidFilterBean
import com.veldania.listener.MidFilterViewModel

class MidFilterView (private val activity: Activity,
                     private val midFilterViewHolder: ProductListAdapter.MidFilterViewHolder,
                     private var position:Int,filterBeanArrayList: ArrayList<MidFilterBean>){

    private val midFilterList: List<MidFilterBean> = filterBeanArrayList
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter:MidFilterAdapter

    fun displayMidFilterView(midFilterViewModel: MidFilterViewModel){
        val tvFilterText = midFilterViewHolder.tvFilterText
        // get(0) throws IndexOutOfBoundsException on an empty list, so at least one bean is
        // required.
        tvFilterText.setText(midFilterList.get(0).filtervalue)
        linearLayoutManager= LinearLayoutManager(activity)
        linearLayoutManager.orientation=LinearLayoutManager.HORIZONTAL
        val rvMidFilter = midFilterViewHolder.rvMidFilter
        rvMidFilter.layoutManager=linearLayoutManager
        // A new adapter on every call means calling this again replaces the rows instead of
        // appending to them.
        adapter=MidFilterAdapter(activity)
        adapter.setViewModel(midFilterViewModel)
        rvMidFilter.adapter=adapter
        adapter.addItem(midFilterList)
    }
}
