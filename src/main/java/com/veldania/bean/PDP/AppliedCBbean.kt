/*
 * Holds three response strings; reading one before it is assigned throws.
 */
package com.veldania.bean.PDP

import com.veldania.bean.VolleyResponse

class AppliedCBbean : VolleyResponse() {
    lateinit var applicableCbPlus: String
    lateinit var appliedUserCB: String
    lateinit var nonCBPlusApplicable: String

}
