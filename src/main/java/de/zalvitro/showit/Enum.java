package de.zalvitro.showit;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Base of the symbol sets. Instances are compared by identity, and toString supplies the combo box
 * text.
 */
abstract class Enum implements Serializable {
    private final String identifier;
    
    public Enum(String name) {
        identifier=name;
    }

    /** A human-readable String representing this symbol.*/
     public String toString() { return identifier; }

    /** A symbol read from a stream resolves to the constant of the same name, keeping identity. */
    Object readResolve() throws ObjectStreamException {
        Enum[] all = this instanceof ColorEnum ? ColorEnum.COLORS : this instanceof MarkerEnum ? MarkerEnum.MARKERS
            : this instanceof LineEnum ? LineEnum.LINES : SizeEnum.SIZES;
        for (Enum e : all) if (e.identifier.equals(identifier)) return e;
        throw new InvalidObjectException("Unknown symbol " + identifier);
    }
}
