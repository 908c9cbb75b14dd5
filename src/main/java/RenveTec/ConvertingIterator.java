/*
 * Adapts an untyped Iterator to yield OUT_T values: hasNext and remove forward to the wrapped
 * iterator, next converts each IN_T through the subclass's wrap, and null passes through without
 * conversion. remove throws when readOnly is set.
 */
package RenveTec;

import java.util.Iterator;

/**
 * 
 * Simple abstract implementation of a wrapping Iterator.
 * 
 */
abstract class ConvertingIterator<OUT_T, IN_T>
    implements Iterator < OUT_T > {
  private Iterator wrapped = null;

  protected boolean readOnly = false;

  public ConvertingIterator(Iterator list, boolean readOnly) {
    wrapped = list;
    this.readOnly = readOnly;
  }

  protected abstract OUT_T wrap(IN_T obj);

  protected final OUT_T wrapValue(IN_T value) {
    return (value == null) ? null : wrap(value);
  }

  public boolean hasNext() {
    return wrapped.hasNext();
  }

  public OUT_T next() {
    // The cast to IN_T is unchecked.
    return wrapValue( (IN_T) wrapped.next());
  }

  public void remove() {
    if (readOnly) {
      throw new UnsupportedOperationException(
          "Operation prohibited: collection is read-only.");
    }
    else {
      wrapped.remove();
    }
  }
}
