/*
 * A mutable boolean holder that starts false and is set directly.
 */
package com.galletra.util;

public class BooleanWrapper {
	public boolean value = false;
}
