/*
 * Parses EDI text by feeding characters from a string, a file or a stream into an EdiScanner,
 * which calls back the begin, end, loop and segment methods below. Those callbacks track which
 * envelope levels are open in flags and, unless mode is 3, build an XmlNode tree under a root node
 * by moving a cursor down on begin events and back up on end events. Each event is also forwarded
 * to an optional EdiEventSink. After parsing, path strings select a current node, and the
 * accessors read that node's segment, or in mode 3 the last scanned segment. The busy flag rejects
 * a second parse or completeness check while one is running, and delimiter setters work only while
 * an interchange is open.
 */
package RenveTec;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Registers itself as the scanner's listener, so the scanner drives every tree and event update
 * through the callbacks in this class.
 */
public class EdiParser extends SchemaSettings implements EdiListener {

  /**
   * Charset name used to decode file and stream input; resetState sets it back to "ASCII".
   */
  private String encoding;
  // 0..2 build a DOM tree, 3 parses without one
  private int mode;
  /**
   * Counts every character handed to the scanner; resetParser zeroes it, but parseString does not,
   * so string chunks keep adding to the total.
   */
  private long charCount;
  // bit 1: interchange open, bit 2: functional group open, bit 4: transaction open
  private int flags;
  /**
   * When true, selectNode stores the node's own getPath result as the current path instead of the
   * string the caller passed.
   */
  private boolean resolveXPath;
  /**
   * True only while a parse loop runs; the finally blocks clear it even when parsing throws.
   */
  private boolean busy;
  private String inputString;
  private String inputFile;
  /**
   * Path of the node last chosen by selectNode; it stays unchanged when a selection fails.
   */
  private String currentPath;
  private EdiScanner scanner;
  /**
   * Most recent segment passed to a callback; in mode 3 it stands in for the current node in the
   * accessors.
   */
  private Segment currentSegment;
  // node kinds: 1 segment, 2 loop, 3 interchange, 4 group, 5 transaction, 6 root
  private XmlNode rootNode;
  /**
   * Node chosen by the last successful path selection; null until a path is selected or after a
   * parser reset.
   */
  private XmlNode currentNode;
  /**
   * Insertion point while the tree is built; begin events move it down to the new node and end
   * events move it back up.
   */
  private XmlNode cursor;
  private NodeBuilder builder = new NodeBuilder();
  /**
   * Pushed to every element through setUseAlternate each time getCurrentNodes runs.
   */
  private boolean useSchemaId;
  /**
   * Read only in setStandard, so changing it through processProperty takes effect at the next
   * setStandard call.
   */
  private boolean preserveWhitespace;
  /**
   * Kept here as well as in the scanner because scanner.reset() may drop it, and resetParser
   * reapplies this copy.
   */
  private boolean allowShortIsa;
  private boolean crossFieldValidation;
  private InputStream inputStream = null;
  /**
   * Static, so one empty list is returned by every parser whenever no segment is available.
   */
  private static Vector emptyNodes = new Vector();
  /**
   * Stays null when the constructor argument is not an EdiEventSink; every notify method then does
   * nothing.
   */
  private EdiEventSink listener;

  /**
   * Any listener object that is not an EdiEventSink is ignored without error. The scanner is
   * created before resetState and setStandard(0) because both of them call into it.
   */
  public EdiParser(Object listener, Object envList) {
    super(envList);
    if (listener != null) {
      if (listener instanceof EdiEventSink)
        this.listener = (EdiEventSink) listener;
    }
    scanner = new EdiScanner(this);
    scanner.setListener(this);
    resetState();
    setStandard(0);
  }

  /**
   * Restores all user options and the input source to their defaults and then clears the
   * per-document state, so reset() forgets the input string, file and stream too.
   */
  private void resetState() {
    mode = 0;
    useSchemaId = false;
    preserveWhitespace = false;
    allowShortIsa = false;
    crossFieldValidation = false;
    inputStream = null;
    inputString = "";
    inputFile = "";
    encoding = "ASCII";
    resetParser();
  }

  /**
   * Clears only the per-document state; parseFile and parseStream call it before reading, while
   * parseString does not, so string input continues the document in progress.
   */
  private void resetParser() {
    charCount = 0;
    resolveXPath = false;
    busy = false;
    flags = 0x00;
    currentSegment = null;
    currentNode = null;
    rootNode = null;
    cursor = null;
    // The ISA and cross-field settings are reapplied after the scanner reset, so a reset scanner
    // keeps the user's choices.
    scanner.reset();
    currentPath = "";
    scanner.setAllowShortIsa(allowShortIsa);
    scanner.setCrossFieldValidation(crossFieldValidation);
  }

