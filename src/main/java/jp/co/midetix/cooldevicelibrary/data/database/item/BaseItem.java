/*
 * Common base for stored rows: a type tag and a mutable database row id.
 */
package jp.co.midetix.cooldevicelibrary.data.database.item;

public abstract class BaseItem {
    public abstract String getTag();

    public abstract long getRowId();

    public abstract void setRowId(long rowId);
}
