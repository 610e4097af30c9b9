package com.pelsavio.tmmssuite.feature;

/** The licensed features that FeatureChecker answers for. */
public enum FeatureType {
    THREAT_SCAN, PRIVACY_SCAN, OPTIMIZER_JUST_A_PHONE, OPTIMIZER_SMART_POWER_SAVER
}
