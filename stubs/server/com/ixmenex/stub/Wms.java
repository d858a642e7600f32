/*
 * Stand-in for the app's back end: warehouse (WMS) services. Not part of the app (see StubServer).
 */
package com.ixmenex.stub;

import static com.ixmenex.stub.StubServer.blank;
import static com.ixmenex.stub.StubServer.fail;
import static com.ixmenex.stub.StubServer.num;
import static com.ixmenex.stub.StubServer.obj;
import static com.ixmenex.stub.StubServer.sdcs;
import static com.ixmenex.stub.StubServer.str;
import static com.ixmenex.stub.StubServer.strings;
import static com.ixmenex.stub.StubServer.today;
import static com.ixmenex.stub.StubServer.uidRemark;
import static com.ixmenex.stub.StubServer.yes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Inspection bills (data.bills, TP ENTER / RETURN / ENTRETURN / DELIVERY / SHOP_ENTER / SHOP_RETURN): a bill has
 * CD_BILL, DT_WORK, CD_CUSTOMER, the expected UIDS and barcode ITEMS (YN_AUTO when the server does not mark it as
 * auto although it has lines); a successful trans adds SAVED
 * {DT_RFID, YN_AUTO, CODES, DT_TRANS, CD_USER} (the bill then searches as used, YN_WAYBILL_USED "Y") until
 * its delete removes it. Also hanger validation, multi-box enter, assort boxes, picking and stock taking.
 */
final class Wms {
    private final StubServer s;

    Wms(StubServer s) {
        this.s = s;
        String[][] kinds = {{"enter", "ENTER"}, {"return", "RETURN"}, {"entReturn", "ENTRETURN"}, {"deli", "DELIVERY"}};
        for (String[] k : kinds) {
            String tp = k[1];
            s.on("GET", "wms/" + k[0] + "/SearchBill/{CODE}", r -> search(tp, r.p("CODE")));
            s.on("GET", "wms/" + k[0] + "/SearchBillList/{DATE}", r -> billList(tp, r.p("DATE"), null));
            s.on("POST", "wms/" + k[0] + "/Trans", r -> trans(r, tp, r.json().getAsJsonObject()));
            s.on("DELETE", "wms/" + k[0] + "/bill/{DT_BILL}/{CD_BILL}" + (tp.equals("DELIVERY") ? "" : "/{CD_CUSTOMER}"),
                    r -> delete(tp, r.p("CD_BILL")));
        }
        s.on("POST", "wms/enter/SearchBoxNum", r -> boxOfUids(strings(r.json())));
        s.on("POST", "wms/hanger/ValidateUIds", r -> validateHanger(strings(r.json())));
        s.on("GET", "wms/entermulti/searchBill/{CD_BILL}", r -> multiBill(r.p("CD_BILL")));
        s.on("POST", "wms/entermulti/trans/{DT_BILL}", r -> multiTrans(r, r.p("DT_BILL"), r.json().getAsJsonArray()));
        s.on("GET", "wms/deli/GetShopByWayBill/{NO_WAYBILL}", r -> shopOfWaybill(r.p("NO_WAYBILL")));
        s.on("GET", "wms/assort/getBillByAssortNum/{CD_ASSORT}", r -> assortBox(r.p("CD_ASSORT")));
        s.on("GET", "wms/assort/bill/{DT_BILL}/{CD_BILL}", r -> assortBill(r.p("DT_BILL"), r.p("CD_BILL")));
        s.on("POST", "wms/assort/trans/{DT_BILL}", r -> assortTrans(r.p("DT_BILL"), r.json().getAsJsonArray()));
        s.on("POST", "wms/picking/Trans", r -> picking(r.json().getAsJsonArray()));
        inventoryRoutes("wms", "WH");
        inventoryRoutes("shp", "SW");
    }

    // ------------------------------------------------------------------ inspection bills

    JsonObject bill(String tp, String cd) {
        return cd == null ? null : s.find("bills", b -> tp.equals(str(b, "TP")) && cd.equals(str(b, "CD_BILL")));
    }

    static JsonObject saved(JsonObject b) {
        return b == null || !b.has("SAVED") ? null : b.getAsJsonObject("SAVED");
    }

    /** The expected codes of a bill: its UIDs, then each ITEMS barcode once per piece. */
    static List<String> expected(JsonObject b) {
        List<String> out = strings(b.get("UIDS"));
        if (b.has("ITEMS")) for (JsonElement i : b.getAsJsonArray("ITEMS")) for (int n = 0; n < num(i, "QTY"); n++) out.add(str(i, "BARCODE"));
        return out;
    }

