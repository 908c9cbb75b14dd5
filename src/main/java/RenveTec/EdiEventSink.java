/*
 * Callback interface for EDI parse events: a general error, a detailed warning, a
 * schema-resolution request, start and end of interchange, functional group, transaction and loop,
 * and each segment. Header events carry the tag, control number and raw segment text.
 */
package RenveTec;

public interface EdiEventSink {
  void fireError( int errorCode , String description );
  void fireWarning( int warnCode , String message , int segmentNumber , String segmentTag , String technicalErrorCode , String segmentErrorCode , String elementErrorCode , int elementPosition );
  void fireResolveSchema( String transactionCode , String standardVersion );
  void fireStartInterchange( String tag , String controlNumber , String fullSegment );
  void fireStartFunctionalGroup( String tag , String controlNumber , String fullSegment );
  void fireStartTransaction( String tag , String controlNumber , String code , String fullSegment );
  void fireStartLoop( String loopName );
  void fireEndLoop();
  /**
   * End events add a count for transactions and functional groups; interchange and loop ends carry
   * none.
   */
  void fireEndTransaction( String tag , String controlNumber , int count , String fullSegment );
  void fireEndFunctionalGroup( String tag , String controlNumber , int count , String fullSegment );
  void fireEndInterchange( String tag , String controlNumber , String fullSegment );
  void fireSegment( String tag , String name , String loopName , String fullSegment );
}
