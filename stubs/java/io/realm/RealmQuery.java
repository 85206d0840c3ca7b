// Stand-in for Realm Java's io.realm.RealmQuery: a query over one class of the in-memory Realm
// stand-in, without conditions.
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final List<RealmObject> table;

    RealmQuery(List<RealmObject> table) {
        this.table = table;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(table);
    }
}
