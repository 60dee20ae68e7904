/*
 * Orders FileItem objects by name using case-sensitive String.compareTo, ascending;
 * FileManager.Sort uses it for the name key unless the order is descend.
 */
package com.pelralia.MTFile;

import java.util.Comparator;

final class NameAscendComparator implements Comparator
{
  NameAscendComparator(FileManager m)
  {
  	browser = m;
  }
  //  * Attributes
  final FileManager browser;
  //  * Public Methods
  @Override
  public final int compare(Object first, Object second)
  {
    // Non-FileItem arguments throw ClassCastException and a null first name throws
    // NullPointerException.
    return (((FileItem) first).name).compareTo(((FileItem) second).name);
  }

}
