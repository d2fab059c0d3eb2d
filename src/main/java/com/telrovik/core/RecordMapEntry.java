/*
 * Pairs a package name with a user id in the .recordmap list. Equality and hash use only the
 * package name, so saveConfig keeps one entry per package.
 */
package com.telrovik.core;

final class RecordMapEntry {
    String packageName;
    String userId;

    @Override
    public final boolean equals(final Object object) {
        boolean equals = false;
        try {
            final RecordMapEntry another = RecordMapEntry.class.cast(object);
            equals = packageName.equals(another.packageName);
        } catch (final Exception ex) {
            equals = super.equals(object);
        }
        return equals;
    }

    @Override
    public final int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
