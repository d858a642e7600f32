/*
 * Runs a scanner-driven move of stock from one warehouse location to another. The first accepted
 * scan, while the source field mEtLocation is blank, is taken as the source location: its stock
 * lines are fetched and merged into mLocationProductList, which the list view shows. Once the
 * source is set, each later scan is checked as the target location and fills mEtTLocation only if
 * the server's location search returns it exactly. The move button confirms, then validateSave
 * checks that both locations and the list are filled before save sends them to the server. A popup
 * can also pick either location from a search, feeding the same fields and scan path.
 */
package com.ixmenex.wivis.form;

import android.content.Context;
import android.view.View;

import com.ixmenex.R;
import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;
import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.dialog.UsDlgListView;
import com.ixmenex.common.dialog.UsDlgSimple;
import com.ixmenex.common.dialog.UsToast;
import com.ixmenex.common.domain.UsList;
import com.ixmenex.common.form.DefHeader;
import com.ixmenex.common.model.Apply;
import com.ixmenex.common.scanner.ScannerHelper;
import com.ixmenex.common.scanner.SoundHelper;
import com.ixmenex.common.utils.DefConst;
import com.ixmenex.common.utils.Order;
import com.ixmenex.common.utils.UsAsync;
import com.ixmenex.common.views.UsEditText;
import com.ixmenex.common.views.listview.Properties;
import com.ixmenex.common.views.listview.Row;
import com.ixmenex.common.views.listview.UsListAdapter;
import com.ixmenex.common.views.listview.UsListView;
import com.ixmenex.common.webservice.UsRetrofit;
import com.ixmenex.wivis.webservice.Rest;
import com.ixmenex.wivis.webservice.model.WmsLocationProduct;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

/**
 * <p>
 * Form for moving stock from one WMS location to another.
 * </p>
 */
@LayoutById(R.layout.form_wms_location_move)
public class Form_Wms_Location_Move extends Form_Wms_Location_Stock {

  /**
   * Target location field, paired with the inherited source field mEtLocation; it is cleared on
   * every reset and whenever the chosen target equals the source.
   */
  @ViewById(R.id.et_tlocation) private UsEditText mEtTLocation;

  @Override
  protected void onCustomerDepartChanged() {
    // The base reset runs first and the target is cleared after it, so every path that resets the
    // form also empties the target: a department change, a successful save, a failed stock lookup
    // and a confirmed re-search.
    super.onCustomerDepartChanged();
    mEtTLocation.setText("");
  }

  /** init buttons */
  @Override
  protected void setButton() {
    // The Clear button gets a condition that holds only while products are loaded.
    setBottomButtonToClear(() -> mLocationProductList.size() > 0);
    setBottomButton(R.string.btn_move, (v) -> {
      // With an empty list a toast is shown and no confirmation dialog opens.
      if (mLocationProductList.size() == 0) {
        UsToast.show(root, R.string.msg_no_work);
      } else {
        // validateSave runs only when the user accepts the confirmation; the negative button just
        // closes it.
        UsDlgSimple.build(root, () -> validateSave())
            .setNegativeButton().setMsg(R.string.msg_confirm_save).show();
      }
    });
    setBottomButtonToClose(mLocationProductList);
  }

