package com.baidu.platformsdk.account;

import java.util.Comparator;

/**
 * Orders PassportInfo records by signMillis, largest first, so index 0 after sorting is the most
 * recently signed record; equal times compare as 0.
 */
final class NewestFirstComparator
  implements Comparator
{
  @Override
  public final int compare(Object object1, Object object2)
  {
    PassportInfo first = (PassportInfo)object1;
    PassportInfo second = (PassportInfo)object2;
    long l1 = first.signMillis;
    long l2 = second.signMillis;
    int i = 0;
    if (l1 > l2) 
      i = -1;
    if (l1 < l2) 
      i = 1;
    return i;
  }
}
