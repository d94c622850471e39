/*
 * A mutable pair whose public fields can be reassigned. Serializing it needs both values to be
 * Serializable.
 */
package app.util;

import java.io.Serializable;

/**
 * 2个对象的键值对
 */
public final class Pair2<F, S> implements Serializable {

  public F first;
  public S second;

  public Pair2(F first, S second) {
    this.first = first;
    this.second = second;
  }
}
