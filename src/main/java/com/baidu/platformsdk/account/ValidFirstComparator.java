/*
 * Used by RecordCache.selectBest when there are no internal records, so that the first signed
 * record after sorting is also the newest signed one.
 */
package com.baidu.platformsdk.account;

import java.util.Comparator;

// Records with a sign come first, then newer records first.
final class ValidFirstComparator
  implements Comparator
{
  @Override
  public final int compare(Object object1, Object object2)
  {
    int result = -1;
    PassportInfo first = (PassportInfo)object1;
    PassportInfo second = (PassportInfo)object2;
    // This test is false only when first has a sign and second has none, which leaves the result
    // at -1.
    if (!first.hasSign() || second.hasSign())
    {
      if (!first.hasSign() && second.hasSign())
      {
        result = 1;
      }
      else
      {
        // Both records have the same sign state: the result is -1 when first is newer, 1 when it
        // is older and 0 when they are equal; for example 200 against 100 gives -1.
        long l1 = first.signMillis;
        long l2 = second.signMillis;
        if (l1 <= l2)
          result = l1 < l2 ? 1 : 0;
      }
    }
    return result;
  }
}
