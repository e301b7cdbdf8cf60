/*
 * Ignores a task's start, progress and cancel callbacks and speaks up only on failure. When the
 * completion info carries an exception, the error is turned into a message, with the default text
 * or resource id as fallback, and shown as an alert dialog in an activity or as a toast in any
 * other context.
 */
package com.pelretor.homeLife.cyrarex;

import android.app.Activity;
import android.content.Context;

import com.pelretor.homeLife.Behaviors;
import com.pelretor.homeLife.MiscHelpers;

import cyrarex.android.tasks.IProgressViewer;
import cyrarex.android.tasks.ProgressResultType;
import cyrarex.android.tasks.TaskExceptionInfo;
import cyrarex.android.utilities.EmptyUtil;

public class TaskSilentExceptsErrorViewer implements IProgressViewer
{
	/**
	 * Only one of the two defaults is set, depending on the constructor; both are passed on to
	 * translateErrorMessage.
	 */
	private String defaultMessage;
	private Integer defaultMessageResId;
	public TaskSilentExceptsErrorViewer()
	{
		this(null);
	}
	
	public TaskSilentExceptsErrorViewer(String defaultMessage)
	{
		this.defaultMessage=defaultMessage;
	}
	
	public TaskSilentExceptsErrorViewer(int defaultMessageResId)
	{
		this.defaultMessageResId=defaultMessageResId;
	}
	@Override
	public void startingExecution(Context context)
	{
		//don't anything
	}
	
	@Override
	public void setProgress(Long currentProgress, Long totalProgress)
	{
		//don't anything
	}
	
	@Override
	public void executionCompleted(Context context,ProgressResultType resultType,IProgressViewer.IProgressResultExtraInfo resultExtraInfo)
	{
		// Completion info of any other kind, including null, shows nothing, whatever the result
		// type.
		if(resultExtraInfo instanceof TaskExceptionInfo)
		{
			Throwable error = ((TaskExceptionInfo)resultExtraInfo).getError();
			String msg = MiscHelpers.translateErrorMessage(context, error, defaultMessage, defaultMessageResId);
			// An empty translated message is not shown at all.
			if(!EmptyUtil.isEmpty(msg))
			{
				if(context instanceof Activity)
				{
					// One fixed message is not alerted in an activity; the toast path has no such
					// check.
					if(!msg.equals("\u8bfb\u53d6\u6570\u636e\u65f6\u53d1\u751f\u9519\u8bef\u3002\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001\u662f\u5426\u5b8c\u597d\u5e76\u4e14\u91cd\u65b0\u5c1d\u8bd5\u3002"))
					Behaviors.alertMessage(context, msg, null, null);
				}
				else
				{
					Behaviors.toastMessage(context, msg, null);
				}
			}
		}
	}

	@Override
	public void setCancelCallback(ICancelCallback callback)
	{
		// not support cancel
	}
}
