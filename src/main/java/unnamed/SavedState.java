/*
 * Parcelable bundle of string lists, an entry array, a version number, a title and two typed
 * lists, written to a Parcel in a fixed field order. The CREATOR built with kind 7 has to read the
 * fields back in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class SavedState implements Parcelable {
    public static final Parcelable.Creator<SavedState> CREATOR;
    public ArrayList keys;
    public ArrayList labels;
    public StateEntry[] entries;
    public int version;
    public String title;
    public ArrayList tagNames;
    public ArrayList pageItems;
    public ArrayList nodes;

    static {
        CREATOR = new ParcelCreator((byte) 7);
    }

    @Override
    public final int describeContents() {
        // Reports that the parcel holds no special contents such as file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringList(this.keys);
        parcel.writeStringList(this.labels);
        // entries, pageItems and nodes must hold Parcelable elements, each written by its own
        // writeToParcel, and flags is passed on to the array entries. The string lists must hold
        // only Strings.
        parcel.writeTypedArray(this.entries, flags);
        parcel.writeInt(this.version);
        parcel.writeString(this.title);
        parcel.writeStringList(this.tagNames);
        parcel.writeTypedList(this.pageItems);
        parcel.writeTypedList(this.nodes);
    }
}
