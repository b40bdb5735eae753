/*
 * Abstract Parcelable base giving subclasses an id of 0 and zero content flags.
 */
package com.selnedor.lib.model;

import android.os.Parcelable;

public abstract class BaseModel implements Parcelable {
    public long getId() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
