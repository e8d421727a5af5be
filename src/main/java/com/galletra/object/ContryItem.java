/*
 * Country entry with a name, an integer code and its first letter. It can be built from a compact
 * JSON object, and it can be passed between Android components as a Parcelable, whose write order
 * and read order must match.
 */
package com.galletra.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContryItem extends BaseObject {
    public String name = "";
    public int code;
    public String firstLetter = "";// 首字母

    /**
     * Reads the fields in exactly the order writeToParcel writes them: name, code, firstLetter.
     */
    private ContryItem(Parcel parcel){

        name = parcel.readString();
        code = parcel.readInt();
        firstLetter = parcel.readString();
    }
    /**
     * Uses the short keys "n", "c" and "i". getString and getInt throw JSONException when a key is
     * missing, so a partial object fails the whole construction.
     */
    public ContryItem(JSONObject json) throws JSONException {

        name = json.getString("n");
        code = json.getInt("c");
        firstLetter = json.getString("i");

    }
    /**
     * Parcelable requires this static CREATOR to rebuild items and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ContryItem> CREATOR = new Parcelable.Creator<ContryItem>() {

        @Override
        public ContryItem createFromParcel(Parcel source) {
            return new ContryItem(source);
        }

        @Override
        public ContryItem[] newArray(int size) {
            return new ContryItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeInt(code);
        parcel.writeString(firstLetter);
    }

    @Override
    public long insertIntoDb(Context context) {
        return 0;
    }
}