    /** The saved bill of that kind holding the code, other than except, or null. */
    JsonObject usedIn(String tp, String code, JsonObject except) {
        return s.find("bills", b -> b != except && tp.equals(str(b, "TP")) && saved(b) != null && strings(saved(b).get("CODES")).contains(code));
    }

    /** Insp_Bill answer of a bill (INFO filled by the caller). */
    JsonObject head(JsonObject b) {
        JsonObject sv = saved(b);
        return obj("CD_BILL", str(b, "CD_BILL"), "DT_WORK", str(b, "DT_WORK"), "CD_CUSTOMER", str(b, "CD_CUSTOMER"),
                "DS_CUSTOMER", s.customerName(str(b, "CD_CUSTOMER")), "YN_WAYBILL_USED", sv == null ? "N" : "Y",
                "YN_AUTO", sv == null ? (b.has("YN_AUTO") ? yes(b, "YN_AUTO") : !expected(b).isEmpty()) : yes(sv, "YN_AUTO"), "DT_RFID", sv == null ? null : str(sv, "DT_RFID"));
    }

    /**
     * Lines per style / degree / color / size. byUid: each line's INFO is a list of Uid (QTY 1 when expected:
     * the forms keep these as the bill's codes; QT_TARGET 1 when saved: the forms list these as read); otherwise INFO is one Cmn_Info_Insp_Qty whose CODES are the UIDs (expected
     * ones before the save, saved ones after), QT_TARGET the expected pieces and QTY the pieces counted.
     */
    JsonArray lines(JsonObject b, boolean byUid) {
        List<String> exp = expected(b);
        JsonObject sv = saved(b);
        List<String> got = sv == null ? new ArrayList<>() : strings(sv.get("CODES"));
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        Set<String> codes = new LinkedHashSet<>(exp);
        codes.addAll(got);
        for (String code : codes) {
            JsonObject p = s.productOf(code);
            if (p == null) continue;
            JsonObject g = groups.computeIfAbsent(StubServer.scs(p), k -> {
                JsonObject o = sdcs(p);
                o.add("INFO", byUid ? new JsonArray() : obj("QTY", 0, "QT_TARGET", 0, "CODES", new JsonArray()));
                return o;
            });
            boolean uid = s.isUid(code);
            if (byUid) {
                g.getAsJsonArray("INFO").add(obj("CD_UID", code, "INFO", obj("QTY", exp.contains(code) ? 1 : 0,
                        "QT_TARGET", got.contains(code) ? 1 : 0, "CODES", new JsonArray())));
                continue;
            }
            JsonObject info = g.getAsJsonObject("INFO");
            int target = (int) exp.stream().filter(code::equals).count(), count = (int) got.stream().filter(code::equals).count();
            info.addProperty("QT_TARGET", num(info, "QT_TARGET") + target);
            if (uid && (sv == null ? target > 0 : count > 0)) info.getAsJsonArray("CODES").add(code);
            // Before the save a delivery box counts its packed UIDs as done; other kinds count nothing yet.
            info.addProperty("QTY", num(info, "QTY") + (sv == null ? (uid && "DELIVERY".equals(str(b, "TP")) ? target : 0) : count));
        }
        JsonArray out = new JsonArray();
        groups.values().forEach(out::add);
        return out;
    }

    /** SearchBill: a bill by number. An unknown return box / delivery code answers an empty bill without the used flag. */
    JsonObject search(String tp, String code) {
        JsonObject b = bill(tp, code);
        if (b == null) {
            if (tp.equals("RETURN") || tp.equals("DELIVERY")) return obj("CD_BILL", code, "YN_AUTO", false, "INFO", new JsonArray());
            throw fail(404, "No bill " + code);
        }
        JsonObject h = head(b);
        h.add("INFO", lines(b, !tp.equals("DELIVERY")));
        return h;
    }

