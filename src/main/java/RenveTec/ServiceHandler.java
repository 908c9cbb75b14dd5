package RenveTec;

/**
 * The handler of a registered resource.
 */
class ServiceHandler {
}
