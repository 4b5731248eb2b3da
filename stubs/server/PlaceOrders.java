/*
 * Stand-in for the backend's rate alerts (place orders; part of the server stand-in, StubServer):
 * each customer's orders to send an amount to one of their beneficiaries once the exchange rate
 * reaches a target, listed, created and changed. State lives in StubServer's state: "placeOrders"
 * (by civil ID) and "nextPlaceOrderId"; the beneficiaries are the user's "beneficiaries".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

import static server.StubServer.beneficiary;
import static server.StubServer.money;
import static server.StubServer.text;

final class PlaceOrders {
    private final JsonObject state;

    PlaceOrders(JsonObject state) {
        this.state = state;
    }

    /**
     * Answers one request under /place-orders for the customer with the given civil ID: GET lists
     * the orders, POST creates one, PUT /place-orders/{id} changes one.
     */
    JsonObject handle(String customer, JsonObject user, String method, String path, JsonObject body) {
        if (path.equals("/place-orders") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (JsonElement order : orders(customer)) {
                list.add(view(user, order.getAsJsonObject()));
            }
            JsonObject data = new JsonObject();
            data.add("placeOrders", list);
            return StubServer.success(data);
        } else if (path.equals("/place-orders") && method.equals("POST")) {
            JsonObject order = new JsonObject();
            String refused = fill(user, order, body);
            if (refused != null) {
                return StubServer.failure(refused);
            }
            int id = state.get("nextPlaceOrderId").getAsInt();
            state.addProperty("nextPlaceOrderId", id + 1);
            order.addProperty("placeOrderId", String.valueOf(id));
            orders(customer).add(order);
            return StubServer.success(view(user, order));
        } else if (path.startsWith("/place-orders/") && method.equals("PUT")) {
            String id = path.substring("/place-orders/".length());
            for (JsonElement item : orders(customer)) {
                JsonObject order = item.getAsJsonObject();
                if (order.get("placeOrderId").getAsString().equals(id)) {
                    String refused = fill(user, order, body);
                    return refused != null ? StubServer.failure(refused) : StubServer.success(view(user, order));
                }
            }
            return StubServer.failure("No rate alert " + id);
        }
        return StubServer.failure("Not found: " + path);
    }

    private JsonArray orders(String customer) {
        JsonObject all = state.getAsJsonObject("placeOrders");
        if (!all.has(customer)) {
            all.add(customer, new JsonArray());
        }
        return all.getAsJsonArray(customer);
    }

    /**
     * Checks the request (one of the user's active beneficiaries, a positive amount and rate) and
     * sets the order's fields, the amount received worked out at the target rate; or returns why not.
     */
    private String fill(JsonObject user, JsonObject order, JsonObject body) {
        String beneId = text(body, "beneficiaryRelationShipSeqId");
        JsonObject bene = beneficiary(user, "beneficiaryRelationShipSeqId", beneId);
        if (beneId.isEmpty()) {
            return "Please choose a beneficiary";
        } else if (bene == null) {
            return "No beneficiary " + beneId;
        } else if (!"Y".equals(text(bene, "isActive"))) {
            return "Rate alerts are only for active beneficiaries";
        }
        BigDecimal amount = positive(text(body, "payAmount"));
        if (amount == null) {
            return "Please enter the amount to send";
        }
        BigDecimal rate = positive(text(body, "targetRate"));
        if (rate == null) {
            return "Please enter the target rate";
        }
        order.addProperty("beneficiaryRelationShipSeqId", beneId);
        order.addProperty("payAmount", money(amount));
        order.addProperty("targetRate", rate.stripTrailingZeros().toPlainString());
        order.addProperty("receiveAmount", amount.multiply(rate).setScale(2, RoundingMode.HALF_UP).toPlainString());
        return null;
    }

    /** The order as the app reads it: its fields and the beneficiary it is for */
    private static JsonObject view(JsonObject user, JsonObject order) {
        JsonObject view = order.deepCopy();
        JsonObject bene = beneficiary(user, "beneficiaryRelationShipSeqId", order.get("beneficiaryRelationShipSeqId").getAsString());
        if (bene != null) {
            view.add("beneficiary", bene);
        }
        return view;
    }

    /** The number in the text when it is one above zero, else null */
    private static BigDecimal positive(String text) {
        try {
            BigDecimal number = new BigDecimal(text.trim());
            return number.signum() > 0 ? number : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
