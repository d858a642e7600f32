/*
 * Runs a multi-box incoming inspection screen: boxes are looked up by number (typed or scanned) in
 * a target-list dialog, picked, and then checked product by product with RFID tag reads. Each box
 * lookup calls the REST getBill endpoint and turns the reply into a ProductBill whose products
 * carry their expected tag codes. The shared mBillList backs both the dialog's box list and the
 * main per-product list. onScannerRfidcode ticks expected codes off as they are read. Saving runs
 * validate then save, which sends the fully inspected codes and writes the server's apply flag and
 * remark back onto each box.
 */
package com.ixmenex.wivis.form;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.ixmenex.R;
import com.ixmenex.common.app.AbstAnnotationSubMenuFragment;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.domain.RowList;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Bill;
import com.ixmenex.common.model.Ds_Product;
import com.ixmenex.common.model.Info_Apply;
import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_TransProducts;
import com.ixmenex.common.model.ProductBill;
import com.ixmenex.common.model.Scs;
import com.ixmenex.common.project.ProjectManager;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsDateView;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.wivis.webservice.Rest;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * 입고검수 멀티 프래그먼트
 */
@LayoutById(R.layout.form_wms_enterinsp_multi)
public class Form_Wms_EnterInsp_Multi extends AbstAnnotationSubMenuFragment {
    /**
     * Bill date view; manual editing is turned off in onAfterViews, its side button opens the
     * target-list dialog, and its date text is sent with the save request.
     */
    @ViewById(R.id.dt_bill)
    UsDateView mDtBill;

    /**
     * Box-number input, created only in onLayoutInflated when the target-list dialog is first
     * built, so it is null until the dialog has been opened once.
     */
    UsEditText etBill;

    /**
     * Main inspection list, backed by mBillList, with one row per product of each box placed here
     * from the dialog.
     */
    @ViewById(R.id.listView)
    UsListView mListView;

    /**
     * Starts as a detached list created in onAfterViews so onCustomerDepartChanged and
     * searchBoxNumber have a target before any dialog exists; onLayoutInflated then swaps in the
     * dialog's own list.
     */
    UsListView mUsListView;

    /**
     * Bottom-menu buttons, assigned from the setBottomButton calls in onAfterViews.
     */
    Button mBtnClear;
    Button mBtnSave;
    Button mBtnClose;

    // 대상 목록 다이얼로그
    UsDlgListView usDlgView;

    // 박스별 검수 데이터
    UsList<ProductBill<Info_Apply, List<String>>> mBillList = new UsList<>();

    /**
     * 바코드스캐너 세팅 및 초기화
     */
    @Override
    public boolean initializeScanner(boolean isResume) {
        // The base class setup runs first, and the configuration below is applied on top of it.
        super.initializeScanner(isResume);

        // Configures the reader with this screen's menu-type option and the project's default
        // filter.
        ScannerHelper.Initialize(this
                , getManutype().getOption()
                , ProjectManager.onScannerSettingListener().getDefaultFilter());

        // Reading stays on continuously with new-tag-only mode, so repeated reads of the same tag
        // are filtered by the helper and each tag normally reaches onScannerRfidcode once until
        // ScannerHelper.Clear resets it.
        ScannerHelper.SetContinousReading(true);
        ScannerHelper.SetOnlyNewTag(true);

        // Returning true reports that this fragment handled scanner initialisation.
        return true;
    }

