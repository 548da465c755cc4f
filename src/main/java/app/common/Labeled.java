/*
 * Lets implementers supply a text label through getLabel.
 */
package app.common;

public interface Labeled<T> {

    String getLabel();
}
