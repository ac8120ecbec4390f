package com.alipay.sdk.auth;

import android.content.DialogInterface;

final class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final AuthDialog authDialog;
  
  CancelClickListener(AuthDialog paramAuthDialog)
  {
    this.authDialog = paramAuthDialog;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.authDialog.dialog.cancel();
    this.authDialog.holder.activity.canceled = false;
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(this.authDialog.holder.activity.url);
    // For a url U, the opened result is "U?resultCode=150".
    localStringBuilder.append("?resultCode=150");
    // The result URL is opened before the activity finishes.
    AuthSession.openUrl(this.authDialog.holder.activity, localStringBuilder.toString());
    this.authDialog.holder.activity.finish();
  }
}
