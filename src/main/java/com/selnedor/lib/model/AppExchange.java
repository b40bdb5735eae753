/*
 * Holds one promoted app entry and can fill itself from either of two JSON shapes, told apart by
 * whether an "appName" key is present. Callers build it empty, from JSON, or from explicit values,
 * then read display text, package name and image links through getters. getPromotionBanner picks
 * an image link by AdType code, and the nested comparator sorts entries by their numeric priority
 * string, highest first.
 */
package com.selnedor.lib.model;

import java.util.Comparator;

import org.json.JSONObject;

public class AppExchange {
    private String name, nameVi, des, desVi, packageName;
    private String photo;
    private int pin;

    /**
     * Kept as a String so both JSON shapes fit; the comparator parses it as a long, so it needs to
     * be null, empty or a whole number.
     */
    private String priority;

    private String promotionBanner, promotionBannerLarge, promotionBannerMedium, promotionBannerSmall;
    private String developerId, category, status;
    private String createdAt;

    /**
     * An AdType code; it stays 0, which is AD_ICON, unless set by the nine-argument constructor or
     * setAdType.
     */
    private int adType;

    public AppExchange() {
    }

    public AppExchange(JSONObject jsonObject) {
        parseFromJson(jsonObject);
    }

    public AppExchange(String name, String nameVi, String des, String desVi, String packageName, String photo, int pin, String priority) {
        this.name = name;
        this.nameVi = nameVi;
        this.des = des;
        this.desVi = desVi;
        this.packageName = packageName;
        this.photo = photo;
        this.pin = pin;
        this.priority = priority;
    }

    public AppExchange(String name, String nameVi, String des, String desVi, String packageName, String photo, int adType, int pin, String priority) {
        this.name = name;
        this.nameVi = nameVi;
        this.des = des;
        this.desVi = desVi;
        this.packageName = packageName;
        this.photo = photo;
        this.pin = pin;
        this.adType = adType;
        this.priority = priority;
    }

    /**
     * The "appName" shape fills developerId and the update messages but leaves nameVi and pin
     * unchanged; the other shape reads "value" as the package name and "image" as the photo.
     * Missing string keys give "" through optString, and a missing "priority" in the second shape
     * becomes "0" because optInt defaults to 0 before the concatenation.
     */
    public void parseFromJson(JSONObject jsonObject) {
        try {
            if (jsonObject.has("appName")) {
                this.name = jsonObject.optString("appName");
                this.des = jsonObject.optString("updateMessageEnglish");
                this.desVi = jsonObject.optString("updateMessageVietnam");
                this.packageName = jsonObject.optString("appPackageName");
                this.photo = jsonObject.optString("appIcon");
                this.developerId = jsonObject.optString("developerId");
                this.priority = jsonObject.optString("priority");
                this.status = jsonObject.optString("status");

            } else {
                this.name = jsonObject.optString("name");
                this.nameVi = jsonObject.optString("nameVi");
                this.des = jsonObject.optString("des");
                this.desVi = jsonObject.optString("desVi");
                this.packageName = jsonObject.optString("value");
                this.photo = jsonObject.optString("image");
                this.pin = jsonObject.optInt("pin");
                this.priority = "" + jsonObject.optInt("priority");
                this.status = jsonObject.optString("status");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameVi() {
        return nameVi;
    }

    public void setNameVi(String nameVi) {
        this.nameVi = nameVi;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getPin() {
        return pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDesVi() {
        return desVi;
    }

    public void setDesVi(String desVi) {
        this.desVi = desVi;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }


    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }


    /**
     * Small, medium and large codes return their own banner fields, which are null until set;
     * AD_ICON, AD_FULL_SCREEN or any other number falls back to photo, so type 4 returns the icon
     * link.
     */
    public String getPromotionBanner(int type) {
        switch (type) {
            case AdType.AD_SMALL_BANNER:
                return promotionBannerSmall;
            case AdType.AD_MEDIUM_BANNER:
                return promotionBannerMedium;
            case AdType.AD_LARGE_BANNER:
                return promotionBannerLarge;
            default:
                return photo;
        }
    }

    public void setPromotionBanner(String promotionBanner) {
        this.promotionBanner = promotionBanner;
    }

    public void setPromotionBannerLarge(String promotionBannerLarge) {
        this.promotionBannerLarge = promotionBannerLarge;
    }

    public void setPromotionBannerMedium(String promotionBannerMedium) {
        this.promotionBannerMedium = promotionBannerMedium;
    }

    public void setPromotionBannerSmall(String promotionBannerSmall) {
        this.promotionBannerSmall = promotionBannerSmall;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Copies values field by field into this object; status and the promotion banner fields are
     * not copied and keep their current values.
     */
    public void cloner(AppExchange o) {
        this.name = o.getName();
        this.nameVi = o.getNameVi();
        this.des = o.getDes();
        this.desVi = o.getDesVi();
        this.packageName = o.getPackageName();
        this.photo = o.getPhoto();
        this.adType = o.getAdType();
        this.pin = o.getPin();
        this.priority = o.getPriority();
        this.developerId = o.getDeveloperId();
        this.category = o.getCategory();
        this.createdAt = o.getCreatedAt();
    }

    /**
     * Orders entries by descending priority by comparing the second value to the first. Example:
     * e1 "5" and e2 "" give priority1 5 and priority2 0, and 0 compared with 5 is negative, so e1
     * sorts first. A non-numeric priority makes Long.valueOf throw NumberFormatException out of
     * the sort.
     */
    public static class AppExchangeComparatorPriority implements Comparator<AppExchange> {
        @Override
        public int compare(AppExchange e1, AppExchange e2) {
            Long priority1 = 0L;
            Long priority2 = 0L;
            if (e1.getPriority() != null && e1.getPriority().length() > 0) {
                priority1 = Long.valueOf(e1.getPriority());
            }
            if (e2.getPriority() != null && e2.getPriority().length() > 0) {
                priority2 = Long.valueOf(e2.getPriority());
            }
            return priority2.compareTo(priority1);
        }


    }
}
