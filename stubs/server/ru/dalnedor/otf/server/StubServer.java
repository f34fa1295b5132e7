// Stand-in for the app's restaurant backend, which can't be had here: serves each API.kt path the app calls as POST JSON under /api/, from the data file stubs/server/data.json (system property "stub.data"), and does the real work (prices baskets from the menu, stores orders, one-time codes, device tokens); billing answers unpaid.
package ru.dalnedor.otf.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.*;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] MONTHS = {"января", "февраля", "марта", "апреля", "мая", "июня", "июля",
            "августа", "сентября", "октября", "ноября", "декабря"};

    private final HttpServer http;
    private final String base;
    private final Random random = new SecureRandom();
    /** Handlers by API path; each gets the request body and the project it names (null for getCities). */
    private final Map<String, BiFunction<JsonObject, JsonObject, JsonObject>> handlers = new HashMap<>();

    private JsonObject data;
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, Integer> orderNumbers = new HashMap<>();   // appID -> last order number
    private final Map<String, String> pendingCodes = new HashMap<>();    // phone -> code not yet used
    private final Map<String, String> issuedCodes = new HashMap<>();     // phone -> last code sent
    private final Map<String, String> tokens = new LinkedHashMap<>();    // clientID -> device token
    private final Map<String, String> clients = new HashMap<>();         // phone -> clientID
    private final Map<String, JsonArray> addresses = new HashMap<>();    // appID|phone -> addresses
    private final Map<String, String> iikoTokens = new HashMap<>();      // appID|phone -> token
    private final Map<String, JsonObject> tickets = new HashMap<>();     // ticket id -> {appID, phone, paid}
    private int clientSeq;
    private int ticketSeq;

    private StubServer(int port) throws IOException {
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
        http.createContext("/api/", this::exchange);
        register();
    }

    /** Loads the data and serves on 127.0.0.1:port (0 picks a free port). */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Stub server could not start on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** Reloads the data file and forgets orders, codes, tokens, clients, addresses and tickets. */
    public synchronized void reset() {
        load();
        orders.clear();
        for (Map<?, ?> m : List.of(orderNumbers, pendingCodes, issuedCodes, tokens, clients, addresses, iikoTokens, tickets)) m.clear();
        clientSeq = 0;
        ticketSeq = 0;
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Stub server on " + server.base + " (data " + dataPath() + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Copies of the stored orders, oldest first (OrderInfo keys plus appID, phone, customerName, comment...). */
    public synchronized List<JsonObject> orders() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject order : orders) copy.add(order.deepCopy());
        return copy;
    }

    /** The last one-time code sent to this phone, as the log shows it; null when none. */
    public synchronized String lastCode(String phone) {
        return issuedCodes.get(phone);
    }

    /** Registered device tokens by client id. */
    public synchronized Map<String, String> tokens() {
        return new LinkedHashMap<>(tokens);
    }

    // ---------------------------------------------------------------- HTTP

    private static Path dataPath() {
        return Path.of(System.getProperty("stub.data", "stubs/server/data.json"));
    }

    private void load() {
        try {
            data = JsonParser.parseString(Files.readString(dataPath())).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Stub data not readable: " + dataPath().toAbsolutePath(), e);
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        int status = 200;
        String type = "application/json; charset=utf-8";
        String answer;
        try {
            synchronized (this) {
                if ("GET".equals(ex.getRequestMethod())) {
                    answer = page(path);
                    type = "text/html; charset=utf-8";
                    if (answer == null) {
                        status = 404;
                        answer = "<html><body><p>Страница не найдена</p></body></html>";
                    }
                } else {
                    JsonElement body = null;
                    try {
                        body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    } catch (JsonParseException ignored) {
                        // answered as a wrong request below
                    }
                    answer = GSON.toJson(dispatch(path, body != null && body.isJsonObject() ? body.getAsJsonObject() : null));
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = GSON.toJson(fail("Ошибка сервера: " + e));
        }
        byte[] bytes = answer.replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private JsonObject dispatch(String path, JsonObject body) {
        BiFunction<JsonObject, JsonObject, JsonObject> handler = handlers.get(path);
        if (handler == null) return fail("Неизвестный метод: " + path);
        if (body == null) return fail("Неверный запрос: ожидается JSON-объект");
        JsonObject project = obj(data.getAsJsonObject("projects"), str(body, "appID"));
        if (project == null && !path.equals("getCities")) return merge(fail("Проект не найден"), json("errorCode", 215));
        try {
            return handler.apply(body, project);
        } catch (Refused e) {
            return fail(e.getMessage());
        }
    }

    /** GET pages: about/<appID>, pay/<ticket>, map/<appID> (pickup points), zones/<appID> (delivery zones). */
    private String page(String path) {
        String[] parts = path.split("/", 2);
        String id = parts.length > 1 ? parts[1] : "";
        JsonObject project = obj(data.getAsJsonObject("projects"), id);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body style=\"font-family:sans-serif\">");
        switch (parts[0]) {
            case "about":
                return project == null ? null : str(project, "about");
            case "pay": {
                JsonObject ticket = tickets.get(id);
                if (ticket == null) return null;
                JsonObject p = obj(data.getAsJsonObject("projects"), str(ticket, "appID"));
                html.append("<h2>Оплата подписки «Личный шеф-повар»</h2><p>Сумма: ")
                        .append(money(num(p, "subscriptionPrice"), p))
                        .append("</p><p>Оплата здесь недоступна: подписка не оплачена.</p>");
                break;
            }
            case "map":
            case "zones":
                if (project == null) return null;
                boolean map = parts[0].equals("map");
                html.append(map ? "<h2>Точки самовывоза</h2><ul>" : "<h2>Зоны доставки</h2><ul>");
                for (JsonElement e : arr(project, map ? "points" : "regions")) {
                    JsonObject o = e.getAsJsonObject();
                    html.append("<li>").append(str(o, "name")).append(": ")
                            .append(map ? str(o, "address") : money(num(o, "deliveryPrice"), project)).append("</li>");
                }
                html.append("</ul>");
                break;
            default:
                return null;
        }
        return html.append("</body></html>").toString();
    }

    // ---------------------------------------------------------------- handlers

    private void register() {
        handlers.put("getCities", (b, p) -> {
            JsonArray cities = new JsonArray();
            for (JsonElement e : arr(data, "cities")) {
                JsonObject city = e.getAsJsonObject();
                JsonArray apps = new JsonArray();
                for (JsonElement id : arr(city, "projects")) {
                    JsonObject app = data.getAsJsonObject("projects").getAsJsonObject(id.getAsString())
                            .getAsJsonObject("app").deepCopy();
                    app.addProperty("appID", id.getAsString());
                    apps.add(app);
                }
                cities.add(json("id", city.get("id"), "name", city.get("name"), "cityApps", apps));
            }
            return ok("cities", cities);
        });
        handlers.put("getControlSettingItems", (b, p) -> merge(ok(), p.getAsJsonObject("parameters")));
        handlers.put("getAppColor", (b, p) -> merge(ok(), p.getAsJsonObject("colors")));
        handlers.put("getLocalizationStrings", (b, p) -> merge(ok(), p.getAsJsonObject("strings")));
        handlers.put("getMenuItems", (b, p) -> ok("items", arr(p, "menu")));
        handlers.put("getModGroupList", (b, p) -> ok("items", arr(p, "modGroups")));
        handlers.put("getModList", (b, p) -> ok("items", arr(p, "mods")));
        handlers.put("getPointSelfDelivery", (b, p) -> ok("points", arr(p, "points")));
        handlers.put("getRegionsItems", (b, p) -> ok("regions", arr(p, "regions")));
        handlers.put("updateBasket", this::updateBasket);
        handlers.put("performOrder", this::performOrder);
        handlers.put("getPurchasesItems", (b, p) -> {
            JsonArray items = new JsonArray();
            for (int i = orders.size() - 1; i >= 0; i--) {
                JsonObject order = orders.get(i);
                if (owner(order).equals(owner(b))) items.add(order.deepCopy());
            }
            return ok("items", items);
        });
        handlers.put("setDeviceToken", (b, p) -> {
            if (str(b, "token").isBlank()) return fail("Пустой токен устройства");
            String clientID = str(b, "userID").isBlank() ? "c" + (++clientSeq) : str(b, "userID");
            tokens.put(clientID, str(b, "token"));
            return ok("clientID", clientID);
        });
        handlers.put("userAuthorization", (b, p) -> {
            String phone = str(b, "phone");
            if (phone.isBlank()) return fail("Укажите номер телефона");
            String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
            pendingCodes.put(phone, code);
            issuedCodes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return ok();
        });
        handlers.put("checkSmsCode", (b, p) -> {
            String phone = str(b, "phone");
            String code = pendingCodes.get(phone);
            if (code == null || !code.equals(str(b, "code"))) return fail("Неверный код");
            pendingCodes.remove(phone);
            String clientID = clients.computeIfAbsent(phone, k -> "c" + (++clientSeq));
            JsonObject user = user(p, phone);
            return ok("clientID", clientID, "name", user == null ? "" : str(user, "name"));
        });
        handlers.put("getUserInformation", (b, p) -> withUser(p, b, u ->
                ok("name", str(u, "name"), "phone", str(u, "phone"), "email", str(u, "email"),
                        "bonuses", num(u, "bonuses"), "bonusesToBurn", num(u, "bonusesToBurn"), "burnDate", str(u, "burnDate"))));
        handlers.put("setUserInformation", (b, p) -> {
            String phone = str(b, "phone");
            if (phone.isBlank()) return fail("Укажите номер телефона");
            JsonObject user = user(p, phone);
            if (user == null) {
                user = json("phone", phone, "bonuses", 0, "bonusesToBurn", 0, "burnDate", "");
                p.getAsJsonArray("users").add(user);
            }
            for (String key : new String[]{"name", "email", "sex", "birthDay"}) {
                if (b.has(key) && !b.get(key).isJsonNull()) user.add(key, b.get(key));
            }
            return ok();
        });
        handlers.put("getBonus", (b, p) -> withUser(p, b, u ->
                ok("bonuses", num(u, "bonuses"), "bonusesToBurn", num(u, "bonusesToBurn"), "burnDate", str(u, "burnDate"))));
        handlers.put("getBonusCard", (b, p) -> withUser(p, b, u -> {
            if (str(u, "imageUrl").isEmpty() && str(u, "bonusCardCode").isEmpty()) return fail("Бонусная карта не найдена");
            return ok("imageUrl", u.get("imageUrl"), "bonusCardCode", u.get("bonusCardCode"));
        }));
        handlers.put("searchStreet", (b, p) -> {
            String query = str(b, "query").trim().toLowerCase(Locale.ROOT);
            JsonArray streets = new JsonArray();
            for (JsonElement e : arr(p, "streets")) {
                String name = str(e.getAsJsonObject(), "name");
                if (name.toLowerCase(Locale.ROOT).contains(query)) streets.add(name);
            }
            return ok("streets", streets);
        });
        handlers.put("addressInZone", (b, p) -> {
            JsonObject region = region(p, str(obj(b, "address"), "street"));
            return ok("inZone", region != null, "deliveryPrice", region == null ? 0 : num(region, "deliveryPrice"));
        });
        handlers.put("setDeliveryAddress", (b, p) -> {
            JsonObject address = obj(b, "address");
            if (address == null || str(address, "street").isBlank() || str(address, "house").isBlank()) {
                return fail("Укажите улицу и дом");
            }
            JsonArray list = addresses.computeIfAbsent(owner(b), k -> new JsonArray());
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject old = list.get(i).getAsJsonObject();
                if (str(old, "street").equals(str(address, "street")) && str(old, "house").equals(str(address, "house"))
                        && str(old, "flat").equals(str(address, "flat"))) list.remove(i);
                else if (address.has("selected") && address.get("selected").getAsBoolean()) old.addProperty("selected", false);
            }
            list.add(address.deepCopy());
            return ok();
        });
        handlers.put("getDeliveryAddress", (b, p) ->
                ok("addresses", addresses.getOrDefault(owner(b), new JsonArray())));
        handlers.put("stopLists", (b, p) -> {
            String key = "delivery";
            if (b.has("pointID")) {
                if (byId(arr(p, "points"), (int) num(b, "pointID")) == null) return fail("Точка самовывоза не найдена");
                key = String.valueOf((int) num(b, "pointID"));
            }
            JsonObject stop = obj(obj(p, "stopLists"), key);
            return ok("products", arr(stop, "products"), "modifiers", arr(stop, "modifiers"));
        });
        handlers.put("saveReview", (b, p) -> {
            JsonObject order = null;
            for (JsonObject o : orders) {
                if (owner(o).equals(owner(b)) && num(o, "id") == num(b, "orderID")) order = o;
            }
            if (order == null) return fail("Заказ не найден");
            int rating = (int) num(b, "rating");
            if (rating < 1 || rating > 5) return fail("Оценка должна быть от 1 до 5");
            if (!order.get("isReviewAvailable").getAsBoolean()) return fail("Отзыв на этот заказ уже оставлен");
            order.add("review", json("rating", rating, "comment", str(b, "comment")));
            order.addProperty("isReviewAvailable", false);
            return ok();
        });
        handlers.put("subscribeOnIikoNotification", (b, p) -> {
            if (str(b, "token_firebase").isBlank()) return fail("Пустой токен устройства");
            iikoTokens.put(owner(b), str(b, "token_firebase"));
            return ok();
        });
        handlers.put("saleSeasonTicket", (b, p) -> {
            if (str(b, "phone").isBlank()) return fail("Укажите номер телефона");
            String id = "t" + (++ticketSeq);
            tickets.put(id, json("appID", str(b, "appID"), "phone", str(b, "phone"), "paid", false));
            return ok("url", base + "pay/" + id);
        });
        handlers.put("cancelSeasonTicket", (b, p) -> {
            tickets.values().removeIf(t -> owner(t).equals(owner(b)));
            return ok();
        });
    }

    private JsonObject updateBasket(JsonObject basket, JsonObject project) {
        Priced priced = price(basket, project);
        double minimum = num(project, "minOrderSum");
        boolean alert = priced.delivery && priced.lines.size() > 0 && priced.sum < minimum;
        return ok("totalPrice", priced.sum, "deliveryPrice", priced.deliveryPrice, "products", priced.lines,
                "showAlert", alert, "message", alert ? "Минимальная сумма заказа на доставку — " + money(minimum, project) : "");
    }

    private JsonObject performOrder(JsonObject request, JsonObject project) {
        JsonObject basket = obj(request, "basket");
        if (basket == null || arr(basket, "products").size() == 0) return fail("Корзина пуста");
        Priced priced = price(basket, project);
        String addressFrom = "", addressTo = "", stopKey = "delivery";
        if (priced.delivery) {
            JsonObject address = obj(basket, "address");
            if (address == null || str(address, "house").isBlank()) return fail("Укажите адрес доставки");
            addressTo = str(address, "street") + ", д. " + str(address, "house")
                    + (str(address, "flat").isBlank() ? "" : ", кв. " + str(address, "flat"));
        } else {
            JsonObject point = byId(arr(project, "points"), (int) num(basket, "pickupPointId"));
            if (point == null) return fail("Выберите точку самовывоза");
            addressFrom = str(point, "address");
            stopKey = str(point, "id");
        }
        JsonArray stopped = arr(obj(obj(project, "stopLists"), stopKey), "products");
        for (JsonElement line : priced.lines) {
            if (stopped.contains(line.getAsJsonObject().get("id"))) {
                return fail("«" + str(line.getAsJsonObject(), "name") + "» сейчас нет в наличии");
            }
        }
        String appID = str(request, "appID");
        int number = orderNumbers.merge(appID, 1, Integer::sum);
        LocalDateTime now = LocalDateTime.now();
        String time = "Ближайшее время";
        long minutes = (long) num(project, "cookingMinutes");
        if (basket.has("deliveryTimeTimestamp") && !basket.get("deliveryTimeTimestamp").isJsonNull()) {
            long at = basket.get("deliveryTimeTimestamp").getAsLong();
            time = "К " + dayMonthTime(LocalDateTime.ofInstant(Instant.ofEpochSecond(at), ZoneId.systemDefault()));
            // A chosen time is ready then, not after the cooking time
            minutes = Math.max(minutes, (at - Instant.now().getEpochSecond() + 59) / 60);
        }
        double total = round(priced.sum + priced.deliveryPrice);
        JsonObject order = json("id", number, "name", "Заказ №" + number,
                "address", priced.delivery ? addressTo : addressFrom,
                "deliveryType", priced.delivery ? "Доставка" : "Самовывоз",
                "addressFrom", addressFrom, "addressTo", addressTo,
                // Parsed by MainActivity and ExpectedOrderAdapter: words 2, 3 and 5 are day, genitive month, HH:mm
                "dateDescription", "№" + number + " оформлен " + dayMonthTime(now),
                "statusDescription", "Принят", "totalPrice", total, "year", String.valueOf(now.getYear()),
                "time", time, "arrayProducts", priced.lines, "arrayAdditionals", new JsonArray(), "isReviewAvailable", true,
                "appID", appID, "phone", str(request, "phone"), "customerName", str(request, "name"),
                "comment", str(request, "comment"), "paymentType", (int) num(request, "paymentType"),
                "doNotCallBack", request.has("doNotCallBack") && request.get("doNotCallBack").getAsBoolean(),
                "deliveryPrice", priced.deliveryPrice);
        orders.add(order);
        System.out.println("Order №" + number + " (" + appID + ") for " + str(request, "phone") + ": " + money(total, project));
        return ok("name", String.valueOf(number), "totalPrice", total, "productsList", priced.lines.deepCopy(),
                "accessories", new JsonArray(), "deliveryType", priced.delivery ? 0 : 1,
                "deliveryPriceDescription", !priced.delivery ? null
                        : priced.deliveryPrice > 0 ? money(priced.deliveryPrice, project) : "Бесплатно",
                "minutes", (int) minutes);
    }

    // ---------------------------------------------------------------- pricing

    /** A refusal: the handler's answer is success=false with this message. */
    private static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private static final class Priced {
        JsonArray lines = new JsonArray();
        double sum;
        double deliveryPrice;
        boolean delivery;
    }

    /**
     * Each line: (menu price + modifier prices x their counts), less the modifiers' percent discounts
     * (type "1") and then their sum discounts (type "2"), not below zero, times the line's count - the
     * product card's rule. Delivery (deliveryType 0) costs the street's region price, else the project's.
     */
    private Priced price(JsonObject basket, JsonObject project) {
        Priced result = new Priced();
        for (JsonElement e : arr(basket, "products")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject product = null;
            for (JsonElement c : arr(project, "menu")) {
                JsonObject found = byId(arr(c.getAsJsonObject(), "products"), (int) num(line, "id"));
                if (found != null) product = found;
            }
            if (product == null) throw new Refused("Товар " + str(line, "id") + " не найден в меню");
            int count = (int) num(line, "count");
            if (count < 1) throw new Refused("Неверное количество товара «" + str(product, "name") + "»");
            double unit = num(product, "price"), percent = 0, minus = 0;
            for (JsonElement me : arr(line, "mods")) {
                JsonObject m = me.getAsJsonObject();
                JsonObject mod = byId(arr(project, "mods"), (int) num(m, "id"));
                if (mod == null) throw new Refused("Модификатор " + str(m, "id") + " не найден");
                int modCount = Math.max(1, (int) num(m, "count"));
                unit += num(mod, "price") * modCount;
                double discount = num(mod, "parentProductDiscount") * modCount;
                if (str(mod, "parentProductDiscountType").equals("1")) percent += discount;
                if (str(mod, "parentProductDiscountType").equals("2")) minus += discount;
            }
            double linePrice = round(Math.max(0, unit - unit / 100 * percent - minus) * count);
            result.sum += linePrice;
            result.lines.add(json("id", product.get("id"), "name", product.get("name"), "count", count, "price", linePrice,
                    "priceDescription", money(linePrice, project), "imgUrl", product.get("imgUrl")));
        }
        result.sum = round(result.sum);
        result.delivery = (int) num(basket, "deliveryType") == 0;
        if (result.delivery && result.lines.size() > 0) {
            JsonObject region = region(project, str(obj(basket, "address"), "street"));
            result.deliveryPrice = num(region != null ? region : project, "deliveryPrice");
        }
        return result;
    }

    /** The region of a zone street (case-insensitive name), or null when the street is unknown or outside. */
    private static JsonObject region(JsonObject project, String street) {
        for (JsonElement e : arr(project, "streets")) {
            JsonObject s = e.getAsJsonObject();
            if (!street.isBlank() && str(s, "name").equalsIgnoreCase(street.trim()) && !str(s, "regionId").isEmpty()) {
                return byId(arr(project, "regions"), (int) num(s, "regionId"));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    /** "appID|phone": whose order, address, ticket or subscription it is. */
    private static String owner(JsonObject o) {
        return str(o, "appID") + "|" + str(o, "phone");
    }

    private JsonObject withUser(JsonObject project, JsonObject body, Function<JsonObject, JsonObject> then) {
        JsonObject user = user(project, str(body, "phone"));
        return user == null ? fail("Пользователь не найден") : then.apply(user);
    }

    private static JsonObject user(JsonObject project, String phone) {
        for (JsonElement e : arr(project, "users")) {
            if (!phone.isBlank() && str(e.getAsJsonObject(), "phone").equals(phone)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String dayMonthTime(LocalDateTime t) {
        return t.getDayOfMonth() + " " + MONTHS[t.getMonthValue() - 1] + " в " + String.format(Locale.ROOT, "%02d:%02d", t.getHour(), t.getMinute());
    }

    /** "450 ₽", "99.50 ₽": the sign decoded from the project's currency codeHTML ("&#8381;"). */
    private static String money(double value, JsonObject project) {
        String amount = value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.2f", value);
        String code = str(obj(obj(project, "parameters"), "currency"), "codeHTML");
        Matcher m = Pattern.compile("&#(\\d+);").matcher(code);
        return amount + " " + (m.matches() ? Character.toString(Integer.parseInt(m.group(1))) : code);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** A JSON object of the given key/value pairs (null values left out). */
    private static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    /** A result: success true, errDescription "", errorCode 0, and the given key/value pairs. */
    private static JsonObject ok(Object... pairs) {
        return merge(json("success", true, "errDescription", "", "errorCode", 0), json(pairs));
    }

    private static JsonObject fail(String message) {
        JsonObject o = ok();
        o.addProperty("success", false);
        o.addProperty("errDescription", message);
        return o;
    }

    private static JsonObject merge(JsonObject target, JsonObject source) {
        if (source != null) source.entrySet().forEach(e -> target.add(e.getKey(), e.getValue().deepCopy()));
        return target;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && key != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** The value as a string; "" when missing or null. */
    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(JsonObject o, String key) {
        try {
            return str(o, key).isEmpty() ? 0 : Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject byId(JsonArray a, int id) {
        for (JsonElement e : a) {
            if (e.isJsonObject() && num(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        }
        return null;
    }
}
