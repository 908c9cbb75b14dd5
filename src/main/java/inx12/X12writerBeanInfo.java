/*
 * Describes X12writer to JavaBeans tools: it supplies icons for the four standard icon kinds and
 * the property list, with editors for the enumerated int properties and for the About and
 * RuntimeLicense entries.
 */
package inx12;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class X12writerBeanInfo extends SimpleBeanInfo {

    /**
     * Every descriptor below resolves its getter and setter names against this class.
     */
    Class beanClass = X12writer.class;

    public Image getIcon(int iconType) {
        switch (iconType) {
            case BeanInfo.ICON_COLOR_16x16:
                return loadImage("img/gif16c/x12writer.gif");
            case BeanInfo.ICON_COLOR_32x32:
                return loadImage("img/gif32c/x12writer.gif");
            // The monochrome requests get the same color images as the matching color sizes.
            case BeanInfo.ICON_MONO_16x16:
                return loadImage("img/gif16c/x12writer.gif");
            case BeanInfo.ICON_MONO_32x32:
                return loadImage("img/gif32c/x12writer.gif");
            default:
                return null;
        }
    }

    /**
     * Each PropertyDescriptor looks up its accessor methods by name, so renaming an X12writer
     * getter or setter makes construction throw IntrospectionException.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor property_About = new PropertyDescriptor("About",beanClass, "getAbout",  "setAbout"); 
            property_About.setPropertyEditorClass(X12writerAboutPropertyEditor.class);
            PropertyDescriptor property_RuntimeLicense = new PropertyDescriptor("RuntimeLicense",beanClass, "getRuntimeLicense",  "setRuntimeLicense"); 
            property_RuntimeLicense.setPropertyEditorClass(X12writerRuntimeLicensePropertyEditor.class);
            PropertyDescriptor property_fileWriteMode = new PropertyDescriptor("fileWriteMode", beanClass, "getFileWriteMode", "setFileWriteMode");
            property_fileWriteMode.setShortDescription("Controls how the output file is opened.");
            property_fileWriteMode.setPropertyEditorClass(X12writerFileWriteModePropertyEditor.class);
            
            // A null setter makes outputData read-only. It is also hidden, as is suffix below.
            PropertyDescriptor property_outputData = new PropertyDescriptor("outputData", beanClass, "getOutputData", null);
            property_outputData.setShortDescription("Contains the output data.");
            property_outputData.setHidden(true);
            PropertyDescriptor property_outputFile = new PropertyDescriptor("outputFile", beanClass, "getOutputFile", "setOutputFile");
            property_outputFile.setShortDescription("Specifies the name of the EDI file to write to.");
            PropertyDescriptor property_schemaFormat = new PropertyDescriptor("schemaFormat", beanClass, "getSchemaFormat", "setSchemaFormat");
            property_schemaFormat.setShortDescription("The format of the schema file.");
            property_schemaFormat.setPropertyEditorClass(X12writerSchemaFormatPropertyEditor.class);
            PropertyDescriptor property_suffix = new PropertyDescriptor("suffix", beanClass, "getSuffix", "setSuffix");
            property_suffix.setShortDescription("What to append after each segment delimiter.");
            property_suffix.setHidden(true);
            property_suffix.setPropertyEditorClass(X12writerSuffixPropertyEditor.class);

            // The About and RuntimeLicense entries are placed after the data properties in the
            // array.
            return new PropertyDescriptor[] { property_fileWriteMode, property_outputData, property_outputFile, property_schemaFormat, property_suffix, property_About, property_RuntimeLicense };
        } catch (IntrospectionException e) {
            // Returning null instead of descriptors makes the Introspector fall back to its own
            // reflection-based analysis.
            e.printStackTrace();
            return null;
        }

    }
}
