/*
 * Handles the dialog's cancel button by cancelling the dialog, clearing the activity's canceled
 * flag, opening the activity's url with resultCode=150 appended, and then finishing the activity.
 */
package com.alipay.sdk.auth;

import android.content.DialogInterface;

final class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final AuthDialog authDialog;
  
  CancelClickListener(AuthDialog authDialog)
  {
    this.authDialog = authDialog;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    this.authDialog.dialog.cancel();
    this.authDialog.holder.activity.canceled = false;
    StringBuilder resultUrl = new StringBuilder();
    resultUrl.append(this.authDialog.holder.activity.url);
    resultUrl.append("?resultCode=150");
    AuthSession.openUrl(this.authDialog.holder.activity, resultUrl.toString());
    this.authDialog.holder.activity.finish();
  }
}
