package RenveTec;

/**
 * Marker interface.
 */
interface Marker2 {
}
