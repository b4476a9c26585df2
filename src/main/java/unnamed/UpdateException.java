/*
 * Checked exception with no message or cause of its own, so callers must catch it or declare it.
 */
package unnamed;

public class UpdateException extends Exception {
}
