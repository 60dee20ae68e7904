/*
 * Sorts FileItem entries in descending order of a string key made by joining type, date text,
 * extension and name, compared character by character.
 */
package com.pelralia.MTFile;

import java.util.Comparator;

final class EntryOrderComparator implements Comparator
{
	final FileManager browser;

	EntryOrderComparator(FileManager fileManager)
	{
		browser = fileManager;
	}

	@Override
	public final int compare(Object first, Object second)
	{
		FileItem firstItem = (FileItem)first;
		FileItem secondItem = (FileItem)second;
		String firstKey = (new StringBuilder(String.valueOf(firstItem.type))).append(firstItem.dateText).append(firstItem.extension).append(firstItem.name).toString();
		String secondKey = (new StringBuilder(String.valueOf(secondItem.type))).append(secondItem.dateText).append(secondItem.extension).append(secondItem.name).toString();
		// The arguments are swapped to give descending order, and the type is compared as decimal
		// text, so type 9 sorts before type 10.
		return secondKey.compareTo(firstKey);
	}
}
