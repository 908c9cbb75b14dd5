package RenveTec;

/**
 * Has the same method set as InterchangeSink but no type relation to it, so each interface must be
 * implemented on its own.
 */
public interface EdiEventSink {
  void fireError( int errorCode , String errorSource );
  void fireWarning( int warningCode , String errorSource , int position , String messageType , String loopName , String segmentName , String value , int id );
  void fireResolveSchema( String name , String version );
  void fireStartInterchange( String interchangeId , String senderName , String receiverName );
  void fireStartFunctionalGroup( String groupId , String senderName , String receiverName );
  void fireStartTransaction( String loopName , String schemaName , String transactionId , String controlNumber );
  void fireStartLoop( String loopName );
  void fireEndLoop();
  void fireEndTransaction( String transactionId , String controlNumber , int segmentCount , String loopName );
  void fireEndFunctionalGroup( String groupId , String controlNumber , int transactionCount , String loopName );
  void fireEndInterchange( String interchangeId , String controlNumber , String loopName );
  void fireSegment( String tagName , String element , String component , String value );
}
