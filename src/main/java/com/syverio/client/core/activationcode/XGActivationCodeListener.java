/*
 * Callbacks for the activation-code flow: one for success, and one that carries the failure
 * message.
 */
package com.syverio.client.core.activationcode;

/**
 * 激活码流程结果
 */
public interface XGActivationCodeListener {
    void ActivatedSuccess();

    void ActivatedFail(String errorMsg);
}