    /** Bills whose work date or inspection date is date (or in from..to), INFO with QT_TARGET, QTY. */
    JsonArray billList(String tp, String from, String to, String... customer) {
        JsonArray out = new JsonArray();
        String t = to == null ? from : to;
        for (JsonObject b : s.all("bills", b -> tp.equals(str(b, "TP")))) {
            String work = str(b, "DT_WORK"), rfid = saved(b) == null || blank(str(saved(b), "DT_RFID")) ? null : str(saved(b), "DT_RFID").substring(0, 8);
            boolean in = work != null && work.compareTo(from) >= 0 && work.compareTo(t) <= 0
                    || rfid != null && rfid.compareTo(from) >= 0 && rfid.compareTo(t) <= 0;
            if (!in || customer.length > 0 && !StubServer.of(customer[0], str(b, "CD_CUSTOMER"))) continue;
            JsonObject h = head(b);
            h.add("INFO", obj("QT_TARGET", expected(b).size(), "QTY", saved(b) == null ? 0 : strings(saved(b).get("CODES")).size(), "CODES", new JsonArray()));
            out.add(h);
        }
        return out;
    }

    /**
     * Checks the codes of a send against a bill (null: no bill, manual work): known product, no duplicate
     * UID, in the bill when auto, not saved in another bill of the kind. Returns the refused codes with remarks.
     */
    JsonArray check(String tp, JsonObject b, boolean auto, List<String> codes) {
        JsonArray bad = new JsonArray();
        Set<String> seen = new HashSet<>();
        List<String> exp = b == null ? new ArrayList<>() : expected(b);
        for (String code : codes) {
            JsonObject p = s.productOf(code);
            JsonObject other = usedIn(tp, code, b);
            String remark = p == null ? "Unknown product"
                    : s.isUid(code) && !seen.add(code) ? "Duplicate"
                    : auto && !exp.remove(code) ? "Not in the bill"
                    : s.isUid(code) && other != null ? "Tag already used in bill " + str(other, "CD_BILL") : null;
            if (remark != null) bad.add(uidRemark(code, remark));
        }
        return bad;
    }

    /** Saves a send (Cmn_Insp_Bill with INFO = codes) on a bill of kind tp; answers the same bill with Info_TransProducts. */
    JsonObject trans(StubServer.Req r, String tp, JsonObject q) {
        String cd = str(q, "CD_BILL");
        boolean auto = yes(q, "YN_AUTO");
        List<String> codes = strings(q.get("INFO"));
        JsonObject b = bill(tp, cd);
        JsonArray bad = new JsonArray();
        String remark = saved(b) != null ? "Already saved: " + cd
                : auto && b == null ? "No bill for auto work"
                : tp.equals("DELIVERY") && b == null && s.find("waybills", w -> String.valueOf(str(q, "CD_BILL")).equals(str(w, "NO_WAYBILL"))) == null ? "Unknown waybill " + cd
                : codes.isEmpty() ? "Nothing inspected"
                : blank(str(q, "CD_CUSTOMER")) && (b == null || blank(str(b, "CD_CUSTOMER"))) ? "No customer" : null;
        if (remark == null) {
            bad = check(tp, b, auto, codes);
            if (bad.size() > 0) remark = bad.size() + "/" + codes.size() + " codes refused";
        }
        if (remark == null) {
            if (b == null) {
                // A new bill sent with a code (a waybill, a return box the app names) keeps it; only one sent with
                // an empty code gets a number. A waybill's DT_WORK is only its first 8 characters, not a date.
                boolean keep = !blank(cd);
                String date = !tp.equals("DELIVERY") && !blank(str(q, "DT_WORK")) ? str(q, "DT_WORK") : !blank(str(q, "DT_RFID")) ? str(q, "DT_RFID") : today();
                cd = keep ? cd : String.format("%s%06d", date, s.next("bill"));
                b = obj("TP", tp, "CD_BILL", cd, "DT_WORK", date, "CD_CUSTOMER", str(q, "CD_CUSTOMER"), "UIDS", new JsonArray(), "CREATED", true);
                s.arr("bills").add(b);
            }
            if (blank(str(b, "CD_CUSTOMER"))) b.addProperty("CD_CUSTOMER", str(q, "CD_CUSTOMER"));
            b.add("SAVED", obj("DT_RFID", blank(str(q, "DT_RFID")) ? today() : str(q, "DT_RFID"), "YN_AUTO", auto ? "Y" : "N",
                    "CODES", codes, "DT_TRANS", today(), "CD_USER", r.header("CD_USER")));
        }
        return obj("DT_RFID", str(q, "DT_RFID"), "YN_AUTO", auto, "DT_WORK", b == null ? str(q, "DT_WORK") : str(b, "DT_WORK"),
                "CD_BILL", cd, "CD_CUSTOMER", b == null ? str(q, "CD_CUSTOMER") : str(b, "CD_CUSTOMER"),
                "INFO", obj("YN_APPLY", remark == null, "DS_REMARK", remark == null ? "Saved (" + codes.size() + ")" : remark, "PRODUCTS", bad));
    }

