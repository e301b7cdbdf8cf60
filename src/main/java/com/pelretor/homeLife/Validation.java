/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelretor.homeLife;

public final class Validation {}
