/*
 * Immutable pair of ad type and display frequency read from the AppSettings row; the no-argument
 * constructor gives type NONE with frequency -1.
 */
package com.norbevan.advertisingplatform;

public class Settings {

    private AdsTypeEnum adsType;
    private int adsFrequency;

    public Settings() {
        adsType = AdsTypeEnum.NONE;
        adsFrequency = -1;
    }

    public Settings(AdsTypeEnum adsType, int adsFrequency) {
        this.adsType = adsType;
        this.adsFrequency = adsFrequency;
    }

    public AdsTypeEnum getAdsType() {
        return adsType;
    }

    public int getAdsFrequency() {
        return adsFrequency;
    }
}
