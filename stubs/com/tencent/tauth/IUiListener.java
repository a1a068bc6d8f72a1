/** Stand-in for the QQ SDK's IUiListener (the QQ SDK is not served): answer of a sign-in/share request. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
