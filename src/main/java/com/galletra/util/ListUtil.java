/*
 * Returns a shallow copy in a new ArrayList; the elements are shared with the source.
 */
package com.galletra.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {
	public static <T> List<T> clone(List<T> list) {
		return new ArrayList<T>(list);
	}
}