  @Override
  protected void onAfterViews(View view) {
    setButton();

    // The adapter is bound to mLocationProductList, so the rows follow the list's contents each
    // time reDraw is called.
    mListView.setAdapter(new UsListView.OnCollectionAdapterInitialize<WmsLocationProduct<UsList<String>>>(mLocationProductList) {
      @Override
      public void onInitialize(UsListAdapter adapter) {
        adapter.addHeader(DefHeader.Index)
            .addHeader(DefHeader.CD_PROD)
            .addHeader(DefHeader.TEMP0, Properties.build().setTitleRes(R.string.cmn_size).setWidth(60))
            .addHeader(DefHeader.DS_BARCODE, Properties.build().setVisible(false));
      }

      @Override
      public void displayObject(UsListAdapter adapter, WmsLocationProduct<UsList<String>> item) {
        Row row = adapter.row(item);
        // An item that already has a row keeps it unchanged; a row is built and tagged with its
        // item only the first time.
        if (row == null) {
          row = adapter.newRow();
          row.cell(DefHeader.CD_PROD).setText(item.CD_PROD);
          row.cell(DefHeader.TEMP0).setText(item.CD_SIZE);
          row.cell(DefHeader.DS_BARCODE).setText(item.DS_BARCODE);
          row.setTag(item);
        }
      }

      @Override
      public void onAfterInitialize(UsListAdapter adapter) {
        for (Map.Entry entry : adapter.getColumnHeaders().entrySet()) {
          if (entry.getKey() == DefHeader.CD_PROD) {
            Properties properties = (Properties) entry.getValue();
            // The sort icon is attached only when the product-code header has no click listener
            // yet, so a second initialization keeps the existing toggle and its current order.
            if (properties.getRightHeaderIconClickListener() == null) {
              properties.setRightHeaderIconClickListener(R.drawable.vector_sort, new Action.P2<Context, UsListView>() { // sort products by code, toggling asc/desc
                // This starts as DESC, so the first tap sorts descending and the next one
                // ascending; for codes "A" and "B" the first tap gives B, A.
                Order order = Order.DESC;

                @Override
                public void apply(Context context, UsListView listview) {
                  Collections.sort(mLocationProductList, (o1, o2) -> {
                    int i = 0;
                    // Equal codes compare as 0; StringUtils.compare puts a null code before any
                    // non-null code.
                    if (!StringUtils.equals(o1.CD_PROD, o2.CD_PROD)) {
                      i = StringUtils.compare(o1.CD_PROD, o2.CD_PROD);
                    }
                    if (order == Order.ASC) {
                      return i;
                    }
                    return i * -1;
                  });
                  // The order flips only after sorting, so the next tap reverses the order that
                  // was just applied.
                  this.order = (order == Order.DESC ? Order.ASC : Order.DESC);
                  listview.reDraw();
                }
              });
            }
          }
        }
      }
    });

    // false opens the search for the source location, and true opens it for the target.
    mEtLocation.setOnButtonClickListener((v) -> searchLocationPopup(false));
    mEtTLocation.setOnButtonClickListener((v) -> searchLocationPopup(true));

    // The initial reset starts the form with an empty target field.
    onCustomerDepartChanged();
  }

