/*
 * Declares no methods, so it serves only as a shared marker type.
 */
package interfaces;

public interface CallerInterface {
}
