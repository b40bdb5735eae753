/*
 * Parcelable holder for an app's display name, main name and package name, with two comparators
 * that sort by appName ignoring case, ascending or descending.
 */
package com.selnedor.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class AppInfo implements Parcelable {
    public String appName;
    public String mainName;
    public String packageName;

    /**
     * Always 0; no field backs an id.
     */
    public long getId() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AppInfo() {
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them, mainName, appName,
     * packageName; changing one order without the other swaps fields on arrival.
     */
    public AppInfo(Parcel in) {
        mainName = in.readString();
        appName = in.readString();
        packageName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mainName);
        dest.writeString(appName);
        dest.writeString(packageName);
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    /**
     * Compares upper-cased copies so "camera" and "Camera" tie; a null appName in either item
     * throws NullPointerException.
     */
    public static Comparator<AppInfo> AppNameASCComparator = new Comparator<AppInfo>() {
        public int compare(AppInfo m1, AppInfo m2) {
            return m1.appName.toUpperCase().compareTo(m2.appName.toUpperCase());
        }
    };

    /**
     * Uses the same upper-casing as the ascending comparator, with the arguments swapped so "B"
     * sorts before "A".
     */
    public static Comparator<AppInfo> AppNameDESComparator = new Comparator<AppInfo>() {
        public int compare(AppInfo m1, AppInfo m2) {
            String appName1 = m1.appName.toUpperCase();
            String appName2 = m2.appName.toUpperCase();

            //DESC
            return appName2.compareTo(appName1);

        }
    };

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AppInfo{");
        sb.append("appName='").append(appName).append('\'');
        sb.append(", mainName='").append(mainName).append('\'');
        sb.append(", packageName='").append(packageName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
