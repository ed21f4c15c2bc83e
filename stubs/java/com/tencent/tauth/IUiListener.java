// Stand-in for the QQ connect SDK (com.tencent.tauth.IUiListener): result callback of a QQ request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