  @Override
  public void setStandard(int standard) {
    super.setStandard(standard);
    EdiFormatBase fmt = getFormat();
    // Syntax level 2 formats are X12XmlConverter instances; the cast depends on that pairing.
    if (fmt.getSyntaxLevel() == 2) {
      ((X12XmlConverter) fmt).setPreserveWhitespace(preserveWhitespace);
    }
    scanner.setFormat(getFormat());
  }

  public String getEncoding() {
    return encoding;
  }

  public void setEncoding(String value) {
    encoding = value;
  }

  public int getMode() {
    return mode;
  }

  /**
   * Values outside 0..3 fall back to 3; for example setMode(-1) or setMode(7) both leave mode 3,
   * so no tree is built.
   */
  public void setMode(int m) {
    mode = m;
    if ((mode < 0) || (mode > 3))
      mode = 3;
  }

  public long getCharCount() {
    return charCount;
  }

  public String getInputString() {
    return inputString;
  }

  public void setInputString(String s) {
    inputString = s;
  }

  public String getInputFile() {
    return inputFile;
  }

  public void setInputFile(String s) {
    inputFile = s;
  }

  private boolean isResolveXPath() {
    return resolveXPath;
  }

  public void setResolveXPath(boolean b) {
    resolveXPath = b;
  }

  public String getPendingText() {
    return scanner.getPendingText();
  }

  /**
   * Walks up from the current node to the nearest transaction node (kind 5) and asks the format
   * for that node's transaction code. It returns "" when no node is selected or when no
   * transaction lies above it, for example while an interchange node is selected.
   */
  public String getCurrentData() {
    if (currentNode != null) {
      XmlNode node = currentNode;
      EdiFormatBase fmt = getFormat();
      while (node != null) {
        if (node.getKind() == 5)
          return fmt.getTransactionCode(node.getAttributeMap());
        node = node.getParent();
      }
    }
    return "";
  }

  /**
   * A selected node supplies its name; with no selection, mode 3 falls back to the last segment's
   * display name, and the tree modes return "".
   */
  public String getCurrentElementName() {
    if (currentNode != null)
      return currentNode.getName();
    if ((!hasHierarchy()) && (currentSegment != null))
      return currentSegment.getDisplayName();
    return "";
  }

  /**
   * Returns the count stored in the segment behind the current item, or 0 when there is none, for
   * example when a loop or root node with no segment is selected.
   */
  public int getSegmentIndex() {
    if (currentNode != null) {
      Segment seg = currentNode.getAttributeMap();
      if (seg != null)
        return seg.getCount();
    } else if ((!hasHierarchy()) && (currentSegment != null)) {
      return currentSegment.getCount();
    }
    return 0;
  }

  /**
   * In mode 3 with no selection, the value reported is the last segment's id, such as its tag.
   */
  public String getCurrentValue() {
    if (currentNode != null) {
      return currentNode.getValue();
    }
    if ((!hasHierarchy()) && (currentSegment != null))
      return currentSegment.getSegmentId();
    return "";

  }
  public int getCurrentChildCount() {
    if (currentNode != null)
      return currentNode.getChildCount();
    return 0;
  }
  /**
   * Tree nodes are mapped by getNodeType and mode-3 segments by getSegmentType, so the two modes
   * can report different codes for the same envelope segment.
   */
  public int getCurrentType() {
    if (currentNode != null)
      return getNodeType(currentNode);
    if ((!hasHierarchy()) && (currentSegment != null))
      return getSegmentType(currentSegment);
    return 0;
  }
  public String getCurrentPath() {
    return currentPath;
  }

  /**
   * Null, empty and "." are accepted as no-ops that keep the current node. Any other path that
   * selects nothing throws 1012, and selectNode throws 1013 when no tree exists.
   */
  public void setXPath(String path) throws EdiException {
    if ((path != null) && (path.length() != 0) && (!path.equals("."))) {
      if (!selectNode(path))
        throw new EdiException(1012, "Invalid XPath.");
    }
  }

  /**
   * The flag is set again on every call, so a change to useSchemaId applies the next time the
   * elements are fetched.
   */
  public Vector getCurrentNodes() {
    Vector list = null;
    if (getSegment() != null) {
      list = getSegment().getElements();
    } else if ((!hasHierarchy()) && (currentSegment != null)) {
      list = currentSegment.getElements();
    }
    if (list == null)
      list = emptyNodes;
    for (int i = 0; i < list.size(); i++) {
      ((RepeatingElement) list.elementAt(i)).setUseAlternate(useSchemaId);
    }
    return list;
  }

