package RenveTec;

/**
 * Base of a field definition: a name and a field type (1 for a group of elements).
 */
class FieldDefinition extends NodeBase {
    private String name = "";
    private int fieldType;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public void setFieldType(int fieldType) { this.fieldType = fieldType; }
}
