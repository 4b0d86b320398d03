// Stands in for Realm Java's io.realm.RealmList: a plain list. In a stored object it holds the
// stored objects it links to; at commit the store gives a stored object its own copy of a list it
// took from another object, and stores the unmanaged objects put into it.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    transient RealmObject owner;

    public RealmList() {
    }
}