  /**
   * Checks run from pending text to the innermost open level outward, so an unfinished transaction
   * is reported before its enclosing group or interchange. It also throws 1100 while a parse is
   * running.
   */
  public void checkComplete() throws EdiException {
    checkNotBusy();
    if (scanner.getPendingText().trim().length() > 0)
      throw new EdiException(1014, "Document contains incomplete segments.");
    if ((flags & 0x04) != 0)
      throw new EdiException(1015, "Document contains an open transaction set.");
    if ((flags & 0x02) != 0)
      throw new EdiException(1015, "Document contains an open functional group.");
    if ((flags & 0x01) != 0)
      throw new EdiException(1015, "Document contains an open interchange.");
  }

  public void setInputStream(InputStream stream) {
    inputStream = stream;
  }

  /**
   * A stream takes priority over a file name, and a non-empty file name takes priority over the
   * input string.
   */
  public void parse() throws EdiException {
    if (inputStream != null)
      parseStream(inputStream);
    else if ((inputFile != null) && (inputFile.length() > 0))
      parseFile(inputFile);
    else
      parseString(inputString);
  }

  public void reset() {
    resetState();
  }

  /**
   * Returns false instead of throwing when no tree exists; when the path resolves, it also makes
   * that node current through selectNode.
   */
  public boolean isValidPath(String path) {
    if ((path == null) || (EdiUtil.isEqual(path, "")))
      return false;
    if (EdiUtil.isEqual(path, "."))
      return false;
    if (rootNode == null)
      return false;
    return selectNode(path);
  }

  /**
   * Tests a path without changing the selection, and throws 1013 when no tree has been built.
   */
  public boolean pathExists(String path) throws EdiException {
    return hasNode(path);
  }

  /**
   * Emits each child of the root in turn and never emits the root itself, so the result is "" when
   * nothing has been parsed into a tree.
   */
  public String getXml() {
    String xml = "";
    if (rootNode != null) {
      XmlNode tmp = rootNode.getFirstChild();
      while (tmp != null) {
        xml += nodeToXml(tmp, 0);
        tmp = tmp.getNextSibling();
      }
    }
    return xml;
  }

  @Override
  protected String processProperty(PropertyAccess pe) throws EdiException {
    if (pe.nameEquals("Encoding")) {
      if (pe.isGetter())
        return getEncoding();
      setEncoding(pe.getValue());
    } else if (pe.nameEquals("CrossFieldValidationEnabled")) {
      if (pe.isGetter()) {
        return isCrossFieldValidation() + "";
      }
      setCrossFieldValidation(pe.getBooleanValue());
    } else if (pe.nameEquals("ResolveXPathOnSet")) {
      if (pe.isGetter())
        return isResolveXPath() + "";
      setResolveXPath(pe.getBooleanValue());
    } else if (pe.nameEquals("ElementDelimiter")) {
      if (pe.isGetter())
        return getElementDelimiter() + "";
      // The delimiter setters throw 1100 unless an interchange is open, so these properties can be
      // set only between the start and end interchange events.
      setElementDelimiter(getCharProperty(pe));
    } else if (pe.nameEquals("SegmentDelimiter")) {
      if (pe.isGetter())
        return getSegmentDelimiter() + "";
      setSegmentDelimiter(getCharProperty(pe));
    } else if (pe.nameEquals("ComponentDelimiter")) {
      if (pe.isGetter())
        return getComponentDelimiter() + "";
      setComponentDelimiter(getCharProperty(pe));
    } else if (pe.nameEquals("ReleaseChar")) {
      if (pe.isGetter())
        return getReleaseChar() + "";
      setReleaseChar(getCharProperty(pe));
    } else if (pe.nameEquals("ConvertToXML")) {
      if (pe.isGetter())
        return "";
      // The raw property value is used as the EDI file name for the translation.
      return convertToXml(pe.getRawValue());
    } else if ((pe.nameEquals("HasXPath")) && (!pe.isGetter())) {
      return hasNode(pe.getValue()) + "";
    } else if (((pe.nameEquals("PrintXElements")) || (pe.nameEquals("PrintXML"))) && (pe.isGetter())) {
      return getXml();
    } else if (pe.nameEquals("AllowShortISA")) {
      if (pe.isGetter())
        return isAllowShortIsa() + "";
      setAllowShortIsa(pe.getBooleanValue());
    } else if (pe.nameEquals("AllowTrailingSeparator")) {
      if (pe.isGetter())
        return isAllowTrailingSeparator() + "";
      setAllowTrailingSeparator(pe.getBooleanValue());
    } else if (pe.nameEquals("UseSchemaId")) {
      if (pe.isGetter())
        return useSchemaId + "";
      useSchemaId = pe.getBooleanValue();
    } else if (pe.nameEquals("PreserveWhitespace")) {
      if (pe.isGetter())
        return preserveWhitespace + "";
      preserveWhitespace = pe.getBooleanValue();
    } else {
      return super.processProperty(pe);
    }
    return "";
  }

