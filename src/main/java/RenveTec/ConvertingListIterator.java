/*
 * Extends the converting iterator with ListIterator's backward movement and in-place edits.
 * previous converts each value through wrap, while add and set convert the given OUT_T through
 * unwrap; null passes through both unchanged. The readOnly flag blocks add and set as well as the
 * inherited remove.
 */
package RenveTec;

import java.util.ListIterator;

/**
 * 
 * Simple abstract implementation of a wrapping ListIterator.
 * 
 */
abstract class ConvertingListIterator<OUT_T, IN_T>
    extends ConvertingIterator<OUT_T, IN_T>
    implements ListIterator < OUT_T > {
  /**
   * The same object the superclass holds, kept here typed as ListIterator.
   */
  private ListIterator wrapped = null;

  public ConvertingListIterator(ListIterator list, boolean readOnly) {
    super(list, readOnly);
    wrapped = list;
  }

  /**
   * Declared here because the base iterator only reads values and needs no reverse conversion.
   */
  protected abstract IN_T unwrap(OUT_T obj);

  protected final IN_T unwrapValue(OUT_T outValue) {
    return (outValue == null) ? null : unwrap(outValue);
  }

  public void add(OUT_T obj) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
    }
    else {
      wrapped.add(unwrapValue(obj));
    }
  }

  public boolean hasPrevious() {
    return wrapped.hasPrevious();
  }

  public int nextIndex() {
    return wrapped.nextIndex();
  }

  public OUT_T previous() {
    return wrapValue( (IN_T) wrapped.previous());
  }

  public int previousIndex() {
    return wrapped.previousIndex();
  }

  public void set(OUT_T obj) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
    }
    else {
      // Replaces the element last returned by next or previous, following the ListIterator
      // contract of the wrapped iterator.
      wrapped.set(unwrapValue(obj));
    }
  }
}
