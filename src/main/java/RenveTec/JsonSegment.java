/*
 * Holds one segment definition from a segment table: its name, plus its element definitions in the
 * order they were added, read back by index.
 */
package RenveTec;

import java.util.Vector;

class JsonSegment extends NodeBase
{
    private String name="";
    private Vector elements;

    public JsonSegment() {
        elements=new Vector();
    }

    public JsonSegment(String name) {
        this.name=name;
        elements=new Vector();
    }

    public String getName() {
        return name;
    }

    public int elementCount() {
        return elements.size();
    }

    /**
     * index must be from 0 to elementCount()-1, or Vector.get throws.
     */
    public Element getElement(int index) {
        return (Element)elements.get(index);
    }

    public void addElement(Element element) {
        elements.add(element);
    }


}
