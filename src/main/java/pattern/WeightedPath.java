/*
 * Stores a copied list of items with an integer weight. Equality, hashing and matchesItems look
 * only at the items, so two paths with equal items but different weights compare equal.
 */
package pattern;

import java.util.ArrayList;
import java.util.List;

final class WeightedPath {
    private final List items;
    private final int weight;

    WeightedPath(List items, int weight) {
        // Copying into a new ArrayList keeps later changes to the caller's list out of this path.
        this.items = new ArrayList(items);
        this.weight = weight;
    }

    List getItems() {
        return this.items;
    }

    int getWeight() {
        return this.weight;
    }

    boolean matchesItems(List list) {
        return this.items.equals(list);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WeightedPath)) {
            return false;
        }
        return this.items.equals(((WeightedPath) obj).items);
    }

    @Override
    public int hashCode() {
        return this.items.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        sb.append(this.items);
        sb.append(" }");
        return sb.toString();
    }
}
