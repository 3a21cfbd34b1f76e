#!/usr/bin/env python3
"""Stand-in for the app's backend (registration, leads, API and beacon-data hosts), which can't be had here.

A small HTTPS server on this machine that answers the app's form-encoded POSTs by their `action`,
in the XML (or, for device_login, JSON) that the app's parsers read, from the show data in
data/show.json and from what the app has stored in it since it started. E-mail it "sends" is
written to <state>/mail/<address>.txt. It is also the licence server, and refuses every licence.
On data.example it answers the beacon SDK (Sdk below): event info from the show data, beacon data
and error logs it keeps, also in <state>/beacons.jsonl and <state>/errorlogs.jsonl; it refuses
every SDK activation.
Run it through run.sh, which makes its certificate and the host mapping for the JVM.
"""
import argparse, gzip, json, os, random, ssl, threading, time, uuid
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse
from xml.sax.saxutils import escape

API = "/connect/v4_5_3/api/api.php"
UNLOCK = "/connect/v4_5_3/api/unlock.php"
SDK = "/generic-app/"
LOCK = threading.Lock()


class Store:
    def __init__(self, data_file, state_dir):
        with open(data_file) as f:
            self.shows = {s["code"]: s for s in json.load(f)["shows"]}
        self.state_dir = state_dir
        self.accounts = {}    # user name -> account
        self.sessions = {}    # UniqueID -> user name
        self.leads = []       # saved leads, each a dict with its scan key
        self.unlocks = {}     # OperationID -> {"user", "code"}
        self.pushes = []      # push unlock requests
        self.next_key = 1000
        self.opened = datetime.now(timezone.utc).date()  # the day the server starts: a show's first day, moved by its event's firstDay

    def show_of_license(self, key):
        for show in self.shows.values():
            if key in show["licenses"]:
                return show
        return None

    def show_of_event(self, event_id):
        for show in self.shows.values():
            if "event" in show and str(show["event"]["eventID"]) == event_id:
                return show
        return None

    def keep(self, kind, records):
        with open(os.path.join(self.state_dir, kind + ".jsonl"), "a") as f:
            f.writelines(json.dumps(r) + "\n" for r in records)

    def mail(self, to, subject, body):
        folder = os.path.join(self.state_dir, "mail")
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, to + ".txt"), "a") as f:
            f.write("Subject: %s\n%s\n\n" % (subject, body))


def el(name, value):
    return "<%s>%s</%s>" % (name, escape("" if value is None else str(value)), name)


def reply(kind, message="", detail="", body=""):
    return ("<root>" + el("ResponseType", kind) + el("ResponseMessage", message)
            + el("ResponseDetail", detail) + body + "</root>")


def error(message, detail=""):
    return reply("ERROR", message, detail)


def registrant_xml(show, lead):
    r = lead["registrant"]
    quals = "".join(el("Qual_%d" % n, v) for n, v in sorted(lead["quals"].items()))
    return ("<Registrant>" + el("FirstName", r["firstName"]) + el("LastName", r["lastName"])
            + el("Company", r["company"]) + el("Badge", r["badge"]) + el("Email", r.get("email"))
            + el("Phone", r.get("phone")) + el("Street", r.get("street")) + el("City", r.get("city"))
            + el("State", r.get("state")) + el("Zipcode", r.get("zip")) + el("Country", r.get("country"))
            + el("Title", r.get("title")) + el("ShowCode", show["code"]) + el("ScanKey", lead["key"])
            + "<Qualifiers>" + el("key", lead["key"]) + el("Notes", lead["notes"])
            + el("Lead_Rating", lead["rating"]) + el("ImageName", lead["images"])
            + el("ScanTS_UTC", lead["scanUTC"]) + el("ModifiedTS", lead["modified"])
            + el("LiteratureLinks", lead["literature"]) + quals + "</Qualifiers></Registrant>")


