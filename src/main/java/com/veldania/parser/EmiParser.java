/*
 * Builds an EMIBean from one JSON response. Each entry of data.options becomes an EmiOptionBean
 * holding the plans listed under its emi_options, and the top-level min_emi_instalment is stored
 * as text. Failures are printed rather than thrown, so the option list that comes back may be
 * empty or cut short.
 */
package com.veldania.parser;

import com.veldania.bean.PDP.EMIBean;
import com.veldania.bean.PDP.EmiBankOptionBean;
import com.veldania.bean.PDP.EmiOptionBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmiParser {

    public EMIBean parseEmiOptions(JSONObject jsonObject){
        EMIBean emiBean= new EMIBean();
        ArrayList<EmiOptionBean> emiOptionBeanArrayList=new ArrayList<>();
        JSONArray jsonArray=null;
        // Any exception while reaching data.options is printed and leaves jsonArray null, so the
        // option list stays empty.
        try {
            jsonArray = JsonUtils.getJsonObject("data", jsonObject).getJSONArray("options");
        }catch (Exception e){
            e.printStackTrace();
        }
        if(Utils.objectValidator(jsonArray)){
            // One try wraps the whole loop, so an exception in any option or plan stops the parse
            // at that point; options already added stay in the list.
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject j = JsonUtils.getJsonObject(i, jsonArray);
                    EmiOptionBean emiOptionBean = new EmiOptionBean();
                    ArrayList<EmiBankOptionBean> emiBankOptionBeenArrayList = new ArrayList<>();

                    emiOptionBean.bankName = JsonUtils.getString("name", j);
                    emiOptionBean.paymentOptionId = JsonUtils.getString("payment_option_id", j);


                    JSONArray jsonBankArray = JsonUtils.getJsonArray("emi_options", j);

                    if (Utils.objectValidator(jsonBankArray)) {
                        for (int k = 0; k < jsonBankArray.length(); k++) {
                            JSONObject jsonObjectSub = jsonBankArray.getJSONObject(k);
                            EmiBankOptionBean emiBankOptionBean = new EmiBankOptionBean();

                            emiBankOptionBean.bankInterestRate = JsonUtils.getString("interest_rate", jsonObjectSub);
                            emiBankOptionBean.emiTenure = JsonUtils.getString("name", jsonObjectSub);
                            // The installment object is read twice here: its integer installment
                            // becomes text (1250 gives "1250"), and total is kept as the string
                            // read.
                            emiBankOptionBean.monthlyInstallments = String.valueOf(JsonUtils.getJsonObject("installment", jsonObjectSub).getInt("installment"));
                            emiBankOptionBean.totalProductCost = JsonUtils.getJsonObject("installment", jsonObjectSub).getString("total");
                            emiBankOptionBean.paymentOptionId=JsonUtils.getString("payment_option_id", jsonObjectSub);
                            emiBankOptionBeenArrayList.add(emiBankOptionBean);
                        }
                        // listEmiBankOptions is assigned only when emi_options passes the
                        // validator; otherwise the bean keeps its own default.
                        emiOptionBean.listEmiBankOptions = emiBankOptionBeenArrayList;
                    }
                    emiOptionBeanArrayList.add(emiOptionBean);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        emiBean.emiOptionList=emiOptionBeanArrayList;
        // This is read from the outer object, not from data. Concatenation turns the double into
        // text, so 1500 is stored as "1500.0".
        emiBean.EMIMinAmout=JsonUtils.getDouble("min_emi_instalment",jsonObject)+"";
        return emiBean;
    }
}
