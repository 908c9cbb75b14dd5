/*
 * Creates schema cursors placed at a child index of a container.
 */
package RenveTec;

class CursorFactory extends NodeBase {

	public SchemaCursor newCursor(SchemaCursor parentCursor, ContainerNode node, int index) {
		
		return new SchemaCursor(parentCursor, node, index);
	}
}
