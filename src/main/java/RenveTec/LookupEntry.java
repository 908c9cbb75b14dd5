package RenveTec;

/**
 * An entry of a resource lookup table.
 */
class LookupEntry {
}
