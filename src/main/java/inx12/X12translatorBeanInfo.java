/*
 * Supplies JavaBeans design-time metadata for X12translator: GIF icons for the four standard icon
 * kinds, and a fixed list of property descriptors that java.beans.Introspector reads in place of
 * reflection. Each descriptor binds a property name to getter and setter names looked up on
 * beanClass, and several attach editor classes from this package that show integer codes as named
 * choices. Most data properties are marked hidden, so a builder that honours that flag lists only
 * overwrite, schemaFormat, useSchemaName, About and RuntimeLicense.
 */
package inx12;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class X12translatorBeanInfo extends SimpleBeanInfo
{
  /**
   * Class that every descriptor below is resolved against; it is an instance field, so each
   * BeanInfo object holds its own reference.
   */
  Class beanClass = X12translator.class;

  /**
   * Maps each standard icon kind to a GIF loaded by loadImage relative to this class. The mono
   * kinds reuse the colour files of the matching size, and any other kind returns null, meaning no
   * icon.
   */
  public Image getIcon(int iconKind)
  {
    switch(iconKind)
    {
        case ICON_COLOR_16x16:
             return loadImage("img/gif16c/x12translator.gif");
        case ICON_COLOR_32x32:
             return loadImage("img/gif32c/x12translator.gif");
        case ICON_MONO_16x16:
             return loadImage("img/gif16c/x12translator.gif");
        case ICON_MONO_32x32:
             return loadImage("img/gif32c/x12translator.gif");
    }

    return null;
  }

  /**
   * Builds fifteen new descriptors on every call. The PropertyDescriptor constructor finds the
   * named accessors on beanClass by reflection and throws IntrospectionException if one is missing
   * or has the wrong signature, so any accessor renamed in X12translator must be renamed here too.
   */
  @SuppressWarnings("unchecked")
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
        // About and RuntimeLicense get custom editors but no short description, so their editor
        // classes decide what a builder displays.
        PropertyDescriptor _about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout" );
        _about.setPropertyEditorClass(X12translatorAboutPropertyEditor.class);


        PropertyDescriptor _runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense" );
        _runtimeLicense.setPropertyEditorClass(X12translatorRuntimeLicensePropertyEditor.class) ;

        PropertyDescriptor _inputdata = new PropertyDescriptor("inputData", beanClass, "getInputData", "setInputData" );
        _inputdata.setShortDescription("The data to translate.");
        _inputdata.setHidden(true);

        PropertyDescriptor _inputfile = new PropertyDescriptor("inputFile", beanClass, "getInputFile", "setInputFile" );
        _inputfile.setShortDescription("The file to translate.");
        _inputfile.setHidden(true);

        PropertyDescriptor _inputformat = new PropertyDescriptor("inputFormat", beanClass, "getInputFormat", "setInputFormat" );
        _inputformat.setShortDescription("The format of the input data.");
        _inputformat.setHidden(true);
        _inputformat.setPropertyEditorClass(X12translatorInputFormatPropertyEditor.class);

        PropertyDescriptor _outputdata = new PropertyDescriptor("outputData", beanClass, "getOutputData", "setOutputData" );
        _outputdata.setShortDescription("The translated data.");
        _outputdata.setHidden(true);

        PropertyDescriptor _outputfile = new PropertyDescriptor("outputFile", beanClass, "getOutputFile", "setOutputFile" );
        _outputfile.setShortDescription("The file to which the translated data will be written.");
        _outputfile.setHidden(true);

        PropertyDescriptor _outputformat = new PropertyDescriptor("outputFormat", beanClass, "getOutputFormat", "setOutputFormat" );
        _outputformat.setShortDescription("The format of the output data.");
        _outputformat.setHidden(true);
        _outputformat.setPropertyEditorClass(X12translatorOutputFormatPropertyEditor.class);

        // Boolean property, so its getter name uses the is prefix, and the string must match the
        // real method name.
        PropertyDescriptor _overwrite = new PropertyDescriptor("overwrite", beanClass, "isOverwrite", "setOverwrite" );
        _overwrite.setShortDescription("Whether to overwrite the file.");

        PropertyDescriptor _renamingrule = new PropertyDescriptor("renamingRule", beanClass, "getRenamingRule", "setRenamingRule");
        _renamingrule.setShortDescription("The rule defining how EDI elements are renamed when translating to XML.");
        _renamingrule.setHidden(true);

        // A null write-method name makes this property read-only.
        PropertyDescriptor _renamingrulecount = new PropertyDescriptor("renamingRuleCount", beanClass, "getRenamingRuleCount", null);
        _renamingrulecount.setShortDescription("The number of renaming rules.");
        _renamingrulecount.setHidden(true);

        PropertyDescriptor _renamingruleindex = new PropertyDescriptor("renamingRuleIndex", beanClass, "getRenamingRuleIndex", "setRenamingRuleIndex" );
        _renamingruleindex.setShortDescription("The index of the current renaming rule.");
        _renamingruleindex.setHidden(true);

        PropertyDescriptor _schemaFormat = new PropertyDescriptor("schemaFormat", beanClass, "getSchemaFormat", "setSchemaFormat" );
        _schemaFormat.setShortDescription("The format of the schema file.");
        _schemaFormat.setPropertyEditorClass(X12translatorSchemaFormatPropertyEditor.class);

        PropertyDescriptor _suffix = new PropertyDescriptor("suffix", beanClass, "getSuffix", "setSuffix" );
        _suffix.setShortDescription("What to append after each segment delimiter.");
        _suffix.setHidden(true);
        _suffix.setPropertyEditorClass(X12translatorSuffixPropertyEditor.class);

        PropertyDescriptor _usefullschemaname = new PropertyDescriptor("useSchemaName", beanClass, "isUseSchemaName", "setUseSchemaName" );
        _usefullschemaname.setShortDescription("Whether the output XML uses element names based on name defined in the schema.");

        // Array order is the order a builder lists the properties, so About and RuntimeLicense
        // come last even though they are created first.
        PropertyDescriptor[] ret = {
                                         _inputdata,
                                         _inputfile,
                                         _inputformat,
                                         _outputdata,
                                         _outputfile,
                                         _outputformat,
                                         _overwrite,
                                         _renamingrule,
                                         _renamingrulecount,
                                         _renamingruleindex,
                                         _schemaFormat,
                                         _suffix,
                                         _usefullschemaname,
                                         _about,
                                         _runtimeLicense,
                                        };
        return ret;
    }
    catch (IntrospectionException e)
    {
        // One failing descriptor discards the whole list: the trace is printed and null is
        // returned, and Introspector then falls back to plain reflection for this bean's
        // properties.
        e.printStackTrace();
    }

    return null;
  }
}
