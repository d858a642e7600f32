/*
 * Runs the return-inspection screen on top of the enter-inspection form it extends, swapping in
 * the return-specific REST calls for deleting, searching a bill, listing bills by date and
 * transferring. After the parent builds the views, it locks the auto/manual choice to manual and
 * titles the target quantity column for returns.
 */
package com.ixmenex.wivis.form;

import android.view.View;

import com.ixmenex.R;
import com.ixmenex.common.model.Cmn_Info_Insp_Qty;
import com.ixmenex.common.model.Cmn_Insp_Bill;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.Insp_Bill;
import com.ixmenex.common.model.Sdcs;
import com.ixmenex.common.model.Uid;
import com.ixmenex.wivis.webservice.Rest;

import java.util.List;

import retrofit2.Call;

public class Form_Wms_EntReturnInsp extends Form_Def_Wms_EnterInsp {

    @Override
    protected void onAfterViews(View root) {
        super.onAfterViews(root);
        // Manual is selected before the group is disabled, so the user always works in manual mode
        // here.
        mRgTpAuto.check(R.id.rb_auto_manual);
        mRgTpAuto.setEnabled(false);
    }

    @Override
    protected Call<String> getCallDelete() {
        // The delete request takes the bill number typed in the bill field and the selected
        // customer's code.
        return Rest.USUNG_WMS.deleteEntReturnBill(DT_TARGET, mEtBill.getText(), mEtCustomer.getCDS().getCode());
    }

    @Override
    protected Call<Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>>> getCallSearchBill(String billNo) {
        return Rest.USUNG_WMS.wms_entReturn_searchBill(billNo);
    }

    @Override
    protected Call<List<Insp_Bill<Cmn_Info_Insp_Qty>>> getSearchBillList(String date) {
        return Rest.USUNG_WMS.wms_entReturn_searchBillList(date);
    }

    @Override
    protected Call<Cmn_Insp_Bill<Info_TransProducts<Uid<Info_Remark>>>> getCallTrans() {
        // The transfer body is built by the parent's makeCurrentTransBill.
        return Rest.USUNG_WMS.wms_entReturn_trans(makeCurrentTransBill());
    }

    @Override
    protected void setProductList(Insp_Bill<List<Sdcs<List<Uid<Cmn_Info_Insp_Qty>>>>> bill) {
        // Only delegates to the parent.
        super.setProductList(bill);
    }

    @Override
    protected int getQtTargetHeaderColumnTitleRes() {
        return R.string.header_qt_return;
    }

}
