/*
 * Builds a PaymentMethodBean from a cart payment JSON object. getPaymentData reads the minimum EMI
 * amount and COD error text, then fills the bean from three independent passes over the same
 * object: bank promotion messages, the payment method list and per-payment-type downtime messages.
 * parsePaymentData builds the method list by calling parsePaymentOptionList, which recurses into
 * nested "options" arrays and, through parseInstalment, into installment tables.
 * parsePaymentOption fills each option's flat fields. Most failures are logged and replaced with
 * an empty or null result instead of being thrown.
 */
package com.veldania.parser;

import com.veldania.bean.cart.BankOffers;
import com.veldania.bean.cart.DowntimeMsg;
import com.veldania.bean.cart.Installment;
import com.veldania.bean.cart.PaymentMethod;
import com.veldania.bean.cart.PaymentMethodBean;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentMethodParser {
    /**
     * parse all the data from json and converting in payment data
     * @param jsonobj
     */
    public PaymentMethodBean getPaymentData(JSONObject jsonobj) {

        PaymentMethodBean paymentMethodBean = new PaymentMethodBean();

        try {
            // If emi_min_amount is not a parseable number, the exception is logged and
            // minEmiAmount keeps the bean's default, while the remaining fields are still parsed.
            paymentMethodBean.minEmiAmount = Float.parseFloat(JsonUtils.getString("emi_min_amount", jsonobj));
        } catch (Exception e) {
            Logger.log(e);
        }

        paymentMethodBean.codError = JsonUtils.getString("cod_error", jsonobj);
        paymentMethodBean.bankOffersList = parseBankOffer(jsonobj);
        paymentMethodBean.paymentMethodList = parsePaymentData(jsonobj);
        paymentMethodBean.downtimeMsgMap = parseDowntimeMsg(jsonobj);
        return paymentMethodBean;
    }

    // creating downtime mesage object
   private Map<String, DowntimeMsg> parseDowntimeMsg(JSONObject jsonobj) {
       // Returns null when the array is absent, and an empty map for an empty array. Each entry is
       // keyed by its payment_type_id, so a later entry with the same id replaces an earlier one.
       JSONArray downtimeArr = JsonUtils.getJsonArray("downtime_notification_status", jsonobj);

       if (downtimeArr != null) {
           Map<String, DowntimeMsg> downtimeMsgMap = new HashMap<>();

           for (int i = 0; i < downtimeArr.length(); i++) {
               JSONObject downtimeOb = JsonUtils.getJsonObject(i, downtimeArr);
               String paymentTypeId = JsonUtils.getString("payment_type_id", downtimeOb);
               JSONObject downtimeMessage = JsonUtils.getJsonObject("downtime_message", downtimeOb);

               DowntimeMsg downtimeMsg = new DowntimeMsg();
               downtimeMsg.title = JsonUtils.getString("message_title", downtimeMessage);
               downtimeMsg.desc = JsonUtils.getString("message_description", downtimeMessage);
               downtimeMsgMap.put(paymentTypeId, downtimeMsg);
           }

           return downtimeMsgMap;
       }

       return null;
   }


    /**
     * parse payment methods
     *
     * @param jsonobj
     * @return
     */
    private List<PaymentMethod> parsePaymentData(JSONObject jsonobj) {
        try {
            JSONArray jsonArray = JsonUtils.getJsonArray("payment_methods", jsonobj);
            PaymentMethod wallerMethod = null;

            if (jsonArray != null) {
                List<PaymentMethod> paymentMethodList = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject pObject = jsonArray.getJSONObject(i);
                    PaymentMethod paymentMethod = new PaymentMethod();
                    paymentMethod.paymentMethodName = JsonUtils.getString("payment_method_name", pObject);
                    paymentMethod.paymentMethodTypeId = JsonUtils.getString("payment_method_type_id", pObject);
                    // Options are parsed with the same recursive routine used for nested option
                    // groups.
                    paymentMethod.paymentOptionList = parsePaymentOptionList(pObject, "payment_method_options");

                    // moving wallet option to the end of the list
                    if ("14".equalsIgnoreCase(paymentMethod.paymentMethodTypeId)) {
                        wallerMethod = paymentMethod;
                    } else {
                        paymentMethodList.add(paymentMethod);
                    }
                }

                if (wallerMethod != null)
                    paymentMethodList.add(wallerMethod);

                return paymentMethodList;
            }

        } catch (Exception e) {
            Logger.log(e);
        }

        // Reached when payment_methods is missing or any element fails. The result is then an
        // immutable empty list, so callers cannot add to it, and any methods parsed before the
        // failure are discarded.
        return Collections.emptyList();
    }

    /**
     * parse payment option list data from server
     *
     * @param pMethodObject
     * @param nodeName
     * @return
     */
    private List<PaymentOption> parsePaymentOptionList(JSONObject pMethodObject, String nodeName) {
        try {
            JSONArray paymentOptionJsonArray = JsonUtils.getJsonArray(nodeName, pMethodObject);

            if (paymentOptionJsonArray != null) {
                List<PaymentOption> optionList = new ArrayList<>();
                PaymentOption paymentOption;
                for (int j = 0; j < paymentOptionJsonArray.length(); j++) {
                    JSONObject poObject = paymentOptionJsonArray.getJSONObject(j);
                    paymentOption = parsePaymentOption(poObject);

                    // A nested "options" array is parsed by recursing with that node name, which
                    // builds a tree of options of any depth.
                    if (poObject.has("options")) {
                        paymentOption.options = parsePaymentOptionList(poObject, "options");
                    }

                    if (poObject.has("installment")) {
                        // An exception inside parseInstalment is not caught there. It lands in the
                        // catch below, and the whole option list for this node becomes empty.
                        paymentOption.installment = parseInstalment(poObject);
                    }

                    optionList.add(paymentOption);
                }

                return optionList;
            }

        } catch (Exception e) {
            Logger.log(e);
        }

        // Same fallback as parsePaymentData: a missing node or any failing element yields an
        // immutable empty list.
        return Collections.emptyList();
    }

    /**
     * Parse installment options
     *
     * @param paymentOptionObject
     * @return
     */
    private LinkedHashMap<String, Installment> parseInstalment(JSONObject paymentOptionObject) {
        JSONObject installmentObject = JsonUtils.getJsonObject("installment", paymentOptionObject);
        LinkedHashMap<String, Installment> installmentsList = new LinkedHashMap<>();
        // Each key of the installment object becomes a map key, kept in the order keys() returns
        // them. Its value object supplies the installment and interest strings.
        Iterator<String> iterator = installmentObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject installmentData = JsonUtils.getJsonObject(key, installmentObject);
            Installment installment = new Installment();
            installment.installment = JsonUtils.getString("installment", installmentData);
            installment.interest = JsonUtils.getString("interest", installmentData);
            installmentsList.put(key, installment);
        }
        return installmentsList;
    }


    /**
     * parse payment option data
     * @param jObject
     * @return
     */
    public PaymentOption parsePaymentOption(JSONObject jObject) {
        int codAppliedFee = 0;
        PaymentOption paymentOption = new PaymentOption();
        paymentOption.paymentOptionId = JsonUtils.getString("payment_option_id", jObject);
        paymentOption.paymentGatewayId = JsonUtils.getString("payment_gateway_id", jObject);
        paymentOption.paymentMethodName = JsonUtils.getString("payment_method_name", jObject);
        paymentOption.isCod = JsonUtils.getInt("is_cod", jObject);
        paymentOption.interestRate = JsonUtils.getString("interest_rate", jObject);
        paymentOption.description = JsonUtils.getString("description", jObject);
        paymentOption.id = JsonUtils.getString("id", jObject);
        paymentOption.name = JsonUtils.getString("name", jObject);
        paymentOption.paymentTypeId = JsonUtils.getString("payment_type_id", jObject);
        paymentOption.status = JsonUtils.getString("status", jObject);
        codAppliedFee = JsonUtils.getInt("convert_to_cod_cod_fee", jObject);
        paymentOption.codApplicableFee = codAppliedFee;
        paymentOption.imageUrl = JsonUtils.getString("m_image_url", jObject);
        paymentOption.isSeamless = JsonUtils.getInt("is_seamless", jObject);
        paymentOption.isLinked = JsonUtils.getInt("is_linked", jObject);
        if (jObject != null) {
            // When flow_type is present it overwrites the value read from is_seamless, so
            // isSeamless reflects flow_type whenever both keys exist.
            if (jObject.has("flow_type"))
                paymentOption.isSeamless = JsonUtils.getInt("flow_type", jObject);
        }


        return paymentOption;
    }

    /**
     * parsing bank offers data.
     *
     * @param jsonobj
     * @return
     */
    public ArrayList<BankOffers> parseBankOffer(JSONObject jsonobj) {
        ArrayList<BankOffers> list = null;
        try {
            JSONArray paymentOperationArray = JsonUtils.getJsonArray("payment_promotion_messages", jsonobj);
            // Returns null when the promotion array is missing or empty, but a new empty list when
            // parsing throws, so callers must handle both null and empty.
            if (paymentOperationArray != null && paymentOperationArray.length() > 0) {

                list = new ArrayList<>();
                for (int i = 0; i < paymentOperationArray.length(); i++) {
                    BankOffers obj = new BankOffers();
                    // Each element is fetched from the array once per field: message becomes the
                    // offer text and image_path the image.
                    obj.bankOfferText = JsonUtils.getString("message", paymentOperationArray.getJSONObject(i));
                    obj.banOfferImage = JsonUtils.getString("image_path", paymentOperationArray.getJSONObject(i));
                    list.add(obj);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
            return new ArrayList<>();
        }
        return list;
    }

}
