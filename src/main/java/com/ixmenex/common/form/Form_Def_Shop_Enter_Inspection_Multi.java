package com.ixmenex.common.form;

import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.project.listener.OnFormListener;
import com.ixmenex.common.utils.code.DefBarcodeSpec;

/**
 * Shop enter inspection of several boxes at once: every scanned box joins the loaded ones, a read tag
 * counts for whichever box expects it, and Save sends all boxes together. Box codes are checked by
 * the app's FormListener.chkBoxLength.
 */
public class Form_Def_Shop_Enter_Inspection_Multi extends Form_Def_Shop_Enter_Inspection {

    /** App settings of the multi-box inspection (UsApp registers one). */
    public interface FormListener extends OnFormListener {
        /** Whether the box code has the length of a box number; by default the BOX_NUMBER_ENTER spec. */
        default boolean chkBoxLength(String boxCode) {
            return ProjectManager.onScannerSettingListener().discernDefBarcodeSpec(DefBarcodeSpec.BOX_NUMBER_ENTER, boxCode);
        }
    }

    @Override
    protected boolean isBoxNumber(String code) {
        FormListener l = ProjectManager.getFormListener(FormListener.class);
        return (l != null ? l : new FormListener() { }).chkBoxLength(code);
    }

    @Override
    protected boolean isMulti() {
        return true;
    }
}
