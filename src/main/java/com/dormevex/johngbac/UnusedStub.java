/*
 * Holds no members; the final class cannot be instantiated or subclassed.
 */
package com.dormevex.johngbac;

public final class UnusedStub
{
	private UnusedStub()
	{
	}
}
