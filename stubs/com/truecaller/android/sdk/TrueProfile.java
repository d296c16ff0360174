/*
 * Stand-in for Truecaller's TrueProfile (com.truecaller.android.sdk:truesdk), which no registry here
 * serves: the profile a user shares.
 */
package com.truecaller.android.sdk;

public class TrueProfile {

    /**
     * Truecaller's TrueProfile has more fields, such as city and gender.
     */
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String email;
}
