package unnamed;

/**
 * What a web view is given to reach its components; ComponentGraph is the one implementation.
 */
public interface ComponentHolder {
}
