/*
 * Reports whether an activation code passed verification, with a message when it did not.
 */
package com.syverio.client.core.activationcode;

/**
 * 校验激活码结果
 */
public interface XGVerifyActivationCodeListener {
    void verifyActivationCodeSuccess();

    void verifyActivationCodeFail(String errorMsg);
}
