/*
 * Writes the values of a list of Step objects into a ZXing BitArray. The first step contributes
 * only its end value. Each later step contributes its start value and, when present, its end
 * value. The array length is computed up front from the step count, allowing for a missing end
 * only on the final step.
 */
package pattern;

import com.google.zxing.common.BitArray;

import java.util.List;

/**
 * Packs step values into a bit array, 12 bits each, most significant bit first.
 */
abstract class PatternBuilder {
    // Every value contributes 12 bits, most significant bit first.
    static BitArray build(List<Step> steps) {
        int size = steps.size() * 2;
        // Example: three steps whose last has no end give (6 - 1 - 1) * 12 = 48 bits. That holds
        // step 0's end, step 1's start and end, and step 2's start. The first step's start is
        // never written, hence the minus one.
        BitArray bits = new BitArray(((size - 1) - (steps.get(steps.size() - 1).getEnd() == null ? 1 : 0)) * 12);
        int position = 0;
        // Precondition: the list is non-empty and the first step has an end, otherwise this
        // throws.
        int value = steps.get(0).getEnd().getValue();
        for (int bit = 11; bit >= 0; bit--) {
            // Bit 11 is tested first, so value 5 (binary 000000000101) sets offsets 9 and 11 of
            // this 12-bit block.
            if ((value & (1 << bit)) != 0) {
                bits.set(position);
            }
            position++;
        }
        for (int index = 1; index < steps.size(); index++) {
            Step step = steps.get(index);
            int startValue = step.getStart().getValue();
            for (int bit = 11; bit >= 0; bit--) {
                if ((startValue & (1 << bit)) != 0) {
                    bits.set(position);
                }
                position++;
            }
            if (step.getEnd() != null) {
                int endValue = step.getEnd().getValue();
                for (int bit = 11; bit >= 0; bit--) {
                    if ((endValue & (1 << bit)) != 0) {
                        bits.set(position);
                    }
                    position++;
                }
            }
        }
        return bits;
    }
}
