/*
 * Ad source named by the settings row's adsType string; only NORBEVAN makes ADSPlatform fetch
 * units.
 */
package com.norbevan.advertisingplatform;

public enum AdsTypeEnum {

    NONE,

    NORBEVAN,

    ADMOB
}
