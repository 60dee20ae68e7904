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
  public final int compare(Object detail1, Object detail2)
  {
    // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones.
    return (((FileItem) detail1).name).compareTo(((FileItem) detail2).name);
  }

}