  /**
   * Feeds characters one at a time without beginParse or endParse and without a reset, so several
   * calls act as successive chunks of one document.
   */
  protected void parseString(String str) throws EdiException {
    checkNotBusy();
    busy = true;
    try {
      int len = str.length();
      for (int i = 0; i < len; i++) {
        scanner.processChar(str.charAt(i));
        charCount++;
      }
    } finally {
      busy = false;
    }
  }

  /**
   * Resets the parser, then reads the decoded file in blocks of 10000 characters, lets the scanner
   * flush its events after each block, and finishes with endParse. Closing the reader also closes
   * the file stream, so the stream is closed directly only when the reader was never created.
   */
  protected void parseFile(String filename) throws EdiException {
    BufferedReader in = null;
    FileInputStream fis = null;
    checkNotBusy();
    resetParser();
    busy = true;
    try {
      fis = new FileInputStream(filename);
      in = MapUtils.openReader(fis, encoding);
      int bufSize = 10000;
      char[] buf = new char[bufSize];
      int nBytes = 0;
      int i = 0;
      scanner.beginParse();
      // read returns -1 at end of input; the loop also stops on a zero-length read.
      while ((nBytes = in.read(buf, 0, bufSize)) > 0) {
        for (i = 0; i < nBytes; i++) {
          charCount++;
          scanner.processChar(buf[i]);
        }
        processEvents(0);
      }
      scanner.endParse();
      // In the tree modes the root becomes the current node, because findNode turns "/" into a
      // path that starts with the step "root".
      if (hasHierarchy())
        setXPath("/");
    } catch (IOException ex) {
      throw new EdiException(ex, 303, "Could not parse EDI file: " + EdiException.describe(ex));
    } finally {
      busy = false;
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
        }
      } else if (fis != null) {
        try {
          fis.close();
        } catch (IOException ex) {
        }
      }
    }
  }

  /**
   * Follows the same block loop as parseFile but never closes the stream, which stays with the
   * caller.
   */
  public void parseStream(InputStream stream) throws EdiException {
    checkNotBusy();
    resetParser();
    busy = true;
    InputStreamReader in = null;
    try {
      in = new InputStreamReader(stream, encoding);
      char[] buf = new char[10000];
      int nBytes = 0;
      int i = 0;
      scanner.beginParse();
      while ((nBytes = in.read(buf, 0, buf.length)) > 0) {

        for (i = 0; i < nBytes; i++) {
          charCount++;
          scanner.processChar(buf[i]);
        }
        processEvents(0);
      }
      scanner.endParse();
      if (hasHierarchy())
        setXPath("/");
    } catch (UnsupportedEncodingException ex) {
      throw new EdiException(ex, 303, EdiException.describe(ex));
    } catch (IOException ex) {
      throw new EdiException(ex, 303, EdiException.describe(ex));
    } finally {
      busy = false;
    }
  }

  private char getComponentDelimiter() {
    return getFormatSettings().getComponentSeparator();
  }

  /**
   * Bit 1 of flags is set by beginInterchange and cleared by endInterchange, so this works only
   * inside an open interchange.
   */
  private void setComponentDelimiter(char ch) {
    if ((flags & 0x01) == 0)
      throw new EdiException(1100, "Cannot change delimiter before the '" + "StartInterchange" + "' event is fired.");
    getFormatSettings().setComponentSeparator(ch);
  }

  private char getElementDelimiter() {
    return getFormatSettings().getElementSeparator();
  }

  private void setElementDelimiter(char ch) {
    if ((flags & 0x01) == 0)
      throw new EdiException(1100, "Cannot change delimiter before the '" + "StartInterchange" + "' event is fired.");
    getFormatSettings().setElementSeparator(ch);
  }

  private char getSegmentDelimiter() {
    return getFormatSettings().getSegmentTerminator();
  }
  private void setSegmentDelimiter(char ch) {
    if ((flags & 0x01) == 0)
      throw new EdiException(1100, "Cannot change delimiter before the '" + "StartInterchange" + "' event is fired.");
    getFormatSettings().setSegmentTerminator(ch);
  }

  private char getReleaseChar() {
    return getFormatSettings().getReleaseCharacter();
  }
  private void setReleaseChar(char ch) {
    if ((flags & 0x01) == 0)
      throw new EdiException(1100, "Cannot change delimiter before the '" + "StartInterchange" + "' event is fired.");
    getFormatSettings().setReleaseCharacter(ch);
  }

  /**
   * Returns the selected node's segment, which can be null for loop and root nodes; in mode 3 with
   * no selection it returns the last scanned segment.
   */
  protected Segment getSegment() {
    if (currentNode != null)
      return currentNode.getAttributeMap();
    if ((!hasHierarchy()) && (currentSegment != null))
      return currentSegment;
    return null;
  }

  private boolean isCrossFieldValidation() {
    return scanner.isCrossFieldValidation();
  }

  /**
   * Kept in a field as well as in the scanner so that resetParser can reapply it after
   * scanner.reset().
   */
  protected void setCrossFieldValidation(boolean val) {
    crossFieldValidation = val;
    scanner.setCrossFieldValidation(val);
  }

  private boolean isAllowTrailingSeparator() {
    return scanner.isAllowTrailingSeparator();
  }

  /**
   * No field copy is kept for this option, and resetParser does not reapply it.
   */
  protected void setAllowTrailingSeparator(boolean val) {
    scanner.setAllowTrailingSeparator(val);
  }

  private boolean isAllowShortIsa() {
    return scanner.isAllowShortIsa();
  }

  protected void setAllowShortIsa(boolean val) {
    allowShortIsa = val;
    scanner.setAllowShortIsa(val);
  }

  /**
   * On success the node becomes current, its segment's repetitions are reset and the path is
   * stored, resolved when resolveXPath is on. On failure the selection and path stay as they were.
   */
  private boolean selectNode(String path) throws EdiException {
    if ((path == null) || (path.length() == 0) || (path.equals(".")))
      return false;
    if (rootNode == null)
      throw new EdiException(1013, "DOM tree unavailable (set BuildDOM and reparse).");

    XmlNode tmp = findNode(path);

    if (tmp != null) {
      currentNode = tmp;
      Segment seg = currentNode.getAttributeMap();
      if (seg != null) {
        seg.resetRepetitions();
      }
      currentPath = path;
      if (resolveXPath) {
        currentPath = tmp.getPath();
      }
    }
    return tmp != null;
  }

  private boolean hasNode(String path) throws EdiException {
    if ((path == null) || (path.length() == 0) || (path.equals(".")))
      return false;
    if (rootNode == null)
      throw new EdiException(1013, "DOM tree unavailable (set BuildDOM and reparse).");
    return findNode(path) != null;
  }

  /**
   * Level passed to insertChild for group and transaction nodes: 1 in mode 2, otherwise 0.
   */
  private int getStartLevel() {
    switch (getMode()) {
      case 0 :
      case 1 :
        return 0;
      case 2 :
        return 1;
      default :
        return 0;
    }
  }

  /**
   * Level passed to insertChild for interchange nodes under the root: 0 in mode 0, and 1 in modes
   * 1 and 2.
   */
  private int getEndLevel() {
    switch (getMode()) {
      case 0 :
        return 0;
      case 1 :
      case 2 :
        return 1;
      default :
        return 0;
    }
  }

  private boolean hasHierarchy() {
    return getMode() != 3;
  }

  /**
   * Moves the cursor up to the nearest interchange node (kind 3), counting the cursor itself; it
   * ends at null if none is found.
   */
  private void seekInterchangeNode() {
    while (cursor != null) {
      if (cursor.getKind() == 3)
        break;
      cursor = cursor.getParent();
    }
  }

  private void seekTransactionNode() {
    while (cursor != null) {
      if (cursor.getKind() == 5)
        break;
      cursor = cursor.getParent();
    }
  }

  private void seekGroupNode() {
    while (cursor != null) {
      if (cursor.getKind() == 4)
        break;
      cursor = cursor.getParent();
    }
  }

  private void checkNotBusy() throws EdiException {
    if (busy)
      throw new EdiException(1100, "Component is busy.");
  }

  // numeric value of the first element of a trailer segment
  private int parseTrailerCount(Segment segment) {
    // A trailer with no elements yields 0; otherwise the first element's raw text is converted, so
    // "12" gives 12.
    if (segment.getElementCount() <= 0)
      return 0;
    String tmp = segment.getElement(0).getRawValue();
    return EdiUtil.toInt(tmp);
  }

  /**
   * A leading "/" makes the path absolute: "/ISA/GS" becomes "root/ISA/GS" and the search starts
   * at the root, whose first step matches "root". A relative path starts from the current node, or
   * from the root when nothing is selected.
   */
  private XmlNode findNode(String path) {
    boolean absolute = false;
    XmlNode tmp = null;
    if (path.startsWith("/")) {
      absolute = true;
      path = "root" + path;
    }
    if ((!absolute) && (currentNode != null)) {
      tmp = currentNode;
    } else {
      tmp = rootNode;
    }
    Tokenizer tok = new Tokenizer(path, "/");
    if ((tok.hasMoreTokens()) && (tmp != null)) {
      tmp = tmp.select(tok, absolute);
    }
    return tmp;
  }

  // maps a DOM node kind to the public node type code
  private int getNodeType(XmlNode node) {
    if (node.getKind() == 1)
      return 7;
    if (node.getKind() == 3)
      return 1;
    if (node.getKind() == 4)
      return 2;
    if (node.getKind() == 5)
      return 3;
    if (node.getKind() == 2)
      return 8;
    return 0;
  }

  /**
   * Envelope headers give 4, 5 and 6 and their trailers give 11, 10 and 9, from interchange down
   * to message. Any other tag, or a missing format, gives 7, the same code getNodeType uses for
   * segment nodes.
   */
  private int getSegmentType(Segment segment) {
    String segName = segment.getSegmentId();
    EdiFormatBase fmt = getFormat();
    if (fmt == null)
      return 7;
    if (fmt.isInterchangeHeaderTag(segName))
      return 4;
    if (fmt.isInterchangeTrailerTag(segName))
      return 11;
    if (fmt.isGroupHeaderTag(segName))
      return 5;
    if (fmt.isGroupTrailerTag(segName))
      return 10;
    if (fmt.isMessageHeaderTag(segName))
      return 6;
    if (fmt.isMessageTrailerTag(segName))
      return 9;
    return 7;
  }

  /**
   * Runs a separate translator on the same document. Standards 0, 1, 3, 4 and 5 map to component
   * types 1, 0, 2, 3 and 4; any other standard keeps the translator's own component type and mode.
   */
  private String convertToXml(String filename) {
    EdiTranslator trans = new EdiTranslator(null, new Object());
    trans.setDocument(getDocument());
    trans.setEdiFileName(filename);
    if (getStandard() == 0) {
      trans.setComponentType(1);
      trans.setMode(0);
    } else if (getStandard() == 1) {
      trans.setComponentType(0);
      trans.setMode(0);
    } else if (getStandard() == 3) {
      trans.setComponentType(2);
      trans.setMode(0);
    } else if (getStandard() == 4) {
      trans.setComponentType(3);
      trans.setMode(0);
    } else if (getStandard() == 5) {
      trans.setComponentType(4);
      trans.setMode(0);
    }
    trans.translate();
    return trans.getOutputBuffer();
  }


  /**
   * Indents two spaces per level and writes the node value as a tag attribute. Each element
   * becomes an attribute whose name is the element's getValue and whose value is its
   * getCurrentValue. Nodes without children self-close, others recurse, and every line ends in
   * CRLF.
   */
  private String nodeToXml(XmlNode node, int level) {
    StringBuffer out = new StringBuffer();
    String tab = "";
    for (int i = 0; i < level; i++)
      tab = tab + "  ";
    out.append(tab);
    out.append("<");
    out.append(node.getName());
    if (!EdiUtil.isEmpty(node.getValue())) {
      out.append(" tag=\"");
      out.append(node.getValue());
      out.append("\"");
    }
    Segment seg = node.getAttributeMap();
    if (seg != null) {
      for (int i = 0; i < seg.getElementCount(); i++) {
        RepeatingElement el = seg.getElement(i);
        out.append(" ");
        out.append(el.getValue());
        out.append("=\"");
        out.append(el.getCurrentValue());
        out.append("\"");
      }
    }
    XmlNode tmp = node.getFirstChild();
    if (tmp == null) {
      out.append("/>\r\n");
    } else {
      out.append(">\r\n");
      while (tmp != null) {
        out.append(nodeToXml(tmp, level + 1));
        tmp = tmp.getNextSibling();
      }
      out.append(tab);
      out.append("</");
      out.append(node.getName());
      out.append(">\r\n");
    }
    return out.toString();
  }

  /**
   * The root is created only once, so every interchange in a document is placed under the same
   * root. A failure to read the control number is reported as code 10, and the start event still
   * fires with "".
   */
  public void beginInterchange(Segment segment) {
    currentSegment = segment;
    flags = flags | 0x01;
    if (hasHierarchy()) {
      cursor = builder.createNode(3, segment);
      if (rootNode == null)
        rootNode = builder.createNode(6);
      rootNode.insertChild(cursor, getEndLevel());
    }
    String isctrl = "";
    EdiFormatBase fmt = getFormat();
    try {
      isctrl = fmt.getInterchangeControlNumber(segment);
    } catch (Exception ex) {
      report(10, "IX Control Number is missing.", segment.getCount(), segment
          .getSegmentId(), "000", "8", "1", segment.getElementCount() + 1);
    }
    notifyStartInterchange(segment.getSegmentId(), isctrl, scanner.getPendingText());
  }

  /**
   * The cursor climbs to the interchange node and then one step further, back to the root.
   */
  public void endInterchange(Segment segment) {
    currentSegment = segment;
    flags = flags & (~0x01);
    if (hasHierarchy()) {
      seekInterchangeNode();
      cursor = cursor.getParent();
    }
    String iectrl = "";
    EdiFormatBase fmt = getFormat();
    try {
      iectrl = fmt.getReferenceNumber(segment);
    } catch (EdiException ex) {
      report(10, "IX End Control Number is missing.", segment.getCount(), segment
          .getSegmentId(), "000", "8", "1", segment.getElementCount() + 1);
    }
    notifyEndInterchange(segment.getSegmentId(), iectrl, scanner.getPendingText());
  }

  /**
   * Only error 1011 while reading the group control number is turned into a report; any other
   * EdiException is rethrown and ends the parse.
   */
  public void beginGroup(Segment segment) {
    currentSegment = segment;
    flags = flags | 0x02;
    if (hasHierarchy()) {
      XmlNode node = builder.createNode(4, segment);
      cursor.insertChild(node, getStartLevel());
      cursor = node;
    }
    String gsctrl = "";
    EdiFormatBase fmt = getFormat();
    try {
      gsctrl = fmt.getGroupControlNumber(segment);
    } catch (EdiException ex) {
      if (ex.getCode() == 1011) {
        report(10, EdiException.describe(ex), segment.getCount(), segment
            .getSegmentId(), "024", "8", "1", segment.getElementCount() + 1);
      } else {
        throw ex;
      }
    }
    notifyStartFunctionalGroup(segment.getSegmentId(), gsctrl, scanner.getPendingText());
  }

  /**
   * The cursor climbs to the enclosing group node and then to its parent. The trailer's first
   * element is passed on as the count.
   */
  public void endGroup(Segment segment) {
    currentSegment = segment;
    flags = flags & (~0x02);
    if (hasHierarchy()) {
      seekGroupNode();
      cursor = cursor.getParent();
    }
    String gectrl = "";
    EdiFormatBase fmt = getFormat();
    try {
      gectrl = fmt.getReferenceNumber(segment);
    } catch (EdiException ex) {
      report(10, "GS End Control Number is missing.", segment.getCount(), segment
          .getSegmentId(), "000", "8", "1", segment.getElementCount() + 1);
    }
    notifyEndFunctionalGroup(segment.getSegmentId(), gectrl, parseTrailerCount(segment), scanner.getPendingText());
  }

  /**
   * Unlike the other begin events, this one catches nothing, so exceptions from the format calls
   * propagate out of the scan.
   */
  public void beginMessage(Segment segment) {
    currentSegment = segment;
    flags = flags | 0x04;
    if (hasHierarchy()) {
      XmlNode node = builder.createNode(5, segment);
      cursor.insertChild(node, getStartLevel());
      cursor = node;
    }
    EdiFormatBase fmt = getFormat();
    String tsctrl = fmt.getMessageControlNumber(segment);
    String code = fmt.getTransactionCode(segment);
    notifyStartTransaction(segment.getSegmentId(), tsctrl, code, scanner.getPendingText());
  }

  /**
   * Same climb as endGroup, but up to the nearest transaction node.
   */
  public void endMessage(Segment segment) {
    currentSegment = segment;
    flags = flags & (~0x04);
    if (hasHierarchy()) {
      seekTransactionNode();
      cursor = cursor.getParent();
    }
    String tectrl = "";
    EdiFormatBase fmt = getFormat();
    try {
      tectrl = fmt.getReferenceNumber(segment);
    } catch (EdiException ex) {
      report(10, "TX End Control Number is missing.", segment.getCount(), segment
          .getSegmentId(), "000", "8", "1", segment.getElementCount() + 1);
    }
    notifyEndTransaction(segment.getSegmentId(), tectrl, parseTrailerCount(segment), scanner.getPendingText());
  }

  /**
   * Loop nodes are built from the loop id rather than a segment and are appended, not inserted at
   * a level.
   */
  public void beginLoop(String loopId) {
    if (hasHierarchy()) {
      XmlNode loop = builder.createNode(2, loopId);
      cursor.appendChild(loop);
      cursor = loop;
    }
    notifyStartLoop(loopId);
  }

  /**
   * Moves up exactly one node instead of searching by kind, so it relies on beginLoop having moved
   * the cursor down.
   */
  public void endLoop() {
    if (hasHierarchy())
      cursor = cursor.getParent();
    notifyEndLoop();
  }

  /**
   * Segment nodes are leaves: they are appended under the cursor, and the cursor does not move.
   */
  public void onSegment(Segment segment) {
    currentSegment = segment;
    if (hasHierarchy()) {
      XmlNode node = builder.createNode(1, segment);
      cursor.appendChild(node);
    }
    notifySegment(segment.getSegmentId(), segment.getDisplayName(), segment.getLoopName(), scanner.getPendingText());
  }

  /**
   * Scanner callback that needs no action here.
   */
  public void onSegmentTag(String name) {
  }

  public void prepareSegment(Segment segment) {
  }


  /**
   * When no transaction set is known for the code, the listener is asked through fireResolveSchema
   * and the lookup is tried again; the result, which may still be null, is passed to the scanner.
   */
  public void resolveSchema(EdiFormatBase fmt, String transactionCode) {
    TransactionSet tx = findTransactionSet(transactionCode);
    if (tx == null) {
      resolveSchema(transactionCode, getStandardVersion());
      tx = findTransactionSet(transactionCode);
    }
    scanner.setTransactionSet(tx);
  }

  @Override
  public void fireError(int errCode, String errMessage) {
    if (listener != null) {
      listener.fireError(errCode, errMessage);
    }
  }

  /**
   * Called with the transaction code and the standard version, which are passed to the listener as
   * its loop id and standard arguments.
   */
  public void resolveSchema(String loopId, String standard) {
    if (listener != null) {
      listener.fireResolveSchema(loopId, standard);
    }
  }

  /**
   * Forwards scanner reports to the listener as warnings, keeping every field unchanged.
   */
  @Override
  public void handleEvent(int code, String message,
      int segmentNumber, String segmentTag, String technicalErrorCode,
      String segmentErrorCode, String elementErrorCode, int elementPosition) {
    if (listener != null) {
      listener.fireWarning(code, message, segmentNumber, segmentTag,
          technicalErrorCode, segmentErrorCode, elementErrorCode, elementPosition);
    }
  }

  /**
   * This and each notify method below forward their event only when a listener is set.
   */
  public void notifyStartInterchange(String tag, String controlNumber, String segmentText) {
    if (listener != null) {
      listener.fireStartInterchange(tag, controlNumber, segmentText);
    }
  }

  public void notifyStartFunctionalGroup(String tag, String controlNumber,
      String segmentText) {
    if (listener != null) {
      listener.fireStartFunctionalGroup(tag, controlNumber, segmentText);
    }
  }

  public void notifyStartTransaction(String tag, String controlNumber,
      String code, String segmentText) {
    if (listener != null) {
      listener.fireStartTransaction(tag, controlNumber, code, segmentText);
    }
  }

  public void notifyStartLoop(String loopId) {
    if (listener != null) {
      listener.fireStartLoop(loopId);
    }
  }

  public void notifyEndLoop() {
    if (listener != null) {
      listener.fireEndLoop();
    }
  }

  public void notifyEndTransaction(String tag, String controlNumber, int count, String segmentText) {
    if (listener != null) {
      listener.fireEndTransaction(tag, controlNumber, count, segmentText);
    }
  }

  public void notifyEndFunctionalGroup(String tag, String controlNumber, int count, String segmentText) {
    if (listener != null) {
      listener.fireEndFunctionalGroup(tag, controlNumber, count, segmentText);
    }
  }

  public void notifyEndInterchange(String tag, String controlNumber, String segmentText) {
    if (listener != null) {
      listener.fireEndInterchange(tag, controlNumber, segmentText);
    }
  }

  public void notifySegment(String id, String name, String loopName, String segmentText) {
    if (listener != null) {
      listener.fireSegment(id, name, loopName, segmentText);
    }
  }
}
