/*
 * Stand-in for the backend's foreign-currency orders (part of the server stand-in, StubServer):
 * the currencies at its rates, prices, each customer's cart with coupon codes, shipping addresses,
 * and the orders placed. State lives in StubServer's state: "fxCurrencies", "fxCoupons",
 * "fxCarts", "addresses", "fxOrders".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

import static server.StubServer.money;

/**
 * Routes each /fx-order/ path to a handler that reads and changes the shared StubServer state in
 * place, answering through StubServer.success or failure. Adding to the cart runs price first, so
 * an item is stored only as a valid quote, numbered by the cart's size plus one. cartView
 * recomputes sub-total, discount and total on every read, so a sub-total of 100 with 10 and 5
 * percent coupons gives a discount of 15; applyCoupon checks a coupon's minimum only when the code
 * is added. place needs items and an address, copies that view into fxOrders with document numbers
 * from 5001, and drops the cart.
 */
final class FxOrders {
    private final JsonObject state;
    private final String baseUrl;

    FxOrders(JsonObject state, String baseUrl) {
        this.state = state;
        this.baseUrl = baseUrl;
    }

    /** Answers one request under /fx-order/ for the customer with the given civil ID. */
    JsonObject handle(String customer, String method, String path, JsonObject body) {
        if (path.equals("currencies")) {
            JsonObject data = new JsonObject();
            data.add("currencies", state.getAsJsonArray("fxCurrencies"));
            return StubServer.success(data);
        } else if (path.equals("price")) {
            return price(body);
        } else if (path.equals("cart")) {
            return StubServer.success(cartView(customer));
        } else if (path.equals("cart/items")) {
            JsonObject quote = price(body);
            if (quote.has("data")) {
                JsonObject item = quote.getAsJsonObject("data");
                item.addProperty("itemId", cart(customer).getAsJsonArray("items").size() + 1);
                cart(customer).getAsJsonArray("items").add(item);
                return StubServer.success(cartView(customer));
            }
            return quote;
        } else if (path.equals("cart/coupons")) {
            return applyCoupon(customer, StubServer.text(body, "couponCode"));
        } else if (path.startsWith("cart/coupons/") && method.equals("DELETE")) {
            JsonArray coupons = cart(customer).getAsJsonArray("coupons");
            coupons.remove(new com.google.gson.JsonPrimitive(path.substring("cart/coupons/".length())));
            return StubServer.success(cartView(customer));
        } else if (path.equals("cart/address")) {
            int addressId = body.get("addressId").getAsInt();
            if (address(customer, addressId) == null) {
                return StubServer.failure("No shipping address " + addressId);
            }
            cart(customer).addProperty("addressId", addressId);
            return StubServer.success(cartView(customer));
        } else if (path.equals("cart/place")) {
            return place(customer);
        } else if (path.equals("addresses") && method.equals("GET")) {
            JsonObject data = new JsonObject();
            data.add("addresses", addresses(customer));
            return StubServer.success(data);
        } else if (path.equals("addresses") || path.startsWith("addresses/")) {
            return address(customer, method, path, body);
        }
        return StubServer.failure("Not found: /fx-order/" + path);
    }

