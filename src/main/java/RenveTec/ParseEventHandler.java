/*
 * Callback interface for event-driven markup parsing: start and end tags, elements with namespace
 * and qualified names, character data, indexed and listed tag names, attribute names and values,
 * and name/value pairs with their end.
 */
package RenveTec;

/**
 * A callback interface for event-driven parsing.
 */
public interface ParseEventHandler {
    void onStartTag(String str);
    void onEndTag(String str);
    /**
     * startElement and endElement take the same four arguments, so a handler can match an end to
     * its start.
     */
    void startElement(String nsURI, String localName, String qName, boolean hasAttributeList);
    void onCharacters(String str);
    void onIndexedTag(int index, String name);
    void onTagList(String name, String[] names);
    void onTagName(String str);
    void onAttributeName(String str);
    void onAttributeValue(String str);
    void onPair(String name, String value);
    void endElement(String nsURI, String localName, String qName, boolean hasAttributeList);
    void onPairEnd(String name, String otherName);
}
