package com.alipay.sdk.protocol;

public enum ActionType
{
  /** Open a page; params[0] is its URL. */
  WapPay
}
