// Stand-in for Realm Java's io.realm.RealmResults: a live view of one class of the in-memory Realm
// stand-in, so deletions show at once, as in Realm.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<RealmObject> table;

    RealmResults(List<RealmObject> table) {
        this.table = table;
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        return (E) table.get(index);
    }

    @Override
    public int size() {
        return table.size();
    }

    public E first() {
        return get(0);
    }

    public boolean deleteFirstFromRealm() {
        if (table.isEmpty()) return false;
        table.remove(0);
        return true;
    }
}
