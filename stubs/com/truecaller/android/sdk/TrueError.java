/*
 * Stand-in for Truecaller's TrueError (com.truecaller.android.sdk:truesdk), which no registry here
 * serves: the error of a profile request.
 */
package com.truecaller.android.sdk;

/**
 * Truecaller's TrueError also carries an error type; this one carries nothing.
 */
public class TrueError {

    TrueError() {
    }
}
