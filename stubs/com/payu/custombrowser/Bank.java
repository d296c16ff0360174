/*
 * Stand-in for PayU's custom browser Bank (com.payu:payu-custom-browser), which no registry here
 * serves: the bank page helper that the browser hands to the app's callback (setCBProperties) for its
 * web clients.
 */
package com.payu.custombrowser;

public class Bank {

    Bank() {
    }
}
