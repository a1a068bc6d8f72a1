/** Stand-in for the QQ SDK's QQToken (the QQ SDK is not served): the signed-in QQ account's token. */
package com.tencent.connect.auth;

/**
 * Holds nothing, unlike the SDK's token with openid and access token.
 */
public class QQToken {
}