  /** popup for searching outgoing or move locations */
  @Override
  protected void searchLocationPopup(boolean isMoveLocation) {
    UsDlgListView.build(root, new UsDlgListView.OnLayoutInflateListener() {
      UsEditText etLocation;
      UsListView usListView;

      @Override
      public void onLayoutInflated(UsDlgListView dialog, UsListView listview) {
        usListView = listview;

        etLocation = dialog.addView(UsEditText.class);
        etLocation.setTitle(R.string.common_location);
        etLocation.setTitleWeight(.3f);
        etLocation.setAllCaps(true);
        etLocation.useSideButton(true);
        // Enter runs the same search as the side button.
        etLocation.setOnKeyEnterDownListener((v) -> etLocation.performButtonClick());
        etLocation.setOnButtonClickListener((v) -> {
          // The search starts before the field is cleared, because the text is read first and
          // passed in.
          searchLocation(listview, etLocation.getText());
          etLocation.setText("");
        });

        // The single location column has selectable rows, and the OK button reads the selected
        // row.
        listview.setAdapter((adapter) -> adapter.addHeader(DefHeader.DS_LOCATION, Properties.build().setTitleRes(R.string.common_location)).isSelectRow(true));
      }

      @Override
      public void onPositiveBtnClick(UsListView listView) {
        final Row row = listView.getSelectedRow();
        if (row == null) {
          UsToast.show(root, R.string.msg_no_selected);
        } else {
          final String location = row.cell(DefHeader.DS_LOCATION).getText();
          // A target chosen from the popup goes through the same checks as a scanned one: the
          // source must already be set, and a target equal to the source is refused and clears the
          // field.
          if (isMoveLocation) { // location move
            if (StringUtils.isBlank(mEtLocation.getText())) {
              UsToast.show(root, "출고 로케이션을 스캔해주세요.");
              ScannerHelper.playSound(SoundHelper.Type.FAIL);
            } else if (!StringUtils.isBlank(mEtLocation.getText()) && StringUtils.equals(mEtLocation.getText(), location)) {
              mEtTLocation.setText("");
              UsToast.show(root, "출고 로케이션과 동일한 로케이션입니다.");
              ScannerHelper.playSound(SoundHelper.Type.FAIL);
            } else {
              mEtTLocation.setText(location);
              ScannerHelper.playSound(SoundHelper.Type.BEEP_BARCODE);
            }
          } else { // change location for searching stocks
            // Loaded products would be replaced, so the user is asked first; on confirmation the
            // form is reset and the location is fed in as if it had been scanned.
            if (mLocationProductList.size() > 0) {
              UsDlgSimple.build(root, () -> {
                onCustomerDepartChanged();
                onScannerBarcode(location);
              }).setMsg(R.string.msg_working_data_exist_confirm_search, location).setNegativeButton().show();
            } else {
              // Clearing the source makes onScannerBarcode treat the picked location as a new
              // source and load its stock.
              mEtLocation.setText("");
              onScannerBarcode(location);
            }
          }
        }
      }

      /** searches locations matching the given text */
      private void searchLocation(UsListView view, final String ds_search) {
        // Earlier results are removed first, so searches do not pile up in the list.
        view.clear();
        UsAsync.execute(root, new UsAsync.OnExecuteCallback<UsList<String>>() {
          @Override
          public UsList<String> doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
            Response<UsList<String>> response = Rest.USUNG_WMS.wms_location_getLocations(ds_search).execute();
            if (response.isSuccessful()) {
              return response.body();
            } else {
              // A failed response shows the server's error and returns null, which leaves the list
              // empty.
              UsToast.showErrorBody(root, response);
              return null;
            }
          }

          @Override
          protected void onPostExecute(UsList<String> list) {
            // A null or empty result adds no rows; each location found becomes one row tagged with
            // its own string.
            if (list != null && list.size() > 0) {
              for (String location : list) {
                Row row = view.newRow();
                row.cell(DefHeader.DS_LOCATION).setText(location);
                row.setTag(location);
              }
              view.notifyDataSetChanged();
            }
          }
        });
      }
    }).setTitle((isMoveLocation ? "이동 " : "출고 ") + "로케이션 조회").setNegativeButton().show();
  }

  /** checks before moving location */
  @Override
  protected void validateSave() {
    // The checks run in order (source, then target, then products), and only the first failing
    // message is shown.
    String msg = "";
    if (StringUtils.isBlank(mEtLocation.getText())) {
      msg = "출고 로케이션을 스캔해주세요.";
    } else if (StringUtils.isBlank(mEtTLocation.getText())) {
      msg = "이동 로케이션을 스캔해주세요.";
    } else if (mLocationProductList.size() == 0) {
      msg = "이동할 상품이 없습니다.";
    }
    if (!StringUtils.isBlank(msg)) {
      ScannerHelper.playSound(SoundHelper.Type.FAIL);
      UsToast.show(root, msg);
    } else {
      save(false);
    }
  }

  /** server call */
  @Override
  protected void save(boolean withoutSound) {
    UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
      // The response and its body are kept on the callback so onPostExecute can read YN_APPLY and
      // DS_MSG from the body.
      Response<Apply<UsList<WmsLocationProduct<UsList<String>>>>> response;
      Apply<UsList<WmsLocationProduct<UsList<String>>>> body;
      @Override
      public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
        // The source, the target and the whole product list go in a single call.
        body = (response = Rest.USUNG_WMS.wms_location_move_trans(mEtLocation.getText(), mEtTLocation.getText(), mLocationProductList).execute()).body();
        if (!response.isSuccessful()) UsToast.showErrorBody(root, response);
        return response.isSuccessful();
      }
      @Override
      protected void onPostExecute(Boolean flag) {
        // An unsuccessful HTTP response has shown the server's error and plays the fail sound; on
        // success the server's YN_APPLY flag decides between resetting the form and showing DS_MSG.
        if (flag != null && flag == true) {
          if (body.YN_APPLY) {
            UsToast.show(root, R.string.msg_save_success);
            onCustomerDepartChanged();
          } else {
            UsToast.show(root, body.DS_MSG);
          }
        } else {
          ScannerHelper.playSound(SoundHelper.Type.FAIL);
        }
      }
    });
  }

  /** scanner check */
  @Override
  protected boolean scanCheck(String barcode) {
    // A blank barcode is refused, and so is one equal to the source location, which also clears
    // the target. On refusal the fail sound plays, a toast shows and false is returned; otherwise
    // true.
    String msg = "";
    if (StringUtils.isBlank(barcode)) {
      msg = "스캔된 바코드가 없습니다.";
    } else if (!StringUtils.isBlank(mEtLocation.getText()) && StringUtils.equals(mEtLocation.getText(), barcode)) {
      mEtTLocation.setText("");
      msg = "출고 로케이션과 동일한 로케이션입니다.";
    }
    if (!StringUtils.isBlank(msg)) {
      ScannerHelper.playSound(SoundHelper.Type.FAIL);
      UsToast.show(root, msg);
      return false;
    }
    return true;
  }

  /** event of scanner barcode */
  @Override
  public void onScannerBarcode(String barcode) {
    // A refused scan stops here, with no server call.
    if (!scanCheck(barcode)) return;

    // The blank source field decides the route: a blank source means the barcode is the source
    // location, and otherwise it is a target candidate.
    if (StringUtils.isBlank(mEtLocation.getText())) { // search stocks related with location
      UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
        @Override
        public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
          // get info call
          Response<UsList<WmsLocationProduct<String>>> response = Rest.USUNG_WMS.wms_location_getStocks(barcode, true).execute();
          if (response.isSuccessful()) {
            for (WmsLocationProduct<String> product : response.body()) {
              // Lines are merged by product code plus size. For example, two returned lines with
              // the same CD_PROD and CD_SIZE add only one entry, and an entry already in the list
              // keeps its fields. New entries start with an empty INFO list.
              WmsLocationProduct<UsList<String>> prod = mLocationProductList.find((r) -> {
                return StringUtils.equals(r.CD_PROD, product.CD_PROD) && StringUtils.equals(r.CD_SIZE, product.CD_SIZE);
              });
              if (prod == null) { // add prod
                prod = new WmsLocationProduct<>();
                prod.CD_PROD    = product.CD_PROD;
                prod.CD_SIZE    = product.CD_SIZE;
                prod.DS_BARCODE = product.DS_BARCODE;
                prod.INFO = new UsList<>();
                mLocationProductList.add(prod);
              }
            }
            return true;
          } else {
            UsToast.showErrorBody(root, response);
            return false;
          }
        }

        @Override
        protected void onPostExecute(Boolean flag) {
          if (flag != null && flag == true) {
            // The source is filled only after a successful lookup; a failure resets the form
            // instead, so the next scan is again taken as the source.
            mEtLocation.setText(barcode);
            mListView.reDraw();
          } else {
            onCustomerDepartChanged();
          }
          // The beep or fail sound plays after the fields are updated, in both outcomes.
          ScannerHelper.playSound((flag != null && flag) ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
        }
      });
    } else { // check if location exists
      UsAsync.execute(root, new UsAsync.OnExecuteCallback<Boolean>() {
        @Override
        public Boolean doInBackground() throws IOException, UsRetrofit.ResponseException, DefConst.MappingListNotFoundException {
          // The search also finds locations that merely contain the text, so the target is
          // accepted only when the returned list holds it.
          Response<UsList<String>> response = Rest.USUNG_WMS.wms_location_getLocations(barcode).execute();
          if (response.isSuccessful()) {
            return response.body() != null && response.body().contains(barcode);
          } else {
            UsToast.showErrorBody(root, response);
            return false;
          }
        }

        @Override
        protected void onPostExecute(Boolean flag) {
          if (flag != null && flag == true) {
            // A confirmed location becomes the target, and any other result clears a target left
            // from before.
            mEtTLocation.setText(barcode);
          } else {
            mEtTLocation.setText("");
          }
          ScannerHelper.playSound((flag != null && flag) ? SoundHelper.Type.BEEP_BARCODE : SoundHelper.Type.FAIL);
        }
      });
    }
  }
}
