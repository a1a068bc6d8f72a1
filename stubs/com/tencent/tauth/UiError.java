/** Stand-in for the QQ SDK's UiError (the QQ SDK is not served): a failed request. */
package com.tencent.tauth;

/**
 * No errorCode, errorMessage or errorDetail here, unlike the SDK's UiError.
 */
public class UiError {
}
