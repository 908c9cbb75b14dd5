package RenveTec;

/**
 * A component reference held by a Group.
 */
class Reference extends NodeBase {
}
