package com.zaldenex.data;

// Maps UpgradeStatus ordinals to the case labels used by switch statements.
public class UpgradeStatusSwitchMap {
    public static final int[] $SwitchMap$com$xsj$data$UpgradeStatus = new int[UpgradeStatus.values().length];

    static {
        try {
            $SwitchMap$com$xsj$data$UpgradeStatus[UpgradeStatus.DOWNLOADING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$xsj$data$UpgradeStatus[UpgradeStatus.START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