class Api:
    """One method per action; each gets the form fields and answers the reply text."""

    def __init__(self, store):
        self.s = store

    # ---- accounts ----
    def device_registerdevice(self, p):
        user = p.get("DeviceUserName", "").strip()
        if not user or not p.get("DevicePassWord"):
            return error("MISSINGFIELDS")
        if user.lower() in self.s.accounts:
            return error("DUPE", "User name already in use")
        self.s.accounts[user.lower()] = {"user": user, "password": p["DevicePassWord"],
                                         "firstName": p.get("FirstName"), "lastName": p.get("LastName"),
                                         "phone": p.get("Phone"), "device": None}
        return reply("OK", self.login(user.lower(), None))

    def login(self, user, device):
        uid = uuid.uuid4().hex
        self.s.accounts[user]["device"] = device
        self.s.sessions[uid] = user
        return uid

    def device_login(self, p):
        account = self.s.accounts.get(p.get("username", "").lower())
        if not account or account["password"] != p.get("password"):
            result = {"ResponseType": "ERROR", "ResponseMessage": "NOLOGIN", "ResponseDetail": "INVALID"}
        elif account["device"] and account["device"] != p.get("deviceid"):
            result = {"ResponseType": "ERROR", "ResponseMessage": "NOLOGIN", "ResponseDetail": "ALREADYLOCKED"}
        else:
            uid = self.login(account["user"].lower(), p.get("deviceid"))
            result = {"ResponseType": "OK", "ResponseMessage": uid, "ResponseDetail": account["user"]}
        return json.dumps({"Result": result})

    def device_retrievepassword(self, p):
        account = self.s.accounts.get(p.get("username", "").lower())
        if not account:
            return error("NOUSER", "No account with this user name")
        self.s.mail(account["user"], "Your password", "Password: " + account["password"])
        return reply("OK", "SENT", "Your password was sent to " + account["user"])

    def device_logout(self, p):
        user = self.s.sessions.pop(p.get("UniqueID", ""), None)
        if user is None:
            return error("NOTLOGGEDIN")
        self.s.accounts[user]["device"] = None
        return reply("OK", "LOGGEDOUT")

    def checked_account(self, p):
        account = self.s.accounts.get(p.get("username", "").lower())
        return account if account and account["password"] == p.get("password") else None

    def device_userforceunlock(self, p):
        account = self.checked_account(p)
        if not account:
            return error("NOLOGIN", "INVALID")
        account["device"] = None
        return reply("OK", "UNLOCKED")

    def device_requestemailunlock(self, p):
        account = self.checked_account(p)
        if not account:
            return error("NOLOGIN", "INVALID")
        op = uuid.uuid4().hex[:12]
        code = "%06d" % random.randrange(1000000)
        self.s.unlocks[op] = {"user": account["user"].lower(), "code": code}
        self.s.mail(account["user"], "Unlock code", "Requested by %s. Code: %s" % (p.get("requestedby"), code))
        url = "https://registration.example%s?OperationID=%s" % (UNLOCK, op)
        return reply("OK", "SENT", body="<EmailNotification>" + el("ID", len(self.s.unlocks))
                     + el("OperationID", op) + el("SendTo", account["user"]) + el("CallBackUrl", url)
                     + "</EmailNotification>")

    def unlock_callback(self, query):
        op = self.s.unlocks.get(query.get("OperationID", ""))
        if not op or op["code"] != query.get("code"):
            return error("INVALIDCODE")
        return reply("OK", "VERIFIED")

    def device_requestpushunlock(self, p):
        account = self.checked_account(p)
        if not account:
            return error("NOLOGIN", "INVALID")
        op = uuid.uuid4().hex[:12]
        self.s.pushes.append({"user": account["user"], "operation": op, "from": p.get("pushtoken")})
        return reply("OK", "SENT", body="<PushNotification>" + el("ID", len(self.s.pushes))
                     + el("OperationID", op) + "</PushNotification>")

    def license_getliveleadslogin(self, p, user):
        account = self.s.accounts[user]  # one access code per account, made at its first request
        code = account.setdefault("accessCode", "%06d" % random.randrange(1000000))
        return reply("OK", "LOGIN", "Live leads login: %s, access code %s" % (account["user"], code))

    # ---- licences: this is the licence server, and it refuses them all ----
    def refuse(self, p):
        return error("NOTVALID", "License not valid")

    license_addtodevicewithshowinfo = license_getlicenses = licenselock_lock = refuse
    licenselock_setreadonlyoverride = device_checkstatus = refuse

    # ---- leads ----
    def find_registrant(self, show, badge):
        for r in show["registrants"]:
            if r["badge"] == badge:
                return r
        return None

    def account_lead(self, user, key=None, badge=None):
        for lead in self.s.leads:
            if lead["user"] == user and ((key and lead["key"] == key) or (badge and lead["badge"] == badge)):
                return lead
        return None

    def store_lead(self, p, user, save):
        badge = p.get("badge", "").strip()
        # A typed badge comes without a show code: its show is the one that has the badge.
        code = p.get("ShowCode") or next((c for c, s in self.s.shows.items() if self.find_registrant(s, badge)), "")
        show = self.s.shows.get(code)
        if show is None:
            return error("INVALIDSHOW" if p.get("ShowCode") else "BADBADGE")
        if not badge:
            return error("NOBADGE")
        registrant = self.find_registrant(show, badge)
        if registrant is None:
            return error("BADBADGE")
        last = p.get("LastName", "").strip()
        if not save and last and not registrant["lastName"].lower().startswith(last.lower()):
            return error("MISMATCHRECORD")
        lead = self.account_lead(user, key=p.get("key_") or None)
        if lead is None and p.get("allowdupes", "false").lower() != "true":
            lead = self.account_lead(user, badge=badge)
        if lead is None:
            self.s.next_key += 1
            lead = {"key": str(self.s.next_key), "user": user, "badge": badge, "show": show["code"],
                    "registrant": registrant, "notes": "", "rating": 0, "images": "", "literature": "",
                    "quals": {}, "scanUTC": p.get("ScanTS_UTC", "")}
            self.s.leads.append(lead)
        if save:
            lead["notes"] = p.get("Notes", lead["notes"])
            lead["rating"] = int(p.get("Lead_Rating") or lead["rating"])
            lead["images"] = p.get("ImageName", lead["images"])
            for name, value in p.items():
                if name.startswith("Qual[") and name.endswith("]"):
                    lead["quals"][int(name[5:-1])] = value
        lead["modified"] = datetime.now().strftime("%Y-%m-%d %H:%M:%S.000")
        body = "" if save else registrant_xml(show, lead)
        return reply("OK", lead["key"], body=body)

    def scan_scanbadge(self, p, user):
        return self.store_lead(p, user, False)

    def scan_savebadge(self, p, user):
        return self.store_lead(p, user, True)

    def scan_setrating(self, p, user):
        lead = self.account_lead(user, key=p.get("key_"))
        if lead is None:
            return error("NOLEAD")
        lead["rating"] = int(p.get("Lead_Rating") or 0)
        return reply("OK", lead["key"])

    def scan_setliterature(self, p, user):
        lead = self.account_lead(user, key=p.get("key_"))
        if lead is None:
            return error("NOLEAD")
        lead["literature"] = p.get("metadata", "")
        return reply("OK", lead["key"])

    def data_getsavedleads(self, p, user):
        leads = [l for l in self.s.leads if l["user"] == user]
        return reply("OK", str(len(leads)), body="".join(
            registrant_xml(self.s.shows[l["show"]], l) for l in leads))

    def data_getsavedlead(self, p, user):
        lead = self.account_lead(user, key=p.get("key_"))
        if lead is None:
            return reply("OK", "0")
        return reply("OK", "1", body=registrant_xml(self.s.shows[lead["show"]], lead))

    # ---- setup downloads per licence key ----
    def licensed(self, p, user, build):
        show = self.s.show_of_license(p.get("LicenseKey", ""))
        if show is None:
            return error("INVALIDSHOW")
        return reply("OK", show["code"], body=build(show, show["licenses"][p["LicenseKey"]], user))

    def setup_loadqualifiersbylicense(self, p, user):
        # Each is a survey question with answers (Type 1; 0 is a yes/no qualifier), its answers
        # picked one (MultiSelectxt 0) or several at a time (1): show.json's type 1 or 2.
        return self.licensed(p, user, lambda show, lic, u: "".join(
            "<Qualifier>" + el("Number", q["number"]) + el("Required", q["required"]) + el("Type", 1)
            + el("Text", q["text"]) + "<Answers>" + "".join(
                "<Answer>" + el("Text", a) + el("SortOrder", i + 1) + el("MultiSelectxt", int(q["type"] == 2)) + "</Answer>"
                for i, a in enumerate(q["answers"])) + "</Answers></Qualifier>" for q in show["qualifiers"]))

    def setup_hasQualifiers(self, p, user):
        return self.licensed(p, user, lambda show, lic, u: "<QualInfo>" + el(
            "ID", "true" if show["qualifiers"] else "false") + "</QualInfo>")

    def setup_loadliteraturebylicense(self, p, user):
        return self.licensed(p, user, lambda show, lic, u: "".join(
            "<Literature>" + el("ID", l["id"]) + el("Label", l["label"]) + "</Literature>"
            for l in show["literature"]))

    def setup_loadvipbylicense(self, p, user):
        return self.licensed(p, user, lambda show, lic, u: "".join(
            "<VipList>" + el("ID", v["id"]) + el("FirstName", v["firstName"]) + el("LastName", v["lastName"])
            + el("Email", v["email"]) + el("Validation", v["validation"]) + el("Message", v["message"])
            + "</VipList>" for v in show["vips"]))

    def setup_loadaccountinfo(self, p, user):
        return self.licensed(p, user, lambda show, lic, u: "<AccountInfo>" + el("ShowCode", show["code"])
                             + el("Company", lic["company"]) + el("Email", self.s.accounts[u]["user"])
                             + el("ServerID", lic["serverID"]) + el("EventID", lic["eventID"])
                             + el("ValidateScan", int(lic["validateScan"])) + el("HasBeacon", int(lic["hasBeacon"]))
                             + el("BeaconID", lic["beaconID"]) + "</AccountInfo>")

    def setup_loademailfollowupbylicense(self, p, user):
        # The body's markup goes escaped twice, as the app unescapes &lt; and &gt; itself.
        return self.licensed(p, user, lambda show, lic, u: "<EmailTemplate>" + el("ID", lic["serverID"])
                             + el("Subject", show["emailTemplate"]["subject"])
                             + el("Body", escape(show["emailTemplate"]["body"])) + "</EmailTemplate>")

    def setup_loadtextmessagebylicense(self, p, user):
        return self.licensed(p, user, lambda show, lic, u: "".join(
            "<TextMessageList>" + el("ID", t["id"]) + el("FirstName", t["firstName"]) + el("LastName", t["lastName"])
            + el("Phone", t["phone"]) + el("TextMessage", t["text"]) + "</TextMessageList>"
            for t in show["textMessages"]))

    OPEN = {"device_registerdevice", "device_login", "device_retrievepassword", "device_logout",
            "device_userforceunlock", "device_requestemailunlock", "device_requestpushunlock",
            "license_addtodevicewithshowinfo", "license_getlicenses", "licenselock_lock",
            "licenselock_setreadonlyoverride", "device_checkstatus"}

    def handle(self, p):
        action = p.get("action", "")
        method = getattr(self, action, None)
        if method is None or action.startswith("_"):
            return error("UNKNOWNACTION", action)
        if action in self.OPEN:
            return method(p)
        user = self.s.sessions.get(p.get("UniqueID", ""))
        if user is None:
            return error("NOTLOGGEDIN")
        return method(p, user)


