package com.ixmenex.common.views.listview;

import com.ixmenex.common.utils.code.RfidCodeUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.Map;

/**
 * Shows an RFID UID cut into its options by the downloaded code mapping (in mapping order, joined
 * with "-"), so a tag reads as its brand, product and serial. Without a mapping the UID shows as it is.
 */
public class OnRfidUidReplaceListener implements TextProperties.OnReplaceListener {
    @Override
    public String replace(String value) {
        if (StringUtils.isBlank(value)) {
            return value;
        }
        try {
            Map<String, String> options = RfidCodeUtils.getRfidUidOptions(value);
            options.values().removeIf(v -> v == null);
            return options.isEmpty() ? value : String.join("-", options.values());
        } catch (RuntimeException e) {
            return value;
        }
    }
}
