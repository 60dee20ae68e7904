package com.pelralia.MTFile;

import java.util.Comparator;

final class NameDescComparator implements Comparator {
	
	final FileManager owner;
	
	
	NameDescComparator(final FileManager _owner) {
		owner = _owner;
		return;
	}
	
	
	/**
	 * The arguments are swapped, so names sort in descending order.
	 */
	public final int compare(final Object _obj1, final Object _obj2) {
		final String name1 = ((FileItem)_obj2).name;
		final String name2 = ((FileItem)_obj1).name;
		return name1.compareTo(name2);
	}
	
}
