/*
 * Registers a listener on an X12reader that prints one line for each parse event, giving the event
 * name and a detail such as a control number, then parses an X12 file. The listener is registered
 * before parse is called, so it is in place while the reader fires its events.
 */
import inx12.*;

/**
 * Parses an X12 document with the X12reader bean and prints each event it fires.
 * Run from the project folder: java -cp target/inx12.jar examples/ReadX12.java [file]
 */
public class ReadX12 {
  public static void main(String[] args) throws Exception {
    X12reader reader = new X12reader();
    reader.addX12readerEventListener(new X12readerEventListener() {
      public void startInterchange(X12readerStartInterchangeEvent e) { print("startInterchange", e.controlNumber); }
      public void startFunctionalGroup(X12readerStartFunctionalGroupEvent e) { print("startFunctionalGroup", e.controlNumber); }
      public void startTransaction(X12readerStartTransactionEvent e) { print("startTransaction", e.code + " " + e.controlNumber); }
      public void resolveSchema(X12readerResolveSchemaEvent e) { print("resolveSchema", e.transactionCode + " " + e.standardVersion); }
      public void startLoop(X12readerStartLoopEvent e) { print("startLoop", e.name); }
      public void segment(X12readerSegmentEvent e) { print("segment", e.fullSegment); }
      // The end-loop event carries no detail here, so it prints as "endLoop: ".
      public void endLoop(X12readerEndLoopEvent e) { print("endLoop", ""); }
      public void endTransaction(X12readerEndTransactionEvent e) { print("endTransaction", e.controlNumber); }
      public void endFunctionalGroup(X12readerEndFunctionalGroupEvent e) { print("endFunctionalGroup", e.controlNumber); }
      public void endInterchange(X12readerEndInterchangeEvent e) { print("endInterchange", e.controlNumber); }
      public void warning(X12readerWarningEvent e) { print("warning", e.warnCode + " " + e.message); }
      public void error(X12readerErrorEvent e) { print("error", e.errorCode + " " + e.description); }
    });
    // With no argument, the bundled sample is parsed.
    reader.setInputFile(args.length > 0 ? args[0] : "examples/sample850.x12");
    reader.parse();
  }

  /**
   * Prints "event: detail"; print("startLoop", "N1") prints "startLoop: N1".
   */
  static void print(String event, String detail) {
    System.out.println(event + ": " + detail);
  }
}
