/*
 * Builds, but does not show, the confirmation dialog that AuthActivity shows on back press. The
 * positive button's listener receives this object, whose holder carries the activity, and the
 * negative button only dismisses the dialog.
 */
package com.alipay.sdk.auth;

import android.app.AlertDialog;

/**
 * Asks whether to leave the auth page; its cancel button is CancelClickListener.
 */
final class AuthDialog
{
  final AlertDialog dialog;
  final Holder holder;
  
  static final class Holder
  {
    final AuthActivity activity;
    
    Holder(AuthActivity activity)
    {
      this.activity = activity;
    }
  }
  
  AuthDialog(AuthActivity activity)
  {
    this.holder = new Holder(activity);
    this.dialog = new AlertDialog.Builder(activity)
      .setMessage("确定要取消授权吗？")
      .setPositiveButton("取消授权", new CancelClickListener(this))
      .setNegativeButton("继续授权", null)
      .create();
  }
}
