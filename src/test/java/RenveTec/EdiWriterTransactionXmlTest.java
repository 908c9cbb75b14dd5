/*
 * Checks writeTransaction, which takes one TransactionSet element of the translator's XML and
 * writes it as X12 segments into a group opened by hand. The translator first turns the 850
 * resource into XML; the TransactionSet substring is written once with a loaded XSD and once
 * without, and both outputs must have the same segments and trailer counts. Malformed XML must
 * fail with code 201.
 */
package RenveTec;

import static org.junit.Assert.*;

import inx12.X12translator;
import inx12.X12writer;
import java.nio.file.Paths;
import org.junit.Test;

/**
 * X12writer.writeTransaction through its engine: one transaction of the translator's XML written
 * into an open group, with and without a loaded schema.
 */
public class EdiWriterTransactionXmlTest {
    private static String path(String name) throws Exception {
        // Goes through toURI so an escaped resource path becomes a usable file path.
        return Paths.get(EdiWriterTransactionXmlTest.class.getResource("/translator/" + name).toURI()).toString();
    }

    /**
     * Returns a writer with ISA and GS written and the group left open, ready for a transaction.
     */
    private EdiWriter openGroup(boolean schema) throws Exception {
        EdiWriter w = new EdiWriter(new X12writer(), new Object());
        w.setSchemaFormat(X12translator.schemaBizTalk);
        if (schema) // without one, segment ids are taken from the XML as they are
            w.loadSchema(path("850.xsd"));
        w.startInterchange("004010");
        // The ISA values split on *, including the padded blank fields.
        for (String v : "00*          *00*          *ZZ*S*ZZ*R*200101*1253*U*00401*000000001*0*T*>".split("\\*"))
            w.writeElement(v);
        w.startGroup();
        for (String v : "PO*S*R*20200101*1253*1*X*004010".split("\\*"))
            w.writeElement(v);
        return w;
    }

    @Test
    public void writesTheTranslatedTransactionWithItsCounts() throws Exception {
        // The translator turns the 850 X12 resource into XML, read back with getOutputBuffer.
        EdiTranslator t = new EdiTranslator(null, new Object());
        t.setComponentType(1);
        t.setSchemaFormat(X12translator.schemaBizTalk);
        t.loadSchema(path("850.xsd"));
        t.setEdiFileName(path("850.x12"));
        t.translate();
        String xml = t.getOutputBuffer();
        for (boolean schema : new boolean[] {true, false}) {
            EdiWriter w = openGroup(schema);
            // The 17 added to the index is the length of "</TransactionSet>", so the substring
            // runs from the opening tag through the closing one.
            w.writeTransaction(xml.substring(xml.indexOf("<TransactionSet>"), xml.indexOf("</TransactionSet>") + 17));
            w.endInterchange();
            String out = new String(w.getOutputBytes());
            // SE*5 counts ST, BEG, the two N1 and SE, and GE reports one transaction, with or
            // without the schema.
            assertTrue(out, out.contains("~ST*850*0001~BEG*00*SA*PO123**20200101~N1*ST*SHIP TO~N1*BT*BILL TO~SE*5*0001~GE*1*1~IEA*1*"));
        }
    }

    @Test
    public void malformedXmlFailsWith201() throws Exception {
        EdiWriter w = openGroup(false);
        try {
            // Meta is never closed, so the XML cannot be read and the write fails with 201.
            w.writeTransaction("<TransactionSet><Meta></TransactionSet>");
            fail();
        } catch (EdiException e) {
            assertEquals(201, e.getCode());
        }
    }
}
