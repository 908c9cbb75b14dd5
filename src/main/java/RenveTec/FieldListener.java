package RenveTec;

import java.util.Vector;

/**
 * Receives what the Altova config handlers (SchemaHandler, SchemaElementHandler, FieldHandler)
 * read.
 */
interface FieldListener {
  /** 0 for X12, 1 for any other syntax. */
  void setSyntaxType(int syntax);

  /** The release, for example "00401" or "D96A". */
  void setRelease(String release);

  void setMessageType(String type);

  /** A segment or group directly under the message group; its attributes follow later. */
  void addRootNode(NameNode node);

  /** A segment definition from a .Segment include. */
  void addSegment(NameNode segment);

  /** A data or composite element definition from a .Segment include. */
  void addElement(NameNode element);

  /** The code values of one Field of a .Codelist include. */
  void fieldLoaded(String field, Vector codes);
}
