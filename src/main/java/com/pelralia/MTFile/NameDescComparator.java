/*
 * Orders FileItem objects by name in reverse by comparing the second name with the first; anything
 * other than FileItem fails the cast.
 */
package com.pelralia.MTFile;

import java.util.Comparator;

final class NameDescComparator implements Comparator {
	
	final FileManager owner;
	
	
	NameDescComparator(final FileManager _owner) {
		owner = _owner;
		return;
	}
	
	
	public final int compare(final Object first, final Object second) {
		final String secondName = ((FileItem)second).name;
		final String firstName = ((FileItem)first).name;
		return secondName.compareTo(firstName);
	}
	
}
