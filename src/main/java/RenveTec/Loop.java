/*
 * Describes one node of a transaction-set structure: a loop, a choice group, or, when it has no
 * children, a single segment reference named by its id. It also carries the node's minimum and
 * maximum occurrences.
 */
package RenveTec;

import java.util.Vector;

class Loop extends NodeBase
{
    private String id="";
    private int min;
    private int max;
    private boolean choice;
    private Vector children;

    /**
     * Defaults to exactly one occurrence and not a choice; parsing keeps these values when Min or
     * Max is absent.
     */
    public Loop() {
        children=new Vector();
        min=1;
        max=1;
        choice=false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id=id;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min=min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max=max;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice=choice;
    }

    public Vector getChildren() {
        return children;
    }

    public void addChild(Loop loop) {
        children.add(loop);
    }

    public boolean hasChildren() {
        return children.size()>0;
    }
}
