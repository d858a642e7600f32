/*
 * Stand-in for the app's back end: shop and factory services. Not part of the app (see StubServer).
 */
package com.ixmenex.stub;

import static com.ixmenex.stub.StubServer.blank;
import static com.ixmenex.stub.StubServer.fail;
import static com.ixmenex.stub.StubServer.num;
import static com.ixmenex.stub.StubServer.obj;
import static com.ixmenex.stub.StubServer.of;
import static com.ixmenex.stub.StubServer.sdcs;
import static com.ixmenex.stub.StubServer.str;
import static com.ixmenex.stub.StubServer.strings;
import static com.ixmenex.stub.StubServer.today;
import static com.ixmenex.stub.StubServer.uidRemark;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Shop enter boxes (bills SHOP_ENTER) and return boxes (SHOP_RETURN) through {@link Wms}; shop-to-shop return pouches
 * (data.rtBills {CD_RTBILL, DT_DELIVERY, CD_FSHOP, CD_TSHOP, DT_ENTER, LINES [{CD_STYLE, CD_COLOR, CD_SIZE, QT_TARGET
 * delivered, QTY entered, UIDS, ENTERED}]}); factory delivery boxes (data.factBoxes) and sent factory bills (data.factSent).
 */
final class Shop {
    private final StubServer s;
    private final Wms wms;

