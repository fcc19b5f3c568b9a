/*
 * Holds only a log tag constant; the class declares no behavior.
 */
package com.altetor.Zxing;

public class Test 
{
	final static String TAG="Test";
}
