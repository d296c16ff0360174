/*
 * Declares an empty class with no fields or methods, so instances carry no state.
 */
package com.veldania.bean.PLP;

public class TopBrandFilterBean {
}
