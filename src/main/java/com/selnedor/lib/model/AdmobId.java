/*
 * Holds one ad unit entry; only adId has a getter, while type and note are reachable only within
 * the package.
 */
package com.selnedor.lib.model;

/**
 * One ad unit id with its kind ("Banner", "Intern", "Native") and an extra note.
 */
public class AdmobId {
    String type;
    String adId;
    String note;

    public AdmobId(String type, String adId, String note) {
        this.type = type;
        this.adId = adId;
        this.note = note;
    }

    public String getAdId() {
        return adId;
    }
}
