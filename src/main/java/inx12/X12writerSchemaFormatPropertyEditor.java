/*
 * Maps the seven schemaFormat constants to and from their names for bean tools. The two arrays are
 * indexed in parallel, so adding a format means adding it to both at the same position.
 */
package inx12;

public class X12writerSchemaFormatPropertyEditor
         extends java.beans.PropertyEditorSupport {

    private static String[] tagNames = {
            "schemaAutomatic",
            "schemaBinary",
            "schemaBizTalk",
            "schemaSEF",
            "schemaBOTS",
            "schemaAltova",
            "schemaJSON"};
    private static int[] tagValues = {
            X12writer.schemaAutomatic,
            X12writer.schemaBinary,
            X12writer.schemaBizTalk,
            X12writer.schemaSEF,
            X12writer.schemaBOTS,
            X12writer.schemaAltova,
            X12writer.schemaJSON};

    public String[] getTags() {
        return tagNames;
    }

    /**
     * Emits the bare int value, for example "3" for schemaSEF.
     */
    public String getJavaInitializationString() {
        return getValue().toString();
    }

    public String getAsText() {
        // Scans tagValues for the current Integer. Example: a value of 5 returns "schemaAltova",
        // and a value outside 0 to 6 returns "".
        int intValue = ((Integer) getValue()).intValue();

        for (int i = 0; i < tagValues.length; i++) {
            if (intValue == tagValues[i]) {
                return tagNames[i];
            }
        }
        return "";
    }

    /**
     * Only an exact tag name is accepted. "schemaJSON" stores 6, while any other text throws
     * IllegalArgumentException and leaves the value unchanged.
     */
    public void setAsText(String text) throws IllegalArgumentException {
        for (int i = 0; i < tagNames.length; i++) {
            if (text.equals(tagNames[i])) {
                setValue(new Integer(tagValues[i]));
                return;
            }
        }
        throw new IllegalArgumentException("bad property value");
    }
}
