package RenveTec;

/**
 * A component reference held by a CodeList.
 */
class Reference extends NodeBase {
}
