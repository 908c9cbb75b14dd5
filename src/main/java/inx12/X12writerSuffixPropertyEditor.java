/*
 * Converts the four segment-suffix constants to and from their names for bean tools, using
 * parallel name and value arrays that must stay aligned.
 */
package inx12;

public class X12writerSuffixPropertyEditor
         extends java.beans.PropertyEditorSupport {

    private static String[] tagNames = {
            "suffixNone",
            "suffixCR",
            "suffixLF",
            "suffixCRLF" };
    private static int[] tagValues = {
            X12writer.suffixNone,
            X12writer.suffixCR,
            X12writer.suffixLF,
            X12writer.suffixCRLF };

    public String[] getTags() {
        return tagNames;
    }

    public String getJavaInitializationString() {
        return getValue().toString();
    }

    public String getAsText() {
        // Example: a value of 3 returns "suffixCRLF"; a value with no entry returns "".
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
            // Comparison is case-sensitive. "suffixLF" stores 2, and unknown text throws
            // IllegalArgumentException.
            if (text.equals(tagNames[i])) {
                setValue(new Integer(tagValues[i]));
                return;
            }
        }
        throw new IllegalArgumentException("bad property value");
    }
}
