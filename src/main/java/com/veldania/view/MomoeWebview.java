/*
 * Links a payment page to the app's "app" JavaScript interface in both directions. getJs hooks the
 * page's forms. getOneStepJs relays the iframe's postMessage data to the interface and defines
 * postToIframe, which getValidateJs, submitUpiFormOneStep and submitForm rely on to reach the
 * iframe, so it must be in the page before them. submitForm is the only place that sends a form
 * and the only place that sets paymentFail. reArangeMomoeWebview then enlarges the view for the
 * pages that follow.
 */
package com.veldania.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView that holds the card/UPI payment iframe of the cart and of the payment result
 * screen. The page talks to the app through the "app" JavaScript interface the screens add:
 * the iframe posts a message, the scripts here hand it on to app.createOrder(formId),
 * app.hideIframe(status) or app.paymentOptionId(id); the app then submits the form with
 * {@link #submitForm(String)}. Once a form has been submitted the payment counts as failed
 * if the user leaves before a result page comes back ({@link #isPaymentFail()}).
 */
public class MomoeWebview extends WebView {

    /**
     * Set once a payment form was submitted; leaving the screen then means a failed payment.
     */
    private boolean paymentFail = false;

    public MomoeWebview(Context context) {
        super(context);
        init();
    }

    public MomoeWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MomoeWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        // The injected scripts and the interface need JavaScript. DOM storage and windows opened
        // by script are allowed as well.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Script the payment page gets after it loads: a page form is not sent straight away but
     * handed to app.createOrder with its id, so that the order is placed first.
     */
    public static String getJs() {
        // The data-app-hooked mark lets this script run again on every page load without adding a
        // second listener. A form without an id is given momoe-form-<index>, so createOrder always
        // has an id to pass. Submits marked data-app-submit pass straight through, which is how
        // submitForm's own submit gets past the hook.
        return "javascript:(function() {"
                + "var forms = document.getElementsByTagName('form');"
                + "for (var i = 0; i < forms.length; i++) {"
                + "  (function(form) {"
                + "    if (!form.id) { form.id = 'momoe-form-' + i; }"
                + "    if (form.getAttribute('data-app-hooked')) { return; }"
                + "    form.setAttribute('data-app-hooked', '1');"
                + "    form.addEventListener('submit', function(event) {"
                + "      if (form.getAttribute('data-app-submit')) { return; }"
                + "      event.preventDefault();"
                + "      if (window.app) { app.createOrder(form.id); }"
                + "    });"
                + "  })(forms[i]);"
                + "}"
                + "})()";
    }

    /**
     * Script of the page that wraps the payment iframe (one step checkout): it hands the
     * iframe's messages on to the app.
     */
    public String getOneStepJs() {
        // Messages from any window other than the momoe-iframe element are ignored. A string is
        // parsed as JSON; if it does not parse, it is treated as a bare action name, so the string
        // 'hideIframe' becomes {action: 'hideIframe'} and calls app.hideIframe(undefined).
        // createOrder wins when both it and hideIframe match. paymentOptionId and height are
        // handled separately from both.
        return "window.addEventListener('message', function(event) {"
                + "  var sender = document.getElementById('momoe-iframe');"
                + "  if (!sender || event.source !== sender.contentWindow) { return; }"
                + "  var data = event.data;"
                + "  if (typeof data === 'string') { try { data = JSON.parse(data); } catch (e) { data = { action: data }; } }"
                + "  if (!data || !window.app) { return; }"
                + "  if (data.action === 'createOrder' || data.formId) { app.createOrder(data.formId); }"
                + "  else if (data.action === 'hideIframe' || data.status) { app.hideIframe(data.status); }"
                + "  if (data.paymentOptionId) { app.paymentOptionId(String(data.paymentOptionId)); }"
                + "  if (data.height) {"
                + "    var frame = document.getElementById('momoe-iframe');"
                + "    if (frame) { frame.style.height = data.height + 'px'; }"
                + "  }"
                + "}, false);"
                + "function postToIframe(message) {"
                + "  var frame = document.getElementById('momoe-iframe');"
                + "  if (frame && frame.contentWindow) { frame.contentWindow.postMessage(message, '*'); }"
                + "}";
    }

    /**
     * Asks the card iframe to check its fields; a valid form answers with createOrder.
     */
    public String getValidateJs() {
        // Returns a javascript: URL for loadUrl that calls postToIframe, so getOneStepJs must
        // already have run in the page.
        return "javascript:postToIframe(JSON.stringify({action: 'validate'}))";
    }

    /**
     * Asks the UPI iframe to send its form (one step checkout).
     */
    public String submitUpiFormOneStep() {
        return "javascript:postToIframe(JSON.stringify({action: 'submitUpi'}))";
    }

    /**
     * Submits the payment form with the given id, inside the iframe when the page wraps one.
     */
    public void submitForm(String formId) {
        // Set before the script is loaded. Nothing in this class sets it back, so isPaymentFail
        // stays true from the first submit on.
        paymentFail = true;
        // The id is placed inside a single-quoted JavaScript string, so backslashes are doubled
        // before quotes are escaped; the reverse order would double the backslash added before
        // each quote. A null id becomes empty, which matches no element, so the request goes to
        // the iframe.
        String id = formId == null ? "" : formId.replace("\\", "\\\\").replace("'", "\\'");
        // A form in this page is marked data-app-submit, so the getJs hook lets it through, and is
        // then submitted. Otherwise, when the page defines postToIframe, the iframe is asked to
        // submit the form itself.
        loadUrl("javascript:(function() {"
                + "var form = document.getElementById('" + id + "');"
                + "if (form) { form.setAttribute('data-app-submit', '1'); form.submit(); }"
                + "else if (typeof postToIframe === 'function') { postToIframe(JSON.stringify({action: 'submit', formId: '" + id + "'})); }"
                + "})()");
    }

    /**
     * Whether a payment form was submitted and no result has come back yet.
     */
    public boolean isPaymentFail() {
        return paymentFail;
    }

    /**
     * Lets the web view take the whole screen height, for the bank's pages that follow the
     * form submit.
     */
    public void reArangeMomoeWebview(final Activity activity) {
        // Views may only be changed on the UI thread, and JavaScript interface callbacks arrive on
        // another thread, so the change is posted with runOnUiThread.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = getLayoutParams();
                // A view with no layout params yet has nothing to resize here and is only brought
                // to the front.
                if (params != null) {
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    setLayoutParams(params);
                }
                bringToFront();
                requestLayout();
            }
        });
    }
}