    /** The currency's price of a foreign amount at the server's rate, within its limits. */
    private JsonObject price(JsonObject body) {
        JsonObject currency = null;
        String currencyId = body.has("currencyId") ? body.get("currencyId").getAsString() : "";
        for (JsonElement item : state.getAsJsonArray("fxCurrencies")) {
            if (item.getAsJsonObject().get("currencyId").getAsString().equals(currencyId)) {
                currency = item.getAsJsonObject();
            }
        }
        if (currency == null) {
            return StubServer.failure("Please choose a currency");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(body.get("foreignAmount").getAsString().trim());
        } catch (RuntimeException e) {
            return StubServer.failure("Please enter an amount");
        }
        BigDecimal min = currency.get("minAmount").getAsBigDecimal();
        BigDecimal max = currency.get("maxAmount").getAsBigDecimal();
        String quoteName = currency.get("quoteName").getAsString();
        if (amount.compareTo(min) < 0 || amount.compareTo(max) > 0) {
            return StubServer.failure("Please enter an amount between " + min.toPlainString() + " and "
                    + max.toPlainString() + " " + quoteName);
        }
        BigDecimal rate = currency.get("rate").getAsBigDecimal();
        JsonObject quote = new JsonObject();
        quote.addProperty("currencyId", currencyId);
        quote.addProperty("quoteName", quoteName);
        quote.addProperty("foreignAmount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        quote.addProperty("rate", rate.toPlainString());
        quote.addProperty("localAmount", money(amount.multiply(rate)));
        return StubServer.success(quote);
    }

    /** Adds a coupon code that exists, isn't applied yet and whose minimum the cart reaches. */
    private JsonObject applyCoupon(String customer, String code) {
        JsonObject coupon = state.getAsJsonObject("fxCoupons").getAsJsonObject(code);
        JsonArray coupons = cart(customer).getAsJsonArray("coupons");
        if (coupon == null) {
            return StubServer.failure("The coupon code " + code + " is not valid");
        }
        if (coupons.contains(new com.google.gson.JsonPrimitive(code))) {
            return StubServer.failure("The coupon code " + code + " is already applied");
        }
        BigDecimal minTotal = coupon.get("minTotal").getAsBigDecimal();
        if (subTotal(customer).compareTo(minTotal) < 0) {
            return StubServer.failure("The coupon code " + code + " needs an order of at least OMR " + money(minTotal));
        }
        coupons.add(code);
        return StubServer.success(cartView(customer));
    }

    /**
     * Turns the cart into an order to pay for, kept among the customers' currency orders, its
     * payment INITIATED (the gateway has not answered); the cart is emptied.
     */
    private JsonObject place(String customer) {
        JsonObject cart = cart(customer);
        if (cart.getAsJsonArray("items").size() == 0) {
            return StubServer.failure("Your cart is empty");
        }
        if (!cart.has("addressId")) {
            return StubServer.failure("Please choose a shipping address");
        }
        JsonObject order = cartView(customer);
        JsonArray orders = state.getAsJsonArray("fxOrders");
        order.addProperty("customerId", StubServer.customerId(state.getAsJsonObject("users").getAsJsonObject(customer)));
        order.addProperty("documentNumber", String.valueOf(5001 + orders.size()));
        order.addProperty("finYear", String.valueOf(java.time.LocalDate.now().getYear()));
        order.addProperty("category", "INITIATED");
        order.add("localTrnxAmount", order.get("total"));
        StringBuilder bought = new StringBuilder();
        for (JsonElement item : order.getAsJsonArray("items")) {
            JsonObject line = item.getAsJsonObject();
            bought.append(bought.length() > 0 ? ", " : "").append(line.get("foreignAmount").getAsString())
                    .append(' ').append(line.get("quoteName").getAsString());
        }
        order.addProperty("foreignAmount", bought.toString());
        orders.add(order);
        state.getAsJsonObject("fxCarts").remove(customer);
        JsonObject data = new JsonObject();
        data.add("documentNumber", order.get("documentNumber"));
        data.add("financeYear", order.get("finYear"));
        data.add("netPayableAmount", order.get("total"));
        data.addProperty("paymentUrl", baseUrl + "/payment/" + order.get("documentNumber").getAsString());
        return StubServer.success(data);
    }

    /** Adds an address (POST addresses), changes one (PUT addresses/<id>) or reads one (GET). */
    private JsonObject address(String customer, String method, String path, JsonObject body) {
        JsonObject address = path.equals("addresses") ? new JsonObject()
                : address(customer, Integer.parseInt(path.substring("addresses/".length())));
        if (address == null) {
            return StubServer.failure("No shipping address " + path.substring("addresses/".length()));
        }
        if (method.equals("GET")) {
            return StubServer.success(address);
        }
        for (String key : new String[] {"name", "street", "city", "phone"}) {
            String value = body.has(key) ? body.get(key).getAsString().trim() : "";
            if (value.isEmpty()) {
                return StubServer.failure("Please enter the " + key);
            }
            address.addProperty(key, value);
        }
        if (!address.has("addressId")) {
            int next = state.get("nextAddressId").getAsInt();
            state.addProperty("nextAddressId", next + 1);
            address.addProperty("addressId", next);
            addresses(customer).add(address);
        }
        return StubServer.success(address);
    }

    private JsonArray addresses(String customer) {
        JsonObject all = state.getAsJsonObject("addresses");
        if (!all.has(customer)) {
            all.add(customer, new JsonArray());
        }
        return all.getAsJsonArray(customer);
    }

    private JsonObject address(String customer, int addressId) {
        for (JsonElement item : addresses(customer)) {
            if (item.getAsJsonObject().get("addressId").getAsInt() == addressId) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject cart(String customer) {
        JsonObject carts = state.getAsJsonObject("fxCarts");
        if (!carts.has(customer)) {
            JsonObject cart = new JsonObject();
            cart.add("items", new JsonArray());
            cart.add("coupons", new JsonArray());
            carts.add(customer, cart);
        }
        return carts.getAsJsonObject(customer);
    }

    private BigDecimal subTotal(String customer) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement item : cart(customer).getAsJsonArray("items")) {
            sum = sum.add(item.getAsJsonObject().get("localAmount").getAsBigDecimal());
        }
        return sum;
    }

    /**
     * The cart as the app reads it: its items, coupon codes, sub-total, the coupons' discount (a
     * share of the sub-total each, together at most the sub-total), total, shipping address, and
     * status SUCCESS when it holds items, EMPTY when not.
     */
    private JsonObject cartView(String customer) {
        JsonObject cart = cart(customer);
        BigDecimal subTotal = subTotal(customer);
        BigDecimal discount = BigDecimal.ZERO;
        for (JsonElement code : cart.getAsJsonArray("coupons")) {
            BigDecimal percent = state.getAsJsonObject("fxCoupons").getAsJsonObject(code.getAsString())
                    .get("percent").getAsBigDecimal();
            discount = discount.add(subTotal.multiply(percent).divide(BigDecimal.valueOf(100)));
        }
        discount = discount.min(subTotal).setScale(3, RoundingMode.HALF_UP);
        JsonObject view = new JsonObject();
        view.addProperty("status", cart.getAsJsonArray("items").size() > 0 ? "SUCCESS" : "EMPTY");
        view.add("items", cart.getAsJsonArray("items").deepCopy());
        view.add("coupons", cart.getAsJsonArray("coupons").deepCopy());
        view.addProperty("subTotal", money(subTotal));
        view.addProperty("discount", money(discount));
        view.addProperty("total", money(subTotal.subtract(discount)));
        if (cart.has("addressId")) {
            view.add("address", address(customer, cart.get("addressId").getAsInt()));
        }
        return view;
    }
}
