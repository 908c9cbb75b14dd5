/*
 * Lets bean tools show and set fileWriteMode by constant name. tagNames and tagValues are parallel
 * arrays, so entry i of one matches entry i of the other, and both must change together.
 */
package inx12;

public class X12writerFileWriteModePropertyEditor
         extends java.beans.PropertyEditorSupport {

    private static String[] tagNames = {
            "fwmCreate",
            "fwmOverwrite",
            "fwmAppend" };
    private static int[] tagValues = {
            X12writer.fwmCreate,
            X12writer.fwmOverwrite,
            X12writer.fwmAppend };

    public String[] getTags() {
        return tagNames;
    }

    /**
     * Produces the plain int literal, for example "2" for fwmAppend.
     */
    public String getJavaInitializationString() {
        return getValue().toString();
    }

    public String getAsText() {
        // The value must be an Integer. A number with no matching tag, such as 7, yields "".
        int intValue = ((Integer) getValue()).intValue();

        for (int i = 0; i < tagValues.length; i++) {
            if (intValue == tagValues[i]) {
                return tagNames[i];
            }
        }
        return "";
    }

    public void setAsText(String text) throws IllegalArgumentException {
        for (int i = 0; i < tagNames.length; i++) {
            // Matching is exact and case-sensitive, so "fwmappend" is rejected. "fwmOverwrite"
            // sets the value to 1.
            if (text.equals(tagNames[i])) {
                setValue(new Integer(tagValues[i]));
                return;
            }
        }
        throw new IllegalArgumentException("bad property value");
    }
}
