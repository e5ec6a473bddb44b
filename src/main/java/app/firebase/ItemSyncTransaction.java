package app.firebase;

import de.tallator.bibflirt.firebase.MyFirebaseMessagingService;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix;

import io.realm.RealmQuery;
import io.realm.a1_2;
import io.realm.h0_2;

import java.util.ConcurrentModificationException;
import java.util.List;

public final class ItemSyncTransaction implements h0_2.a_2 {
    public final List items;
    public final MyFirebaseMessagingService service;
    public final h0_2 realm;

    public ItemSyncTransaction(List items, MyFirebaseMessagingService service, h0_2 realm) {
        this.items = items;
        this.service = service;
        this.realm = realm;
    }

    @Override
    public final void h(h0_2 transactionRealm) {
        int itemCount = items.size();
        // The loop visits indices 0 through last inclusive and does nothing when last is negative.
        int last = kotlin.collections.CollectionsKt.getLastIndex(items);
        int index = 0;
        if (last >= 0) {
            while (true) {
                // The size is checked on every pass, so a list resized during the loop throws.
                if (items.size() != itemCount) {
                    throw new ConcurrentModificationException();
                }

                ModelHyperItemBase item = (ModelHyperItemBase) items.get(index);

                String itemID = item.getUri();

                // oldestSortIndex only ever decreases and ends at the smallest sort index seen.
                if (service.oldestSortIndex > item.getSort_index()) {
                    service.oldestSortIndex = item.getSort_index();
                }

                RealmQuery itemQuery;
                if (item.getRemoved()) {
                    // delete the item together with its dejavu and love note
                    itemQuery = realm.b0(ModelHyperItemBase.class);
                    // All three lookups filter on the same uri value.
                    itemQuery.i("uri", itemID);
                    itemQuery.j().a();
                    itemQuery = realm.b0(ModelHyperDejavu.class);
                    itemQuery.i("uri", itemID);
                    itemQuery.j().a();
                    itemQuery = realm.b0(ModelHyperZenreNix.class);
                    itemQuery.i("uri", itemID);
                    itemQuery.j().a();

                } else if (item.getOverwrite()) {
                    // delete existing items and write copy of new item
                    itemQuery = realm.b0(ModelHyperItemBase.class);
                    itemQuery.i("uri", item.getUri());
                    itemQuery.p("sortIndex");
                    a1_2 existingItems = itemQuery.j();
                    if (!existingItems.isEmpty()) {
                        // This check is reached only when matches exist, so an empty result never
                        // throws here.
                        if (!realm.isInTransaction()) {
                            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
                        }
                        existingItems.deleteAllFromRealm();
                    }
                    realm.J(item);
                } else {
                    // keep the stored chat id, sort index and later show-new time, then write the new item
                    itemQuery = realm.b0(ModelHyperItemBase.class);
                    itemQuery.i("uri", item.getUri());
                    ModelHyperItemBase existingItem = (ModelHyperItemBase) itemQuery.k();
                    if (existingItem != null) {
                        // When the timestamp is unchanged, the stored sort index is kept, and so
                        // is the stored chat id if the stored item has a dejavu.
                        if (existingItem.getTimestamp() == item.getTimestamp()) {
                            if (existingItem.getDejavu() != null) {
                                ModelHyperDejavu itemDejavu = item.getDejavu();
                                ModelHyperDejavu existingDejavu = existingItem.getDejavu();
                                itemDejavu.setChat_id(existingDejavu.getChat_id());
                            }

                            item.setSort_index(existingItem.getSort_index());
                        }

                        // This applies whatever the timestamps are, but only when both items carry
                        // a dejavu.
                        if (item.getDejavu() != null && existingItem.getDejavu() != null) {
                            long itemNewUntil = item.getDejavu().getShow_new_until();
                            ModelHyperDejavu existingDejavu = existingItem.getDejavu();
                            // The later show-new time wins: new 100 against stored 150 gives 150,
                            // and new 200 stays 200.
                            if (itemNewUntil <= existingDejavu.getShow_new_until()) {
                                ModelHyperDejavu itemDejavu = item.getDejavu();
                                existingDejavu = existingItem.getDejavu();
                                itemDejavu.setShow_new_until(existingDejavu.getShow_new_until());
                            }

                        }
                    }

                    realm.J(item);
                }
                if (index == last) {
                    break;
                }

                ++index;
            }
        }
    }
}
