// Stand-in for AdFalcon's error codes: no request is ever made, so none is reported.
package com.noqoush.adfalcon.android.sdk.constant;

public enum ADFErrorCode {
}
