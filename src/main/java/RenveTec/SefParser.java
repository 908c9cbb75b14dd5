package RenveTec;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Dispatches each line by the current section header; keeps the parsed result and the section
 * state between lines.
 */
class SefParser extends NodeBase {
    private Interchange            document        = null;
    private int                    section         = -1;
    private int                    textSection     = -1;


    // Default constructor.
    public SefParser() {}


    /**
     * Parses an SEF document from the given filename.
     *
     * @param theFilename The filename of the SEF file to parse.
     * @return A reference to an interchange object that is the root of the hierarchy.
     * @throws IOException
     *          The file could not be read or closed.
     */
    public Interchange parseFile(String theFilename) throws IOException  {
        return parseReader(new BufferedReader(new FileReader(theFilename)),true);
        }   // parseFile


    /**
     * This method reads the input stream and parses it as an SEF file.
     * The stream is not closed by this method.
     *
     * @param theStream An input stream containing SEF data.
     */
    public Interchange parseStream(InputStream theStream) throws IOException {
        return parseReader(new BufferedReader(new InputStreamReader(theStream)),false);
        }


    /**
     * Parses the contents of an SEF file line by line and
     * returns the resulting interchange structure.
     *
     * @param r A reader object linked to a character source.
     * @param closeIt Whether the reader is closed afterwards.
     * @throws EdiException
     *          An exception was thrown while processing the file.
     */
    private Interchange parseReader(BufferedReader r,boolean closeIt) throws IOException {
        String s = null;
        int linenum = 0;

    	try {
            // The section is reset for every parse, but textSection keeps its last value.
            section = -1;
            document = new Interchange();

            try {
                while ((s = r.readLine()) != null) {
                    linenum++;

                    // Header lines are never parsed as content; blank lines are skipped.
                    if (s.startsWith("."))  // read section header
                        section = sectionType(s);
                        else
                    if (s.trim().length() > 0)
                        parseLine(s,linenum);
                    }
                }
            catch (EdiException ee) {
                // Rethrown as is so its code is kept instead of being wrapped as code 1000.
                throw ee;
                }
            catch (Exception e) {
                throw new EdiException(1000,"Error while parsing SEF file at line " +
                    linenum + ": " + EdiException.describe(e));
                }
            }   // try
        finally {
            // Only readers this class opened are closed; streams from callers stay open.
            if (r != null && closeIt)
                r.close();
            }

		return document;
        }   // parseReader


    /**
     * Ascertains the type of section represented by the given string.
     *
     * @param theString A section string to parse
     * @return An integer constant for the section.
     */
    private int sectionType(String theString) {
        // The name runs from after the leading dot up to the first space or the end of the line.
        int i = theString.indexOf(' ');
        if (i < 0)
            i = theString.length();
        theString = theString.substring(1,i).toUpperCase();

        if (theString.equals("INI"))
            return 0;
        else
        if (theString.equals("SETS"))
            return 1;
        else
        if (theString.equals("SEGS"))
            return 2;
        else
        if (theString.equals("COMS"))
            return 3;
        else
        if (theString.equals("ELMS"))
            return 4;
        else
        if (theString.equals("CODES"))
            return 5;
        else
        if (theString.startsWith("TEXT")){
            // A TEXT header with an unknown suffix yields 7, so the lines under it are ignored.
            if (theString.endsWith("SETS"))
                textSection = 0;
            else
            if (theString.endsWith("SEGS"))
                textSection = 1;
            else
            if (theString.endsWith("COMS"))
                textSection = 2;
            else
            if (theString.endsWith("ELMS"))
                textSection = 3;
            else
                return 7;
            return 6;
            }

        return 7;
        }   // sectionType


    /**
     * Parses a line of text containing an element in a particular section
     * of the document. The document structure will be updated with the
     * object that is created from this text.
     *
     * @param theString
     * @param theLineNumber
     */
    private void parseLine(String theString,int theLineNumber) {
        SourceLine sl = new SourceLine(theString,theLineNumber);

        // Lines before any header, or under section 7, are dropped silently.
        if (section == 0)
            parseHeader(theString);
        else
        if (section == 1)
            document.addMessage(ElementFactory.createMessage(sl));
        else
        if (section == 2)
            document.addSegment(ElementFactory.createSegment(sl));
        else
        if (section == 3)
            document.addCompositeElement(ElementFactory.createComposite(sl));
        else
        if (section == 4)
            document.addDataElement(ElementFactory.createElement(sl));
        else
        if (section == 5)
            document.addCodeList(ElementFactory.createCodeList(sl));
        else
        if (section == 6)
            document.addRule(ElementFactory.createNote(sl,textSection));
        }   // parseLine


    /**
     * Default parser of the name/version/mode line.
     *
     * @param theString A string containing information for the common header.
     */
    private void parseHeader(String theString) {
        // Expects at least four fields: name first, version third, mode fourth.
        String[] sa = StringSplitter.split(theString,",",true,true);
        document.setName(sa[0].trim());
        // The mode must be set before the version, because setVersion trims it according to the
        // mode.
        document.setMode(sa[3].trim());
        document.setVersion(sa[2].trim());
        }   // parseHeader
}
