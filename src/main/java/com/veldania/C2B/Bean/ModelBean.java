package com.veldania.C2B.Bean;

/**
 * A mobile model of the C2B model spinner; id "-1" marks the "Select ..." placeholder.
 */
public class ModelBean {
    public String id;
    public String label;
}
