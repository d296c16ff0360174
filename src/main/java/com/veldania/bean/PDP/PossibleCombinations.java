/*
 * Holds one combination string with its amount and its combination hash, all as strings.
 */
package com.veldania.bean.PDP;

public class PossibleCombinations {
    public String combination;
    public String amount;
    public String combinationhash;
}
