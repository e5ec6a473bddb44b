/*
 * Applies a batch of incoming hyperlocal items to Realm as one transaction. Each item takes one of
 * three paths. A removed item is deleted by uri together with its dejavu and zenre records. An
 * overwrite item replaces every stored item with that uri. Any other item is first merged with the
 * stored copy and then written. While walking the list it also lowers the service's
 * oldestSortIndex to the smallest sort index seen. All queries and writes go through the realm
 * given to the constructor.
 */
package app.firebase;

import de.tallator.bibflirt.firebase.MyFirebaseMessagingService;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ConcurrentModificationException;
import java.util.List;

public final class ItemSyncTransaction implements Realm.Transaction {
    public final List items;
    public final MyFirebaseMessagingService service;
    public final Realm realm;

    public ItemSyncTransaction(List items, MyFirebaseMessagingService service, Realm realm) {
        this.items = items;
        this.service = service;
        this.realm = realm;
    }

    @Override
    public final void execute(Realm transactionRealm) {
        // The size is captured so the loop can throw ConcurrentModificationException if the list
        // grows or shrinks while the items are being written.
        int itemCount = items.size();
        int last = kotlin.collections.CollectionsKt.getLastIndex(items);
        int index = 0;
        // getLastIndex is -1 for an empty list, so nothing runs and oldestSortIndex is left
        // untouched.
        if (last >= 0) {
            while (true) {
                if (items.size() != itemCount) {
                    throw new ConcurrentModificationException();
                }

                ModelHyperItemBase item = (ModelHyperItemBase) items.get(index);

                String itemID = item.getUri();

                // Keeps the running minimum across the batch: with oldestSortIndex 50 and item
                // sort indexes 70, 30 and 40, it ends at 30.
                if (service.oldestSortIndex > item.getSort_index()) {
                    service.oldestSortIndex = item.getSort_index();
                }

                RealmQuery itemQuery;
                // The removed flag is checked before overwrite, so an item marked both removed and
                // overwrite is only deleted.
                if (item.getRemoved()) {
                    // delete the item together with its dejavu and love note
                    itemQuery = realm.where(ModelHyperItemBase.class);
                    itemQuery.equalTo("uri", itemID);
                    itemQuery.findAll().deleteAllFromRealm();
                    itemQuery = realm.where(ModelHyperDejavu.class);
                    itemQuery.equalTo("uri", itemID);
                    itemQuery.findAll().deleteAllFromRealm();
                    itemQuery = realm.where(ModelHyperZenreNix.class);
                    itemQuery.equalTo("uri", itemID);
                    itemQuery.findAll().deleteAllFromRealm();

                } else if (item.getOverwrite()) {
                    // delete existing items and write copy of new item
                    itemQuery = realm.where(ModelHyperItemBase.class);
                    itemQuery.equalTo("uri", item.getUri());
                    itemQuery.sort("sortIndex");
                    RealmResults existingItems = itemQuery.findAll();
                    if (!existingItems.isEmpty()) {
                        // Deleting the stored rows needs an open write transaction; outside one
                        // this throws before anything is changed.
                        if (!realm.isInTransaction()) {
                            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
                        }
                        existingItems.deleteAllFromRealm();
                    }
                    // Writes the new item as a managed copy, inserting it or updating the row with
                    // the same primary key.
                    realm.copyToRealmOrUpdate(item);
                } else {
                    // keep the stored chat id, sort index and later show-new time, then write the new item
                    itemQuery = realm.where(ModelHyperItemBase.class);
                    itemQuery.equalTo("uri", item.getUri());
                    ModelHyperItemBase existingItem = (ModelHyperItemBase) itemQuery.findFirst();
                    if (existingItem != null) {
                        // The stored chat id and sort index are carried over only when the
                        // timestamps match. A newer timestamp brings in the incoming sort index
                        // unchanged.
                        if (existingItem.getTimestamp() == item.getTimestamp()) {
                            if (existingItem.getDejavu() != null) {
                                ModelHyperDejavu itemDejavu = item.getDejavu();
                                ModelHyperDejavu existingDejavu = existingItem.getDejavu();
                                itemDejavu.setChat_id(existingDejavu.getChat_id());
                            }

                            item.setSort_index(existingItem.getSort_index());
                        }

                        // show_new_until never moves earlier. If the new value is 100 and the
                        // stored one is 200, the item keeps 200; a new value of 300 stays 300.
                        if (item.getDejavu() != null && existingItem.getDejavu() != null) {
                            long itemNewUntil = item.getDejavu().getShow_new_until();
                            ModelHyperDejavu existingDejavu = existingItem.getDejavu();
                            if (itemNewUntil <= existingDejavu.getShow_new_until()) {
                                ModelHyperDejavu itemDejavu = item.getDejavu();
                                existingDejavu = existingItem.getDejavu();
                                itemDejavu.setShow_new_until(existingDejavu.getShow_new_until());
                            }

                        }
                    }

                    realm.copyToRealmOrUpdate(item);
                }
                // The loop is index-driven and stops after handling the last index rather than
                // testing the index at the top.
                if (index == last) {
                    break;
                }

                ++index;
            }
        }
    }
}
