package com.veldania.bean;

/**
 * <h1>VolleyResponse</h1>
 * Common base type for response beans.
 */
public class VolleyResponse {

}