    Shop(StubServer s, Wms wms) {
        this.s = s;
        this.wms = wms;
        s.on("GET", "shp/enter/box/{CD_BOX}", r -> {
            JsonObject b = wms.bill("SHOP_ENTER", r.p("CD_BOX"));
            if (b == null || !of(s.session(r, "5"), str(b, "CD_CUSTOMER"))) throw fail(404, "Unknown box " + r.p("CD_BOX"));
            JsonObject h = wms.head(b);
            h.add("INFO", wms.lines(b, false));
            return h;
        });
        s.on("POST", "shp/enter/Trans", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : r.json().getAsJsonArray()) {
                JsonObject q = e.getAsJsonObject();
                JsonObject b = wms.bill("SHOP_ENTER", str(q, "CD_BILL"));
                // The pieces of a box must be those sent to it: checked as auto work.
                q.addProperty("YN_AUTO", true);
                out.add(b == null ? bill(q, false, "Unknown box", new JsonArray()) : asBill(wms.trans(r, "SHOP_ENTER", q)));
            }
            return out;
        });
        s.on("POST", "shp/return/Trans", r -> {
            JsonObject q = r.json().getAsJsonObject();
            q.addProperty("YN_AUTO", false);
            if (blank(str(q, "CD_CUSTOMER"))) q.addProperty("CD_CUSTOMER", r.header("CD_CUSTOMER"));
            return asBill(wms.trans(r, "SHOP_RETURN", q));
        });
        for (String[] k : new String[][]{{"enterInquiry", "SHOP_ENTER"}, {"returnInquiry", "SHOP_RETURN"}}) {
            s.on("GET", "shp/" + k[0] + "/bills/{DT_FROM}/{DT_TO}", r -> wms.billList(k[1], r.p("DT_FROM"), r.p("DT_TO"), s.session(r, "5")));
            s.on("GET", "shp/" + k[0] + "/detail/{CD_BILL}", r -> {
                JsonObject b = wms.bill(k[1], r.p("CD_BILL"));
                if (b == null || !of(s.session(r, "5"), str(b, "CD_CUSTOMER"))) throw fail(404, "No bill " + r.p("CD_BILL"));
                return wms.lines(b, false);
            });
        }
        s.on("POST", "shp/rtDelivery/Trans", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : r.json().getAsJsonArray()) out.add(rtDelivery(r, e.getAsJsonObject()));
            return out;
        });
        s.on("GET", "shp/rtEnter/pouch/{CD_BILL}", r -> {
            JsonObject p = pouch(r, r.p("CD_BILL"));
            JsonArray info = new JsonArray();
            for (JsonElement l : p.getAsJsonArray("LINES")) {
                info.add(obj("CD_STYLE", str(l, "CD_STYLE"), "CD_COLOR", str(l, "CD_COLOR"), "CD_SIZE", str(l, "CD_SIZE"),
                        "INFO", obj("LIST", l.getAsJsonObject().get("UIDS"), "QTY", num(l, "QT_TARGET"))));
            }
            return obj("DT_BILL", str(p, "DT_DELIVERY"), "CD_BILL", str(p, "CD_RTBILL"), "CD_CUSTOMER", str(p, "CD_FSHOP"),
                    "DS_CUSTOMER", s.customerName(str(p, "CD_FSHOP")), "INFO", info);
        });
        s.on("POST", "shp/rtEnter/Trans", r -> rtEnter(r, r.json().getAsJsonObject()));
        s.on("GET", "shp/rtinquiry/SearchBill/{CD_BILL}/{TP_DATE}/{DT_FROM}/{DT_TO}", r -> {
            String date = "1".equals(r.p("TP_DATE")) ? "DT_DELIVERY" : "DT_ENTER", shop = s.session(r, "5");
            JsonObject p = s.find("rtBills", x -> r.p("CD_BILL").equals(str(x, "CD_RTBILL")) && (of(shop, str(x, "CD_FSHOP")) || of(shop, str(x, "CD_TSHOP")))
                    && str(x, date) != null && str(x, date).compareTo(r.p("DT_FROM")) >= 0 && str(x, date).compareTo(r.p("DT_TO")) <= 0);
            if (p == null) throw fail(404, "No pouch " + r.p("CD_BILL") + " in the dates");
            int target = 0, qty = 0;
            for (JsonElement l : p.getAsJsonArray("LINES")) {
                target += num(l, "QT_TARGET");
                qty += num(l, "QTY");
            }
            return obj("CD_RTBILL", str(p, "CD_RTBILL"), "DT_DELIVERY", str(p, "DT_DELIVERY"), "CD_FSHOP", str(p, "CD_FSHOP"),
                    "CD_TSHOP", str(p, "CD_TSHOP"), "DT_ENTER", str(p, "DT_ENTER"), "INFO", obj("QT_TARGET", target, "QTY", qty, "QT_DIFF", target - qty));
        });
        s.on("GET", "shp/rtinquiry/detailBill/{DT_BILL}/{DT_APPLY}/{CD_BILL}/{CD_SHOP}", r -> {
            JsonObject p = s.find("rtBills", x -> r.p("CD_BILL").equals(str(x, "CD_RTBILL")) && r.p("CD_SHOP").equals(str(x, "CD_FSHOP"))
                    && r.p("DT_BILL").equals(str(x, "DT_DELIVERY")));
            if (p == null) throw fail(404, "No pouch " + r.p("CD_BILL"));
            JsonArray out = new JsonArray();
            for (JsonElement l : p.getAsJsonArray("LINES")) {
                out.add(obj("CD_STYLE", str(l, "CD_STYLE"), "CD_COLOR", str(l, "CD_COLOR"), "CD_SIZE", str(l, "CD_SIZE"),
                        "INFO", obj("QT_TARGET", num(l, "QT_TARGET"), "QTY", num(l, "QTY"), "QT_DIFF", num(l, "QT_TARGET") - num(l, "QTY"))));
            }
            return out;
        });
        factRoutes();
    }

    static JsonObject bill(JsonObject q, boolean ok, String remark, JsonArray bad) {
        return obj("DT_BILL", str(q, "DT_BILL") != null ? str(q, "DT_BILL") : str(q, "DT_WORK"), "CD_BILL", str(q, "CD_BILL"), "TP_BILL", str(q, "TP_BILL"),
                "CD_CUSTOMER", str(q, "CD_CUSTOMER"), "DT_TRANS", ok ? today() : null, "INFO", obj("YN_APPLY", ok, "DS_REMARK", remark, "PRODUCTS", bad));
    }

    /** A Cmn_Insp_Bill answer of Wms.trans as a Bill answer. */
    static JsonObject asBill(JsonObject t) {
        JsonObject info = t.getAsJsonObject("INFO");
        return bill(t, info.get("YN_APPLY").getAsBoolean(), str(info, "DS_REMARK"), info.getAsJsonArray("PRODUCTS"));
    }

    // ------------------------------------------------------------------ return pouches between shops

    JsonObject pouch(StubServer.Req r, String cd) {
        JsonObject p = s.find("rtBills", x -> cd.equals(str(x, "CD_RTBILL")) && of(s.session(r, "5"), str(x, "CD_TSHOP")));
        if (p == null) throw fail(404, "Unknown pouch " + cd);
        if (!blank(str(p, "DT_ENTER"))) throw fail(409, "Pouch " + cd + " entered " + str(p, "DT_ENTER"));
        return p;
    }

    /** The line of style / color / size in lines, or null. */
    static JsonObject line(JsonArray lines, JsonElement row) {
        for (JsonElement l : lines) if (StubServer.scs(l.getAsJsonObject()).equals(StubServer.scs(row.getAsJsonObject()))) return l.getAsJsonObject();
        return null;
    }

    /** A shop's return delivery: a new pouch to CD_TSHOP; UIDs must decode to their row and be unused; lines of the target when one is named. */
    JsonObject rtDelivery(StubServer.Req r, JsonObject q) {
        String cd = str(q, "CD_BILL");
        JsonObject target = s.find("rtTargets", t -> String.valueOf(str(t, "CD_TARGET")).equals(str(q, "CD_TARGET")) && String.valueOf(str(t, "DT_TARGET")).equals(str(q, "DT_TARGET")));
        JsonArray bad = new JsonArray(), lines = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement row : q.getAsJsonArray("PRODUCTS")) {
            String uid = str(row, "CD_UID");
            JsonObject p = blank(uid) ? null : s.productOfUid(uid);
            String msg = !blank(uid) && (p == null || !StubServer.scs(p).equals(StubServer.scs(row.getAsJsonObject()))) ? "Tag of another product"
                    : !blank(uid) && (!seen.add(uid) || s.find("rtBills", x -> x.toString().contains("\"" + uid + "\"")) != null) ? "Tag used"
                    : target != null && line(target.getAsJsonArray("LINES"), row) == null ? "Not ordered" : null;
            if (msg != null) bad.add(uidRemark(blank(uid) ? StubServer.scs(row.getAsJsonObject()) : uid, msg));
            JsonObject l = line(lines, row);
            if (l == null) lines.add(l = obj("CD_STYLE", str(row, "CD_STYLE"), "CD_COLOR", str(row, "CD_COLOR"), "CD_SIZE", str(row, "CD_SIZE"),
                    "QT_TARGET", 0, "QTY", 0, "UIDS", new JsonArray()));
            l.addProperty("QT_TARGET", num(l, "QT_TARGET") + Math.max(1, num(row, "QTY")));
            if (!blank(uid)) l.getAsJsonArray("UIDS").add(uid);
        }
        String remark = s.find("rtBills", x -> String.valueOf(cd).equals(str(x, "CD_RTBILL"))) != null ? "Pouch already sent"
                : blank(str(q, "CD_TSHOP")) ? "No shop to send to" : lines.size() == 0 ? "Nothing to send"
                : bad.size() > 0 ? bad.size() + " refused" : null;
        if (remark == null) {
            String from = s.session(r, "5") != null ? s.session(r, "5") : target != null ? str(target, "CD_SHOP") : r.header("CD_CUSTOMER");
            s.arr("rtBills").add(obj("CD_RTBILL", cd, "DT_DELIVERY", blank(str(q, "DT_BILL")) ? today() : str(q, "DT_BILL"), "CD_FSHOP", from,
                    "CD_TSHOP", str(q, "CD_TSHOP"), "DT_TARGET", str(q, "DT_TARGET"), "CD_TARGET", str(q, "CD_TARGET"), "LINES", lines));
        }
        return bill(q, remark == null, remark == null ? "" : remark, bad);
    }

    /** Enters a pouch: UIDs must be among the delivered ones, barcode pieces at most the delivered count per line. */
    JsonObject rtEnter(StubServer.Req r, JsonObject q) {
        JsonObject p = pouch(r, str(q, "CD_BILL"));
        JsonArray lines = p.getAsJsonArray("LINES"), bad = new JsonArray();
        int[] qty = new int[lines.size()];
        for (JsonElement row : q.getAsJsonArray("PRODUCTS")) {
            JsonObject l = line(lines, row);
            String uid = str(row, "CD_UID");
            String msg = l == null ? "Not in the pouch"
                    : !blank(uid) && !strings(l.get("UIDS")).contains(uid) ? "Tag not in the pouch" : null;
            if (msg == null) {
                int i = 0;
                while (lines.get(i) != l) i++;
                qty[i] += blank(uid) ? num(row, "QTY") : 1;
                if (qty[i] > num(l, "QT_TARGET")) msg = "More than delivered";
            }
            if (msg != null) bad.add(uidRemark(blank(uid) ? StubServer.scs(row.getAsJsonObject()) : uid, msg));
        }
        boolean ok = bad.size() == 0;
        if (ok) {
            for (int i = 0; i < lines.size(); i++) lines.get(i).getAsJsonObject().addProperty("QTY", qty[i]);
            p.addProperty("DT_ENTER", blank(str(q, "DT_BILL")) ? today() : str(q, "DT_BILL"));
            p.add("ENTERED", q.get("PRODUCTS"));
        }
        return bill(q, ok, ok ? "Entered" : bad.size() + " refused: " + str(bad.get(0).getAsJsonObject().getAsJsonObject("INFO"), "DS_REMARK"), bad);
    }

    // ------------------------------------------------------------------ factory delivery

    private void factRoutes() {
        s.on("GET", "fact/deliveryInsp/box/{CD_BOX}", r -> {
            JsonObject box = s.find("factBoxes", b -> r.p("CD_BOX").equals(str(b, "CD_BOX")) && of(s.session(r, "3"), str(b, "CD_CUSTOMER")));
            if (box == null) throw fail(404, "Unknown box " + r.p("CD_BOX"));
            JsonArray info = new JsonArray();
            for (JsonElement t : box.getAsJsonArray("TARGET")) {
                JsonObject o = sdcs(s.products.get(str(t, "BARCODE")));
                o.add("INFO", obj("QTY", num(t, "QTY")));
                info.add(o);
            }
            return obj("DT_BILL", str(box, "DT_BILL"), "CD_BILL", str(box, "CD_BOX"), "TP_BILL", str(box, "TP_BILL"), "CD_CUSTOMER", str(box, "CD_CUSTOMER"), "INFO", info);
        });
        s.on("GET", "fact/deliveryInsp/SearchBills/{DT_FROM}/{DT_TO}", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject b : s.all("factSent", b -> of(s.session(r, "3"), str(b, "CD_CUSTOMER"))
                    && str(b, "DT_BILL").compareTo(r.p("DT_FROM")) >= 0 && str(b, "DT_BILL").compareTo(r.p("DT_TO")) <= 0)) {
                Set<String> styles = new TreeSet<>();
                for (String uid : strings(b.get("UIDS"))) styles.add(str(s.productOfUid(uid), "DS_STYLE"));
                out.add(obj("DT_BILL", str(b, "DT_BILL"), "CD_BILL", str(b, "CD_BILL"), "TP_BILL", str(b, "TP_BILL"), "DT_TRANS", str(b, "DT_TRANS"),
                        "INFO", obj("QTY", b.getAsJsonArray("UIDS").size(), "DS_STYLE", String.join(",", styles))));
            }
            return out;
        });
        s.on("POST", "fact/deliveryInsp/Trans", r -> {
            JsonArray out = new JsonArray();
            String fact = s.session(r, "3");
            for (JsonElement e : r.json().getAsJsonArray()) {
                JsonObject q = e.getAsJsonObject();
                List<String> uids = strings(q.get("INFO"));
                JsonObject box = s.find("factBoxes", b -> String.valueOf(str(q, "CD_BILL")).equals(str(b, "CD_BOX")));
                JsonArray bad = new JsonArray();
                Set<String> seen = new HashSet<>();
                for (String uid : uids) {
                    JsonObject p = s.productOfUid(uid);
                    boolean issued = false;
                    for (Map.Entry<String, JsonElement> t : s.data.getAsJsonObject("factoryTags").entrySet()) {
                        issued |= of(fact, t.getKey()) && strings(t.getValue()).contains(uid);
                    }
                    JsonObject other = s.find("factSent", b -> strings(b.get("UIDS")).contains(uid));
                    String msg = p == null || !issued ? "Tag not issued to the factory" : !seen.add(uid) ? "Duplicate"
                            : other != null ? "Tag already sent in box " + str(other, "CD_BILL")
                            : box != null && !box.toString().contains(str(p, "CD_STYLE")) ? "Not a target of the box" : null;
                    if (msg != null) bad.add(uidRemark(uid, msg));
                }
                String remark = s.find("factSent", b -> String.valueOf(str(q, "CD_BILL")).equals(str(b, "CD_BILL"))) != null ? "Already sent"
                        : uids.isEmpty() ? "No tags" : bad.size() > 0 ? bad.size() + "/" + uids.size() + " refused" : null;
                if (remark == null) {
                    s.arr("factSent").add(obj("DT_BILL", str(q, "DT_BILL"), "CD_BILL", str(q, "CD_BILL"), "TP_BILL", str(q, "TP_BILL"),
                            "CD_CUSTOMER", r.header("CD_CUSTOMER"), "UIDS", uids, "DT_TRANS", today()));
                }
                out.add(bill(q, remark == null, remark == null ? "" : remark, bad));
            }
            return out;
        });
    }
}