    /** Removes the save of a bill (a bill the save created goes away); answers a JSON string. */
    String delete(String tp, String cd) {
        JsonObject b = bill(tp, cd);
        if (saved(b) == null) throw fail(404, "Nothing saved for " + cd);
        if (yes(b, "CREATED")) s.arr("bills").remove(b);
        else b.remove("SAVED");
        return "Deleted " + cd;
    }

    /** SearchBoxNum: the unsaved enter bill expecting any of the UIDs, else the supplier of their product. */
    JsonObject boxOfUids(List<String> uids) {
        for (String uid : uids) {
            JsonObject b = s.find("bills", x -> "ENTER".equals(str(x, "TP")) && saved(x) == null && strings(x.get("UIDS")).contains(uid));
            if (b != null) return obj("CD_PREENTBILL", str(b, "CD_BILL"), "CD_CUSTOMER", str(b, "CD_CUSTOMER"), "DS_CUSTOMER", s.customerName(str(b, "CD_CUSTOMER")));
        }
        for (String uid : uids) {
            JsonObject p = s.productOfUid(uid);
            if (p != null) return obj("CD_PREENTBILL", "", "CD_CUSTOMER", str(p, "CD_SUPPLIER"), "DS_CUSTOMER", str(p, "DS_SUPPLIER"));
        }
        throw fail(404, "No product for the tags");
    }

    /** Hanger UID validation: known product, not already entered, no duplicate. */
    JsonObject validateHanger(List<String> uids) {
        JsonArray bad = check("ENTER", null, false, uids);
        return obj("YN_APPLY", bad.size() == 0, "DS_REMARK", bad.size() == 0 ? "" : bad.size() + "/" + uids.size() + " refused", "PRODUCTS", bad);
    }

    /** Multi-box enter: an unsaved enter bill with its expected UIDs per style / color / size. */
    JsonObject multiBill(String cd) {
        JsonObject b = bill("ENTER", cd);
        if (b == null) throw fail(404, "Unknown box " + cd);
        if (saved(b) != null) throw fail(409, "Box " + cd + " already inspected");
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (String uid : strings(b.get("UIDS"))) {
            JsonObject p = s.productOfUid(uid);
            if (p == null) continue;
            groups.computeIfAbsent(StubServer.scs(p), k -> obj("CD_STYLE", str(p, "CD_STYLE"), "CD_COLOR", str(p, "CD_COLOR"),
                    "CD_SIZE", str(p, "CD_SIZE"), "INFO", new JsonArray())).getAsJsonArray("INFO").add(uid);
        }
        JsonArray info = new JsonArray();
        groups.values().forEach(info::add);
        return obj("DT_BILL", str(b, "DT_WORK"), "CD_BILL", cd, "CD_CUSTOMER", str(b, "CD_CUSTOMER"),
                "DS_CUSTOMER", s.customerName(str(b, "CD_CUSTOMER")), "TEMP0", str(b, "TP"), "INFO", info);
    }

    /** Multi-box enter send: every UID must be expected in its box and unused; remarks per product (Ds_Product). */
    JsonArray multiTrans(StubServer.Req r, String dt, JsonArray bills) {
        JsonArray out = new JsonArray();
        for (JsonElement e : bills) {
            JsonObject q = e.getAsJsonObject();
            JsonObject b = bill("ENTER", str(q, "CD_BILL"));
            List<String> codes = strings(q.get("INFO"));
            JsonArray bad = new JsonArray();
            String remark = b == null ? "Unknown box" : saved(b) != null ? "Already inspected" : null;
            if (remark == null) {
                for (JsonElement u : check("ENTER", b, true, codes)) {
                    JsonObject p = s.productOf(str(u, "CD_UID"));
                    bad.add(obj("DS_PRODUCT", (p == null ? "" : StubServer.scs(p) + " ") + str(u, "CD_UID"), "INFO", u.getAsJsonObject().get("INFO")));
                }
                if (bad.size() > 0) remark = bad.size() + "/" + codes.size() + " tags refused";
            }
            if (remark == null) {
                b.add("SAVED", obj("DT_RFID", dt, "YN_AUTO", "Y", "CODES", codes, "DT_TRANS", today(), "CD_USER", r.header("CD_USER")));
            }
            int missing = b == null ? 0 : expected(b).size() - codes.size();
            out.add(obj("DT_BILL", str(q, "DT_BILL"), "CD_BILL", str(q, "CD_BILL"), "DT_TRANS", remark == null ? today() : null,
                    "INFO", obj("YN_APPLY", remark == null, "DS_REMARK", remark != null ? remark
                            : missing > 0 ? "Saved, " + missing + " not received" : "Saved", "PRODUCTS", bad)));
        }
        return out;
    }

