/*
 * Declares, without implementing, what a card store offers: counts, inserts from a JSON array or a
 * ConfigBundle, lookups by category, tag and id, state changes such as seen, deleted and enabled,
 * cleanup of expired or surplus cards, and sync and update timestamps. Only getSecretKey,
 * insertCard, getPendingCards and isCacheValid declare exceptions. Callers of the other methods
 * get no checked failure from this contract.
 */
package cards;

import com.moengage.core.exceptions.InvalidEncryptionKeyException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import cardmodel.CardMeta;
import cardmodel.ConfigBundle;
import cardstate.CardState;
import crypto.EncryptionKey;

public interface CardStorage {
    int countCards(String str, boolean z);

    int countCardsForCampaign(long j);

    int countCardsOfType(String type);

    void deleteCard(long j);

    void deleteCardsByIds(Set set);

    void clearCardCache();

    void insertCardsFromJson(JSONArray cards);

    void trimCards();

    List getAllCards();

    List getCardsByCategory(String category);

    Set getCardCategories();

    List getCardsByTag(String tag);

    ConfigBundle getCardConfig();

    Map getCardCounts();

    Set getCardIds(long j);

    CardMeta getCardMeta(String str);

    Set getCardTags();

    EncryptionKey getSecretKey() throws InvalidEncryptionKeyException, JSONException;

    long getLastSyncTime();

    long getLastUpdatedTime();

    boolean hasPinnedCards();

    void insertCard(ConfigBundle configBundle) throws JSONException;

    void markCardDeleted(long j);

    void markCardsSeen(Set set);

    void purgeExpired();

    void setCardsEnabled(boolean enabled);

    void updateCards(List list, List list2);

    List getExpiredCards();

    List getPendingCards() throws JSONException;

    List getPinnedCards();

    boolean hasData();

    boolean isCacheValid() throws JSONException;

    int updateCardState(String str, CardState cardState, boolean z, long j);
}
