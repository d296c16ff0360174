package com.veldania.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.PDP.DeliveryInfoBean;
import com.veldania.bean.PDP.ProductInfoBean;
import com.veldania.bean.PLP.FilterKeyBean;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PLP.PLPApiBean;
import com.veldania.bean.PLP.ProductBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.listener.VolleyListener;
import com.veldania.parser.PLPParsers;
import com.veldania.utils.Constants;
import com.veldania.utils.PLPNetworkUtils;
import com.veldania.utils.PLPUtils;
import com.veldania.utils.ProductDetailUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import stubs.backend.Backend;

/**
 * A category's product list as the list screen asks for it (PLPNetworkUtils.getProduct), narrowed by a
 * brand filter built the way the filter screen builds it (PLPUtils.getFilterString) and re-ordered by a
 * price sort; and a product page (ProductDetailUtils) whose pincode check says yes for a pincode the
 * seller ships to and no for one it doesn't. All through NetworkRequest, Volley and the app's parsers,
 * against the backend stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductListAndPageTest {

    private Activity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void productListFollowsTheBrandFilterAndThePriceSort() throws Exception {
        String categoryUrl = Constants.subacategories_url + "10";

        PLPApiBean all = productList(categoryUrl + "&page=1");
        assertEquals("5", all.productsCount);

        // the filter screen: the brand facet of the answer, "Kestrel" ticked
        ArrayList<FilterKeyBean> filters = new PLPParsers().getFilterList(new JSONObject(all.filterJson), false,
                new JSONObject(all.filterLabelsJson), null);
        FilterKeyBean brands = null;
        for (FilterKeyBean filter : filters) {
            if ("br[]".equals(filter.filterKey)) {
                brands = filter;
            }
        }
        assertNotNull("the list offers a brand filter", brands);
        for (MetacategoriesBean brand : brands.filterItemList) {
            brand.isSelected = "Kestrel".equals(brand.categoryName);
        }
        GetProductHelperBean helper = new GetProductHelperBean();
        String filterString = PLPUtils.getInstance(activity).getFilterString(filters, null, false, helper);

        PLPApiBean kestrel = productList(categoryUrl + filterString + "&page=1");
        assertEquals("3", kestrel.productsCount);
        assertEquals(ids("1002", "1005", "1012"), ids(kestrel));

        PLPApiBean cheapestFirst = productList(categoryUrl + "&sort_by=sort_price&sort_order=asc&page=1");
        assertEquals(all.productList.size(), cheapestFirst.productList.size());
        int previous = 0;
        for (ProductBean product : cheapestFirst.productList) {
            int price = Integer.parseInt(product.price);
            assertTrue("ascending prices", price >= previous);
            previous = price;
        }
        assertEquals("899", cheapestFirst.productList.get(0).price);
        assertTrue("the sort changed the order", !all.productList.get(0).productId
                .equals(cheapestFirst.productList.get(0).productId));
    }

    @Test
    public void productPageChecksDeliveryToThePincode() throws Exception {
        ProductDetailUtils utils = ProductDetailUtils.getInstance(activity);

        AtomicReference<Object> page = new AtomicReference<>();
        utils.getProductInfo("1001", listener(page));
        ProductInfoBean product = (ProductInfoBean) await(page);
        assertEquals("1001", product.productId);
        assertEquals(9999, product.price);
        assertEquals(2, product.productOptions.size());

        // the seller (Pune) ships to 411xxx with cash on delivery, not to 700xxx
        AtomicReference<Object> near = new AtomicReference<>();
        utils.getDeliveryInfo("411001", product.productId, listener(near));
        DeliveryInfoBean yes = (DeliveryInfoBean) await(near);
        assertEquals(3, yes.pinResultValue);
        assertTrue(yes.fDate != null && !yes.fDate.isEmpty());

        AtomicReference<Object> far = new AtomicReference<>();
        utils.getDeliveryInfo("700001", product.productId, listener(far));
        DeliveryInfoBean no = (DeliveryInfoBean) await(far);
        assertEquals(0, no.pinResultValue);
    }

    private PLPApiBean productList(String url) throws Exception {
        GetProductHelperBean helper = new GetProductHelperBean();
        helper.baseUrlType = "category";
        helper.baseUrl = url;
        helper.isOpenNewPLP = false;
        helper.extraVal = "10";
        AtomicReference<Object> answer = new AtomicReference<>();
        PLPNetworkUtils.getInstance(activity).getProduct(activity, helper, listener(answer));
        return (PLPApiBean) await(answer);
    }

    private static VolleyListener listener(final AtomicReference<Object> box) {
        return new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                box.set(response == null ? new AssertionError("no answer parsed") : response);
            }

            @Override
            public void onError(VolleyError e) {
                box.set(new AssertionError("request failed: " + e + (e.networkResponse == null ? ""
                        : " status " + e.networkResponse.statusCode)));
            }
        };
    }

    /** Runs the main looper (where Volley delivers) until the answer is in. */
    private static Object await(AtomicReference<Object> box) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (box.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Object answer = box.get();
        if (answer instanceof AssertionError) {
            throw (AssertionError) answer;
        }
        assertNotNull("an answer within 30 s", answer);
        return answer;
    }

    private static Set<String> ids(String... ids) {
        Set<String> set = new HashSet<>();
        for (String id : ids) {
            set.add(id);
        }
        return set;
    }

    private static Set<String> ids(PLPApiBean list) {
        Set<String> set = new HashSet<>();
        for (ProductBean product : list.productList) {
            set.add(product.productId);
        }
        return set;
    }
}