    // ------------------------------------------------------------------ waybills and assort boxes

    /** True when a waybill is paired with an assort box or saved as a delivery. */
    boolean waybillUsed(String no) {
        return s.find("assortBoxes", a -> no.equals(str(a, "CD_WAYBILL"))) != null || saved(bill("DELIVERY", no)) != null;
    }

    JsonObject shopOfWaybill(String no) {
        JsonObject w = s.find("waybills", x -> no.equals(str(x, "NO_WAYBILL")));
        if (w == null) throw fail(404, "Unknown waybill " + no);
        if (waybillUsed(no)) throw fail(409, "Waybill " + no + " already used");
        return obj("CD_CUSTOMER", str(w, "CD_CUSTOMER"), "DS_CUSTOMER", s.customerName(str(w, "CD_CUSTOMER")));
    }

    JsonObject assortOf(JsonObject a) {
        boolean paired = !blank(str(a, "CD_WAYBILL"));
        return obj("CD_ASSORT", str(a, "CD_ASSORT"), "CD_WAYBILL", paired ? str(a, "CD_WAYBILL") : "", "INFO", obj("CD_STYLE", str(a, "CD_STYLE"),
                "QTY", num(a, "QTY"), "CD_SHOP", str(a, "CD_SHOP"), "DS_SHOP", s.customerName(str(a, "CD_SHOP")), "YN_APPLY", paired,
                "DS_MSG", paired ? "Shipped " + str(a, "DT_TRANS") : null));
    }

    JsonObject assortBox(String cd) {
        JsonObject a = s.find("assortBoxes", x -> cd.equals(str(x, "CD_ASSORT")));
        if (a == null) throw fail(404, "Unknown box " + cd);
        if (!blank(str(a, "CD_WAYBILL"))) throw fail(409, "Box " + cd + " shipped with " + str(a, "CD_WAYBILL"));
        return assortOf(a);
    }

    JsonArray assortBill(String dt, String cd) {
        JsonArray out = new JsonArray();
        s.all("assortBoxes", a -> dt.equals(str(a, "DT_BILL")) && cd.equals(str(a, "CD_BILL"))).forEach(a -> out.add(assortOf(a)));
        if (out.size() == 0) throw fail(404, "No assort bill " + dt + "-" + cd);
        return out;
    }

