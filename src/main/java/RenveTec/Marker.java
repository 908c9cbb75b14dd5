/*
 * Package-private Token type with no members; ExtendedMarker extends it.
 */
package RenveTec;

class Marker implements Token
{

}
