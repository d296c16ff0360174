/*
 * Adds three argument-free action callbacks to the Context-supplying ConvertViewInterface
 * contract.
 */
package com.veldania.listener;

public interface GetAutoLikeInterface extends ConvertViewInterface {
    void verifyLiker();

    void openCLP();

    void userAutoLike();
}
