/*
 * Presents an untyped backing Collection as a typed Collection of OUT_T by converting each stored
 * IN_T through wrap when it is read, and each OUT_T through unwrap when it is stored or looked up.
 * Null is never passed to wrap or unwrap; it passes through both ways unchanged. The readOnly flag
 * is checked before the mutating methods shown (add, clear, remove, removeAll, retainAll), and it
 * is handed to the iterator so that removal through the iterator obeys it too. Subclasses supply
 * only the two conversion methods.
 */
package RenveTec;

import java.util.Collection;
import java.util.Iterator;

/**
 * 
 * Simple abstract implementation of a typesafe Collection that converts its input type(s).
 * 
 */
abstract class ConvertingCollection<OUT_T, IN_T>
    implements Collection < OUT_T > {
  /**
   * Holds the stored IN_T values; size and isEmpty read it directly, so counts reflect stored
   * entries without any conversion.
   */
  private Collection wrapped = null;

  protected boolean readOnly = false;

  public ConvertingCollection(Collection list, boolean readOnly) {
    wrapped = list;
    this.readOnly = readOnly;
  }

  /**
   * Called only with non-null values, through wrapValue.
   */
  protected abstract OUT_T wrap(IN_T obj);

  /**
   * Called only with non-null values, through unwrapValue.
   */
  protected abstract IN_T unwrap(OUT_T obj);

  protected final OUT_T wrapValue(IN_T inValue) {
    return (inValue == null) ? null : wrap(inValue);
  }

  protected final IN_T unwrapValue(OUT_T outValue) {
    return (outValue == null) ? null : unwrap(outValue);
  }

  public boolean add(OUT_T obj) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    return wrapped.add(unwrapValue(obj));
  }

  public boolean addAll(Collection < ? extends OUT_T > list) {
    throw new RuntimeException("AddAll is not yet implemented.");
  }

  public void clear() {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    wrapped.clear();
  }

  public boolean contains(Object o) {
    // The cast is unchecked, so an argument of another type reaches unwrap as it is.
    return wrapped.contains(unwrapValue( (OUT_T) o));
  }

  public boolean containsAll(Collection list) {
    Iterator iter = list.iterator();

    while (iter.hasNext()) {
      // Each element is checked through contains, so it is unwrapped first; an empty argument
      // returns true.
      if (!contains(iter.next())) {
        return false;
      }
    }

    return true;
  }

  public boolean isEmpty() {
    return wrapped.isEmpty();
  }

  public Iterator < OUT_T > iterator() {
    // The anonymous iterator routes wrap back to this collection and shares its readOnly flag, so
    // iterator removal is refused the same way.
    return new ConvertingIterator < OUT_T, IN_T > (wrapped.iterator(), readOnly) {
      @Override
      public OUT_T wrap(IN_T o) {
        return ConvertingCollection.this.wrap(o);
      }
    };
  }

  public boolean remove(Object o) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    return wrapped.remove(unwrapValue( (OUT_T) o));
  }

  public boolean removeAll(Collection list) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    boolean ret = false;
    Iterator iter = list.iterator();

    while (iter.hasNext()) {
      // Each call removes one matching stored entry, and the result is true if at least one call
      // removed something.
      if (remove(iter.next()) == true) {
        ret = true;
      }
    }

    return ret;
  }

  public boolean retainAll(Collection list) {
    if (readOnly) {
        throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    boolean ret = false;
    // Walks this collection's own converting iterator, so the argument's contains sees OUT_T
    // values while iter.remove deletes from the backing collection.
    Iterator iter = iterator();

    while (iter.hasNext()) {
      Object obj = iter.next();

      if (list.contains(obj) == false) {
        iter.remove();
        ret = true;
      }
    }

    return ret;
  }

  public int size() {
    return wrapped.size();
  }

  public Object[] toArray() {
    // The array is sized exactly to size(), so the reflective allocation below is never needed.
    return toArray(new Object[size()]);
  }

  public < T > T[] toArray(T[] array) {
    // For a size of 3, a zero-length argument is replaced by a new array of length 3 with the same
    // component type; an argument of length 5 receives the elements at 0 to 2 and a null at index
    // 3.
    if (array.length < size()) {
      array = (T[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), size());
    }

    Iterator iter = iterator();
    int idx = 0;

    while (iter.hasNext()) {
      array[idx] = (T) iter.next();
      idx++;
    }

    // If the array is larger than the collection, the slot
    // after the last element is set to null
    if (array.length > size()) {
      array[size()] = null;
    }

    return array;
  }
}
