package RenveTec;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Defines the simple data type for an element in an X12 document.
 * This class defines the base restrictions for the type (e.g. min/max lengths). It
 * can also include an enumerated list of valid values.
 */
public class SimpleDataType extends SchemaComponent {
    private int                       type           = 0;
    private Vector                    enumValues;
    private Hashtable                 attributes;
    private int                       minLength      = 0;
    /**
     * -1 is the default maximum length when none is set.
     */
    private int                       maxLength      = -1;


    public SimpleDataType() {}


    @Override
    public int getKind() { return 1; }


    /**
     * Gets the maximum length validation.
     *
     * @return A maximum length validation.
     */
    @Override
    public int getMaxLength() { return maxLength; }


    /**
     * Sets the maximum length validation.
     *
     * @param theMaxLength  A maximum length validation.
     */
    public void setMaxLength(int theMaxLength) { maxLength = theMaxLength; }


    /**
     * Gets the minimum length validation.
     *
     * @return A minimum length validation.
     */
    public int getMinLength() { return minLength; }


    /**
     * Sets the minimum length validation.
     *
     * @param theMinLength  A minimum length validation.
     */
    public void setMinLength(int theMinLength) { minLength = theMinLength; }


    /**
     * Gets a constant that represents the type of data contained
     * in the simple type.
     *
     * @return A type constant.
     */
    public int getType() { return type; }

    public void setType(int theType) { type = theType; }


    /**
     * This method is used to set a list of enumerated values to include
     * as part of the type restriction. If the property already has a
     * list of values, it will be replaced by the vector passed in.
     *
     * @param theValues An enumerated list of values.
     */
    public void setEnumValues(Vector theValues) { enumValues = theValues; }


    /**
     * This method is used to add a value to a list of enumerated values
     * to include in the type restriction. If the property was previously
     * null, a new vector will be created and stored in the property.
     *
     * @param theValue A valid value as part of an enumerated list.
     */
    public void addEnumValue(String theValue) {
        if (enumValues == null)
            enumValues = new Vector();
        // Duplicates are not filtered; a repeated value is stored twice.
        enumValues.add(theValue);
        }   // addEnumValue


    /**
     * Adds the name to the enumerated values list and, if a non-empty
     * value is given, stores it under that name in the attribute table.
     *
     * @param theName   An enumerated list value
     * @param theValue  The attribute value stored for the name
     */
    public void addAttribute(String theName,String theValue) {
        if (attributes == null)
            attributes = new Hashtable();

        // The name is added to the enumeration even when no value is stored for it.
        addEnumValue(theName);

        if (theValue != null && theValue.length() > 0)
            MapUtils.put(attributes,theName,theValue);
        }   // addAttribute


    /**
     * Returns the attribute stored for the given value, or an empty
     * string if no attributes are stored.
     *
     * @param theValue A valid enum value
     * @return The attribute stored for the value
     */
    public String getAttribute(String theValue) {
        // Returns "" when nothing is stored, but null for a name missing from a non-empty table.
        if (attributes != null && MapUtils.size(attributes) > 0)
            return (String)MapUtils.get(attributes,theValue);

        return "";
        }   // getAttribute


    /**
     * Converts the enumerated values list contained in this object into a single
     * string with a separator.
     *
     * @return  A joined list of enum values
     */
    public String joinEnumValues(char theSeparator) {
        StringBuffer buf;

        if (enumValues != null) {
            buf = new StringBuffer();

            for (int i = 0; i < enumValues.size(); i++)
                buf.append((String)enumValues.get(i)).append(theSeparator);

            return buf.toString();
            }

        return "";
        }   // joinEnumValues


    /**
     * This method determines if there is one or more values stored
     * in the enumerated values list.
     *
     * @return  True if one or more values exist in the list of enumerated valuse
     */
    public boolean hasEnumValues() {
        if (enumValues != null && enumValues.size() > 0)
            return true;
        return false;
        }   // hasEnumValues


    /**
     * Ensures that the specified value is valid per the restrictions.
     * An empty value is accepted when the type is optional. Otherwise,
     * if there are enumerated values, the value must be one of them;
     * if there are none, any value is accepted.
     *
     * @param theValue The text of the simple type containing data.
     * @return Returns <code>true</code> if the value is valid and
     *         <code>false</code> otherwise.
     */
    public boolean isValidValue(String theValue) {

        // An empty value is valid for an optional type.
        if (isOptional() && EdiUtil.isEmpty(theValue))
            return true;
        else
        if (hasEnumValues())
            return (enumValues.indexOf(theValue) >= 0);

        // Without an enumeration, every value is valid.
        return true;
        }   // isValidValue


    /**
     * This method is used to add a list of enumerated values
     * to include in the type restriction.
     *
     * @param theValues String list of enumerated values separated by NUL characters.
     */
    public void addEnumValues(String theValues) {
        if (EdiUtil.isEmpty(theValues))
            return;

        // This NUL separator matches the one used for the "enum" attribute in toNode.
        String[] values = EdiUtil.split(theValues,'\0');

        for (String value : values)
            addEnumValue(value);
        }   // addEnumValues


    /**
     * Compares the contents of this object with the contents of
     * another data type. The two are equivalent if the other one is
     * also a simple type, the base comparison succeeds, and the type,
     * the min/max lengths and the number of enumerated values are equal.
     *
     * @param theType The type object to compare to this object.
     * @return <code>true</code> if the two types are equivalent and
     *         <code>false</code> otherwise.
     */
    @Override
    public boolean isEquivalent(SchemaComponent theType) {
        SimpleDataType sc;
        Vector myEnums;
        Vector theirEnums;

        // If the other type is not simple, then
        // we know they can't be equivalent.
        if (theType.getKind() != 1)
            return false;

        // First check the members compared by the base class.
        if (!super.isEquivalent(theType))
            return false;

        // Ensure that the types are the same and that both have
        // the same number of enumerated values in their list.
        sc              = (SimpleDataType)theType;
        myEnums         = enumValues;
        theirEnums      = sc.enumValues;

        // A null list counts as empty, so null and an empty list compare equal.
        if (myEnums == null)
            myEnums = new Vector();
        if (theirEnums == null)
            theirEnums = new Vector();

        // Only the number of enumerated values is compared, not the values themselves.
        return (this.type == sc.type &&
            this.minLength == sc.minLength &&
            this.maxLength == sc.maxLength &&
            myEnums.size() == theirEnums.size());
        }   // isEquivalent


    @Override
    public XmlElement toNode() {
        Vector attrs = new Vector();

        attrs.add(NodeFactory.createAttribute("name",getName()));
        attrs.add(NodeFactory.createIntAttribute("type",getType()));
        attrs.add(NodeFactory.createIntAttribute("minLen",getMinLength()));
        attrs.add(NodeFactory.createIntAttribute("maxLen",getMaxLength()));
        attrs.add(NodeFactory.createIntAttribute("minOccurs",getMinOccurs()));
        attrs.add(NodeFactory.createIntAttribute("maxOccurs",getMaxOccurs()));
        attrs.add(NodeFactory.createAttribute("enum",joinEnumValues('\0')));

        return NodeFactory.createNode("sde",attrs,"");
        }   // toNode
}
