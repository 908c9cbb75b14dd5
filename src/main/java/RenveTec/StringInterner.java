/*
 * Returns one shared String for each distinct character run of a StringBuffer, using a chained
 * hash table with a seeded hash. Lookups compare the buffer in place, so a substring is created
 * only on a miss. The table starts with 32 buckets and doubles once it holds as many entries as
 * there are buckets.
 */
package RenveTec;

class StringInterner {

  // Inner Entry class for hash table
  class Entry {
    public String value;
    public int hash;
    public Entry next;

    public Entry(String s, int i, Entry entry) {
      value = s;
      hash = i;
      next = entry;
    }
  }

  private Entry[] buckets;
  /**
   * Always the bucket count minus one (a power of two minus one), so key & bucketMask picks a
   * bucket.
   */
  private int bucketMask;
  private int count;
  private int hashSeed;

  public StringInterner() {
    bucketMask = 31;
    buckets = new Entry[bucketMask + 1];
    hashSeed = (int)MapUtils.seed();
  }

  public String intern(StringBuffer buffer, int offset, int limit) {
    int key = 0;
    int length = limit - offset;
    // Empty or reversed ranges return "" without touching the table.
    if (length <= 0)
      return "";
    // The length is mixed in with the seed, so runs of different length start from different
    // states.
    int i = hashSeed + length;
    key = i + (buffer.charAt(offset) ^ i << 7);
    for (int j = offset + 1; j < limit; j++)
      key += buffer.charAt(j) ^ key << 7;

    // Final mixing of the hash bits
    key -= key >> 17;
    key -= key >> 11;
    key -= key >> 5;
    // The stored hash is compared before the characters, so most non-matching entries are rejected
    // cheaply.
    for (Entry entry = buckets[key & bucketMask]; entry != null; entry = entry.next)
      if (entry.hash == key && matchesBuffer(entry.value, buffer, offset, limit))
        return entry.value;

    return addEntry(buffer.substring(offset, limit), key);
  }

  private String addEntry(String value, int key) {
    int index = key & bucketMask;
    Entry entry = new Entry(value, key, buckets[index]);
    buckets[index] = entry;
    // The test reads count before it is incremented. With mask 31, adding the 32nd entry triggers
    // a resize.
    if (count++ == bucketMask)
      resize();
    return value;
  }

  private void resize() {
    // For example, mask 31 becomes 63 and the array grows to 64 buckets.
    int i = (bucketMask << 1) + 1;
    Entry aentry[] = new Entry[i + 1];
    Entry aentry1[] = buckets;
    for (int j = 0; j < aentry1.length; j++) {
      for (Entry entry = aentry1[j]; entry != null;) {
        // Entries are rehashed from their stored hash, not recomputed, and each moved entry is
        // placed at the head of its new chain.
        int k = entry.hash & i;
        Entry entry1 = entry.next;
        entry.next = aentry[k];
        aentry[k] = entry;
        entry = entry1;
      }
    }

    buckets = aentry;
    bucketMask = i;
  }

  /**
   * Lengths are checked first, then each char in turn.
   */
  public static boolean matchesBuffer(String key, StringBuffer data, int start, int end) {
    int length = end - start;
    if (length != key.length())
      return false;
    for (int i = 0; i < length; i++)
      if (key.charAt(i) != data.charAt(start + i))
        return false;
    return true;
  }
}
