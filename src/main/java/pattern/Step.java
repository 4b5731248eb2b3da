/*
 * Pairs two DataCharacter values with a FinderPattern as one entry of a sequence. A null end marks
 * the entry as last. PatternBuilder reads start and end from these entries, and it writes no end
 * bits for a step whose end is null.
 */
package pattern;

import java.util.Objects;

import com.google.zxing.oned.rss.FinderPattern;
import com.google.zxing.oned.rss.DataCharacter;

/**
 * Immutable holder of two data characters and an optional finder pattern.
 */
final class Step {
    private final DataCharacter start;
    private final DataCharacter end;
    private final FinderPattern finderPattern;

    Step(DataCharacter start, DataCharacter end, FinderPattern finderPattern) {
        this.start = start;
        this.end = end;
        this.finderPattern = finderPattern;
    }

    FinderPattern getFinderPattern() {
        return this.finderPattern;
    }

    DataCharacter getStart() {
        return this.start;
    }

    DataCharacter getEnd() {
        return this.end;
    }

    /**
     * Same test PatternBuilder makes with getEnd() == null. Such a step carries only its start
     * value.
     */
    boolean isLast() {
        return this.end == null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Step)) {
            return false;
        }
        Step step = (Step) obj;
        // Objects.equals lets any of the three fields be null. Two steps are equal only when all
        // three fields match.
        return Objects.equals(this.start, step.start) && Objects.equals(this.end, step.end) && Objects.equals(this.finderPattern, step.finderPattern);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode counts null as 0, so equal steps hash alike. Because XOR is symmetric,
        // swapping start and end gives the same hash.
        return Objects.hashCode(this.start) ^ (Objects.hashCode(this.end) ^ Objects.hashCode(this.finderPattern));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Produces text such as [ a , b : 7 ], where a and b are the characters' own toString. A
        // null start or end appears as null.
        builder.append("[ ");
        builder.append(this.start);
        builder.append(" , ");
        builder.append(this.end);
        builder.append(" : ");
        // Prints the finder pattern's integer value, or the text null when none is set.
        Object finderValue = "null";
        if (this.finderPattern != null) {
            finderValue = Integer.valueOf(this.finderPattern.getValue());
        }
        builder.append(finderValue);
        builder.append(" ]");
        return builder.toString();
    }
}
