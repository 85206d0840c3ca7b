// Stand-in for Realm Java's io.realm.RealmObject: the base class of model classes kept in the
// in-memory Realm stand-in.
package io.realm;

public abstract class RealmObject {
}
