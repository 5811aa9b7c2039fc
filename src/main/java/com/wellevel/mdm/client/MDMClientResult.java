/*
 * Parcelable carrier for a remote verdict made of two strings, a boolean spelled as text and a
 * message. Both fields are written and read in the same order, so the Stub and Proxy sides decode
 * each other's bytes.
 */
package com.wellevel.mdm.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RPC 수행시, Publishing 되는 데이터로서, 수신을 받는 Activity는 이 데이터를 통해 권한이 확인한다.
 */
public class MDMClientResult implements Parcelable {

    /**
     * The defaults are empty, but readFromParcel can set null when a null string was written.
     */
    public String resultMessage = "";
    public String resultBoolean = "";

    public MDMClientResult() {
    }

    /**
     * Used only by CREATOR, which Proxy calls after reading a presence flag of 1.
     */
    private MDMClientResult(Parcel in) {
        readFromParcel(in);
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out) {
        out.writeString(resultBoolean);
        out.writeString(resultMessage);
    }

    public void readFromParcel(Parcel in) {
        resultBoolean = in.readString();
        resultMessage = in.readString();
    }

    public static final Parcelable.Creator<MDMClientResult> CREATOR = new Parcelable.Creator<MDMClientResult>() {
        public MDMClientResult createFromParcel(Parcel in) {
            return new MDMClientResult(in);
        }

        public MDMClientResult[] newArray(int size) {
            return new MDMClientResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultBoolean);
        dest.writeString(resultMessage);
    }

}
