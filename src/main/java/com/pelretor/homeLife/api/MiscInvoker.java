/*
 * Concrete invoker with no members of its own; it only inherits AppApiInvoker's request helpers.
 */
package com.pelretor.homeLife.api;

import com.pelretor.homeLife.cyrarex.AppApiInvoker;

public class MiscInvoker extends AppApiInvoker
{
}
