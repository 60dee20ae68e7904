package com.pelralia.MTFile;

import java.util.Comparator;

/**
 * Orders FileItem entries by one joined text key of type, date text, extension and name.
 */
final class EntryOrderComparator implements Comparator
{
	final FileManager browser;

	EntryOrderComparator(FileManager fileManager)
	{
		browser = fileManager;
	}

	@Override
	public final int compare(Object obj, Object obj1)
	{
		FileItem fileItem = (FileItem)obj;
		FileItem fileItem1 = (FileItem)obj1;
		String sA1 = (new StringBuilder(String.valueOf(String.valueOf(fileItem.type)))).append(fileItem.dateText).append(fileItem.extension).append(fileItem.name).toString();
		String sA = (new StringBuilder(String.valueOf(String.valueOf(fileItem1.type)))).append(fileItem1.dateText).append(fileItem1.extension).append(fileItem1.name).toString();
		// Compares the second key against the first, so entries come out in descending order of
		// that joined key.
		return sA.compareTo(sA1);
	}
}
