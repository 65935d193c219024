/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which no registry serves: WeChat's answer; errCode 0 ok, -2 cancelled by the user, -4 denied.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
    public String transaction;
}
