/*
 * Marker subtype that is also a Token and adds no members.
 */
package RenveTec;

public class ExtendedMarker extends Marker implements Token
{

}
