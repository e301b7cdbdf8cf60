/*
 * Two render modes an activity extender can be given: pull-to-refresh or paging.
 */
package com.pelretor.homeLife.cyrarex;

import cyrarex.android.activities.extenders.IRenderTypeInfo;

public enum RenderTypeKind implements IRenderTypeInfo
{
	PullRefresh,Paging
}
