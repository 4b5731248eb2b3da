package pattern;

import com.google.zxing.common.BitArray;

import java.util.List;

/**
 * Packs step values into a bit set, 12 bits each, most significant bit first.
 */
abstract class PatternBuilder {
    // Every value contributes 12 bits, most significant bit first.
    static BitArray build(List<Step> list) {
        int size = list.size() * 2;
        // Size assumes only the last step may lack an end. Example: 3 steps give (6 - 1) * 12 = 60
        // bits, or 48 when the last end is null.
        BitArray bitSet12 = new BitArray(((size - 1) - (((Step) list.get(list.size() - 1)).getEnd() == null ? 1 : 0)) * 12);
        int i = 0;
        // The list must be non-empty and its first end non-null; the first step's start is never
        // written.
        int value = ((Step) list.get(0)).getEnd().getValue();
        for (int i2 = 11; i2 >= 0; i2--) {
            // Bits above 11 are dropped, so only values 0 to 4095 survive intact.
            if ((value & (1 << i2)) != 0) {
                bitSet12.set(i);
            }
            i++;
        }
        for (int i3 = 1; i3 < list.size(); i3++) {
            Step step = (Step) list.get(i3);
            int startValue = step.getStart().getValue();
            for (int i4 = 11; i4 >= 0; i4--) {
                if ((startValue & (1 << i4)) != 0) {
                    bitSet12.set(i);
                }
                i++;
            }
            // A null end adds no bits, which the size above allows only for the last step.
            if (step.getEnd() != null) {
                int endValue = step.getEnd().getValue();
                for (int i5 = 11; i5 >= 0; i5--) {
                    if ((endValue & (1 << i5)) != 0) {
                        bitSet12.set(i);
                    }
                    i++;
                }
            }
        }
        return bitSet12;
    }
}
