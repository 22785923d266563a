// Replacement backend for development and tests: the app's /v3/ API (JDK only, state in memory, seed data from stubs/server/seed.json).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Start from the project root: java stubs/server/ApiServer.java [port] (default 8080).
 * Every reply is JSON with "status" ("1" ok, "0" failed, rental/end also "2"), "long_message", and for a
 * signed-in caller "commonArr": {"token"}. The token is checked on the "Auth" header; it rotates on each
 * successful reply whose caller stores it (ROT below), and the one before the newest stays valid, since
 * screens send overlapping requests. app/info, support, file/upload and forgot/password also answer
 * without a valid token. Requests run one at a time on the server's dispatcher thread.
 * Replies for screens that had no reader yet (all rotate the token):
 *   get/available/vehicle (station_id): content.response[] vehicles {id, name, year, license_plate, mileage,
 *     remaining_charge, capacity, image, car_identifier, station_id, parking_id, parking}
 *   car/reserve (vehicle_id, station_id optional): content.response = reservation object as app/info's
 *   rental/start (rental_id): content.response = rental object as app/info's rentals
 *   parking/reserve (rental_id, station_id, parking_id): content.response {station_id, station, parking_id, parking}
 *   get/nearest/stations: each station also carries "distance" and "parkings"[] as rental/end's "2" reply lists them.
 *   get/favorite/address: content.response[] {address_id, title, address, lat, lng};
 *   save/favorite/address (title, address, lat, lng; address_id to edit; action=delete with address_id
 *     removes): the same list.
 * FAQ for FAQFragment: GET api/user/support, content.response.faq[] {title, questions[] {question, answer}}.
 * keylessToken: "<vehicle's BLE service UUID>:<valid until, epoch seconds>" (DefaultKeylessTokenTransformer).
 * Rental steps as SplashActivity routes them: car/reserve makes a reservation (status Reserved); convert-to-rent:
 * Rented, pre_exterior_inspection; pre exterior saved: pre_interior_inspection; pre interior saved: lets_go;
 * rental/start: Ongoing, ongoing_rental; rental/end near a station: damage_report; post interior saved:
 * post_exterior_inspection; post exterior saved or confirmation/image: finish_rental; rental/finish: Completed.
 */
@SuppressWarnings("unchecked")
public class ApiServer {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final List<String> SIDES = List.of("front_right", "front_left", "back_right", "back_left");
    static final boolean AUTH = true, ROT = true;
    static Map<String, Object> seed;
    static final Map<String, Account> accounts = new HashMap<>(), tokens = new HashMap<>();
    static final Map<String, Map<String, Object>> stations = new LinkedHashMap<>(), parkings = new LinkedHashMap<>(),
            vehicles = new LinkedHashMap<>();
    static final Map<String, Rental> rentals = new LinkedHashMap<>();
    static final Map<String, Upload> uploads = new HashMap<>();
    static final Map<String, Route> routes = new HashMap<>();
    static final Random random = new Random();
    static int seq = 1000;
    static String host = "localhost:8080";

    record Upload(byte[] data, String type) {}
    record Part(String filename, byte[] data) {}
    record Route(boolean auth, boolean rotate, Handler handler) {}
    interface Handler { Map<String, Object> run(Req r) throws Exception; }
    static class Fail extends RuntimeException { Fail(String m) { super(m); } }

    static class Req {
        final Map<String, String> f = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        Account a;
        String get(String k) { return f.getOrDefault(k, "").trim(); }
    }

    static class Account {
        String email, password, first, last, phone, dial, birthday, language, code, token, prev;
        String membership = "", card = "", licenseFront = "", licenseBack = "", photo = "", proof = "", licenseExpiry = "", licenseNumber = "";
        int step = 1; // 1 verify phone, 2 membership, 3 documents, 4 payment, 5 preferences, 6 completed
        Map<String, String> mailing = address(Map.of()), billing = address(Map.of());
        Map<String, String> prefs = new HashMap<>(Map.of("push", "1", "text_billing", "1", "text_rental", "1",
                "email_billing", "1", "email_rental", "1", "email_newsletter", "0"));
        final List<Msg> messages = new ArrayList<>();
        final List<Map<String, Object>> favourites = new ArrayList<>();
    }

    static class Msg {
        final String id = String.valueOf(++seq), subject, text, time = TIME.format(LocalDateTime.now());
        long seen;
        Msg(String subject, String text) { this.subject = subject; this.text = text; }
    }

    static class Rental {
        String id = String.valueOf(++seq), status = "Reserved", step = "reservation", keyless = "", engine = "stopped", door = "locked";
        String fromStation, fromParking, toStation, toParking, plugPhoto, endAddress;
        Account acct;
        Map<String, Object> vehicle, plan;
        LocalDateTime startedAt = LocalDateTime.now(), endedAt;
        final Map<String, Map<String, String>> photos = new LinkedHashMap<>();
        long minutes;
        double cost;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        seed = (Map<String, Object>) new Json(Files.readString(Path.of("stubs/server/seed.json"))).value();
        int colour = 0;
        for (Map<String, Object> st : list(seed, "stations")) {
            stations.put(str(st, "station_id"), st);
            int order = 0;
            for (Map<String, Object> p : list(st, "parkings")) {
                p.put("station_id", st.get("station_id"));
                p.put("order", String.valueOf(++order));
                parkings.put(str(p, "parking_id"), p);
            }
            for (Map<String, Object> v : list(st, "vehicles")) {
                v.put("station_id", st.get("station_id"));
                v.put("state", "available");
                vehicles.put(str(v, "id"), v);
                uploads.put("vehicle-" + str(v, "id") + ".png", new Upload(carImage(colour++), "image/png"));
            }
            st.remove("vehicles");
        }
        routes();
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/v3/", ApiServer::handle);
        server.start();
        System.out.println("Replacement backend on http://localhost:" + port + "/v3/");
    }

