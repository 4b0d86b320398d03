/*
 * Upgrades the app's Realm schema one step at a time, starting from the version found on disk.
 * Each `if` block handles one old version and then increments `oldVersion`, so the next block runs
 * in the same call: a database at 8 passes through the 8, 9, 10 and 11 steps in order. A version
 * below 7 matches no block. The steps change `ExifDataRealm`, `TagRealm` and `PathRealm`, and the
 * last one creates a new `UserSettingValue` class.
 */
package jp.wellavio.remotelinkfiles.ui.explorer.data;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import timber.log.Timber;

public class Migration implements RealmMigration
{
    /**
     * Highest schema version this class targets: the block for version 11 builds the layout of
     * version 12.
     */
    public static final int CURRENT_SCHEMA_VERSION = 12;

    public Migration() {}

    @Override
    public void migrate(final DynamicRealm realm, long oldVersion,
                        final long newVersion) {
        RealmSchema schema = realm.getSchema();
        Timber.d("migrate old:" + oldVersion + ", new:" + newVersion);

        // These are separate `if`s rather than else-ifs, so each `oldVersion++` lets the following
        // block apply to the same database.
        if (oldVersion == 7) {
            RealmObjectSchema clazz = schema.get("ExifDataRealm");
            clazz.addField("latitude", String.class).addField("longitude", String.class);
            clazz.addField("lensMake", String.class).addField("lensModel", String.class);
            clazz.addField("mode", String.class)   //TODO 名前変わったがどうする
                    .addField("focallength", String.class);
            clazz.addField("iso", String.class).addField("whitebalance", String.class);
            oldVersion++;
        }

        if (oldVersion == 8) {
            RealmObjectSchema tagClazz = schema.get("TagRealm");
            // The `hasField` guard lets this step run whether or not the `landisk` column still
            // exists.
            if (tagClazz.hasField("landisk")) tagClazz.removeField("landisk");

            RealmObjectSchema exifClazz = schema.get("ExifDataRealm");
            // Removing `mode` discards whatever was stored in it; nothing is copied into the new
            // exposure fields.
            exifClazz.removeField("mode")
                    .addField("exposureProgram", String.class)
                    .addField("exposureTime", String.class);    //シャッター速度
            oldVersion++;
        }

        if (oldVersion == 9) {
            schema.get("PathRealm").addField("nameComparison", String.class);
            oldVersion++;
        }

        if (oldVersion == 10) {
            RealmObjectSchema pathRealmObject = schema.get("PathRealm");
            // The null and `hasField` checks let this step pass when `PathRealm` or its column is
            // absent. A database going through steps 9 and 10 gains `nameComparison` and then
            // loses it again.
            if (pathRealmObject != null) {
                if (pathRealmObject.hasField("nameComparison")) {
                    pathRealmObject.removeField("nameComparison");
                }
            }
            oldVersion++;
        }

        if (oldVersion == 11) {
            // `key` is the primary key. `setRequired` on the String fields means null cannot be
            // stored there; `type` and `isOpen` are primitives, so they cannot hold null anyway.
            schema
                .create("UserSettingValue")
                .addField("key", String.class, FieldAttribute.PRIMARY_KEY)
                .setRequired("key", true)
                .addField("NASID", String.class).setRequired("NASID", true)
                .addField("date", String.class).setRequired("date", true)
                .addField("title", String.class).setRequired("title", true)
                .addField("msg", String.class).setRequired("msg", true)
                .addField("type", int.class)
                .addField("isOpen", boolean.class);
        }
    }

    // タグ編集で、"instagram"を"Instagram"に変更するアップデートの為の処理
    private static void applyInstagramTag(DynamicRealmObject tag) {
        // Only the exact lowercase value `instagram` matches; it is renamed and given a fixed ARGB
        // color.
        if (tag.getString("tag").equals("instagram")) {
            tag.setString("tag", "Instagram");
            tag.setInt("color", 0x80800080);
        }
    }
}
