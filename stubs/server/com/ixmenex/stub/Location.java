/*
 * Stand-in for the app's back end: warehouse locations. Not part of the app (see StubServer).
 */
package com.ixmenex.stub;

import static com.ixmenex.stub.StubServer.fail;
import static com.ixmenex.stub.StubServer.num;
import static com.ixmenex.stub.StubServer.obj;
import static com.ixmenex.stub.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * data.locations (names) and data.locationStocks [{DS_LOCATION, BARCODE, QTY}]: a product is registered at a
 * location (QTY may be 0). The app names a product by CD_PROD (style + "_" + color, as its 13-character barcode
 * splits) and CD_SIZE.
 */
final class Location {
    private final StubServer s;

    Location(StubServer s) {
        this.s = s;
        s.on("GET", "wms/location/getLocations", r -> {
            String q = r.query.getOrDefault("DS_SEARCH", "").toUpperCase();
            JsonArray out = new JsonArray();
            for (String l : StubServer.strings(s.arr("locations"))) if (l.toUpperCase().contains(q)) out.add(l);
            if (out.size() == 0) throw fail(404, "No location like " + q);
            return out;
        });
        s.on("GET", "wms/location/getStocks/{DS_LOCATION}/{YN_MOVE}", r -> {
            String loc = known(r.p("DS_LOCATION"));
            JsonArray out = new JsonArray();
            for (JsonObject e : s.all("locationStocks", e -> loc.equals(str(e, "DS_LOCATION")))) {
                if ("true".equals(r.p("YN_MOVE")) && num(e, "QTY") <= 0) continue;
                JsonObject o = item(s.products.get(str(e, "BARCODE")), num(e, "QTY"));
                o.addProperty("INFO", loc);
                out.add(o);
            }
            return out;
        });
        s.on("GET", "wms/location/getProduct/{DS_BARCODE}/{CD_PROD}/{CD_SIZE}", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : matching(r)) {
                JsonObject o = item(p, total(p));
                List<String> at = locations(p, null);
                o.addProperty("INFO", at.isEmpty() ? "" : at.get(0));
                out.add(o);
            }
            return out;
        });
        s.on("GET", "wms/location/getProductLocations/{DS_BARCODE}/{CD_PROD}/{CD_SIZE}", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : matching(r)) {
                JsonObject o = item(p, total(p));
                o.add("INFO", StubServer.GSON.toJsonTree(locations(p, null)));
                out.add(o);
            }
            return out;
        });
        s.on("POST", "wms/location/stock/postTrans/{DS_LOCATION}/{YN_CONFIRM}", r -> save(r.p("DS_LOCATION"), "true".equals(r.p("YN_CONFIRM")), r.json().getAsJsonArray()));
        s.on("POST", "wms/location/postDelete/{DS_LOCATION}", r -> delete(r.p("DS_LOCATION"), r.json().getAsJsonArray()));
        s.on("POST", "wms/location/move/postTrans/{CD_FLOCATION}/{CD_TLOCATION}", r -> move(r.p("CD_FLOCATION"), r.p("CD_TLOCATION"), r.json().getAsJsonArray()));
    }

    String known(String loc) {
        if (!StubServer.strings(s.arr("locations")).contains(loc)) throw fail(404, "Unknown location " + loc);
        return loc;
    }

    static String prod(JsonObject p) {
        return str(p, "CD_STYLE") + "_" + str(p, "CD_COLOR");
    }

    /** Products whose barcode is DS_BARCODE or whose CD_PROD and CD_SIZE are those given. */
    List<JsonObject> matching(StubServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : s.products.values()) {
            if (str(p, "BARCODE").equals(r.p("DS_BARCODE")) || prod(p).equals(r.p("CD_PROD")) && str(p, "CD_SIZE").equals(r.p("CD_SIZE"))) out.add(p);
        }
        if (out.isEmpty()) throw fail(404, "Unknown product " + r.p("DS_BARCODE"));
        return out;
    }

    /** The product of a sent WmsLocationProduct (by DS_BARCODE, else CD_PROD and CD_SIZE), or null. */
    JsonObject productOf(JsonElement item) {
        JsonObject p = s.products.get(String.valueOf(str(item, "DS_BARCODE")));
        if (p != null) return p;
        for (JsonObject x : s.products.values()) {
            if (prod(x).equals(str(item, "CD_PROD")) && str(x, "CD_SIZE").equals(str(item, "CD_SIZE"))) return x;
        }
        return null;
    }

    JsonObject item(JsonObject p, int qty) {
        return obj("YN_EXIST", !locations(p, null).isEmpty(), "CD_PROD", prod(p), "CD_SIZE", str(p, "CD_SIZE"), "DS_BARCODE", str(p, "BARCODE"),
                "DS_REMARK", str(p, "DS_STYLE") + " " + str(p, "DS_COLOR") + " " + str(p, "DS_SIZE"), "QT_TOTAL", qty);
    }

    JsonObject entry(JsonObject p, String loc) {
        return s.find("locationStocks", e -> loc.equals(str(e, "DS_LOCATION")) && str(p, "BARCODE").equals(str(e, "BARCODE")));
    }

    /** The locations where the product is registered, other than except. */
    List<String> locations(JsonObject p, String except) {
        List<String> out = new ArrayList<>();
        for (JsonObject e : s.all("locationStocks", e -> str(p, "BARCODE").equals(str(e, "BARCODE")))) {
            if (!str(e, "DS_LOCATION").equals(except)) out.add(str(e, "DS_LOCATION"));
        }
        return out;
    }

    int total(JsonObject p) {
        int n = 0;
        for (JsonObject e : s.all("locationStocks", e -> str(p, "BARCODE").equals(str(e, "BARCODE")))) n += num(e, "QTY");
        return n;
    }

    /** Moves the product's registration (and quantity) from its other locations to loc. */
    void moveTo(JsonObject p, String from, String loc) {
        int qty = 0;
        for (JsonObject e : s.all("locationStocks", e -> str(p, "BARCODE").equals(str(e, "BARCODE")) && !loc.equals(str(e, "DS_LOCATION"))
                && (from == null || from.equals(str(e, "DS_LOCATION"))))) {
            qty += num(e, "QTY");
            s.arr("locationStocks").remove(e);
        }
        JsonObject at = entry(p, loc);
        if (at == null) s.arr("locationStocks").add(obj("DS_LOCATION", loc, "BARCODE", str(p, "BARCODE"), "QTY", qty));
        else at.addProperty("QTY", num(at, "QTY") + qty);
    }

    static JsonObject apply(boolean ok, String msg, JsonArray info) {
        return obj("YN_APPLY", ok, "DS_MSG", msg, "INFO", info);
    }

    /**
     * Registers the products at the location. Without YN_CONFIRM a product registered elsewhere refuses the save and
     * INFO lists its other locations; with it, the product moves here with its quantity.
     */
    JsonObject save(String loc, boolean confirm, JsonArray list) {
        known(loc);
        JsonArray info = new JsonArray();
        boolean elsewhere = false;
        for (JsonElement i : list) {
            JsonObject p = productOf(i);
            if (p == null) return apply(false, "Unknown product " + str(i, "CD_PROD"), new JsonArray());
            JsonObject o = item(p, total(p));
            List<String> other = locations(p, loc);
            elsewhere |= !other.isEmpty();
            o.add("INFO", StubServer.GSON.toJsonTree(other));
            info.add(o);
        }
        if (list.size() == 0) return apply(false, "Nothing to save", info);
        if (elsewhere && !confirm) return apply(false, "Registered elsewhere", info);
        for (JsonElement i : list) moveTo(productOf(i), null, loc);
        return apply(true, "Saved " + list.size(), new JsonArray());
    }

    JsonObject delete(String loc, JsonArray list) {
        known(loc);
        for (JsonElement i : list) {
            JsonObject p = productOf(i);
            if (p == null || entry(p, loc) == null) return apply(false, "Not at " + loc + ": " + str(i, "CD_PROD"), new JsonArray());
        }
        if (list.size() == 0) return apply(false, "Nothing to delete", new JsonArray());
        for (JsonElement i : list) s.arr("locationStocks").remove(entry(productOf(i), loc));
        return apply(true, "Deleted " + list.size(), new JsonArray());
    }

    JsonObject move(String from, String to, JsonArray list) {
        known(from);
        known(to);
        if (from.equals(to)) return apply(false, "Same location", new JsonArray());
        for (JsonElement i : list) {
            JsonObject p = productOf(i);
            if (p == null || entry(p, from) == null) return apply(false, "Not at " + from + ": " + str(i, "CD_PROD"), new JsonArray());
        }
        if (list.size() == 0) return apply(false, "Nothing to move", new JsonArray());
        for (JsonElement i : list) moveTo(productOf(i), from, to);
        return apply(true, "Moved " + list.size(), new JsonArray());
    }
}
