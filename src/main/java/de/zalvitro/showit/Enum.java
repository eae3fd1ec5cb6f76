package de.zalvitro.showit;

/**
 * Base of the symbol sets. Instances are compared by identity, and toString supplies the combo box
 * text.
 */
abstract class Enum {
    private final String identifier;
    
    public Enum(String name) {
        identifier=name;
    }

    /** A human-readable String representing this symbol.*/
     public String toString() { return identifier; }
}
