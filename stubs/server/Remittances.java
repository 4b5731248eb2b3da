/*
 * Stand-in for the backend's remittances (part of the server stand-in, StubServer), to each
 * customer's beneficiaries (the users' "beneficiaries"): the routes to each currency at their
 * rates and fees, purposes and sources of income, coupons, the beneficiary's remittance defaults,
 * rate quotes and rate orders. State lives in StubServer's state under "remit"; submitted
 * remittances join the customers' remittances ("remittances").
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

import static server.StubServer.beneficiary;
import static server.StubServer.failure;
import static server.StubServer.money;
import static server.StubServer.text;

final class Remittances {
    private final JsonObject remit;
    private final JsonArray remittances;
    private final JsonObject users;
    private final JsonObject profiles;
    private final String baseUrl;

    Remittances(JsonObject state, String baseUrl) {
        this.remit = state.getAsJsonObject("remit");
        this.remittances = state.getAsJsonArray("remittances");
        this.users = state.getAsJsonObject("users");
        this.profiles = state.getAsJsonObject("profiles");
        this.baseUrl = baseUrl;
    }

    /** Answers one request under /remit/ for the customer with the given civil ID. */
    JsonObject handle(String customer, String path, String query, JsonObject body) {
        switch (path) {
            case "/remit/source-of-income":
                return StubServer.success(remit.getAsJsonArray("sourcesOfIncome"));
            case "/remit/coupons":
                return StubServer.success(remit.getAsJsonArray("coupons"));
            case "/remit/default":
                return defaults(customer, text(body, "beneId"));
            case "/remit/exchange-rate":
                return quote(customer, body);
            case "/remit/pricing-breakup":
                return breakup(customer, body);
            case "/remit/place-order":
                return placeOrder(customer, body);
            case "/remit/submit":
                return submit(customer, body);
            default:
                return StubServer.failure("Not found: " + path);
        }
    }

    private JsonArray routes(JsonObject bene) {
        return remit.getAsJsonObject("routes").getAsJsonArray(bene.get("currencyQuoteName").getAsString());
    }

    private JsonObject currency(String quoteName) {
        return remit.getAsJsonObject("currencies").getAsJsonObject(quoteName);
    }

    /** The beneficiary's currencies, details, the last remittance to it and its payout bank. */
    private JsonObject defaults(String customer, String beneId) {
        JsonObject bene = beneficiary(users.getAsJsonObject(customer), "idNo", beneId);
        if (bene == null) {
            return failure("No beneficiary " + beneId, "BENEFICIARY_LIST_NOT_FOUND");
        }
        if (routes(bene) == null) {
            return noRoute(bene);
        }
        JsonObject data = new JsonObject();
        data.add("domCurrencyModel", currency("OMR"));
        data.add("forCurrencyModel", currency(bene.get("currencyQuoteName").getAsString()));
        data.add("beneficiaryDTOModel", bene);
        data.addProperty("serviceProviderBankCode", routes(bene).get(0).getAsJsonObject().get("routingBankId").getAsString());
        JsonElement points = users.getAsJsonObject(customer).get("loyaltyPoints");
        data.addProperty("loyalityPointState", points != null && points.getAsInt() > 0 ? "CAN_AVAIL" : "LOYALTY_POINT_NOT_AVAILABLE");
        data.addProperty("sourceOfIncomeId", remit.getAsJsonArray("sourcesOfIncome").get(0).getAsJsonObject()
                .get("sourceofIncomeId").getAsInt());
        for (JsonElement item : remittances) {
            JsonObject done = item.getAsJsonObject();
            if (text(done, "beneficiaryRelationShipSeqId").equals(text(bene, "beneficiaryRelationShipSeqId"))
                    && text(done, "customerId").equals(StubServer.customerId(users.getAsJsonObject(customer)))) {
                JsonObject last = new JsonObject();
                last.addProperty("localTrnxAmount", done.get("localTrnxAmount").getAsString());
                data.add("transactionHistoryDTOModel", last);
            }
        }
        return StubServer.success(data);
    }

    /**
     * The pricing options of each route to the beneficiary's currency for the amount sent (the
     * foreign amount when given, else the local one; the local amount is the foreign one times the
     * route's rate), with the coupon's discount; and the purposes. Without an amount, only the
     * purposes. An amount over the customer's limit is refused.
     */
    private JsonObject quote(String customer, JsonObject body) {
        JsonObject bene = beneficiary(users.getAsJsonObject(customer), "beneficiaryRelationShipSeqId", text(body, "beneId"));
        if (bene == null) {
            bene = beneficiary(users.getAsJsonObject(customer), "idNo", text(body, "beneId"));
        }
        if (bene == null) {
            return failure("No beneficiary " + text(body, "beneId"), "BENEFICIARY_LIST_NOT_FOUND");
        }
        if (routes(bene) == null) {
            return noRoute(bene);
        }
        BigDecimal foreign = amount(body, "foreignAmount");
        BigDecimal local = amount(body, "localAmount");
        JsonObject coupon = coupon(text(body, "couponCode"));
        int decimals = currency(bene.get("currencyQuoteName").getAsString()).get("decimalNumber").getAsInt();
        JsonArray options = new JsonArray();
        if (foreign.signum() > 0 || local.signum() > 0) {
            remit.getAsJsonObject("quotes").add(customer, body);
            for (JsonElement item : routes(bene)) {
                JsonObject route = item.getAsJsonObject();
                if (body.has("routingBankId") && !body.get("routingBankId").isJsonNull()
                        && !route.get("routingBankId").getAsString().equals(text(body, "routingBankId"))) {
                    continue;
                }
                BigDecimal rate = new BigDecimal(route.get("rate").getAsString());
                BigDecimal forAmount = foreign.signum() > 0 ? foreign
                        : local.divide(rate, decimals, RoundingMode.HALF_UP);
                BigDecimal domAmount = foreign.signum() > 0 ? foreign.multiply(rate).setScale(3, RoundingMode.HALF_UP)
                        : local.setScale(3, RoundingMode.HALF_UP);
                BigDecimal limit = limit(customer);
                if (domAmount.compareTo(limit) > 0) {
                    return failure("The amount is over your limit of " + limit + " OMR", "AMOUNT_OVER_LIMIT");
                }
                options.add(option(route, rate, forAmount, domAmount, coupon));
            }
        }
        JsonObject data = new JsonObject();
        data.add("dynamicPricingList", options);
        data.add("purposes", remit.getAsJsonArray("purposes"));
        return StubServer.success(data);
    }

    /** One route's price: amounts, rates, fee, bank rebate, coupon discount and delivery time. */
    private JsonObject option(JsonObject route, BigDecimal rate, BigDecimal forAmount, BigDecimal domAmount, JsonObject coupon) {
        BigDecimal fee = new BigDecimal(route.get("fee").getAsString());
        BigDecimal rebate = new BigDecimal(route.get("bankRebate").getAsString());
        BigDecimal discount = coupon == null ? BigDecimal.ZERO : new BigDecimal(coupon.get("discount").getAsString());
        BigDecimal net = domAmount.add(fee).subtract(rebate).subtract(discount).setScale(3, RoundingMode.HALF_UP);
        JsonObject breakup = new JsonObject();
        breakup.addProperty("domXRate", BigDecimal.ONE.divide(rate, 6, RoundingMode.HALF_UP));
        breakup.addProperty("forXRate", rate);
        breakup.addProperty("domAmount", domAmount);
        breakup.addProperty("forAmount", forAmount);
        breakup.addProperty("netAmount", net);
        JsonObject delivery = new JsonObject();
        delivery.addProperty("deliveryDuration", route.get("deliveryDuration").getAsString());
        delivery.addProperty("completionTT", route.get("completionTT").getAsLong());
        JsonObject paths = new JsonObject();
        for (String key : new String[] {"routingBankId", "serviceMasterId", "remittanceModeId", "deliveryModeId"}) {
            paths.add(key, route.get(key));
        }
        paths.add("estimatedDeliveryDetails", delivery);
        JsonObject partner = new JsonObject();
        partner.addProperty("payOutCountryInfo", route.get("payOutCountryInfo").getAsString());
        partner.addProperty("serviceInfoTitle", route.get("serviceInfoTitle").getAsString());
        JsonObject price = new JsonObject();
        price.add("serviceProviderPartnerDataInfo", partner);
        JsonObject provider = new JsonObject();
        provider.add("serviceProviderPriceDTO", price);
        JsonObject option = new JsonObject();
        option.add("exRateBreakup", breakup);
        option.add("trnxRoutingPaths", paths);
        option.add("serviceProviderDto", provider);
        option.addProperty("txnFee", fee);
        option.addProperty("txnFeeStr", money(fee));
        option.addProperty("bankRebateComm", rebate);
        option.addProperty("bankRebateCommStr", money(rebate));
        option.addProperty("totalNetTrnxFeesStr", money(fee.subtract(rebate).subtract(discount)));
        option.addProperty("promotionDiscount", discount);
        if (coupon != null) {
            option.addProperty("promotionDiscountStr", money(discount));
            option.addProperty("couponDiscount", discount.toPlainString());
        }
        return option;
    }

    private JsonObject coupon(String code) {
        for (JsonElement item : remit.getAsJsonArray("coupons")) {
            if (item.getAsJsonObject().get("couponCode").getAsString().equals(code)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * What the remittance costs: the customer's last quote priced again with the coupon asked
     * about (its chosen route, else the first), with the purpose and the source of income.
     */
    private JsonObject breakup(String customer, JsonObject body) {
        JsonObject asked = remit.getAsJsonObject("quotes").getAsJsonObject(customer);
        if (asked == null) {
            return failure("Ask for the rate first", "NO_QUOTE");
        }
        asked = asked.deepCopy();
        asked.add("couponCode", body.get("couponCode"));
        JsonObject priced = quote(customer, asked);
        if (!priced.has("data")) {
            return priced;
        }
        JsonObject option = priced.getAsJsonObject("data").getAsJsonArray("dynamicPricingList").get(0).getAsJsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("purpose", text(body, "purpose"));
        for (JsonElement item : remit.getAsJsonArray("sourcesOfIncome")) {
            if (text(item.getAsJsonObject(), "sourceofIncomeId").equals(text(body, "sourceOfIncomeId"))) {
                data.add("sourceOfIncome", item.getAsJsonObject().get("_local_name"));
            }
        }
        for (String key : new String[] {"txnFeeStr", "bankRebateCommStr", "promotionDiscountStr"}) {
            data.add(key, option.get(key));
        }
        data.add("netAmount", option.getAsJsonObject("exRateBreakup").get("netAmount"));
        return StubServer.success(data);
    }

    /** A rate order: kept, and answered with the address of its payment page. */
    private JsonObject placeOrder(String customer, JsonObject body) {
        JsonObject refusal = refusal(customer);
        if (refusal != null) {
            return refusal;
        }
        int id = remit.get("nextOrderId").getAsInt();
        remit.addProperty("nextOrderId", id + 1);
        JsonObject order = body.deepCopy();
        order.addProperty("orderId", id);
        order.addProperty("customer", customer);
        remit.getAsJsonArray("orders").add(order);
        return StubServer.success(new com.google.gson.JsonPrimitive(baseUrl + "/payment/" + id));
    }

    /**
     * A remittance: checked (the customer is not blacklisted, the beneficiary is theirs, the local
     * amount is still the foreign one at the route's rate), kept in process among the customer's
     * remittances (dated today, numbered by its reference), and answered with its reference.
     */
    private JsonObject submit(String customer, JsonObject body) {
        JsonObject refusal = refusal(customer);
        if (refusal != null) {
            return refusal;
        }
        JsonObject bene = beneficiary(users.getAsJsonObject(customer), "idNo", text(body, "beneId"));
        if (bene == null) {
            return failure("No beneficiary " + text(body, "beneId"), "BENEFICIARY_LIST_NOT_FOUND");
        }
        if (routes(bene) == null) {
            return noRoute(bene);
        }
        BigDecimal foreign = amount(body, "foreignAmount");
        BigDecimal local = amount(body, "localAmount");
        for (JsonElement item : routes(bene)) {
            JsonObject route = item.getAsJsonObject();
            if (route.get("routingBankId").getAsString().equals(text(body, "routingBankId"))) {
                BigDecimal now = foreign.multiply(new BigDecimal(route.get("rate").getAsString())).setScale(3, RoundingMode.HALF_UP);
                if (now.compareTo(local.setScale(3, RoundingMode.HALF_UP)) != 0) {
                    return failure("EXCHANGE_RATE_CHANGED", "EXCHANGE_RATE_CHANGED");
                }
            }
        }
        int number = remit.get("nextReference").getAsInt();
        remit.addProperty("nextReference", number + 1);
        String reference = "MX" + number;
        JsonObject done = body.deepCopy();
        done.addProperty("customerId", StubServer.customerId(users.getAsJsonObject(customer)));
        done.addProperty("kind", "REMITTANCE");
        done.addProperty("idno", reference);
        done.addProperty("documentNumber", String.valueOf(number));
        done.addProperty("documentFinanceYear", String.valueOf(java.time.LocalDate.now().getYear()));
        done.addProperty("documentDate", java.time.LocalDate.now().toString());
        done.addProperty("beneficaryName", text(bene, "benificaryName"));
        done.addProperty("bankName", text(bene, "bankName"));
        done.addProperty("beneficiaryRelationShipSeqId", text(bene, "beneficiaryRelationShipSeqId"));
        done.addProperty("localTrnxAmount", money(local));
        done.addProperty("foreignTrnxAmount", foreign.toPlainString());
        done.addProperty("currencyQuoteName", text(bene, "currencyQuoteName"));
        done.addProperty("category", "INITIATED");
        done.addProperty("trnxIdNumber", reference);
        remittances.add(done);
        JsonArray details = new JsonArray();
        details.add(entry("Reference", reference));
        details.add(entry("You pay", money(local) + " OMR"));
        details.add(entry("Beneficiary receives", foreign.toPlainString() + " " + bene.get("currencyQuoteName").getAsString()));
        JsonObject data = new JsonObject();
        data.addProperty("transactionReference", reference);
        data.add("additionalAmeicData", details);
        return StubServer.success(data);
    }

    /** The most the customer may send at once (OMR), from their profile's config. */
    private BigDecimal limit(String customer) {
        JsonObject profile = profiles.getAsJsonObject(users.getAsJsonObject(customer).get("profileId").getAsString());
        return new BigDecimal(profile.getAsJsonObject("config").get("maxDomAmountLimit").getAsString());
    }

    /** The refusal for a beneficiary whose currency no route reaches. */
    private static JsonObject noRoute(JsonObject bene) {
        return failure("Remittances to " + bene.get("currencyQuoteName").getAsString() + " are not available yet",
                "SERVICE_NOT_AVAILABLE");
    }

    /** The refusal a blacklisted customer gets, or null. */
    private JsonObject refusal(String customer) {
        JsonObject user = users.getAsJsonObject(customer);
        if (user != null && user.has("blacklisted") && user.get("blacklisted").getAsBoolean()) {
            return failure("BLACK_LISTED_CUSTOMER", "BLACK_LISTED_CUSTOMER");
        }
        return null;
    }

    private static JsonObject entry(String label, String value) {
        JsonObject entry = new JsonObject();
        entry.addProperty("label", label);
        entry.addProperty("value", value);
        return entry;
    }

    private static BigDecimal amount(JsonObject body, String key) {
        String value = text(body, key);
        return value.isEmpty() || value.equals("null") ? BigDecimal.ZERO : new BigDecimal(value);
    }
}
