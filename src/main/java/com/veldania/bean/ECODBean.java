/*
 * Models a response made of a message, a code, a status and a list of per-user Data entries, each
 * with orders that in turn list products. Data, Orders and Products are non-static inner classes,
 * so creating one in code needs an enclosing ECODBean instance, as in outer.new Data(...).
 */
package com.veldania.bean;

import java.util.List;

public class ECODBean {

    public String message;
    public int code;
    public String status;
    /**
     * Nothing here initialises this list or the nested order and product lists. Each holds
     * whatever was assigned or passed in, including null.
     */
    public List<Data> data;

    public class Data {

        public String user_id;
        public String cluesbucks;
        public List<Orders> orders;

        public Data(String user_id, String cluesbucks, List<Orders> orders) {
            this.user_id = user_id;
            this.cluesbucks = cluesbucks;
            this.orders = orders;
        }
    }

    public class Products {

        public String product_url;
        public String product_id;
        public String product_name;
        public String thumbnail;
        public String product_image;

        public Products(String product_id, String product_name, String product_url, String thumbnail, String product_image) {
            this.product_id = product_id;
            this.product_name = product_name;
            this.product_url = product_url;
            this.thumbnail = thumbnail;
            this.product_image = product_image;
        }
    }

    public class Orders {

        public String order_id;
        public String order_status;
        public String order_status_code;
        public String payment_status;
        public String edd;
        public String email;
        public String payment_url;
        public List<Products> products;

        /**
         * The parameter order differs from the field order: email comes second and payment_url
         * comes before edd. Positional arguments must follow this signature, not the field
         * declarations.
         */
        public Orders(String order_id, String email, String order_status,
                      String order_status_code, String payment_status, String payment_url,
                      String edd, List<Products> products) {
            this.order_id = order_id;
            this.email = email;
            this.order_status = order_status;
            this.order_status_code = order_status_code;
            this.payment_status = payment_status;
            this.payment_url = payment_url;
            this.edd = edd;
            this.products = products;
        }
    }
}
