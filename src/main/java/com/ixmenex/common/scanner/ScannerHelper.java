package com.ixmenex.common.scanner;

import android.content.Context;

import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.connection.AbstScanner;
import com.ixmenex.common.scanner.option.AbstFormScannerOption;
import com.ixmenex.common.scanner.option.ScannerSetting;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Routes the reads of the connected device to the open form (Initialize), or to a dialog that listens
 * to the scanner while it is shown (listen / release). RFID reads are framed by onScannerStart and
 * onScannerStop; a tag must pass the filter, with only-new-tag on it must not have been accepted
 * before (since the last Clear), and with continuous reading off one trigger delivers one tag.
 */
public class ScannerHelper {
    private static AbstScanner sScanner;
    private static ScannerSetting sSetting;
    private static OnScannerListener sForm;
    private static final Deque<OnScannerListener> sDialogs = new ArrayDeque<>();
    private static AbstFormScannerOption sOption;
    private static AbstScanner.Filter sFilter;
    private static MODE sMode = MODE.RFID;
    private static boolean sContinuous = true;
    private static boolean sOnlyNewTag;
    private static boolean sStop;
    private static final Set<String> sReadTags = new HashSet<>();

    /** Makes the form the receiver of reads; option (may be null) chooses the RFID power, filter (may be null) the tags. */
    public static void Initialize(OnScannerListener form, AbstFormScannerOption option, AbstScanner.Filter filter) {
        sForm = form;
        sOption = option;
        sFilter = filter;
        sMode = MODE.RFID;
        sContinuous = true;
        sOnlyNewTag = false;
        sReadTags.clear();
        applyPower();
    }

    /** While a dialog listens, reads go to it instead of the form. */
    public static void listen(OnScannerListener dialog) {
        sDialogs.push(dialog);
    }

    /** Stops a dialog or form from receiving reads. */
    public static void release(OnScannerListener listener) {
        sDialogs.remove(listener);
        if (sForm == listener) {
            sForm = null;
        }
    }

    /**
     * Connects the device, applies the project's default setting (onDefaultSetting, on the first connect of
     * this device only, so the user's options are kept) and the open form's power.
     */
    public static AbstScanner connect(Context context, EQUIPMENT equipment) {
        if (sScanner != null) {
            sScanner.disconnect();
        }
        sScanner = equipment.create();
        sScanner.connect();
        sSetting = new ScannerSetting(context);
        if (sSetting.firstConnect(equipment)) {
            ProjectManager.onScannerSettingListener().onDefaultSetting(sScanner, sSetting);
        }
        applyPower();
        return sScanner;
    }

    /** The connected device, or null. */
    public static AbstScanner getScanner() {
        return sScanner;
    }

    /** Re-applies the power of the open form's option (after the options changed). */
    public static void applyPower() {
        if (sScanner != null && sOption != null && sSetting != null) {
            sScanner.setPower(sSetting.getPower(sOption));
        }
    }

    public static void playSound(SoundHelper.Type type) {
        SoundHelper.play(type);
    }

    /** Stops the current read: no further tag of this trigger is delivered. */
    public static void Stop() {
        sStop = true;
    }

    /** Forgets the tags read so far, so they count as new again. */
    public static void Clear() {
        sReadTags.clear();
    }

    public static MODE getMode() {
        return sMode;
    }

    public static void SetMode(MODE mode) {
        sMode = mode;
    }

    public static void SetContinousReading(boolean continuous) {
        sContinuous = continuous;
    }

    public static void SetOnlyNewTag(boolean onlyNewTag) {
        sOnlyNewTag = onlyNewTag;
    }

    /** Writes the UID into a tag through the connected device; false when none is connected or writing failed. */
    public static boolean writeTag(String uid) {
        return sScanner != null && sScanner.isConnected() && sScanner.writeTag(uid);
    }

    /** Called by the device for one trigger press. */
    public static void onRead(AbstScanner scanner, boolean rfid, String... codes) {
        OnScannerListener listener = sDialogs.isEmpty() ? sForm : sDialogs.peek();
        if (scanner != sScanner || listener == null) {
            return;
        }
        if (!rfid) {
            for (String code : codes) {
                listener.onScannerBarcode(code);
            }
            return;
        }
        if (sMode == MODE.BARCODE) {
            return;
        }
        sStop = false;
        listener.onScannerStart();
        try {
            for (String code : codes) {
                if (sStop) {
                    break;
                }
                if (!passes(code) || (sOnlyNewTag && sReadTags.contains(code))) {
                    continue;
                }
                if (listener.onScannerRfidcode(code)) {
                    sReadTags.add(code);
                }
                if (!sContinuous) {
                    break;
                }
            }
        } finally {
            listener.onScannerStop();
        }
    }

    private static boolean passes(String code) {
        try {
            return sFilter == null || sFilter.accept(code);
        } catch (RuntimeException e) {
            // A code that is no valid UID of the mapping is a foreign tag.
            return false;
        }
    }
}
