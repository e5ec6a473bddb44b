/*
 * Gives one object three callback roles, chosen by which interface method runs: as a task block it
 * enqueues an iterable on a scheduler's queue, as a download callback it fills in a loader job and
 * runs its ready hook, and as a realm transaction it does one of three database updates picked by
 * kind. Target and payload are cast to whatever each path expects, so the constructor arguments
 * must match the method that will be called.
 */
package app.events2;

import app.scheduling.Scheduler;

import bus.EventHub;

import de.tallator.bibflirt.models.ModelAd;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu;
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase;
import de.tallator.bibflirt.ui.dm.DirectMessageFragment;
import de.tallator.bibflirt.ui.main.MainViewModel;
import de.tallator.bibflirt.ui.notes.my.MyNotesFragment;

import download.Downloader;

import events.AdReadyEvent;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.OrderedRealmCollection;

import logging.Logger2;

import tasks.TaskRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class MultiTaskCallback implements TaskRunner.Block, Downloader.Callback, Realm.Transaction {
    /**
     * Only execute reads this: 2 and 3 select a case, and any other value falls through to the
     * notes-list case.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public MultiTaskCallback(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final Object call() {
        Scheduler scheduler = (Scheduler)target;
        Iterable items = (Iterable)payload;
        scheduler.queue.enqueueAll(items);
        return null;
    }

    @Override
    public final void onDownloaded(File v) {
        // Stores the file and its source on the job before running onReady, so the hook sees both;
        // a null hook is skipped.
        Loader.Job job = (Loader.Job)target;
        Source source = (Source)payload;
        job.source = source;
        job.file = v;
        Runnable r = job.onReady;
        if(r != null) {
            r.run();
        }
    }

    @Override
    public final void execute(Realm current) {
        switch(kind) {
        case 2: {
            DirectMessageFragment realm = (DirectMessageFragment)target;
            ModelHyperDejavu model = (ModelHyperDejavu)payload;
            Realm realm_2 = realm.realm;
            // Keeps the managed copy returned by the fragment's own realm; the realm passed to
            // execute is not used here.
            realm.hyperDejavu = realm_2.copyToRealmOrUpdate(model);
        } break;
        case 3: {
            // Places each ad directly after the item in front of its position
            MainViewModel realm = (MainViewModel)target;
            OrderedRealmCollection results = (RealmResults)payload;
            try {
                int amt = realm.adModels.size();
                for(int ii= 0; ii < amt; ii++) {// for each ad model
                    int idxInResults = realm.adModels.keyAt(ii);
                    // Subtracts the number of ads handled before this one, so ads keyed at 3 and 7
                    // give insAt 3 and 6.
                    int insAt = idxInResults - ii;

                    // When results are too short for this slot, it logs and works on this ad's uri
                    // only through the query, and no item is placed.
                    if(results.size() <= insAt) {
                        Object[] no_arr = new Object[0];
                        Logger2.instance.log("results.size() <= place - i", Arrays.copyOf(no_arr, no_arr.length));
                        Realm staleRealm = realm.getRealm();
                        staleRealm.checkIfValid();
                        RealmQuery q = new RealmQuery(staleRealm, ModelHyperItemBase.class);
                        q.i("uri", "spotted_notes_ad" + ii);
                        q.j().a();
                    } else {
                        ModelHyperItemBase item = null;
                        Realm itemRealm = realm.getRealm();
                        itemRealm.checkIfValid();
                        RealmQuery q = new RealmQuery(itemRealm, ModelHyperItemBase.class);
                        q.i("uri", ("spotted_notes_ad" + ii));
                        item = (ModelHyperItemBase)q.k();
                        // Reuses the item stored under this ad's uri, or creates one that uses the
                        // uri as its key.
                        if(item == null) {
                            item = (ModelHyperItemBase)realm.getRealm().createObject(ModelHyperItemBase.class, "spotted_notes_ad" + ii);
                        }

                        // This is the item just before the slot; an insAt of 0 makes the index -1,
                        // which throws into the catch below.
                        Object nextItem = results.get(insAt - 1);
                        // One more than that item's sort index, so 41 gives 42 and the ad sorts
                        // right after it; the timestamp gets the same value.
                        long afterJuuBoi = ((ModelHyperItemBase)nextItem).getSort_index() + 1L;

                        item.setType("spotted_notes_ad");
                        item.setSort_index(afterJuuBoi);
                        item.setTimestamp(afterJuuBoi);

                        ModelAd ad = (ModelAd)realm.getRealm().copyToRealmOrUpdate((RealmModel)realm.adModels.valueAt(ii));
                        // The event carries the stored ad's id and the original key, not insAt.
                        EventHub.get().post(new AdReadyEvent(ad.getId(), idxInResults));
                        item.setSpottedAd(ad);
                    }
                }
            } catch(Throwable t) {
                // A failure is only logged: the loop stops, later ads stay unplaced, and the error
                // does not leave execute.
                Logger2.instance.error(t, null, new Object[0]);
            }
        } break;
        default: {
            MyNotesFragment realm = (MyNotesFragment)target;
            List items = (List)payload;
            Realm f = realm.realm;
            // Hands the whole list to the fragment's realm in a single call.
            f.L(items);
        } break;
        }
    }
};
