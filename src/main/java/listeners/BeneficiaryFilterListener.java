/*
 * A single callback, fired with the chosen tab's label as text rather than an index.
 */
package listeners;

/**
 * The filter tab the user picked, as its label.
 */
public interface BeneficiaryFilterListener {
    void onFilterSelected(String value);
}
