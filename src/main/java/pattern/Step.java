package pattern;

import java.util.Objects;

import com.google.zxing.oned.rss.FinderPattern;
import com.google.zxing.oned.rss.DataCharacter;

/**
 * Immutable holder of two symbols and an optional Marker.
 */
final class Step {
    private final DataCharacter meta;
    private final DataCharacter start;
    private final FinderPattern end;

    Step(DataCharacter meta, DataCharacter start, FinderPattern end) {
        this.meta = meta;
        this.start = start;
        this.end = end;
    }

    FinderPattern getMeta() {
        return this.end;
    }

    DataCharacter getStart() {
        return this.meta;
    }

    DataCharacter getEnd() {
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
            obj = Integer.valueOf(((FinderPattern) obj2).getValue());
        }
        builder.append(obj);
        builder.append(" ]");
        return builder.toString();
    }
}