    @Override
    protected void onAfterViews(View rootView) {
        // The base class runs first; the annotated view fields such as mDtBill and mListView are
        // used below.
        super.onAfterViews(rootView);

        // 날짜 직접 변경 불가
        mDtBill.setDateEnabled(false);

        /**
         * 대상 목록 다이얼로그가 열리기 전에 사용할 리스트뷰
         */
        mUsListView = new UsListView(root);

        /**
         * 하단 메뉴 그리기
         */
        // 초기화 버튼
        mBtnClear = setBottomButton(R.string.btn_clear, button -> {
            // Clearing needs both rows on screen and working data; if either is empty there is
            // nothing to clear, so a toast is shown and no dialog opens.
            if ((mListView.getCount() == 0) || (mBillList.size() == 0)) {
                UsToast.show(root, R.string.msg_no_work);
                return;
            }

            // Only after confirmation are the data and scanner buffer wiped (via
            // onCustomerDepartChanged) and the bill date reset to today.
            UsDlgSimple.build(
                    root
                    , () -> {
                        onCustomerDepartChanged();

                        mDtBill.setToday();
                    }
            ).setMsg(R.string.msg_confirm_clear)
                    .setNegativeButton()
                    .show();
        });

        // 저장버튼
        mBtnSave = setBottomButton(R.string.btn_save, button -> {
            // Saving goes through validate, which calls save only when every product has reached
            // its target count.
            validate();
        });

        // 닫기 버튼
        mBtnClose = setBottomButton(R.string.btn_close, button -> {
            // With no rows there is nothing to lose, so the screen closes at once; otherwise the
            // user confirms first.
            if (mListView.rows().size() == 0) {
                root.replaceInitFragment();
            } else {
                UsDlgSimple.build(
                        root
                        , () -> {
                            // Returns to the initial fragment, then clears mBillList, both lists
                            // and the scanner buffer.
                            root.replaceInitFragment();

                            onCustomerDepartChanged();
                        }
                ).setMsg(R.string.msg_confirm_close)
                        .setNegativeButton()
                        .show();
            }
        });

        // displayObject receives one ProductBill and draws one row per product; the row's tag is
        // the product, so adapter.row(product) finds it again and a redraw only refreshes counts
        // and colour instead of adding duplicates.
        mListView.setAdapter(
                // 박스별 상품 검수 목록
                new UsListView.OnCollectionAdapterInitialize<ProductBill<Info_Apply, List<String>>>(mBillList) {
                    @Override
                    public void displayObject(UsListAdapter adapter, ProductBill<Info_Apply, List<String>> item) {
                        for (Product<List<String>> product : item.PRODUCTS) {
                            Row row = adapter.row(product);

                            if (row == null) {
                                row = adapter.newRow();

                                row.cell(DefHeader.DS_BOXNUM).setText(item.CD_BILL);
                                row.cell(DefHeader.CD_PROD).setText(ProjectManager.onScannerSettingListener()
                                        .displayProduct(Product.Field.PRODUCT_CODE, product));

                                row.setTag(product);
                            }

                            // Target is the number of expected tag codes and inspected is the
                            // number already read. Colour is green once the server has applied the
                            // box, normal when both counts match, and error otherwise; for example
                            // 3 expected and 2 read shows an error row.
                            row.cell(DefHeader.QT_TARGET).setIntText(product.INFO.size());
                            row.cell(DefHeader.QTY).setIntText(product.sizeCodes());
                            // The remark column shows DS_MSG, which save fills from the server's
                            // DS_REMARK.
                            row.cell(DefHeader.DS_REMARK).setText(item.INFO.DS_MSG);

                            // 승인 완료
                            if (item.INFO.YN_APPLY) row.setSuccessBackgroundColor();
                                // 정상
                            else if (product.sizeCodes() == product.INFO.size()) row.setNormalBackgroundColor();
                                // 에러
                            else row.setErrorBackgroundColor();
                        }
                    }

                    @Override
                    public void onInitialize(UsListAdapter adapter) {
                        // Box and product columns get fixed widths; the two count columns reuse
                        // QT_TARGET and QTY with entry and inspection titles.
                        adapter.addHeader(DefHeader.DS_BOXNUM, Properties.build().setWidth(140))
                                .addHeader(DefHeader.CD_PROD, Properties.build().setWidth(120))
                                .addHeader(DefHeader.QT_TARGET, Properties.build().setTitleRes(R.string.header_qt_enter))
                                .addHeader(DefHeader.QTY, Properties.build().setTitleRes(R.string.header_qt_insp))
                                .addHeader(DefHeader.DS_REMARK)
                                .isHaveFooter(true);
                    }
                });

        /**
         * 날짜 버튼 클릭 시 대상 목록 다이얼로그 표시
         */
        mDtBill.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target-list dialog, built on each date-button press, shares mBillList with
                // the main list, so boxes looked up here become the working data.
                UsDlgListView.build(
                        root
                        , new UsDlgListView.OnLayoutInflateListener() {
                            @Override
                            public void onShowingDailog(AlertDialog dialog, Button positiveButton, Button negativeButton) {
                                // The neutral button's listener is set on the already shown
                                // dialog, which replaces the default handler so pressing
                                // delete-selection does not close the dialog.
                                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(neutral ->
                                        UsDlgSimple.build(
                                                root
                                                , () -> {
                                                    // 체크된 아이템 삭제
                                                    deleteSelected(mUsListView.getCheckedRow());

                                                    // The box-number input is emptied after the checked
                                                    // boxes are removed.
                                                    etBill.setText("");
                                                }
                                        ).setMsg(R.string.msg_confirm_delete_selected)
                                                .setNegativeButton()
                                                .show());
                            }

                            // Confirming has three cases: empty list (fail), none or all checked
                            // (take every box), or a partial selection (drop unchecked boxes from
                            // mBillList and take the checked ones).
                            @Override
                            public void onPositiveBtnClick(UsListView listView) {
                                // 목록이 비어 있음
                                if ((listView == null) || (listView.getCount() == 0)) {
                                    // Nothing was looked up, so nothing can be moved to the main
                                    // list.
                                    UsToast.show(root, R.string.msg_no_selected);
                                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                                }
                                // 전체선택
                                else if ((listView.getCheckedRow().size() == 0)
                                        || (listView.getCheckedRow().size() == listView.getCount())) {
                                    // No checks and all checks both mean "take everything"; each
                                    // dialog row is matched back to its ProductBill by date text
                                    // plus box number and drawn in the main list.
                                    for (Row selectedrow : listView.rows()) {
                                        ProductBill<Info_Apply, List<String>> item = mBillList.find(p ->
                                                p.DT_BILL.equals(selectedrow.cell(DefHeader.DT_BILL).getText())
                                                        && p.CD_BILL.equals(selectedrow.cell(DefHeader.DS_BOXNUM).getText()));

                                        mListView.displayObject(item);
                                    }
                                }
                                // 선택 안 한 것 삭제
                                else {
                                    // A row counts as checked when its Check cell reads "T" in any
                                    // case. For example 5 rows with 2 checked remove the other 3
                                    // boxes from mBillList, so they drop out of both lists.
                                    for (Row row : listView.rows()) {
                                        // checked 아닌것
                                        if (!row.cell(DefHeader.Check).getText().toUpperCase().equals("T")) {
                                            mBillList.remove(mBillList.find(p ->
                                                    p.DT_BILL.equals(row.cell(DefHeader.DT_BILL).getText())
                                                            && p.CD_BILL.equals(row.cell(DefHeader.DS_BOXNUM).getText())));
                                        }
                                    }

                                    // Both lists are redrawn after removal so they match the
                                    // shortened mBillList before the checked boxes are drawn
                                    // again.
                                    mListView.reDraw();
                                    mUsListView.reDraw();

                                    // checked 된것 추가
                                    for (Row row : listView.getCheckedRow()) {
                                        // Each checked box is found in mBillList by the same date
                                        // and box-number key and drawn in the main list.
                                        mListView.displayObject(mBillList.find(p ->
                                                p.DT_BILL.equals(row.cell(DefHeader.DT_BILL).getText())
                                                        && p.CD_BILL.equals(row.cell(DefHeader.DS_BOXNUM).getText())));
                                    }
                                }
                            }

                            @Override
                            public void onLayoutInflated(UsDlgListView dlgView, UsListView usListView) {
                                // Keeping these references lets searchBoxNumber, deleteSelected
                                // and onCustomerDepartChanged work on the dialog's list from here
                                // on.
                                usDlgView = dlgView;
                                mUsListView = usListView;

                                // 박스번호 입력
                                etBill = dlgView.addView(new UsEditText(root));
                                // The side button is the lookup trigger and input is upper-cased;
                                // the Enter key below only presses that button, so typing a number
                                // and pressing Enter runs the same lookup.
                                etBill.useSideButton(true);
                                etBill.setAllCaps(true);
                                etBill.setTitle(R.string.common_no_box);
                                /**
                                 * 키보드 엔터키 이벤트
                                 */
                                etBill.setOnKeyEnterDownListener(
                                        enterKeyText -> etBill.performButtonClick());

                                /**
                                 * 대상 박스 목록
                                 */
                                usListView.setAdapter(
                                        new UsListView.OnCollectionAdapterInitialize<ProductBill<Info_Apply, List<String>>>(mBillList) {
                                            @Override
                                            public void onInitialize(UsListAdapter adapter) {
                                                // The dialog's box list has a check column used by
                                                // the confirm and delete handlers, plus date, box,
                                                // supplier, assortment and total expected count.
                                                adapter.addHeader(DefHeader.Check)
                                                        .addHeader(DefHeader.DT_BILL, Properties.build().setTitleRes(R.string.common_dt))
                                                        .addHeader(DefHeader.DS_BOXNUM, Properties.build().setTitleRes(R.string.common_no_box).setWidth(200))
                                                        .addHeader(DefHeader.DS_SUPPLIER, Properties.build().setWidth(100))
                                                        .addHeader(DefHeader.TP_ASSORT)
                                                        .addHeader(DefHeader.QT_TARGET, Properties.build().setWidth(40))
                                                        .isHaveFooter(true);
                                            }

                                            @Override
                                            public void displayObject(UsListAdapter adapter, ProductBill<Info_Apply, List<String>> item) {
                                                // A box already shown keeps its row. The count
                                                // column sums expected codes over all products, so a
                                                // box whose products expect 3 and 2 tags shows 5.
                                                if (adapter.row(item) == null) {
                                                    Row row = adapter.newRow();
                                                    row.cell(DefHeader.DT_BILL).setText(item.DT_BILL);
                                                    row.cell(DefHeader.DS_BOXNUM).setText(item.CD_BILL);
                                                    row.cell(DefHeader.DS_SUPPLIER).setText(item.DS_CUSTOMER);
                                                    row.cell(DefHeader.TP_ASSORT).setText(item.TEMP0);

                                                    row.setTag(item);
                                                    // 갯수 표시
                                                    row.cell(DefHeader.QT_TARGET).setIntText(item.PRODUCTS.size(x -> x.INFO.size()));
                                                }
                                            }
                                        }
                                );

                                // 조회 버튼 클릭
                                etBill.setOnButtonClickListener(view -> {
                                    // A lookup needs a box number; an empty input gives a toast
                                    // and the fail sound.
                                    if (StringUtils.isEmpty(etBill.getText())) {
                                        UsToast.show(root, R.string.msg_input_box_num);

                                        ScannerHelper.playSound(SoundHelper.Type.FAIL);
                                    } else if (usListView.row(DefHeader.DS_BOXNUM, etBill.getText()) != null) {
                                        // A box number already in the dialog list is rejected,
                                        // which keeps one ProductBill per box in mBillList.
                                        UsToast.show(root, R.string.msg_already_added_box_it, etBill.getText());
                                    } else {
                                        // 박스 번호 정보 조회 API 비동기 호출
                                        UsAsync.execute(
                                                root
                                                , new UsAsync.OnExecuteCallback<Boolean>() {
                                                    @Override
                                                    public Boolean doInBackground()
                                                            throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                                                        // Runs in UsAsync's background step, so the blocking
                                                        // execute call does not hold up the screen.
                                                        Response<Bill<UsList<Scs<UsList<String>>>>> response =
                                                                Rest.USUNG_WMS.getBill(etBill.getText()).execute();

                                                        if (response.isSuccessful()) {
                                                            Bill<UsList<Scs<UsList<String>>>> body = response.body();

                                                            // Converts the reply: each Scs entry becomes a
                                                            // Product whose INFO is the list of expected tag
                                                            // codes that RFID reads are later matched against.
                                                            ProductBill<Info_Apply, List<String>> pBill = new ProductBill<>();
                                                            pBill.CD_BILL = body.CD_BILL;
                                                            pBill.DT_BILL = body.DT_BILL;

                                                            for (Scs<UsList<String>> product : body.INFO) {
                                                                Product<List<String>> insp = new Product<>(product);
                                                                insp.INFO = product.INFO;
                                                                pBill.PRODUCTS.add(insp);
                                                            }

                                                            pBill.CD_CUSTOMER = body.CD_CUSTOMER;
                                                            pBill.DS_CUSTOMER = body.DS_CUSTOMER;
                                                            pBill.TEMP0 = body.TEMP0;
                                                            // A fresh Info_Apply is attached because the main
                                                            // list's displayObject and save both read
                                                            // INFO.YN_APPLY and INFO.DS_MSG.
                                                            pBill.INFO = new Info_Apply();

                                                            /**
                                                             * 목록이 20건이면 작업 데이터에 추가하지 않음
                                                             */
                                                            if (usListView.rows().size() == 20) {
                                                                // The dialog list is capped at 20 boxes: once it
                                                                // holds 20 rows, a new box is not added to mBillList
                                                                // and this toast is shown.
                                                                UsToast.show(root, R.string.msg_excedeed_max_qt_box);
                                                            } else {
                                                                mBillList.add(pBill);
                                                            }

                                                            // Draws the box in the dialog list; the list is
                                                            // redrawn again in onPostExecute on success.
                                                            usListView.displayObject(pBill);


                                                            // 정상 스캔
                                                            ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
                                                        } else {
                                                            // A failed reply shows the server's error body,
                                                            // plays the fail sound and returns false, so
                                                            // onPostExecute skips the redraw.
                                                            UsToast.showErrorBody(root, response);

                                                            // 에러
                                                            ScannerHelper.playSound(SoundHelper.Type.FAIL);

                                                            return false;
                                                        }

                                                        return true;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(Boolean success) {
                                                        // The list is redrawn only after a successful
                                                        // lookup; success may be null, so it is checked
                                                        // before unboxing.
                                                        if (success != null && success) {
                                                            usListView.reDraw();
                                                        }

                                                        // The input is cleared in every outcome so the next
                                                        // box number can be entered.
                                                        etBill.setText("");
                                                    }
                                                }
                                        );
                                    }
                                });
                            }

                            @Override
                            public boolean onScanBarcode(String barcode) {
                                // Handles scans while the dialog is open, in place of the
                                // fragment's own RFID handling.
                                if (!StringUtils.isEmpty(etBill.getText())) etBill.setText(barcode);

                                // 박스 바코드(13, 16, 19자리)만 조회
                                if ((barcode.length() == 13) || (barcode.length() == 16) || (barcode.length() == 19)) {
                                    // Only barcodes of length 13, 16 or 19 count as box numbers; a
                                    // 12-character code, for example, goes to the else branch with
                                    // a toast and the fail sound.
                                    etBill.setText(barcode);

                                    // searchBoxNumber checks duplicates against mUsListView, which
                                    // onLayoutInflated has pointed at this dialog's list.
                                    searchBoxNumber(barcode);
                                } else {
                                    UsToast.show(root, R.string.msg_plz_scan_box_barcode);

                                    ScannerHelper.playSound(SoundHelper.Type.FAIL);
                                }

                                // True in both branches, so every scan is reported as handled.
                                return true;
                            }
                        })
                        .setTitle(getString(R.string.cmn_target) + " " + getString(R.string.common_list))
                        .removeNegativeButton()
                        .setNeutralButton(R.string.btn_delete_selection)
                        .listenScanner()
                        .show();
            }
        });
    }

    /**
     * 작업 데이터 및 바코드스캐너 데이터 제거
     */
    @Override
    protected void onCustomerDepartChanged() {
        // Resets the working data and then the views that draw it: the main list is redrawn from
        // the now empty mBillList, and the dialog list is cleared.
        mBillList.clear();
        mListView.reDraw();
        mUsListView.clear();

        // Clearing the scanner buffer lets tags already read be reported again in the next
        // session.
        ScannerHelper.Clear();
    }

    /**
     * RFID 스캔 데이터 처리
     */
    @Override
    public boolean onScannerRfidcode(String code) {
        // 아직 검수되지 않은 대상 상품 찾기
        Product<List<String>> found = null;

        // Searches every box and product in order for the first product that expects this code and
        // has not yet recorded it; both breaks stop at that first match. For example, if two boxes
        // expect the same tag, the earlier box gets it and a second read goes to the later one.
        for (ProductBill<Info_Apply, List<String>> item : mBillList) {
            for (Product<List<String>> product : item.PRODUCTS) {
                if (product.INFO.contains(code)
                        && !product.getCodes().contains(code)) {
                    found = product;
                    break;
                }
            }

            if (found != null) break;
        }

        // 대상 상품에 있음
        if (found != null) {
            // Records the code and redraws, so the product's inspected count and row colour update
            // at once.
            found.addCode(code);

            mListView.reDraw();

            return true;
        } else // 등록된것이 아닌경우
        {
            // False reports a code that no loaded box expects, or one already recorded everywhere
            // it is expected.
            return false;
        }
    }

    private void validate() {
        // With no list or no rows, saving does nothing and shows no message.
        if (mListView == null) return;
        if (mListView.rows().isEmpty()) return;

        // 검수한 것이 없는 경우
        if (mBillList.sum(x -> x.PRODUCTS.sizeOfCode()) == 0) {
            // The total of recorded codes across all boxes is zero, so there is nothing to send.
            UsToast.show(root, R.string.msg_nothing_inspected);

            ScannerHelper.playSound(SoundHelper.Type.FAIL);

            return;
        }

        // 목표수량보다 적게 검수한 상품이 있는 경우
        if (mBillList.find(x -> x.PRODUCTS.sizeOfQty() > x.PRODUCTS.sizeOfCode()) != null) {
            // When a box reports sizeOfQty above sizeOfCode, every main-list row whose target
            // exceeds its inspected count is marked as an error and a toast is shown for it, and
            // saving stops.
            List<Row> rows = mListView.rows(x ->
                    x.cell(DefHeader.QT_TARGET).getAsInt() > x.cell(DefHeader.QTY).getAsInt());

            for (Row row : rows) {
                row.setErrorBackgroundColor();

                UsToast.show(root, R.string.msg_less_than_qt_target);
            }
        } else {
            // Reached only when no box is short, so the request is sent.
            save();
        }
    }

    private void save() {
        /**
         * 비동기 호출
         */
        UsAsync.execute(
                root
                , new UsAsync.OnExecuteCallback<Boolean>() {
                    // The reply is kept in fields so onPostExecute can read the body on success or
                    // the error body on failure.
                    Response<UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>>> response;
                    UsList<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>> body;

                    @Override
                    public Boolean doInBackground()
                            throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                        // 검수 결과 전송
                        UsList<Bill<UsList<String>>> trans = new UsList<>();

                        // Boxes the server has already applied are skipped, so saving again sends
                        // only pending boxes.
                        for (ProductBill<Info_Apply, List<String>> billApi : mBillList) {
                            if (billApi.INFO.YN_APPLY) continue;

                            Bill<UsList<String>> item = new Bill<>();
                            item.DT_BILL = billApi.DT_BILL;
                            item.CD_BILL = billApi.CD_BILL;
                            item.CD_CUSTOMER = billApi.CD_CUSTOMER;
                            item.TEMP0 = billApi.TEMP0;
                            item.INFO = new UsList<>();

                            // 수량 모두 검수된 수량만
                            List<Product<List<String>>> inspected = billApi.PRODUCTS.findAll(p -> p.INFO.size() == p.sizeCodes());

                            // Only products whose read count equals their expected count add
                            // codes; a product with 4 expected and 4 read adds 4 codes, while one
                            // with 4 expected and 3 read adds none.
                            for (Product<List<String>> insp : inspected) {
                                item.INFO.addAll(insp.getCodes());
                            }

                            // Every pending box is sent, even one whose code list ended up empty.
                            trans.add(item);
                        }

                        // The request carries the bill date's text and one entry per pending box.
                        response = Rest.USUNG_WMS.trans(mDtBill.getDateText(), trans).execute();
                        // The body is read before the success check; onPostExecute uses it only
                        // when the call succeeded.
                        body = response.body();

                        return response.isSuccessful();
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        // Each returned bill is matched to its box by null-safe date and
                        // box-number comparison, and its apply flag and remark are copied into
                        // INFO, which drives the main list's colour and remark column.
                        if (success != null && success) {
                            // 서버 처리 결과 반영
                            for (Bill<Info_TransProducts<Ds_Product<Info_Remark>>> saved : body) {
                                ProductBill<Info_Apply, List<String>> billApi =
                                        mBillList.find(b -> StringUtils.equals(b.DT_BILL, saved.DT_BILL)
                                                && StringUtils.equals(b.CD_BILL, saved.CD_BILL));

                                if (billApi != null) {
                                    billApi.INFO.YN_APPLY = saved.INFO.YN_APPLY;
                                    billApi.INFO.DS_MSG = saved.INFO.DS_REMARK;
                                }
                            }

                            // Returned bills with a non-empty product list carry product-level
                            // remarks and are shown in a failure dialog.
                            List<Bill<Info_TransProducts<Ds_Product<Info_Remark>>>> bills =
                                    body.findAll(x -> x.INFO.PRODUCTS.size() != 0);

                            //특이사항 있는 경우
                            if (bills.size() != 0) {
                                // The failure dialog has a bill list on top and, below it, a
                                // detail list of product remarks for the selected bill.
                                UsDlgListView.build(
                                        root
                                        , (dlgView, listView) -> {
                                            // 선택한 전표의 상품별 오류 내역
                                            UsListView detailListView = dlgView.addView(
                                                    UsDlgListView.ContentLayoutType.BOTTOM
                                                    , UsListView.class);

                                            // Zero height with weight 1 makes the detail list take
                                            // the space left under the bill list.
                                            detailListView.setLayoutParams(new LinearLayout.LayoutParams(
                                                    new LinearLayout.LayoutParams(
                                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                                            0,
                                                            1)));

                                            detailListView.setAdapter(adapter -> {
                                                adapter.addHeader(
                                                        DefHeader.DS_REMARK,
                                                        Properties.build().setWidth(180))
                                                        .addHeader(
                                                                DefHeader.DS_PROD_INFO,
                                                                Properties.build().setWidth(250));
                                            });

                                            listView.setAdapter(adapter -> {
                                                adapter.addHeader(DefHeader.DT_BILL)
                                                        .addHeader(DefHeader.DS_BOXNUM)
                                                        .addHeader(DefHeader.DS_REMARK)
                                                        .setOnRowSelctedChangeListener((oldSelect, newSelect) -> {
                                                            // Selecting a bill clears the detail list and
                                                            // refills it from that row's tagged bill, one row
                                                            // per remarked product.
                                                            detailListView.clear();

                                                            // The cast matches the tag set on every row in the
                                                            // loop below.
                                                            Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill = (Bill<Info_TransProducts<Ds_Product<Info_Remark>>>) newSelect.getTag();

                                                            for (Ds_Product<Info_Remark> apiProduct : bill.INFO.PRODUCTS) {
                                                                Row row = detailListView.newRow();
                                                                row.cell(DefHeader.DS_REMARK).setText(apiProduct.INFO.DS_REMARK);
                                                                row.cell(DefHeader.DS_PROD_INFO).setText(apiProduct.DS_PRODUCT);
                                                            }

                                                            detailListView.notifyDataSetChanged();
                                                        })
                                                        .isSelectRow(true);
                                            });

                                            // Each bill with remarks gets an error-coloured row
                                            // tagged with the bill for the selection listener.
                                            for (Bill<Info_TransProducts<Ds_Product<Info_Remark>>> bill : bills) {
                                                Row row = listView.newRow();
                                                row.setErrorBackgroundColor();
                                                row.cell(DefHeader.DT_BILL).setText(bill.DT_BILL);
                                                row.cell(DefHeader.DS_BOXNUM).setText(bill.CD_BILL);
                                                row.cell(DefHeader.DS_REMARK).setText(bill.INFO.DS_REMARK);

                                                row.setTag(bill);
                                            }

                                            listView.notifyDataSetChanged();
                                        }
                                )
                                        .setTitle(R.string.dlg_title_validate_fail)
                                        .removeNegativeButton()
                                        .show();
                            }

                            // Redrawing after a successful save shows the new apply flags and
                            // remarks, whether or not the dialog opened.
                            mListView.reDraw();
                        } else if (success != null && !success) {
                            // On a failed reply the error body is shown; reading it can throw
                            // IOException, which is only printed.
                            try {
                                UsToast.showErrorBody(root, response);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    /**
     * 박스번호 조회(API Call)
     *
     * @param inputBillNum : 박스번호
     */
    final void searchBoxNumber(final String inputBillNum) {
        // Same checks as the dialog's lookup button, but the duplicate test runs against
        // mUsListView and both rejections play the fail sound here.
        if (StringUtils.isEmpty(inputBillNum)) {
            UsToast.show(root, R.string.msg_input_box_num);

            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        } else if (mUsListView.row(DefHeader.DS_BOXNUM, inputBillNum) != null) {
            UsToast.show(root, R.string.msg_already_added_box_it, inputBillNum);

            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        }
        // 등록되지 않은 박스번호 조회
        else {
            UsAsync.execute(
                    root
                    , new UsAsync.OnExecuteCallback<Boolean>() {
                        @Override
                        public Boolean doInBackground()
                                throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
                            Response<Bill<UsList<Scs<UsList<String>>>>> response =
                                    Rest.USUNG_WMS.getBill(inputBillNum).execute();

                            if (response.isSuccessful()) {
                                Bill<UsList<Scs<UsList<String>>>> body = response.body();

                                ProductBill<Info_Apply, List<String>> pBill = new ProductBill<>();
                                pBill.CD_BILL = body.CD_BILL;
                                pBill.DT_BILL = body.DT_BILL;
                                // INFO is created only if the new ProductBill has none yet, since
                                // the main list and save read YN_APPLY and DS_MSG from it.
                                if (pBill.INFO == null) pBill.INFO = new Info_Apply();

                                // Each Scs entry becomes a Product whose INFO holds the expected
                                // tag codes.
                                for (Scs<UsList<String>> product : body.INFO) {
                                    Product<List<String>> insp = new Product<>(product);
                                    insp.INFO = product.INFO;

                                    pBill.PRODUCTS.add(insp);
                                }

                                pBill.CD_CUSTOMER = body.CD_CUSTOMER;
                                pBill.DS_CUSTOMER = body.DS_CUSTOMER;
                                pBill.TEMP0 = body.TEMP0;

                                // The box joins the working data and the dialog list;
                                // onPostExecute redraws that list.
                                mBillList.add(pBill);

                                mUsListView.displayObject(pBill);
                            } else {
                                UsToast.showErrorBody(root, response);

                                // A failed reply returns false, which gives the fail sound in
                                // onPostExecute.
                                return false;
                            }

                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean success) {
                            if ((success != null) && success) {
                                // Redraw only when success is non-null and true.
                                mUsListView.reDraw();
                            }

                            // The sound follows the outcome: the barcode beep on success, and the
                            // fail sound on a false or null result.
                            ScannerHelper.playSound(
                                    (success != null) && success
                                            ? SoundHelper.Type.BEEP_BARCODE
                                            : SoundHelper.Type.FAIL
                            );
                        }
                    }
            );
        }
    }

    //선택한 기록 삭제
    final void deleteSelected(RowList rows) {
        // Nothing is deleted when no rows are checked; the user gets a toast and the fail sound.
        if ((rows == null) || (rows.isEmpty())) {
            UsToast.show(root, R.string.msg_no_selected);

            ScannerHelper.playSound(SoundHelper.Type.FAIL);
        } else {
            // Each checked row is matched to its box by date text plus box number and removed from
            // mBillList and from the dialog list.
            for (Row row : rows) {
                mBillList.remove(
                        mBillList.find(
                                b -> b.DT_BILL.equals(row.cell(DefHeader.DT_BILL).getText())
                                        && b.CD_BILL.equals(row.cell(DefHeader.DS_BOXNUM).getText()))
                );

                mUsListView.removeRow(row);

                // The main list is redrawn only if it has rows, so a removed box's product rows
                // disappear there too.
                if (mListView.getCount() != 0) mListView.reDraw();
            }

            // The dialog's adapter is notified once after all removals.
            mUsListView.notifyDataSetChanged();
        }
    }

    /**
     * Nothing is restored for this screen, so it always starts with empty work data.
     */
    @Override
    protected void restoreState(JsonObject object) {}

    @Override
    protected boolean saveState(JsonObject object) {
        // Returns false and writes nothing into the state object.
        return false;
    }

}
