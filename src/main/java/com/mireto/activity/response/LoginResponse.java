/*
 * Login reply type that adds nothing to BaseResponse.
 */
package com.mireto.activity.response;

public class LoginResponse extends BaseResponse {
}
