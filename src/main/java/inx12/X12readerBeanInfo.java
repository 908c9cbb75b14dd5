/*
 * Describes X12reader to bean tools by supplying icons and an explicit property list. Most
 * read-only engine state is marked hidden, and custom editors are attached to About,
 * RuntimeLicense, buildDOM, schemaFormat and XSegmentType. Each descriptor binds its getter and
 * setter by name, so renaming an X12reader accessor breaks introspection here.
 */
package inx12;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class X12readerBeanInfo extends SimpleBeanInfo {
  /**
   * Bean class that every descriptor below is bound to.
   */
  Class beanClass = X12reader.class;

  /**
   * Images load from paths relative to this class; any icon kind not listed gets null.
   */
  public Image getIcon(int type) {
    switch (type) {
      case ICON_COLOR_16x16:
        return loadImage("img/gif16c/x12reader.gif");
      case ICON_COLOR_32x32:
        return loadImage("img/gif32c/x12reader.gif");
      // The mono icons reuse the colour images.
      case ICON_MONO_16x16:
        return loadImage("img/gif16c/x12reader.gif");
      case ICON_MONO_32x32:
        return loadImage("img/gif32c/x12reader.gif");
      default:
        return null;
    }
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // adding "About" property to make it visible
      PropertyDescriptor about = new PropertyDescriptor("About", beanClass, "getAbout", "setAbout");
      // The custom editor lets tools show the about text, while the setter it pairs with does
      // nothing.
      about.setPropertyEditorClass(X12readerAboutPropertyEditor.class);

      // adding "RuntimeLicense" property to make it visible
      PropertyDescriptor runtimeLicense = new PropertyDescriptor("RuntimeLicense", beanClass, "getRuntimeLicense", "setRuntimeLicense");
      runtimeLicense.setPropertyEditorClass(X12readerRuntimeLicensePropertyEditor.class);

      // component properties, listed before About and RuntimeLicense
      PropertyDescriptor buildDOM = new PropertyDescriptor("buildDOM", beanClass, "getBuildDOM", "setBuildDOM");
      buildDOM.setShortDescription("When True, an internal object model of the EDI document is created.");
      buildDOM.setPropertyEditorClass(X12readerBuildDOMPropertyEditor.class);

      // A null setter name makes the property read-only, as it does for the other state-only
      // properties below.
      PropertyDescriptor EDIStandardVersion = new PropertyDescriptor("EDIStandardVersion", beanClass, "getEDIStandardVersion", null);
      EDIStandardVersion.setShortDescription("The version of the EDI specification.");
      // Hidden properties can still be read, but they are flagged so tools leave them out of
      // normal views.
      EDIStandardVersion.setHidden(true);

      PropertyDescriptor extraData = new PropertyDescriptor("extraData", beanClass, "getExtraData", null);
      extraData.setShortDescription("Extra data that has not been parsed by the component.");
      extraData.setHidden(true);

      // Besides About and RuntimeLicense, only inputData, buildDOM, schemaFormat and XPath stay
      // visible.
      PropertyDescriptor inputData = new PropertyDescriptor("inputData", beanClass, "getInputData", "setInputData");
      inputData.setShortDescription("The data to parse.");

      PropertyDescriptor inputFile = new PropertyDescriptor("inputFile", beanClass, "getInputFile", "setInputFile");
      inputFile.setShortDescription("The file to parse.");
      inputFile.setHidden(true);

      PropertyDescriptor offset = new PropertyDescriptor("offset", beanClass, "getOffset", null);
      offset.setShortDescription("Current offset of the document being parsed.");
      offset.setHidden(true);

      PropertyDescriptor schemaFormat = new PropertyDescriptor("schemaFormat", beanClass, "getSchemaFormat", "setSchemaFormat");
      schemaFormat.setShortDescription("The format of the schema file.");
      schemaFormat.setPropertyEditorClass(X12readerSchemaFormatPropertyEditor.class);

      PropertyDescriptor XChildren = new PropertyDescriptor("XChildren", beanClass, "getXChildren", null);
      XChildren.setShortDescription("Number of child elements of the current segment.");
      XChildren.setHidden(true);

      PropertyDescriptor XElements = new PropertyDescriptor("XElements", beanClass, "getXElements", null);
      XElements.setShortDescription("Collection of elements in the current EDI segment.");
      XElements.setHidden(true);

      PropertyDescriptor XPath = new PropertyDescriptor("XPath", beanClass, "getXPath", "setXPath");
      XPath.setShortDescription("Provides a way to point to a specific segment in the document.");

      PropertyDescriptor XSegment = new PropertyDescriptor("XSegment", beanClass, "getXSegment", null);
      XSegment.setShortDescription("The name of the current segment.");
      XSegment.setHidden(true);

      PropertyDescriptor XSegmentNumber = new PropertyDescriptor("XSegmentNumber", beanClass, "getXSegmentNumber", null);
      XSegmentNumber.setShortDescription("The number of the current segment.");
      XSegmentNumber.setHidden(true);

      PropertyDescriptor XSegmentType = new PropertyDescriptor("XSegmentType", beanClass, "getXSegmentType", null);
      XSegmentType.setShortDescription("Indicates the current segment type.");
      XSegmentType.setHidden(true);
      // XSegmentType is hidden but still gets an editor to display its code.
      XSegmentType.setPropertyEditorClass(X12readerXSegmentTypePropertyEditor.class);

      PropertyDescriptor XTag = new PropertyDescriptor("XTag", beanClass, "getXTag", null);
      XTag.setShortDescription("The tag of the current segment.");
      XTag.setHidden(true);

      PropertyDescriptor XTransactionCode = new PropertyDescriptor("XTransactionCode", beanClass, "getXTransactionCode", null);
      XTransactionCode.setShortDescription("The transaction code of the current segment.");
      XTransactionCode.setHidden(true);

      // all current X12reader properties
      PropertyDescriptor rv[] = {buildDOM, EDIStandardVersion, extraData, inputData, inputFile,
        offset, schemaFormat, XChildren, XElements, XPath, XSegment,
        XSegmentNumber, XSegmentType, XTag, XTransactionCode, about, runtimeLicense};
      return rv;
    } catch (IntrospectionException e) {
      // A PropertyDescriptor constructor throws IntrospectionException when it cannot find a named
      // accessor on X12reader, and the whole list is then abandoned.
      e.printStackTrace();
    }

    // When a SimpleBeanInfo method returns null, the Introspector falls back to reflection to find
    // the properties.
    return null;
  }
}
