/*
 * Counts report calls and ignores every argument, so getCount gives how many errors reached this
 * handler.
 */
package RenveTec;

class ErrorCounter implements ErrorHandler {
    private int        count = 0;


    public ErrorCounter() {}


    public void report(int theCode,String theMessage,int theSegmentId,
            String theSegment,String theField,String theInstance,
            String theComponent,int theLoopIndex) {
        count++;
    }


    public int getCount() { return count; }
}