    static void routes() {
        on("api/user/app/info", !AUTH, ROT, r -> {
            Map<String, Object> info = new LinkedHashMap<>(map(seed, "app"));
            if (r.a != null) {
                Rental x = current(r.a);
                boolean reserved = x != null && x.status.equals("Reserved");
                info.put("rentals", x != null && !reserved ? rentalJson(x) : List.of());
                info.put("reservation", reserved ? rentalJson(x) : List.of());
            }
            return ok("", m("response", info));
        });
        on("api/user/login", !AUTH, ROT, r -> {
            Account a = accounts.get(r.get("email").toLowerCase());
            need(a != null && a.password.equals(r.get("password")), "Invalid email or password");
            r.a = a;
            return ok("Signed in", m("profile", m("status", a.step > 5 ? "Completed" : "Pending", "step", String.valueOf(Math.min(a.step, 5)),
                    "detailsArr", m("first_name", a.first, "last_name", a.last, "email", a.email, "dial_code", a.dial,
                            "phone_number", a.phone, "birthday", a.birthday),
                    "membershipArr", list(seed, "memberships"), "membership", a.membership)));
        });
        on("api/user/membership/signup", !AUTH, ROT, r -> {
            for (String k : List.of("first_name", "last_name", "email", "phone_number", "password", "birthday", "dial_code"))
                need(!r.get(k).isEmpty(), "Please enter your " + k.replace('_', ' '));
            String email = r.get("email").toLowerCase();
            need(email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "Please enter a valid email address");
            need(date(r.get("birthday")) != null, "Please enter your date of birth");
            Account a = r.a != null && r.a.step == 1 ? r.a : new Account(); // signed-up but unverified: edit the details
            need(!accounts.containsKey(email) || accounts.get(email) == a, "An account with this email already exists");
            if (a.email != null) accounts.remove(a.email);
            accounts.put(email, a);
            a.email = email; a.first = r.get("first_name"); a.last = r.get("last_name"); a.phone = r.get("phone_number");
            a.dial = r.get("dial_code"); a.birthday = r.get("birthday"); a.language = r.get("language"); a.password = r.get("password");
            a.code = code();
            r.a = a;
            return ok("We sent a verification code to " + a.dial + " " + a.phone, m("verification_code", a.code));
        });
        on("api/user/verification/code", AUTH, ROT, r -> {
            if (r.get("type").equals("get")) {
                r.a.code = code();
                return ok("We sent a new verification code", m("verification_code", r.a.code));
            }
            need(r.a.code != null && r.a.code.equals(r.get("verification_code")), "The verification code is not correct");
            r.a.code = null;
            r.a.step = Math.max(r.a.step, 2);
            return ok("Phone number verified", m("membership", list(seed, "memberships")));
        });
        on("api/user/save/membership/type", AUTH, ROT, r -> {
            need(r.a.step >= 2, "Please verify your phone number first");
            need(find(list(seed, "memberships"), "membership_id", r.get("membership_type")) != null, "Please choose a membership");
            r.a.membership = r.get("membership_type");
            r.a.step = Math.max(r.a.step, 3);
            return ok("Membership saved", null);
        });
        on("api/user/save/documents", AUTH, ROT, r -> {
            Map<String, Object> ms = find(list(seed, "memberships"), "membership_id", r.a.membership);
            need(ms != null, "Please choose a membership first");
            for (String k : List.of("license_front", "license_back", "profile_photo"))
                need(uploads.containsKey(r.get(k)), "Please upload your " + k.replace('_', ' '));
            need(str(ms, "proof_of_qualification").isEmpty() || uploads.containsKey(r.get("proof_of_qualification")),
                    "Please upload your proof of qualification");
            need(!r.get("license_number").isEmpty(), "Please enter your license number");
            LocalDate expiry = date(r.get("license_expiry"));
            need(expiry != null, "Please enter your license expiry date");
            need(expiry.isAfter(LocalDate.now()), "Your driver's license has expired");
            Account a = r.a;
            a.licenseFront = r.get("license_front"); a.licenseBack = r.get("license_back"); a.photo = r.get("profile_photo");
            a.proof = r.get("proof_of_qualification"); a.licenseExpiry = r.get("license_expiry"); a.licenseNumber = r.get("license_number");
            a.step = Math.max(a.step, 4);
            return ok("Documents saved", null);
        });
        on("api/user/save/payment/method", AUTH, ROT, r -> {
            String card = r.get("card_number").replaceAll("[ -]", "");
            need(!r.get("name_on_card").isEmpty(), "Please enter the name on the card");
            need(card.matches("\\d{12,19}"), "Please enter a valid card number");
            need(r.get("card_expiry_month").matches("0?[1-9]|1[0-2]") && r.get("card_expiry_year").matches("\\d{2}|\\d{4}"),
                    "Please enter a valid expiry date");
            int year = Integer.parseInt(r.get("card_expiry_year"));
            need(!YearMonth.of(year < 100 ? 2000 + year : year, Integer.parseInt(r.get("card_expiry_month"))).isBefore(YearMonth.now()),
                    "This card has expired");
            need(r.get("cvv").matches("\\d{3,4}"), "Please enter a valid CVV");
            Account a = r.a;
            a.card = (card.startsWith("4") ? "Visa" : card.startsWith("5") ? "Mastercard" : card.startsWith("3") ? "American Express" : "Card")
                    + " ending in " + card.substring(card.length() - 4);
            a.billing = address(r.f);
            if (a.mailing.get("address_line_1").isEmpty()) a.mailing = address(r.f);
            if (a.step == 4) a.step = 5;
            return ok(r.get("mode").equals("update") ? "Payment method updated" : "Payment method saved", null);
        });
        on("api/user/save/preferences", AUTH, ROT, r -> {
            String text = bit(r.get("text_messages")), mail = bit(r.get("emails"));
            r.a.prefs = new HashMap<>(Map.of("push", bit(r.get("app_push_notifications")), "text_billing", text, "text_rental", text,
                    "email_billing", mail, "email_rental", mail, "email_newsletter", mail));
            if (r.a.step == 5) {
                r.a.step = 6;
                r.a.messages.add(new Msg("Welcome to Zendalia", "Your account is ready. Reserve a car at any station on the map."));
            }
            return ok("Preferences saved", null);
        });
        on("api/user/update/preferences", AUTH, !ROT, r -> {
            r.a.prefs.putAll(Map.of("email_billing", bit(r.get("Billing_membership")), "email_rental", bit(r.get("rental_communication")),
                    "email_newsletter", bit(r.get("newletter")), "text_billing", bit(r.get("text_Billing_membership")),
                    "text_rental", bit(r.get("text_rental_communication"))));
            return ok("Your preferences were updated", null);
        });
        on("api/user/forgot/password", !AUTH, !ROT, r -> {
            need(accounts.containsKey(r.get("email").toLowerCase()), "No account uses this email address");
            return ok("We sent password reset instructions to " + r.get("email"), null);
        });
        on("api/user/change/password", AUTH, ROT, r -> {
            need(r.a.password.equals(r.get("current_password")), "Your current password is not correct");
            need(!r.get("new_password").isEmpty() && r.get("new_password").equals(r.get("confirm_password")), "The new passwords do not match");
            r.a.password = r.get("new_password");
            return ok("Your password was changed", null);
        });
        on("api/user/check/login", AUTH, !ROT, r -> ok("Signed in", null));
        on("api/user/file/upload", !AUTH, !ROT, r -> {
            Part p = r.files.get("file");
            need(p != null && p.data().length > 0, "Please choose a file");
            String name = store(p);
            return ok("File uploaded", m("response", m("name", name, "url", url(name))));
        });
        on("api/user/profile", AUTH, !ROT, r -> {
            Account a = r.a;
            Map<String, Object> profile = m("first_name", a.first, "last_name", a.last, "email", a.email, "birthday", a.birthday,
                    "dial_code", a.dial, "phone_number", a.phone, "payment_method", a.card, "license_number", a.licenseNumber,
                    "mailing", a.mailing, "preferences", m("text_messages", m("billing", a.prefs.get("text_billing"), "rental", a.prefs.get("text_rental")),
                            "emails", m("billing", a.prefs.get("email_billing"), "rental", a.prefs.get("email_rental"), "newsletter", a.prefs.get("email_newsletter"))));
            if (!a.licenseExpiry.isEmpty()) profile.put("license_expiry", a.licenseExpiry);
            return ok("", m("response", m("profile", profile)));
        });
        on("api/user/save/profile", AUTH, ROT, r -> {
            String email = r.get("email").toLowerCase();
            need(!r.get("first_name").isEmpty() && !r.get("last_name").isEmpty(), "Please enter your name");
            need(email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "Please enter a valid email address");
            need(!accounts.containsKey(email) || accounts.get(email) == r.a, "An account with this email already exists");
            need(date(r.get("birthday")) != null, "Please enter your date of birth");
            need(r.get("license_expiry").isEmpty() || date(r.get("license_expiry")) != null, "Please enter a valid license expiry date");
            Account a = r.a;
            accounts.remove(a.email);
            accounts.put(email, a);
            a.email = email; a.first = r.get("first_name"); a.last = r.get("last_name"); a.birthday = r.get("birthday");
            a.language = r.get("language"); a.mailing = address(r.f);
            if (!r.get("license_expiry").isEmpty()) a.licenseExpiry = r.get("license_expiry");
            if (!r.get("license_number").isEmpty()) a.licenseNumber = r.get("license_number");
            return ok("Your profile was updated", null);
        });
        on("api/user/get/favorite/address", AUTH, ROT, r -> ok("", m("response", r.a.favourites)));
        on("api/user/save/favorite/address", AUTH, ROT, r -> {
            Map<String, Object> fav = find(r.a.favourites, "address_id", r.get("address_id"));
            need(r.get("address_id").isEmpty() || fav != null, "This address was not found");
            if (r.get("action").equals("delete")) {
                r.a.favourites.remove(fav);
                return ok("Address removed", m("response", r.a.favourites));
            }
            need(!r.get("address").isEmpty(), "Please enter an address");
            if (fav == null) r.a.favourites.add(fav = m("address_id", String.valueOf(++seq)));
            fav.putAll(m("title", r.get("title"), "address", r.get("address"), "lat", r.get("lat"), "lng", r.get("lng")));
            return ok("Address saved", m("response", r.a.favourites));
        });
        on("api/user/activity", AUTH, ROT, r -> {
            List<Object> history = new ArrayList<>();
            for (Rental x : rentals.values()) if (x.acct == r.a && x.status.equals("Completed")) history.add(0, historyJson(x));
            return ok("", m("response", m("history", history)));
        });
        on("api/user/messages", AUTH, ROT, r -> {
            // A message counts as read once it was delivered more than 30 s ago, so both tabs loading together agree.
            List<Object> read = new ArrayList<>(), unread = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (Msg g : r.a.messages) {
                (g.seen > 0 && now - g.seen > 30_000 ? read : unread).add(0, m("id", g.id, "subject", g.subject, "message", g.text, "date_time", g.time));
                if (g.seen == 0) g.seen = now;
            }
            return ok("", m("messagesArr", m("read", read, "unread", unread)));
        });
        on("api/user/support", !AUTH, !ROT, r -> ok("", m("response", map(seed, "support"))));
        on("api/user/contact/submit", AUTH, ROT, r -> {
            Map<String, Object> reason = find(list(map(seed, "support"), "reasons"), "value", r.get("reason_id"));
            need(reason != null, "Please choose a reason");
            need(!r.get("description").isEmpty(), "Please describe your request");
            r.a.messages.add(new Msg("Support request received: " + str(reason, "label"), r.get("description")));
            return ok("Thank you, our support team will contact you shortly", null);
        });
        on("api/booking/get/nearest/stations", AUTH, ROT, r -> {
            double lat = num(r.get("lat")), lng = num(r.get("lng"));
            double max = (r.get("distance").isEmpty() ? 10 : num(r.get("distance"))) * (r.get("unit").equals("mi") ? 1.609344 : 1);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> st : byDistance(lat, lng)) if (km(st, lat, lng) <= max) out.add(nearJson(st, lat, lng));
            return ok("", m("response", out));
        });
        on("api/booking/get/available/vehicle", AUTH, ROT, r -> {
            need(stations.containsKey(r.get("station_id")), "This station was not found");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> v : vehicles.values())
                if (r.get("station_id").equals(v.get("station_id")) && v.get("state").equals("available")) {
                    Map<String, Object> j = vehicleJson(v);
                    j.putAll(m("station_id", str(v, "station_id"), "parking_id", str(v, "parking_id"), "parking", str(parkings.get(str(v, "parking_id")), "name")));
                    out.add(j);
                }
            return ok("", m("response", out));
        });
        on("api/booking/car/reserve", AUTH, ROT, r -> {
            need(r.a.step > 5, "Please complete your sign-up before reserving a car");
            need(current(r.a) == null, "You already have a reservation or a rental");
            Map<String, Object> v = vehicles.get(r.get("vehicle_id"));
            need(v != null && v.get("state").equals("available"), "This car is no longer available");
            need(r.get("station_id").isEmpty() || r.get("station_id").equals(v.get("station_id")), "This car is not at the chosen station");
            Rental x = new Rental();
            x.acct = r.a; x.vehicle = v; x.fromStation = str(v, "station_id"); x.fromParking = str(v, "parking_id");
            v.put("state", "reserved");
            rentals.put(x.id, x);
            return ok("Your car is reserved", m("response", rentalJson(x)));
        });
        on("api/booking/car/cancel", AUTH, ROT, r -> {
            Rental x = rental(r, "Reserved");
            x.status = "Cancelled"; x.step = "cancelled";
            x.vehicle.put("state", "available");
            return ok("Your reservation was cancelled", null);
        });
        on("api/booking/get/plans", AUTH, ROT, r -> ok("", m("plans", plansFor(rental(r, "Reserved")))));
        on("api/booking/car/convert-to-rent", AUTH, ROT, r -> {
            Rental x = rental(r, "Reserved");
            Map<String, Object> plan = find(plansFor(x), "plan_id", r.get("plan_id"));
            need(plan != null, "This plan is not available for this car");
            x.plan = plan; x.status = "Rented"; x.step = "pre_exterior_inspection"; x.startedAt = LocalDateTime.now();
            x.keyless = str(x.vehicle, "ble_uuid") + ":" + Instant.now().plus(Duration.ofDays(1)).getEpochSecond();
            x.vehicle.put("state", "rented");
            return ok("Your rental has started", null);
        });
        for (String when : List.of("pre", "post"))
            for (String part : List.of("exterior", "interior"))
                on("api/booking/save/" + when + "/inspection/" + part, AUTH, ROT, r -> {
                    Rental x = rental(r, "Rented", "Ongoing");
                    Map<String, String> saved = new LinkedHashMap<>();
                    for (String side : SIDES) {
                        Part p = r.files.get(side);
                        saved.put(side, p == null || p.data().length == 0 ? "" : store(p));
                        saved.put(side + "_description", r.get(side + "_description"));
                    }
                    x.photos.put(when + "_" + part, saved);
                    // Pre: exterior, interior, then lets_go. Post (after a damage report): interior, then exterior.
                    x.step = when.equals("pre") ? (part.equals("exterior") ? "pre_interior_inspection" : "lets_go")
                            : (part.equals("interior") ? "post_exterior_inspection" : "finish_rental");
                    return ok("Inspection saved", m("response", x.id));
                });
        on("api/booking/rental/start", AUTH, ROT, r -> {
            Rental x = rental(r, "Rented", "Ongoing");
            if (x.status.equals("Rented")) {
                x.status = "Ongoing"; x.step = "ongoing_rental";
                x.vehicle.remove("station_id");
                x.vehicle.remove("parking_id");
            }
            return ok("Have a good trip", m("response", rentalJson(x)));
        });
        on("api/booking/rental/mobokey/update", AUTH, ROT, r -> {
            Rental x = rental(r, "Rented", "Ongoing");
            switch (r.get("action")) {
                case "locked", "unlocked" -> x.door = r.get("action");
                case "engine_started" -> x.engine = "started";
                case "engine_stopped" -> x.engine = "stopped";
                default -> throw new Fail("Unknown key action");
            }
            return ok("Car updated", null);
        });
        on("api/booking/parking/reserve", AUTH, ROT, r -> {
            Rental x = rental(r, "Rented", "Ongoing");
            Map<String, Object> p = parkings.get(r.get("parking_id"));
            need(p != null && p.get("station_id").equals(r.get("station_id")), "This parking lane was not found");
            need(r.get("parking_id").equals(x.toParking) || parkingStatus(p).equals("available"), "This parking lane is taken");
            x.toStation = r.get("station_id"); x.toParking = r.get("parking_id");
            return ok("Parking lane reserved", m("response", m("station_id", x.toStation, "station", str(stations.get(x.toStation), "name"),
                    "parking_id", x.toParking, "parking", str(p, "name"))));
        });
        on("api/booking/rental/end", AUTH, !ROT, r -> {
            Rental x = rental(r, "Ongoing");
            double lat = num(r.get("lat")), lng = num(r.get("lng"));
            List<Map<String, Object>> near = byDistance(lat, lng);
            Map<String, Object> st = near.get(0);
            if (km(st, lat, lng) <= 0.1) { // within 100 m of a station: park there
                String pid = str(st, "station_id").equals(x.toStation) ? x.toParking : null;
                for (Map<String, Object> p : parkings.values())
                    if (pid == null && p.get("station_id").equals(st.get("station_id")) && parkingStatus(p).equals("available")) pid = str(p, "parking_id");
                need(pid != null, "There is no free parking lane at " + str(st, "name"));
                x.toStation = str(st, "station_id"); x.toParking = pid; x.endAddress = r.get("address"); x.step = "damage_report";
                return ok("Please leave the car at " + str(st, "name") + ", " + str(parkings.get(pid), "name"), null);
            }
            rotate(r.a); // only the "2" reply's reader stores the token
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> s : near) out.add(nearJson(s, lat, lng));
            return m("status", "2", "long_message", "Please return the car to a station", "response", out);
        });
        on("api/booking/confirmation/image", AUTH, ROT, r -> {
            Rental x = rental(r, "Ongoing");
            Part p = r.files.get("file");
            if (p != null && p.data().length > 0) x.plugPhoto = store(p);
            x.step = "finish_rental";
            return ok("Thank you", null);
        });
        on("api/booking/rental/finish", AUTH, ROT, r -> {
            Rental x = rental(r, "Ongoing");
            need(r.get("vehicle_id").isEmpty() || r.get("vehicle_id").equals(x.vehicle.get("id")), "This car does not belong to the rental");
            if (x.toParking == null) {
                Map<String, Object> p = parkings.get(r.get("parking_id"));
                need(p != null && p.get("station_id").equals(r.get("station_id")) && parkingStatus(p).equals("available"),
                        "Please park the car in a free lane of a station");
                x.toStation = r.get("station_id"); x.toParking = r.get("parking_id");
            }
            x.vehicle.putAll(m("station_id", x.toStation, "parking_id", x.toParking, "state", "available"));
            x.status = "Completed"; x.step = "completed"; x.endedAt = LocalDateTime.now();
            x.minutes = Math.max(1, (Duration.between(x.startedAt, x.endedAt).toSeconds() + 59) / 60);
            x.cost = num(str(x.plan, "standard_charge")) + num(str(x.plan, "per_min_charge")) * Math.max(0, x.minutes - (long) num(str(x.plan, "rental_period")));
            x.acct.messages.add(new Msg("Rental " + x.id + " finished", "You drove the " + str(x.vehicle, "name") + " for " + x.minutes
                    + " min. Total: " + money(x.cost) + ". Your receipt is in your history."));
            return ok("Thank you for riding with Zendalia", null);
        });
        on("api/booking/rental/download/receipt", AUTH, !ROT, r -> {
            Rental x = rental(r, "Completed");
            Map<String, Object> v = x.vehicle;
            String name = "receipt-" + x.id + ".pdf";
            uploads.put(name, new Upload(pdf(List.of("Zendalia rental receipt", "", "Rental: " + x.id,
                    "Customer: " + x.acct.first + " " + x.acct.last + " (" + x.acct.email + ")",
                    "Vehicle: " + str(v, "name") + " " + str(v, "year") + ", " + str(v, "license_plate"),
                    "From: " + str(stations.get(x.fromStation), "name") + ", " + str(parkings.get(x.fromParking), "name") + ", " + TIME.format(x.startedAt),
                    "To: " + str(stations.get(x.toStation), "name") + ", " + str(parkings.get(x.toParking), "name") + ", " + TIME.format(x.endedAt)
                            + (x.endAddress == null || x.endAddress.isEmpty() ? "" : " (" + x.endAddress + ")"),
                    "Plan: " + str(x.plan, "plan_name") + " (" + money(num(str(x.plan, "standard_charge"))) + " for "
                            + str(x.plan, "rental_period") + " min, then " + money(num(str(x.plan, "per_min_charge"))) + " a minute)",
                    "Time: " + x.minutes + " min", "Total: " + money(x.cost), "Charged to: " + x.acct.card)), "application/pdf"));
            return ok("", m("invoice", url(name)));
        });
    }

    // ---- request handling ----

    static void on(String path, boolean auth, boolean rotate, Handler h) { routes.put(path, new Route(auth, rotate, h)); }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/v3/".length());
            host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse(host);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("uploads/")) {
                Upload u = uploads.get(path.substring("uploads/".length()));
                send(ex, u == null ? 404 : 200, u == null ? "text/plain" : u.type(), u == null ? "Not found".getBytes(UTF_8) : u.data());
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "application/json", Json.write(m("status", "0", "long_message", "Unknown endpoint " + path)).getBytes(UTF_8));
                return;
            }
            Req r = new Req();
            String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
            // Only multipart and URL-encoded bodies are read into fields; a JSON body or any other
            // type leaves every field empty, so each r.get returns "".
            if (type.startsWith("multipart/")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
            else if (type.startsWith("application/x-www-form-urlencoded"))
                for (String kv : new String(body, UTF_8).split("&"))
                    if (!kv.isEmpty()) r.f.put(decode(kv.replaceAll("=.*", "")), kv.contains("=") ? decode(kv.substring(kv.indexOf('=') + 1)) : "");
            // Query parameters are never read, since only the path is taken from the URI and
            // fields come from the body alone: a station_id sent as ?station_id=5 arrives as "",
            // and get/available/vehicle answers "This station was not found".
            r.a = tokens.get(Optional.ofNullable(ex.getRequestHeaders().getFirst("Auth")).orElse(""));
            Map<String, Object> res;
            try {
                need(!route.auth() || r.a != null, "Your session has expired, please sign in again");
                res = route.handler().run(r);
            } catch (Fail e) {
                res = m("status", "0", "long_message", e.getMessage());
            }
            if (r.a != null) {
                if (route.rotate() && "1".equals(res.get("status"))) rotate(r.a);
                res.put("commonArr", m("token", r.a.token));
            }
            send(ex, 200, "application/json; charset=utf-8", Json.write(res).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", Json.write(m("status", "0", "long_message", "Server error: " + e)).getBytes(UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }

    static String decode(String s) { return URLDecoder.decode(s, UTF_8); }

    /** Splits a multipart body into text fields (r.f) and file parts (r.files, those with a filename). */
    static void multipart(byte[] body, String boundary, Req r) {
        // Each part is the bytes between the blank line that ends its headers and the CRLF before
        // the next "--boundary". The closing "--boundary--" has no delimiter after it, so the loop
        // stops there. Headers are read as UTF-8, and only quoted name and filename values are
        // seen, so a part whose name is an unquoted token, which multipart/form-data allows, is
        // dropped.
        byte[] delim = ("--" + boundary).getBytes(ISO_8859_1), blank = "\r\n\r\n".getBytes(ISO_8859_1);
        for (int at = indexOf(body, delim, 0), next; at >= 0; at = next) {
            int start = at + delim.length;
            next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) return;
            String head = new String(body, start, headEnd - start, UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name == null) continue;
            if (file == null) r.f.put(name, new String(data, UTF_8)); else r.files.put(name, new Part(file, data));
        }
    }

    static String attr(String head, String key) {
        // The [; ] before the key keeps name from matching inside filename: in form-data;
        // name="file"; filename="a.jpg", name gives file and filename gives a.jpg.
        Matcher mt = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return mt.find() ? mt.group(1) : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void rotate(Account a) {
        if (a.prev != null) tokens.remove(a.prev);
        a.prev = a.token;
        a.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(a.token, a);
    }

    // ---- state helpers ----

    static Map<String, Object> ok(String message, Map<String, Object> content) {
        Map<String, Object> res = m("status", "1", "long_message", message);
        if (content != null) res.put("content", content);
        return res;
    }

    static void need(boolean ok, String message) { if (!ok) throw new Fail(message); }

    /** The caller's rental named by rental_id, which must be in one of the given states. */
    static Rental rental(Req r, String... states) {
        Rental x = rentals.get(r.get("rental_id"));
        need(x != null && x.acct == r.a, "This rental was not found");
        need(Arrays.asList(states).contains(x.status), "This rental is " + (x.status.equals("Rented") ? "not started yet" : x.status.toLowerCase()));
        return x;
    }

    static Rental current(Account a) {
        for (Rental x : rentals.values()) if (x.acct == a && List.of("Reserved", "Rented", "Ongoing").contains(x.status)) return x;
        return null;
    }

    static List<Map<String, Object>> plansFor(Rental x) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : list(seed, "plans"))
            if (num(str(p, "minimum_battery_level")) <= num(str(x.vehicle, "remaining_charge"))) out.add(p);
        return out;
    }

    static String parkingStatus(Map<String, Object> p) {
        for (Map<String, Object> v : vehicles.values()) if (p.get("parking_id").equals(v.get("parking_id"))) return "occupied";
        for (Rental x : rentals.values()) if (p.get("parking_id").equals(x.toParking) && current(x.acct) == x) return "reserved";
        return "available";
    }

    static Map<String, Object> parkingJson(Map<String, Object> p) {
        String status = parkingStatus(p);
        return m("parking_id", str(p, "parking_id"), "station_id", str(p, "station_id"), "name", str(p, "name"), "order", str(p, "order"),
                "parking_status", status, "light_color", status.equals("available") ? "green" : status.equals("reserved") ? "yellow" : "red");
    }

    static Map<String, Object> stationJson(Map<String, Object> st) {
        int cars = 0, free = 0;
        for (Map<String, Object> v : vehicles.values()) if (st.get("station_id").equals(v.get("station_id")) && v.get("state").equals("available")) cars++;
        for (Map<String, Object> p : parkings.values()) if (st.get("station_id").equals(p.get("station_id")) && parkingStatus(p).equals("available")) free++;
        return m("station_id", str(st, "station_id"), "name", str(st, "name"), "street", str(st, "street"), "city", str(st, "city"),
                "zipcode", str(st, "zipcode"), "address", str(st, "street") + ", " + str(st, "city") + " " + str(st, "zipcode"),
                "available_cars", String.valueOf(cars), "available_parkings", String.valueOf(free),
                "location", m("lat", str(st, "lat"), "lng", str(st, "lng")));
    }

    /** A station as nearest/stations and rental/end list it: with its distance and its parking lanes. */
    static Map<String, Object> nearJson(Map<String, Object> s, double lat, double lng) {
        Map<String, Object> j = stationJson(s);
        j.put("distance", String.format(Locale.US, "%.1f km", km(s, lat, lng)));
        List<Object> lanes = new ArrayList<>();
        for (Map<String, Object> p : parkings.values()) if (p.get("station_id").equals(s.get("station_id"))) lanes.add(parkingJson(p));
        j.put("parkings", lanes);
        return j;
    }

    static Map<String, Object> vehicleJson(Map<String, Object> v) {
        return m("id", str(v, "id"), "name", str(v, "name"), "year", str(v, "year"), "license_plate", str(v, "license_plate"),
                "mileage", str(v, "mileage"), "remaining_charge", str(v, "remaining_charge"), "capacity", str(v, "capacity"),
                "image", url("vehicle-" + str(v, "id") + ".png"), "car_identifier", str(v, "car_identifier"));
    }

    /** A rental or reservation as app/info, car/reserve and rental/start answer it. */
    static Map<String, Object> rentalJson(Rental x) {
        return m("rental_id", x.id, "status", x.status, "step", x.step, "keylessToken", x.keyless, "started_at", TIME.format(x.startedAt),
                "car_identifier", str(x.vehicle, "car_identifier"), "mobokey_state", m("engine", x.engine, "door", x.door),
                "origin", m("station_id", x.fromStation, "station", str(stations.get(x.fromStation), "name"),
                        "parking_id", x.fromParking, "parking", str(parkings.get(x.fromParking), "name")),
                "vehicle", vehicleJson(x.vehicle));
    }

    static Map<String, Object> historyJson(Rental x) {
        Map<String, Object> photos = new LinkedHashMap<>();
        for (String when : List.of("pre", "post")) {
            Map<String, Object> inspection = new LinkedHashMap<>();
            for (String part : List.of("exterior", "interior")) {
                Map<String, String> saved = x.photos.get(when + "_" + part);
                if (saved == null) continue;
                Map<String, Object> urls = new LinkedHashMap<>();
                for (String side : SIDES) urls.put(side, url(saved.get(side)));
                inspection.put(part, urls);
            }
            if (when.equals("pre") || !inspection.isEmpty()) photos.put(when + "_inspection", inspection);
        }
        Map<String, Object> v = x.vehicle;
        return m("rental_id", x.id, "started_station", str(stations.get(x.fromStation), "name"), "started_paking_lane", str(parkings.get(x.fromParking), "name"),
                "started_at", TIME.format(x.startedAt), "ended_station", str(stations.get(x.toStation), "name"), "ended_at", TIME.format(x.endedAt),
                "parking", str(parkings.get(x.toParking), "name"), "rental_photos", x.photos.isEmpty() ? List.of() : photos,
                "vehicle", m("info", str(v, "name") + " " + str(v, "year"), "license_plate", str(v, "license_plate"),
                        "vin_number", str(v, "vin_number"), "car_icon", url("vehicle-" + str(v, "id") + ".png")),
                "fare_details", m("total_time", x.minutes + " min", "total_cost", money(x.cost)));
    }

    static List<Map<String, Object>> byDistance(double lat, double lng) {
        List<Map<String, Object>> out = new ArrayList<>(stations.values());
        out.sort(Comparator.comparingDouble(st -> km(st, lat, lng)));
        return out;
    }

    static double km(Map<String, Object> st, double lat, double lng) {
        double la = Math.toRadians(num(str(st, "lat")) - lat), lo = Math.toRadians(num(str(st, "lng")) - lng);
        double h = Math.pow(Math.sin(la / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(num(str(st, "lat")))) * Math.pow(Math.sin(lo / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static String store(Part p) {
        String name = (++seq) + "-" + p.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        byte[] d = p.data();
        // The stored type comes from the first bytes only: FF D8 gives image/jpeg, and PNG at
        // bytes 1 to 3 gives image/png. Any other file, such as a GIF or a PDF, is served as
        // application/octet-stream, whatever Content-Type its part carried.
        String type = d.length > 3 && d[0] == (byte) 0xFF && d[1] == (byte) 0xD8 ? "image/jpeg"
                : d.length > 3 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G' ? "image/png" : "application/octet-stream";
        uploads.put(name, new Upload(d, type));
        return name;
    }

    static String url(String name) { return name == null || name.isEmpty() ? "" : "http://" + host + "/v3/uploads/" + name; }

    static Map<String, String> address(Map<String, String> f) {
        Map<String, String> a = new LinkedHashMap<>();
        for (String k : List.of("address_line_1", "address_line_2", "city", "state", "zipcode")) a.put(k, f.getOrDefault(k, "").trim());
        return a;
    }

    static String code() { return String.format("%04d", random.nextInt(10000)); }

    static String bit(String s) { return s.equals("1") ? "1" : "0"; }

    static String money(double d) { return String.format(Locale.US, "$%.2f", d); }

    static double num(String s) {
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { throw new Fail("Please send a valid number instead of \"" + s + "\""); }
    }

    static LocalDate date(String s) {
        try { return LocalDate.parse(s, DateTimeFormatter.ofPattern("MM/dd/yyyy")); } catch (Exception e) { return null; }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    static String str(Map<String, ?> m, String k) { Object v = m == null ? null : m.get(k); return v == null ? "" : v.toString(); }

    static Map<String, Object> map(Map<String, Object> m, String k) { return (Map<String, Object>) m.get(k); }

    static List<Map<String, Object>> list(Map<String, Object> m, String k) { return (List<Map<String, Object>>) m.get(k); }

    static Map<String, Object> find(List<Map<String, Object>> l, String key, String value) {
        for (Map<String, Object> e : l) if (str(e, key).equals(value)) return e;
        return null;
    }

    // ---- generated files ----

    /** A one-page PDF (Helvetica, one text line per entry). */
    static byte[] pdf(List<String> lines) {
        // Text uses the standard Helvetica font with no encoding named, and the file is written as
        // ISO-8859-1, so characters outside Latin-1 become ? in it. The ' operator moves down the
        // 18-point leading before each line, so the first line sits at y 782 and 44 lines fit
        // above the bottom edge; a longer list runs off the page.
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 18 TL");
        for (String l : lines) text.append(" (").append(l.replaceAll("([()\\\\])", "\\\\$1")).append(") '");
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(b.length());
            b.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        // These offsets count characters, and they equal byte offsets only because ISO-8859-1
        // writes one byte per character.
        for (int o : offsets) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(ISO_8859_1);
    }

    /** A plain drawing of a car, one colour per vehicle, served as the vehicle's image. */
    static byte[] carImage(int n) throws IOException {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF2F5));
        g.fillRect(0, 0, 320, 180);
        g.setColor(new Color(new int[]{0x1E88E5, 0xE53935, 0x43A047, 0xFB8C00, 0x8E24AA}[n % 5]));
        g.fillRoundRect(90, 45, 140, 50, 30, 30);
        g.fillRoundRect(40, 75, 240, 55, 30, 30);
        g.setColor(Color.DARK_GRAY);
        g.fillOval(70, 112, 44, 44);
        g.fillOval(206, 112, 44, 44);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Minimal JSON: reads objects, arrays and strings (other literals kept as their text, null as null); writes maps, lists and strings. */
    static class Json {
        final String s;
        int i;
        Json(String s) { this.s = s; }

        /**
         * Reads only what the seed needs. Numbers, true and false stay as their text, so a seed
         * 12.5 comes back as the string "12.5" and callers convert it with num. JSON readers would
         * give numbers and booleans instead. Input that ends early throws
         * StringIndexOutOfBoundsException rather than reporting a syntax error.
         */
        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean obj = c == '{';
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == (obj ? '}' : ']')) { i++; return obj ? map : list; }
                while (true) {
                    if (obj) {
                        String k = (String) value();
                        skip();
                        // Whatever character stands here is skipped, ':' or not; a JSON parser
                        // would reject anything else. A missing comma ends the object or array
                        // early, without an error.
                        i++; // ':'
                        map.put(k, value());
                    } else list.add(value());
                    skip();
                    if (s.charAt(i++) != ',') return obj ? map : list;
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; b.append(c))
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
                        else c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                    }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String literal = s.substring(start, i);
            return literal.equals("null") ? null : literal;
        }

        void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        /**
         * Every value that is neither a map nor a collection is written as a quoted string through
         * toString. The number 2 and true go out as "2" and "true", not as JSON numbers or
         * booleans; only null stays bare.
         */
        static String write(Object o) {
            if (o == null) return "null";
            if (o instanceof Map<?, ?> map) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                map.forEach((k, v) -> j.add(write(k) + ":" + write(v)));
                return j.toString();
            }
            if (o instanceof Collection<?> c) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                c.forEach(v -> j.add(write(v)));
                return j.toString();
            }
            StringBuilder b = new StringBuilder("\"");
            for (char c : o.toString().toCharArray())
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            return b.append('"').toString();
        }
    }
}
