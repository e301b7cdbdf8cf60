/*
 * Static helpers that open the dialer, show short or long toasts, and show alert, confirm and list
 * dialogs, each built on the caller's Context. The message helpers follow one rule: a non-null msg
 * is used before msgResId, and when both are null nothing is shown. Each dialog with a message
 * uses the text_common_alert title and the shared confirm or cancel strings. The confirmNoMessage
 * variants make the dialog impossible to dismiss with back or an outside touch.
 */
package com.pelretor.homeLife;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cyrarex.android.utilities.EmptyUtil;
import cyrarex.android.utilities.ExceptionUtil;
import cyrarex.android.utilities.misc.Action0;

public final class Behaviors
{
    /**
     * Returns quietly when EmptyUtil reports the number empty. ACTION_DIAL only opens the dialer
     * with the number filled in; no call is placed.
     */
    public static void callPhone(Context context, String phoneNumber)
    {
        ExceptionUtil.assertArgumentNotNull(context, "context");

        if (EmptyUtil.isEmpty(phoneNumber, true))
        {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }
    
    public static void toastMessage(Context context, String msg, Integer msgResId)
    {
        if (msg != null)
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        else if (msgResId != null)
            Toast.makeText(context, msgResId, Toast.LENGTH_SHORT).show();
    }
    
    public static void toastLongMessage(Context context, String msg, Integer msgResId)
    {
        if (msg != null)
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        else if (msgResId != null)
            Toast.makeText(context, msgResId, Toast.LENGTH_LONG).show();
    }
    
    /**
     * The callback runs both on confirm and on cancel, so the caller continues the same way either
     * way. With a null callback, confirm just dismisses the dialog.
     */
    public static void alertMessage(Context context, String msg, Integer msgResId, final Action0 callback)
    {
        Builder ab = new AlertDialog.Builder(context);
        if (msg != null)
            ab.setMessage(msg);
        else if (msgResId != null)
            ab.setMessage(msgResId.intValue());
        else
            ab = null;

        if (ab == null)
            return;

        ab.setTitle(R.string.text_common_alert);
        ab.setPositiveButton(R.string.text_common_confirm, callback == null ? null : new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                callback.run();
            }
        });
        if (callback != null)
        {
            ab.setOnCancelListener(new OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    callback.run();
                }
            });
        }
        ab.create().show();
    }

    public static void confirmMessage(Context context, String msg, Integer msgResId, OnClickListener callback)
    {
        confirmMessage(context, msg, msgResId, callback, null);
    }

    /**
     * The negative button calls dialog.cancel(), so pressing it and pressing back both reach
     * cancelCallback. The four-argument overload passes null here.
     */
    public static void confirmMessage(Context context, String msg, Integer msgResId, OnClickListener confirmCallback, OnCancelListener cancelCallback)
    {
        Builder ab = new AlertDialog.Builder(context);
        if (msg != null)
            ab.setMessage(msg);
        else if (msgResId != null)
            ab.setMessage(msgResId.intValue());
        else
            ab = null;

        if (ab == null)
            return;

        ab.setTitle(R.string.text_common_alert);
        ab.setNegativeButton(R.string.text_common_cancel, new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        ab.setPositiveButton(R.string.text_common_confirm, confirmCallback);
        ab.setOnCancelListener(cancelCallback);

        ab.create().show();
    }

    /**
     * Same as the other overload, except that text replaces the standard cancel label on the
     * negative button.
     */
    public static void confirmMessage(Context context, String text, String msg, Integer msgResId, OnClickListener confirmCallback, OnCancelListener cancelCallback)
    {
        Builder ab = new AlertDialog.Builder(context);
        if (msg != null)
            ab.setMessage(msg);
        else if (msgResId != null)
            ab.setMessage(msgResId.intValue());
        else
            ab = null;

        if (ab == null)
            return;

        ab.setTitle(R.string.text_common_alert);
        ab.setNegativeButton(text, new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        ab.setPositiveButton(R.string.text_common_confirm, confirmCallback);
        ab.setOnCancelListener(cancelCallback);

        ab.create().show();
    }

    /**
     * Back and outside touches are disabled, so the confirm button is the user's way to close it;
     * cancelCallback fires only if cancel() is called in code.
     */
    public static void confirmNoMessage(Context context, String msg, Integer msgResId, OnClickListener confirmCallback, OnCancelListener cancelCallback)
    {
        Builder ab = new AlertDialog.Builder(context);
        if (msg != null)
            ab.setMessage(msg);
        else if (msgResId != null)
            ab.setMessage(msgResId.intValue());
        else
            ab = null;
        if (ab == null)
            return;
        ab.setTitle(R.string.text_common_alert);
        ab.setPositiveButton(R.string.text_common_confirm, confirmCallback);
        ab.setOnCancelListener(cancelCallback);

        AlertDialog ad = ab.create();
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        ad.show();
        
    }
    
    

    /**
     * Same as the other overload, except that text labels the positive button.
     */
    public static void confirmNoMessage(Context context, String text, String msg, Integer msgResId, OnClickListener confirmCallback, OnCancelListener cancelCallback)
    {
        Builder ab = new AlertDialog.Builder(context);
        if (msg != null)
            ab.setMessage(msg);
        else if (msgResId != null)
            ab.setMessage(msgResId.intValue());
        else
            ab = null;
        if (ab == null)
            return;
        ab.setTitle(R.string.text_common_alert);
        ab.setPositiveButton(text, confirmCallback);
        ab.setOnCancelListener(cancelCallback);

        AlertDialog ad = ab.create();
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    /**
     * The items array takes priority over itemsResId; with both null the dialog shows only the
     * title and a cancel button. The listener receives the tapped index.
     */
    public static void chooseFromList(Context context, String title, String[] items, Integer itemsResId, OnClickListener listener)
    {
        Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(title);
        
        if (items != null)
            ab.setItems(items, listener);
        else if (itemsResId != null)
            ab.setItems(itemsResId, listener);
        
        ab.setNegativeButton(R.string.text_common_cancel, new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        ab.create().show();
    }
}