    /** Pairs each box with its waybill: known, unused, both for the same shop. */
    JsonArray assortTrans(String dt, JsonArray list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            String box = str(e, "CD_ASSORT"), no = str(e, "CD_WAYBILL");
            JsonObject a = s.find("assortBoxes", x -> String.valueOf(box).equals(str(x, "CD_ASSORT")));
            JsonObject w = s.find("waybills", x -> String.valueOf(no).equals(str(x, "NO_WAYBILL")));
            String msg = a == null ? "Unknown box" : !blank(str(a, "CD_WAYBILL")) ? "Already shipped"
                    : w == null ? "Unknown waybill" : waybillUsed(no) ? "Waybill used"
                    : !str(w, "CD_CUSTOMER").equals(str(a, "CD_SHOP")) ? "Shop differs" : null;
            if (msg == null) {
                a.addProperty("CD_WAYBILL", no);
                a.addProperty("DT_TRANS", dt);
            }
            JsonObject res = e.getAsJsonObject().deepCopy();
            JsonObject info = res.has("INFO") && res.get("INFO").isJsonObject() ? res.getAsJsonObject("INFO") : new JsonObject();
            info.addProperty("YN_APPLY", msg == null);
            info.addProperty("DS_MSG", msg == null ? "Shipped" : msg);
            res.add("INFO", info);
            out.add(res);
        }
        return out;
    }

    // ------------------------------------------------------------------ picking

    /** Each product must be a line of the bill (batch, machine, style / color / size) and at most its target. */
    JsonArray picking(JsonArray bills) {
        JsonArray out = new JsonArray();
        for (JsonElement e : bills) {
            JsonObject pb = s.find("pickingBills", x -> String.valueOf(str(x, "DT_BILL")).equals(str(e, "DT_BILL"))
                    && String.valueOf(str(x, "CD_BILL")).equals(str(e, "CD_BILL")));
            JsonArray products = e.getAsJsonObject().getAsJsonObject("INFO").getAsJsonArray("PRODUCTS");
            JsonArray res = new JsonArray();
            int refused = 0;
            for (JsonElement p : products) {
                JsonObject in = p.getAsJsonObject().getAsJsonObject("INFO");
                JsonObject line = null;
                if (pb != null) for (JsonElement l : pb.getAsJsonArray("LINES")) {
                    String machine = str(l, "TP_MACHINE") == null ? str(pb, "TP_MACHINE") : str(l, "TP_MACHINE");
                    if (num(l, "TP_BETCH") == num(in, "TP_BETCH") && machine.equals(str(in, "TP_MACHINE"))
                            && StubServer.scs(l.getAsJsonObject()).equals(StubServer.scs(p.getAsJsonObject()))) line = l.getAsJsonObject();
                }
                String msg = line == null ? "Not a line of the bill"
                        : num(in, "QTY") > num(line, "QT_TARGET") ? "Over target (" + num(in, "QTY") + " > " + num(line, "QT_TARGET") + ")" : null;
                if (msg != null) refused++;
                res.add(obj("CD_STYLE", str(p, "CD_STYLE"), "CD_COLOR", str(p, "CD_COLOR"), "CD_SIZE", str(p, "CD_SIZE"),
                        "INFO", obj("TP_BETCH", num(in, "TP_BETCH"), "TP_MACHINE", num(in, "TP_MACHINE"), "YN_APPLY", msg == null, "DS_MSG", msg == null ? "" : msg)));
            }
            String remark = pb == null ? "Unknown bill" : products.size() == 0 ? "Nothing picked"
                    : refused > 0 ? refused + "/" + products.size() + " refused" : null;
            if (remark == null) pb.add("SENT", obj("DT_TRANS", today(), "PRODUCTS", products));
            out.add(obj("DT_BILL", str(e, "DT_BILL"), "CD_BILL", str(e, "CD_BILL"), "DT_TRANS", remark == null ? today() : null,
                    "INFO", obj("YN_APPLY", remark == null, "DS_REMARK", remark == null ? "" : remark, "PRODUCTS", res)));
        }
        return out;
    }

    // ------------------------------------------------------------------ stock taking (wms and shp)

    /**
     * Stock takings (data.inventories): {AREA, CD_CUSTOMER (session), DT_BILL, CD_BILL (degree), CD_WAYBILL (bill
     * number), CD_ZONE, DS_ZONE, TP_STOCK, YN_RFID, LINES [{CD_STYLE, CD_COLOR, CD_SIZE, QTY, CODES}], DT_TRANS}.
     */
    private void inventoryRoutes(String area, String zoneGroup) {
        String dz = area.equals("shp") ? "/{DS_ZONE}" : "";
        s.on("GET", area + "/inventory/InventoryBills/{DT_FROM}/{DT_TO}", r -> inventoryBills(r, area, r.p("DT_FROM"), r.p("DT_TO")));
        s.on("GET", area + "/inventory/InquiryList/{DT_BILL}", r -> inventoryBills(r, area, r.p("DT_BILL"), r.p("DT_BILL")));
        s.on("GET", area + "/inventory/InquiryDetList/{DT_BILL}/{CD_BILL}" + dz + "/{TP_STOCK}/{CD_STYLE}", r -> inquiry(r, area));
        s.on("GET", area + "/inventory/DetailSearch/{DT_BILL}/{CD_BILL}" + dz + "/{TP_STOCK}/{CD_STYLE}", r -> inquiry(r, area));
        s.on("POST", area + "/inventory/Trans", r -> inventoryTrans(r, area, zoneGroup, r.json().getAsJsonArray()));
        s.on("POST", area + "/inventory/Delete", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement b : r.json().getAsJsonArray()) {
                JsonObject inv = inventory(r, area, str(b, "DT_BILL"), str(b, "CD_BILL"));
                if (inv != null) s.arr("inventories").remove(inv);
                out.add(obj("DT_BILL", str(b, "DT_BILL"), "CD_BILL", str(b, "CD_BILL"), "INFO", obj("YN_APPLY", inv != null,
                        "DS_MSG", inv != null ? "Deleted" : "No stock taking")));
            }
            return out;
        });
    }

    JsonObject inventory(StubServer.Req r, String area, String dt, String cd) {
        return s.find("inventories", i -> area.equals(str(i, "AREA")) && r.header("CD_CUSTOMER").equals(str(i, "CD_CUSTOMER"))
                && String.valueOf(dt).equals(str(i, "DT_BILL")) && (String.valueOf(cd).equals(str(i, "CD_BILL")) || String.valueOf(cd).equals(str(i, "CD_WAYBILL"))));
    }

    static int qty(JsonObject inv) {
        int n = 0;
        for (JsonElement l : inv.getAsJsonArray("LINES")) n += num(l, "QTY");
        return n;
    }

    /**
     * The stock takings of the session customer from DT_FROM; the second argument is a date (end of the range)
     * or else a zone code filter ("" / "null" = every zone).
     */
    JsonArray inventoryBills(StubServer.Req r, String area, String from, String second) {
        boolean range = second != null && second.matches("\\d{8}");
        String to = range ? second : from, zone = range || blank(second) || "null".equals(second) ? null : second;
        JsonArray out = new JsonArray();
        for (JsonObject i : s.all("inventories", i -> area.equals(str(i, "AREA")) && r.header("CD_CUSTOMER").equals(str(i, "CD_CUSTOMER")))) {
            if (str(i, "DT_BILL").compareTo(from) < 0 || str(i, "DT_BILL").compareTo(to) > 0 || zone != null && !zone.equals(str(i, "CD_ZONE"))) continue;
            out.add(obj("DT_BILL", str(i, "DT_BILL"), "CD_BILL", str(i, "CD_BILL"), "CD_WAYBILL", str(i, "CD_WAYBILL"), "CD_ZONE", str(i, "CD_ZONE"),
                    "DS_ZONE", str(i, "DS_ZONE"), "TP_INVENTORY", num(i, "TP_STOCK") == 1 ? "Entire" : "Part", "TP_PRODUCT", str(i, "YN_RFID"),
                    "TP_STOCK", num(i, "TP_STOCK"), "QTY", qty(i)));
        }
        return out;
    }

    /** Saves stock takings; RFID codes must decode to their line's product and not be counted in another degree. */
    JsonArray inventoryTrans(StubServer.Req r, String area, String zoneGroup, JsonArray bills) {
        JsonArray out = new JsonArray();
        for (JsonElement e : bills) {
            JsonObject q = e.getAsJsonObject(), info = q.getAsJsonObject("INFO");
            String dt = blank(str(q, "DT_BILL")) ? today() : str(q, "DT_BILL"), cd = str(q, "CD_BILL");
            JsonObject prev = blank(cd) || "(NEW)".equals(cd) ? null : inventory(r, area, dt, cd), old = prev;
            JsonArray bad = new JsonArray(), lines = new JsonArray();
            for (JsonElement p : info.getAsJsonArray("PRODUCTS")) {
                JsonObject in = p.getAsJsonObject().getAsJsonObject("INFO");
                List<String> codes = in != null && in.get("INFO") != null && in.get("INFO").isJsonObject() ? strings(in.getAsJsonObject("INFO").get("CODES")) : new ArrayList<>();
                for (String code : codes) {
                    JsonObject pr = s.productOf(code);
                    JsonObject other = s.find("inventories", i -> i != prev && area.equals(str(i, "AREA")) && dt.equals(str(i, "DT_BILL"))
                            && r.header("CD_CUSTOMER").equals(str(i, "CD_CUSTOMER")) && i.toString().contains("\"" + code + "\""));
                    String msg = pr == null ? "Unknown product"
                            : !StubServer.scs(pr).equals(StubServer.scs(p.getAsJsonObject())) ? "Product differs"
                            : s.isUid(code) && other != null ? "Tag counted in degree " + str(other, "CD_BILL") : null;
                    if (msg != null) bad.add(uidRemark(code, msg));
                }
                lines.add(obj("CD_STYLE", str(p, "CD_STYLE"), "CD_COLOR", str(p, "CD_COLOR"), "CD_SIZE", str(p, "CD_SIZE"),
                        "QTY", in == null ? 0 : num(in, "QTY"), "CODES", codes));
            }
            boolean ok = bad.size() == 0 && lines.size() > 0;
            if (ok) {
                if (old == null) {
                    // The app names degrees itself (date-NNN); a blank one gets the next number of the date.
                    int n = s.all("inventories", i -> area.equals(str(i, "AREA")) && dt.equals(str(i, "DT_BILL")) && r.header("CD_CUSTOMER").equals(str(i, "CD_CUSTOMER"))).size();
                    cd = blank(cd) || "(NEW)".equals(cd) ? String.format("%s-%03d", dt, n + 1) : cd;
                    String no = String.format("%s%06d", dt, s.next("inventory"));
                    s.arr("inventories").add(obj("AREA", area, "CD_CUSTOMER", r.header("CD_CUSTOMER"), "DT_BILL", dt, "CD_BILL", cd, "CD_WAYBILL", no));
                    old = inventory(r, area, dt, cd);
                }
                JsonObject zone = s.find("codes", c -> zoneGroup.equals(str(c, "CD_GROUP")) && String.valueOf(str(info, "CD_ZONE")).equals(str(c, "CD_CODE")));
                old.addProperty("CD_ZONE", str(info, "CD_ZONE"));
                old.addProperty("DS_ZONE", zone == null ? str(info, "CD_ZONE") : str(zone, "DS_CODE"));
                old.addProperty("TP_STOCK", num(info, "TP_STOCK"));
                old.addProperty("YN_RFID", yes(info, "YN_RFID") ? "Y" : "N");
                old.add("LINES", lines);
                old.addProperty("DT_TRANS", today());
            }
            out.add(obj("DT_BILL", dt, "CD_BILL", cd, "DT_TRANS", ok ? today() : null, "INFO", obj("YN_APPLY", ok,
                    "DS_REMARK", ok ? "Saved (" + qty(old) + ")" : lines.size() == 0 ? "Nothing counted" : bad.size() + " refused", "PRODUCTS", bad)));
        }
        return out;
    }

    /**
     * Counted against stock per style / color / size for one stock taking: TP_STOCK "1" every line, "2" counted
     * over stock, "3" counted under stock; CD_STYLE "N" = every style, else styles containing it. An entire
     * stock taking (TP_STOCK 1) also lists stocked products not counted.
     */
    JsonArray inquiry(StubServer.Req r, String area) {
        JsonObject inv = inventory(r, area, r.p("DT_BILL"), r.p("CD_BILL"));
        if (inv == null) throw fail(404, "No stock taking " + r.p("DT_BILL") + "-" + r.p("CD_BILL"));
        String dz = r.p("DS_ZONE");
        JsonArray out = new JsonArray();
        // A DS_ZONE naming a zone (code or name) other than the stock taking's gives no rows; any other text is ignored.
        JsonObject zone = dz == null ? null : s.find("codes", c -> dz.equals(str(c, "CD_CODE")) || dz.equals(str(c, "DS_CODE")));
        if (zone != null && !str(zone, "CD_CODE").equals(str(inv, "CD_ZONE"))) return out;
        JsonObject stock = s.data.has("stocks") && s.data.getAsJsonObject("stocks").has(r.header("CD_CUSTOMER"))
                ? s.data.getAsJsonObject("stocks").getAsJsonObject(r.header("CD_CUSTOMER")) : new JsonObject();
        Map<String, int[]> qty = new LinkedHashMap<>();
        for (JsonElement l : inv.getAsJsonArray("LINES")) qty.computeIfAbsent(StubServer.scs(l.getAsJsonObject()), k -> new int[2])[1] += num(l, "QTY");
        for (Map.Entry<String, JsonElement> st : stock.entrySet()) {
            JsonObject p = s.products.get(st.getKey());
            if (p == null) continue;
            int[] q = num(inv, "TP_STOCK") == 1 ? qty.computeIfAbsent(StubServer.scs(p), k -> new int[2]) : qty.get(StubServer.scs(p));
            if (q != null) q[0] += st.getValue().getAsInt();
        }
        String tp = r.p("TP_STOCK"), style = r.p("CD_STYLE");
        for (Map.Entry<String, int[]> e : qty.entrySet()) {
            String[] scs = e.getKey().split("-");
            int[] q = e.getValue();
            if ("2".equals(tp) && q[1] <= q[0] || "3".equals(tp) && q[1] >= q[0] || !"N".equals(style) && !scs[0].contains(style)) continue;
            out.add(obj("CD_STYLE", scs[0], "CD_COLOR", scs[1], "CD_SIZE", scs[2], "INFO", obj("QT_STOCK", q[0], "QTY", q[1])));
        }
        return out;
    }
}
