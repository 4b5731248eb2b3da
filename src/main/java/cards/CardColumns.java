/*
 * Keeps twelve card column names, starting with _id, in one static array that getColumns returns
 * to every caller.
 */
package cards;

public abstract class CardColumns {
    private static final String[] COLUMNS = {"_id", "card_id", "category", "campaign_state", "visibility_status", "last_updated_time", "campaign_payload", "is_pinned", "deletion_time", "is_new_card", "is_deleted", "priority"};

    public static final String[] getColumns() {
        return COLUMNS;
    }
}