def answer(status, msg):
    return json.dumps({"status": status, "msg": msg})


class Sdk:
    """The beacon SDK's endpoints under SDK: JSON in, and out {"status": 1 or 0, "msg": ...} as its
    parsers read them. Each event has its URL, events/<EventID>: error logs are posted to it,
    beacon data to its /beacons, and its /info answers the event info."""

    def __init__(self, store):
        self.s = store

    def handle(self, path, headers, body):
        parts = path[len(SDK):].split("/")
        if parts == ["activations"]:
            # The activation is a licence check: it refuses every code, key and device.
            return answer(0, "Activation code not valid")
        show = self.s.show_of_event(parts[1]) if len(parts) in (2, 3) and parts[0] == "events" else None
        part = parts[2] if show and len(parts) == 3 else ""
        if show is None or part not in ("", "info", "beacons"):
            return None
        event = show["event"]
        if part == "info":
            return self.event_info(show, headers.get("activationcode"))
        if headers.get("eventkey" if part == "beacons" else "appid") != event["apiKey"]:
            return answer(0, "Invalid event key")
        data = json.loads(gzip.decompress(body) if headers.get("isgzipped") == "1" else body)
        if part == "beacons":
            rows = [dict(row, E=data["E"], DE=data["DE"]) for row in data["S"]]
        else:
            rows = [dict(row, DE=data["DE"], MF=data["MF"], OS=data["OS"]) for row in data["S"]]
        self.s.keep("beacons" if part == "beacons" else "errorlogs", rows)
        return answer(1, "%d records stored" % len(rows))

    def event_info(self, show, code):
        """The event, for an SDK activated with the beacon ID of one of its licences."""
        event = show["event"]
        if not any(l["eventID"] == event["eventID"] and l["beaconID"] == code for l in show["licenses"].values()):
            return answer(0, "Not activated for this event")
        days = []
        for n in range(event["days"]):
            day = (self.s.opened + timedelta(days=event.get("firstDay", 0) + n)).isoformat()
            days.append((day + " " + event["opens"], day + " " + event["closes"]))
        info = dict(event["settings"], UpdateCounter=event["updateCounter"],
                    ExpireEventFlag=int(days[-1][1] < datetime.now(timezone.utc).strftime("%Y-%m-%d %H:%M:%S")),
                    EventInfos=[dict(event["messages"], EventID=str(event["eventID"]), StartDateTime=days[0][0],
                                     EndDateTime=days[-1][1], ApiKey=event["apiKey"], MajorRange=event["majorRange"],
                                     ProximityUUID=event["proximityUUID"], EventSchedules=[
                                         {"StartDateTime": start, "EndDateTime": end, "ReminderTries": event["reminderTries"],
                                          "SnoozeIntervalInSeconds": event["snoozeIntervalInSeconds"]} for start, end in days])])
        return answer(1, json.dumps(info))


