/*
 * Handles an RFID tag read on the shop return-entry screen. A read is rejected with a toast, fail
 * sound and scanner stop when barcode work is selected or no pouch number is entered. Tags not
 * found in any product's tag list are dropped silently. Any other tag is added as an RFID product
 * and displayed, and the working state is locked.
 */
package com.ixmenex.wivis.form;

import com.ixmenex.R;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.form.Form_Def_Shop_Rt_Enter;
import com.ixmenex.common.model.Info_ListQty;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;

public class Form_Shop_Rt_Enter extends Form_Def_Shop_Rt_Enter {

    @Override
    public boolean onScannerRfidcode(String rfidcode) {
        Integer errormsg = null;
        // Barcode mode is checked before the pouch number, so only one message is shown even when
        // both conditions hold.
        if (mRgWork.getCheckedId() == R.id.rb_work_barcode) {
            errormsg = R.string.msg_rfid_cant_use_at_barcode_work;
        } else if (mEtBill.getCDS() == null) {
            errormsg = R.string.msg_input_pouch_num;
        }
        if(errormsg != null) {
            UsToast.show(root, errormsg.intValue());
            ScannerHelper.playSound(SoundHelper.Type.FAIL);
            ScannerHelper.Stop();
            return false;
        } else {
            // ignore tags that are not in any product's tag list
            Product<Info_ListQty<String>> item = mProductList.find(product -> product.INFO.LIST.contains(rfidcode));
            if (item == null) return false;
        }
        // The add call gets the tag itself, keyed by SEQ_PRODUCT_CODE, and its result, which may
        // be null, also decides the return value.
        Product<Info_ListQty<String>> item = mProductList.add(Product.Type.RFID, Product.Field.SEQ_PRODUCT_CODE, rfidcode);
        mListView.displayObject(item);
        lockWorkingState();
        return item != null;
    }
}
