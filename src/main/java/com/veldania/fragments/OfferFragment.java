/*
 * Declares an empty class with no fields or methods.
 */
package com.veldania.fragments;

public class OfferFragment {
}
