/*
 * Links BlockedHistoryFragment to its binding: bind builds a BlockedHistoryFragment_ViewBinding
 * over the given source and returns it as the Unbinder to release later.
 */
package pl.calnovik.numberblacklist.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BlockedHistoryFragment_ViewBinder implements ViewBinder<BlockedHistoryFragment> {
  @Override
  public Unbinder bind(Finder finder, BlockedHistoryFragment target, Object source) {
    return new BlockedHistoryFragment_ViewBinding<>(target, finder, source);
  }
}
