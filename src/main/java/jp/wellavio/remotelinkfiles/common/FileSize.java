/*
 * Defines byte sizes from zero up to 100GB, each with a display label, ending in a constant whose
 * value and label are both -1.
 */
package jp.wellavio.remotelinkfiles.common;

public enum FileSize {
    SIZE_0(0L, "0"),
    SIZE_100B(102L, "100バイト"),
    SIZE_1KB(1 << 10, "1KB"),
    SIZE_10KB(10 << 10, "10KB"),
    SIZE_100KB(100 << 10, "100KB"),
    SIZE_1MB(1 << 20, "1MB"),
    SIZE_10MB(10 << 20, "10MB"),
    SIZE_100MB(100 << 20, "100MB"),
    SIZE_1GB(1 << 30, "1GB"),
    /**
     * The long literal keeps the shift in 64 bits: 10 << 30 is 10,737,418,240, which is past the
     * int limit of 2,147,483,647.
     */
    SIZE_10GB(10L << 30, "10GB"),
    SIZE_100GB(100L << 30, "100GB"),
    SIZE_MORE(-1L, "-1");

    private final long size;
    private final String display;

    FileSize(long size, String display) {
        this.size = size;
        this.display = display;
    }

    /**
     * サイズを取得します
     */
    public long getValue() {
        return size;
    }

    /**
     * 表示名を取得します
     */
    public String getDisplayName() {
        return display;
    }
}
