/*
 * Shows a toast at the end of a task, chosen only by whether the result type is SUCCESS; start,
 * progress and cancel callbacks do nothing.
 */
package com.pelretor.homeLife.cyrarex;

import android.content.Context;

import com.pelretor.homeLife.Behaviors;

import cyrarex.android.tasks.IProgressViewer;
import cyrarex.android.tasks.ProgressResultType;

public class ToastResultProgressViewer implements IProgressViewer
{
	/**
	 * Each constructor fills one pair, texts or resource ids, and leaves the other pair null;
	 * Behaviors.toastMessage receives both values of the chosen pair.
	 */
	private String successMessage;
	private String failMessage;
	private Integer successMessageResId;
	private Integer failMessageResId;
	public ToastResultProgressViewer(int successMessageResId,int failMessageResId)
	{
		this.successMessageResId=successMessageResId;
		this.failMessageResId=failMessageResId;
	}
	
	public ToastResultProgressViewer(String successMessage,String failMessage)
	{
		this.successMessage=successMessage;
		this.failMessage=failMessage;
	}
	

	@Override
	public void startingExecution(Context context)
	{
		// don't anything
	}

	@Override
	public void setProgress(Long currentProgress, Long totalProgress)
	{
		// don't anything
	}

	@Override
	public void executionCompleted(Context context, ProgressResultType resultType, IProgressResultExtraInfo resultExtraInfo)
	{
		// Any result type other than SUCCESS shows the fail message.
		if(resultType==ProgressResultType.SUCCESS)
		{
			Behaviors.toastMessage(context, successMessage, successMessageResId);
		}
		else
		{
			Behaviors.toastMessage(context, failMessage, failMessageResId);
		}
	}
	
	@Override
	public void setCancelCallback(ICancelCallback callback)
	{
		// not support cancel
	}
}
