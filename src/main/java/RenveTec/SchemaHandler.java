package RenveTec;

import java.io.File;
import java.util.Vector;

/**
 * Maps an XSD schema into a NameNode hierarchy.
 */
class SchemaHandler extends Document {
    private FieldListener listener;
    private String release;
    private String agency;
    private String version;
    private String text;
    private String schemaPath;

    private int groupDepth;

    private Vector stack = new Vector();
    private NameNode currentNode;

    // Loaders for included segment and code list files.
    private SchemaElementHandler segmentLoader;
    private FieldHandler codeListLoader;


    /**
     * Constructs a new SchemaHandler instance.
     */
    public SchemaHandler(FieldListener linkingListener) {
        super(null, new Object());

        this.listener = linkingListener;

        segmentLoader = new SchemaElementHandler(linkingListener);
        codeListLoader = new FieldHandler(linkingListener);

        // -1 means outside any message group; segments and groups are only mapped while the depth
        // is 0 or above.
        groupDepth = -1;
        currentNode = null;
    }

    // Loads an XSD at the specified path.

    /**
     * Loads the schema at <code>schemaPath</code>.
     */
    public void load(String schemaPath) {
        // All state is reset so one handler can load several schemas in turn.
        groupDepth = -1;
        currentNode = null;
        release = null;
        agency = null;
        reset();
        setValidating(false);
        stack.clear();

        // Must be set before parsing, because include paths are resolved against this file's
        // directory.
        this.schemaPath = schemaPath;

        parse(schemaPath);
    }


    // Loads any such 'include' elements.
    private void loadInclude(String href) {
        // The href is resolved relative to the directory of the schema being loaded.
        File includeFile = new File(
                (new File(this.schemaPath)).getParent(), href);

        String includeName = href.toLowerCase();

        // Extensions are matched case-insensitively; includes with any other extension are
        // ignored.
        if (includeName.endsWith(".segment")) {
            segmentLoader.load(includeFile.getAbsolutePath());
        } else if (includeName.endsWith(".codelist")) {
            codeListLoader.load(includeFile.getAbsolutePath());
        }
    }

    // Updates the listener with meta information reported by the schema.
    private void applyMeta() {
        // Agency and Release must both have closed before Meta closes, since their text is only
        // stored on their end tags.
        if (!(agency != null) || !(release != null)) throw EdiUtil.unsupportedFeatureError(
                "Schema file is missing required information in the <Meta> element.");

        if (agency.equalsIgnoreCase("X12")) {
            listener.setSyntaxType(0);
            int releaseId = EdiUtil.toInt(release);
            // For example, "4010" ends in 0, so 4010 becomes 401, which is then padded to five
            // digits as "00401".
            if (release.endsWith("0")) releaseId /= 10;
            release = EdiUtil.padLeftNumber(releaseId, '0', 5);
            listener.setRelease(release);
        } else {
            listener.setSyntaxType(1);
            // Non-X12 releases are prefixed with the text of the Version element.
            release = version + release;
            listener.setRelease(release);
        }
    }


    /**
     * Updates element metadata based on attributes.
     */
    private void applyAttributes() {
        for (int pos = 0; pos < attributes.size(); pos++) {
            XmlAttribute att = (XmlAttribute) attributes.get(pos);

            if (att.isNamed("name")) { // Primary (most commonly used) element name.

                currentNode.setPrimaryName(att.getValue());
            } else if (att.isNamed("ref")) { // Secondary (rarely used) element name.

                currentNode.setSecondaryName(att.getValue());
            } else if (att.isNamed("minOccurs")) { // Minimum occurance of element.

                currentNode.setMinOccurs(EdiUtil.toInt(att.getValue()));
            } else if (att.isNamed("maxOccurs")) { // Maximum occurance of element.

                String occValue = att.getValue();
                // -1 stands for an unbounded maximum.
                if (occValue.equalsIgnoreCase("unbounded"))
                    currentNode.setMaxOccurs(-1);
                else
                    currentNode.setMaxOccurs(EdiUtil.toInt(occValue));
            }
        }
    }

    private void push(NameNode node) {
        stack.add(node);
    }


    /**
     * Gets the top-most <code>NameNode</code> from the stack.
     */
    private NameNode peek() {
        if (stack.size() > 0) return (NameNode) stack.get(stack.size() - 1);
        return null;
    }


    /**
     * Gets the top-most <code>NameNode</code> from the stack.
     * The <code>NameNode</code> is removed.
     */
    private NameNode pop() {
        NameNode result = peek();

        if (result != null) {
            // The top entry is dropped only when one exists; an empty stack gives null and is left
            // unchanged.
            stack.setSize(stack.size() - 1);
        }

        return result;
    }

    // Element begin - the text buffer is reset; inside a message group,
    // segments are attached to the enclosing group and groups are pushed
    // onto the stack.
    /**
     * Called on element begin.
     */
    @Override
    public void startElement(String nsURI, String localName, String qName, boolean hasAttributeList) {
        // The buffer collects character data for whichever element ends next.
        text = "";
        if (localName.equalsIgnoreCase("Include")) {
            loadInclude(getAttribute("href"));
        } else if (groupDepth >= 0) {
            if (localName.equalsIgnoreCase("Segment")) {
                currentNode = new NameNode();

                NameNode parent = peek();
                // Segments with no open group become root nodes of the listener.
                if (parent != null)
                    parent.addChild(currentNode);
                else
                    listener.addRootNode(currentNode);

                applyAttributes();
            } else if (localName.equalsIgnoreCase("Group")) {
                // Nested groups raise the depth and are pushed so that the segments that follow
                // attach to them.
                groupDepth++;

                currentNode = new NameNode();
                push(currentNode);
                applyAttributes();
            }
        } else if (localName.equalsIgnoreCase("Group")) {
            String groupName = getAttribute("name");
            groupName = groupName.toLowerCase();

            // Only a group named "message" or starting with "message_" turns mapping on; it is not
            // pushed itself, so depth 0 means directly inside it.
            if ((groupName.equals("message")) || (groupName.startsWith("message_"))) {
                groupDepth = 0;
                stack.clear();
            }
        }
    }

    // Element end - meta values are stored, and a finished group is popped
    // from the stack and attached to its parent or to the listener.
    /**
     * Called on element end.
     */
    @Override
    public void endElement(String nsURI, String localName, String qName, boolean hasAttributeList) {
        String node = localName.toLowerCase();

        if (node.equals("release")) {
            release = text.trim();
        } else if (node.equals("agency")) {
            agency = text.trim();
        } else if (node.equals("version")) {
            version = text.trim();
        } else if (node.equals("messagetype")) {
            listener.setMessageType(text.trim());
        } else if (node.equals("meta")) {
            applyMeta();
        } else if (groupDepth >= 0) {
            NameNode groupToRemove = null;

            if (node.equals("group")) {
                // Closing the message group returns the depth to -1 and ends mapping without
                // popping.
                if ((--groupDepth) < 0) return;

                groupToRemove = pop();
                // A group is attached to its parent only when it closes, after all of its children
                // have been added.
                currentNode = groupToRemove;
                NameNode newParent = peek();
                if (newParent != null)
                    newParent.addChild(currentNode);
                else
                    listener.addRootNode(currentNode);

                currentNode = null;
            }
        }
    }

    /**
     * Called on character data.
     */
    @Override
    public void appendText(String value) {
        text += value;
    }
}
