/*
 * Declares an empty abstract class; it has no members or behaviour.
 */
package com.obrerex.base.magicrampage;

public abstract class ReservedBaseB { }
