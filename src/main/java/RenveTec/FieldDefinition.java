package RenveTec;

/**
 * Base of a field definition: a name. The field type is not kept; nothing reads it.
 */
class FieldDefinition extends NodeBase {
    private String name = "";

    /**
     * Starts empty, so getName returns null only after setName(null).
     */
    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public void setFieldType(int fieldType) {}
}
