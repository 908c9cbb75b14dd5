/*
 * Token type holding one class-wide int count that starts at zero.
 */
package RenveTec;

public class Counter implements Token
{

    static int count = 0;


}
