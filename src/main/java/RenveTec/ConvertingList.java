/*
 * Extends the converting collection with List's index operations over the same backing List. Reads
 * by index wrap the stored IN_T, writes unwrap the given OUT_T, and both searches and removal by
 * index use the same conversions. List iterators and subList views are anonymous subclasses that
 * route wrap and unwrap back to this list and inherit its readOnly flag. As a result, a sublist
 * changes the parent's storage through the same conversions.
 */
package RenveTec;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

/**
 * 
 * Simple abstract implementation of a typesafe List.
 * 
 */
public abstract class ConvertingList<OUT_T, IN_T>
    extends ConvertingCollection<OUT_T, IN_T>
    implements List < OUT_T > {
  /**
   * The same object the superclass holds, kept here typed as List for the index methods.
   */
  private List wrapped = null;

  public ConvertingList(List list, boolean readOnly) {
    super(list, readOnly);
    wrapped = list;
  }

  public void add(int index, OUT_T obj) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    wrapped.add(index, unwrapValue(obj));
  }

  public boolean addAll(int index, Collection < ? extends OUT_T > list) {
    throw new RuntimeException("AddAll is not yet implemented.");
  }

  public OUT_T get(int index) {
    return wrapValue( (IN_T) wrapped.get(index));
  }

  public int indexOf(Object obj) {
    // The argument is unwrapped, so the search compares stored IN_T values; a null argument
    // searches for null.
    return wrapped.indexOf(unwrapValue( (OUT_T) obj));
  }

  public int lastIndexOf(Object obj) {
    return wrapped.lastIndexOf(unwrapValue( (OUT_T) obj));
  }

  public ListIterator < OUT_T > listIterator(int index) {
    return new ConvertingListIterator < OUT_T, IN_T > (wrapped.listIterator(index), readOnly) {
      @Override
      protected OUT_T wrap(IN_T o) {
        return ConvertingList.this.wrap(o);
      }

      @Override
      protected IN_T unwrap(OUT_T o) {
        return ConvertingList.this.unwrap(o);
      }
    };
  }

  public ListIterator < OUT_T > listIterator() {
    // Starts before the first element.
    return listIterator(0);
  }

  public OUT_T remove(int index) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    // Returns the removed stored value, converted to OUT_T.
    return wrapValue( (IN_T) wrapped.remove(index));
  }

  public OUT_T set(int index, OUT_T obj) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    // Returns the value previously at the index, converted to OUT_T.
    return wrapValue( (IN_T) wrapped.set(index, unwrapValue(obj)));
  }

  public List < OUT_T > subList(int fromIndex, int toIndex) {
    // The view is backed by wrapped.subList, so changes made through it reach this list.
    return new ConvertingList < OUT_T, IN_T > (wrapped.subList(fromIndex, toIndex), readOnly) {
      @Override
      protected OUT_T wrap(IN_T o) {
        return ConvertingList.this.wrap(o);
      }

      @Override
      protected IN_T unwrap(OUT_T o) {
        return ConvertingList.this.unwrap(o);
      }
    };
  }
}
