/*
 * Callback contract that either delivers a VolleyResponse or signals a failure with no details.
 */
package com.veldania.listener

import com.veldania.bean.VolleyResponse

interface AppliedCBInf {
    fun getAppliedCBData(value: VolleyResponse)

    fun onError()
}
