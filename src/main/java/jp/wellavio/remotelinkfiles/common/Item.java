/*
 * Two distinct shared instances serve as markers that callers compare by reference.
 */
package jp.wellavio.remotelinkfiles.common;

public class Item {
    public static final Item ERROR = new Item();
    public static final Item EMPTY = new Item();
}
