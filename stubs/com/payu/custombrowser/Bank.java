/*
 * Stand-in for PayU's custom browser Bank (com.payu:payu-custom-browser), which no registry here
 * serves: the bank page helper that the browser hands to its callbacks. No browser opens here, so none
 * is ever made.
 */
package com.payu.custombrowser;

public class Bank {

    Bank() {
    }
}
