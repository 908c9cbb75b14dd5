/*
 * Holds a named set of key/value pairs in two parallel lists. A key and its value share one index,
 * and keyCount gives the number of pairs.
 */
package RenveTec;

import java.util.Vector;

class Qualifier extends NodeBase
{
    private String name="";
    private Vector keys;
    private Vector values;

    public Qualifier() {
        keys=new Vector();
        values=new Vector();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name=name;
    }

    public String getValue(int index) {
        return (String)values.get(index);
    }

    public void addValue(String value) {
        values.add(value);
    }

    public String getKey(int index) {
        return (String)keys.get(index);
    }

    public void addKey(String key) {
        keys.add(key);
    }

    /**
     * Counts keys only; parseQualifier adds one value with each key, so the two lists stay the
     * same length.
     */
    public int keyCount() {
        return keys.size();
    }

}
