/*
 * Fixes the task typing over TaskBase and passes context and viewer straight through to it.
 */
package com.pelretor.homeLife.cyrarex;

import android.content.Context;

import cyrarex.android.tasks.IProgressViewer;
import cyrarex.android.tasks.TaskBase;

/*
 * Task基类，默认构造函数指派TaskSilentExceptsErrorViewer作为viewer
 */
public abstract class AppTaskBase<TParameter,TResult> extends TaskBase<TParameter,TResult>
{
	public AppTaskBase(Context context)
	{
		super(context,new TaskSilentExceptsErrorViewer());
	}
	
	/**
	 * Lets a caller show progress, for example with a masking dialog, instead of the silent
	 * default viewer.
	 */
	public AppTaskBase(Context context,IProgressViewer progressViewer)
	{
		super(context,progressViewer);
	}
}
