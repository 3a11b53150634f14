// Stand-in for QQ open SDK (not available here): the error handed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
}
