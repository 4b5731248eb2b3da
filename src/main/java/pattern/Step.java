package pattern;

import java.util.Objects;

import symbols.Marker;
import symbols.Symbol;

/**
 * Immutable holder of two symbols and an optional Marker.
 */
final class Step {
    private final Symbol meta;
    private final Symbol start;
    private final Marker end;

    Step(Symbol meta, Symbol start, Marker end) {
        this.meta = meta;
        this.start = start;
        this.end = end;
    }

    Marker getMeta() {
        return this.end;
    }

    Symbol getStart() {
        return this.meta;
    }

    Symbol getEnd() {
        return this.start;
    }

    /**
     * True when the second constructor argument was null; PatternBuilder then writes no end bits.
     */
    boolean isLast() {
        return this.start == null;
    }

    /**
     * Equality covers all three fields, null-safe via Objects.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Step)) {
            return false;
        }
        Step step = (Step) obj;
        return Objects.equals(this.meta, step.meta) && Objects.equals(this.start, step.start) && Objects.equals(this.end, step.end);
    }

    /**
     * XOR of the field hashes is consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.meta) ^ (Objects.hashCode(this.start) ^ Objects.hashCode(this.end));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[ ");
        builder.append(this.meta);
        builder.append(" , ");
        builder.append(this.start);
        builder.append(" : ");
        // Prints the marker's integer value, or the text null when no marker is set.
        Object obj = "null";
        Object obj2 = this.end;
        if (obj2 != null) {
            obj = Integer.valueOf(((Marker) obj2).getValue());
        }
        builder.append(obj);
        builder.append(" ]");
        return builder.toString();
    }
}
