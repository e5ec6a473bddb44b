package de.tallator.bibflirt

import io.realm.Realm

/*
 * Written for the build: callers (own notes, stream ads, chat) run their Realm transaction
 * classes through `de.tallator.bibflirt.R(transaction)`, a helper the first commit lacks.
 */

/** Runs [transaction] synchronously on the default Realm, which is opened and closed around it. */
fun R(transaction: Realm.Transaction) {
    Realm.getDefaultInstance().use { it.executeTransaction(transaction) }
}