class Handler(BaseHTTPRequestHandler):
    api = None
    timeout = 30
    sdk = None

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length)
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        with LOCK:
            if url.path == API:
                text = self.api.handle({k: v[0] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()})
            elif url.path == UNLOCK:
                text = self.api.unlock_callback(query)
            elif url.path.startswith(SDK):
                text = self.sdk.handle(url.path, self.headers, body)
            else:
                text = None
            if text is None:
                self.send_error(404)
                return
        data = text.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json" if text.startswith("{") else "text/xml")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser()
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=443)
    ap.add_argument("--cert", required=True)
    ap.add_argument("--key", required=True)
    ap.add_argument("--state", required=True)
    ap.add_argument("--parent", type=int, help="stop when this process ends")
    args = ap.parse_args()
    store = Store(os.path.join(here, "data", "show.json"), args.state)
    Handler.api, Handler.sdk = Api(store), Sdk(store)
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(args.cert, args.key)
    # The handshake runs in each request's own thread, so one slow client doesn't hold the others.
    server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    if args.parent:
        def watch():
            while True:
                time.sleep(1)
                try:
                    os.kill(args.parent, 0)
                except OSError:
                    server.shutdown()
                    return
        threading.Thread(target=watch, daemon=True).start()
    server.serve_forever()


if __name__ == "__main__":
    main()
