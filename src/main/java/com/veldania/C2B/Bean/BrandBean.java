package com.veldania.C2B.Bean;

/**
 * A mobile brand of the C2B brand spinner; id "-1" marks the "Select ..." placeholder.
 */
public class BrandBean {
    public String id;
    public String label;
}
