// Stand-in for the QQ SDK's UiError: no QQ app here, so the stand-in Tencent never reports one.
package com.tencent.tauth;

public class UiError {
}
