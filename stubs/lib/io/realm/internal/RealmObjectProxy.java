// Stands in for Realm Java's io.realm.internal.RealmObjectProxy, the interface of generated
// managed proxies. The stand-in store keeps the model objects themselves, so no object implements
// it and the models' "instanceof RealmObjectProxy" checks are false.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
