package RenveTec;

/**
 * Marker interface.
 */
interface Token {
}
