// Stand-in for the QQ SDK's IUiListener: no QQ app here; the stand-in Tencent answers shares through onComplete.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
