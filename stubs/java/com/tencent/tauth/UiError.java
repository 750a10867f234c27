// Stand-in for the QQ SDK (com.tencent.tauth), which no registry serves: the error a failed QQ
// login reports.
package com.tencent.tauth;

/**
 * Holds no code or message, unlike the QQ SDK's UiError.
 */
public class UiError {
}
