#!/usr/bin/env python3
"""场馆预约 Web 服务替身（stand-in）.

Stands in for the app's .NET SOAP web service (Global.SERVICEADD2 + "/WebService.asmx", port 10000),
its image server (Global.SERVICEADD, port 10022) and the update package, plus plain GETs standing
in for the phone's SMS inbox (/sms?Phone=) and the venue staff (/venue/accept?VenuesID=&UserID=,
/venue/finish?MakeInfoID=). Contract: SERVICE.md. Sports, areas, venues, training classes and the
version come from data.json next to this file; users, SMS codes, requests and bookings live in memory
(a restart starts afresh). Python 3 standard library only.

Run alone (until Ctrl-C / SIGTERM):   python3 stubs/server/venue_service.py
Run around a command:                 python3 stubs/server/venue_service.py CMD [ARGS...]
  (serves while CMD runs, then exits with CMD's exit code). VENUE_SERVICE_LOG=1 logs each request.
"""
import base64, colorsys, json, os, random, re, signal, struct, subprocess, sys, threading, zlib
import xml.etree.ElementTree as ET
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs
from xml.sax.saxutils import escape

HOST, PORT, IMG_PORT = "127.0.0.1", 10000, 10022
DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8"))
LOCK = threading.Lock()
APK = b"PK\x05\x06" + b"\0" * 18  # 空 zip 包，作为更新包的字节


def png(hue):
    """纯色占位图 PNG（96x64）"""
    r, g, b = (int(c * 255) for c in colorsys.hsv_to_rgb(hue % 1, 0.5, 0.85))
    raw = (b"\0" + bytes((r, g, b)) * 96) * 64
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 96, 64, 8, 2, 0, 0, 0))
        + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


# 场馆项目（ProjectID）与时间段（ProTimeID）按数据顺序编号
VENUES, PROJECTS, SLOTS, IMAGES = {}, {}, {}, {}
for v in DATA["venues"]:
    v["img"] = "/images/venue/%d.png" % v["id"]
    IMAGES[v["img"]] = (png(v["id"] * 0.13), "image/png")
    v["pids"] = {}
    VENUES[v["id"]] = v
    for name, (price, slots) in v["sports"].items():
        pid = len(PROJECTS) + 1
        PROJECTS[pid] = {"pid": pid, "venue": v["id"], "sport": name, "price": price, "slots": []}
        v["pids"][name] = pid
        for s in slots:
            SLOTS[len(SLOTS) + 1] = pid
            PROJECTS[pid]["slots"].append((len(SLOTS),) + tuple(s.split("-")))
TRAINS = {}
for t in DATA["trains"]:
    t["img"] = "/images/train/%d.png" % t["id"]
    IMAGES[t["img"]] = (png(0.5 + t["id"] * 0.17), "image/png")
    TRAINS[t["id"]] = t

USERS, CODES, INBOX, REQS, BOOKINGS, AVATARS, MAKECODES = {}, {}, {}, {}, {}, {}, set()
ASKS = [0]


def now():
    return datetime.now().strftime("%Y-%m-%dT%H:%M:%S")


def iso(s):
    """app 的 "yyyy-MM-dd HH:mm"（或 ISO）转为 ISO；不可解析则 None"""
    for f in ("%Y-%m-%d %H:%M", "%Y-%m-%d %H:%M:%S", "%Y-%m-%dT%H:%M:%S", "%Y-%m-%dT%H:%M"):
        try:
            return datetime.strptime(str(s).strip(), f).strftime("%Y-%m-%dT%H:%M:%S")
        except ValueError:
            pass
    return None


def num(v):
    try:
        return int(str(v).strip())
    except (TypeError, ValueError):
        return None


def user_of(a):
    return USERS.get(num(a.get("UserID")))


def fail(msg, success="False"):
    return {"Success": success, "Error": msg}


# ---- 方法 ----
def SearchVersionInfo(a):
    vid = num(a.get("VersionID"))
    return [x for x in DATA["versions"] if vid is None or x["VersionID"] == vid]


def U_GetAllSports(a):
    return [{"ProjectName": s} for s in DATA["sports"]]


def venue_row(v):
    return {"VenuesID": v["id"], "VenuesName": v["name"], "VenuesArea": v["area"], "Address": v["address"],
            "ReservePhone": v["phone"], "RideRoute": v["route"], "VenuesImager": v["img"]}


def U_GetVenuesBySport_Area(a):
    sport, area = a.get("ProjectName"), a.get("VenuesArea")
    out = []
    for v in VENUES.values():
        if v["area"] == area and sport in v["pids"]:
            row = venue_row(v)
            row.update(ProjectID=v["pids"][sport], OnLine=v["online"],
                OrderCount=sum(1 for b in BOOKINGS.values() if b["VenuesID"] == v["id"]))
            out.append(row)
    return out


def U_GetVenuesInfo(a):
    v = VENUES.get(num(a.get("VenuesID")))
    if not v:
        return []
    row = venue_row(v)
    row.update(VenuesEmail=v["email"], InternalFacilities=v["facilities"])
    return [row]


def V_GetSportByVenues(a):
    v = VENUES.get(num(a.get("VenuesID")))
    return [{"ProjectID": pid, "VenuesID": v["id"], "ProjectName": name, "TimePrice": "%s元/次" % PROJECTS[pid]["price"],
        "Creater": 1, "CreateTime": "2025-01-01T09:00:00", "MakePrice": PROJECTS[pid]["price"],
        "WhetherMake": "是" if v["online"] else "否"} for name, pid in v["pids"].items()] if v else []


def V_GetProTimeByProID(a):
    p = PROJECTS.get(num(a.get("ProID")))
    return [{"ProTimeID": i, "StartTime": s, "EndTime": e, "ProID": p["pid"], "Price": p["price"]}
        for i, s, e in p["slots"]] if p else []


def train_row(t):
    return {"TrainID": t["id"], "TrainName": t["name"], "TrainArea": t["area"], "ExtName": t["sport"],
        "TrainTime": t["time"], "Site": t["site"], "ImgUrl": t["img"]}


def U_GetAllTrainClasses(a):
    return [train_row(t) for t in TRAINS.values() if t["sport"] == a.get("ExtName") and t["area"] == a.get("TrainArea")]


def U_GetTrainClassInfoByID(a):
    t = TRAINS.get(num(a.get("TrainID")))
    return [dict(train_row(t), price=t["price"])] if t else []


def U_SendSMSCode(a):
    phone = str(a.get("Phone") or "")
    if not re.fullmatch(r"1\d{10}", phone):
        return {"Result": "False"}
    CODES[phone] = "%06d" % random.randint(0, 999999)
    INBOX[phone] = "您的验证码是%s，5分钟内有效。" % CODES[phone]
    return {"Result": "True"}


def U_GetUserInfoByPhone_SMSCode(a):
    phone, sms = str(a.get("Phone") or ""), str(a.get("SMS") or "").strip()
    if not sms or CODES.get(phone) != sms:
        return fail("验证码错误")
    del CODES[phone]  # 验证码只能用一次
    for u in USERS.values():
        if u["Phone"] == phone:
            return u
    uid = len(USERS) + 1
    USERS[uid] = {"UserID": uid, "UserName": phone, "password": "", "Name": "", "Nickname": "", "Picture": "",
        "Email": "", "QQ": "", "MSN": "", "Phone": phone, "UserType": "普通用户", "CreaterTime": now(), "State": "1"}
    return USERS[uid]


def U_UpdateUserInfo(a):
    u = user_of(a)
    if not u:
        return fail("用户不存在")
    for k, f in (("NickName", "Nickname"), ("Password", "password"), ("Email", "Email"), ("QQ", "QQ"), ("MSN", "MSN")):
        if a.get(k) is not None:
            u[f] = str(a[k])
    return {"Success": "True"}


def U_UpdateUserImg(a):
    u = user_of(a)
    if not u:
        return fail("用户不存在")
    try:
        data = base64.b64decode(re.sub(r"\s", "", str(a.get("Image") or "")), validate=True)
    except ValueError:
        data = b""
    if not data:
        return fail("图片数据无效")
    path = "/upload/avatar/%d_%d.jpg" % (u["UserID"], len(AVATARS) + 1)
    AVATARS[path] = (data, "image/jpeg")
    u["Picture"] = path
    return {"Picture": path}


def U_SendMessage(a):
    u, sport, make = user_of(a), a.get("ProjectName"), iso(a.get("MakeTime"))
    ids = [num(x) for x in str(a.get("VenuesID") or "").split(",") if x.strip()]
    if not u:
        return fail("用户不存在", False)
    if not ids or None in ids:
        return fail("没有选择场馆", False)
    if not make:
        return fail("预约时间无效", False)
    for i in ids:
        v = VENUES.get(i)
        if not v or not v["online"] or sport not in v["pids"]:
            return fail("场馆%s不能预约%s" % (i, sport), False)
    ASKS[0] += 1
    for i in dict.fromkeys(ids):
        rid = len(REQS) + 1
        REQS[rid] = {"id": rid, "ask": ASKS[0], "user": u["UserID"], "venue": i, "pid": VENUES[i]["pids"][sport],
            "sport": sport, "make": make, "end": a.get("MakeEndTime"), "state": "open", "sent": False, "price": 0}
    return {"Success": True}


def U_ListenMessage(a):
    out = []
    for r in REQS.values():
        if r["user"] == num(a.get("UserID")) and r["state"] == "accepted" and not r["sent"]:
            r["sent"] = True
            v = VENUES[r["venue"]]
            out.append({"UserVenMesID": r["id"], "ProID": r["pid"], "UserID": r["user"], "VenuesName": v["name"],
                "Con": "%s已接受您的%s预约" % (v["name"], r["sport"]), "VenuesIDs": v["id"], "IsVenuesID": v["id"],
                "CreateTime": r["accepted"], "Price": r["price"], "ProName": r["sport"], "MakeTime": r["make"]})
    return out


def U_EscAppointment(a):
    uid, make = num(a.get("UserID")), iso(a.get("MakeTime"))
    hit = [r for r in REQS.values() if r["user"] == uid and r["sport"] == a.get("ProjectName")
        and r["make"] == make and r["state"] in ("open", "accepted")]
    if not hit:
        return fail("没有可取消的预约请求", False)
    for r in hit:
        r["state"] = "withdrawn"
    return {"Success": True}


def U_UserPay(a):
    r = REQS.get(num(a.get("UserVenMesID")))
    if not r or r["state"] != "accepted":
        return fail("没有可支付的预约（未被场馆接受或已处理）")
    r["state"] = "paid"
    for o in REQS.values():
        if o["ask"] == r["ask"] and o["state"] in ("open", "accepted"):
            o["state"] = "closed"
    code = None
    while not code or code in MAKECODES:
        code = str(random.randint(10000000, 99999999))
    MAKECODES.add(code)
    bid = len(BOOKINGS) + 1
    BOOKINGS[bid] = {"MakeInfoID": bid, "VenuesID": r["venue"], "ProductID": r["pid"], "VenuesName": VENUES[r["venue"]]["name"],
        "ProjectName": r["sport"], "State": "待完成", "CreateTime": now(), "UserID": r["user"], "Price": r["price"],
        "MakeTime": r["make"], "MakeCode": code}
    return {"Success": "True", "MakeCode": code}


def bookings(a, state):
    uid = num(a.get("UserID"))
    return [{k: b[k] for k in b if k != "MakeCode"} for b in reversed(list(BOOKINGS.values()))
        if b["UserID"] == uid and b["State"] == state]


def U_GetAppointmentByUnFinished(a):
    return bookings(a, "待完成")


def U_GetAppointmentByFinished(a):
    return bookings(a, "已完成")


METHODS = {f.__name__: f for f in (SearchVersionInfo, U_GetAllSports, U_GetVenuesBySport_Area, U_GetVenuesInfo,
    V_GetSportByVenues, V_GetProTimeByProID, U_GetAllTrainClasses, U_GetTrainClassInfoByID, U_SendSMSCode,
    U_GetUserInfoByPhone_SMSCode, U_UpdateUserInfo, U_UpdateUserImg, U_SendMessage, U_ListenMessage,
    U_EscAppointment, U_UserPay, U_GetAppointmentByUnFinished, U_GetAppointmentByFinished)}


# ---- 场馆工作人员 / 短信收件箱（GET） ----
def venue_accept(q):
    vid, uid = num(q.get("VenuesID")), num(q.get("UserID"))
    hit = [r for r in REQS.values() if r["venue"] == vid and r["user"] == uid and r["state"] == "open"]
    if not hit:
        return 404, "没有该用户对该场馆的待处理预约请求"
    r = hit[-1]
    r.update(state="accepted", price=PROJECTS[r["pid"]]["price"], accepted=now())
    return 200, json.dumps({"UserVenMesID": r["id"], "Price": r["price"]})


def venue_finish(q):
    b = BOOKINGS.get(num(q.get("MakeInfoID")))
    if not b:
        return 404, "没有该预约"
    b["State"] = "已完成"
    return 200, json.dumps({"MakeInfoID": b["MakeInfoID"], "State": b["State"]}, ensure_ascii=False)


def sms(q):
    text = INBOX.get(q.get("Phone", ""))
    return (200, text) if text else (404, "没有短信")


GETS = {"/venue/accept": venue_accept, "/venue/finish": venue_finish, "/sms": sms}


def soap(method, body, fault=False):
    inner = ("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>%s</faultstring></soap:Fault>" % escape(body)
        if fault else '<%sResponse xmlns="http://tempuri.org/"><%sResult>%s</%sResult></%sResponse>'
        % (method, method, escape(body), method, method))
    return ('<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">'
        "<soap:Body>%s</soap:Body></soap:Envelope>" % inner).encode("utf-8")


def local(tag):
    return tag.rsplit("}", 1)[-1]


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, ctype="text/plain; charset=utf-8"):
        body = body.encode("utf-8") if isinstance(body, str) else body
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def log_message(self, *args):
        if os.environ.get("VENUE_SERVICE_LOG"):
            BaseHTTPRequestHandler.log_message(self, *args)

    def do_GET(self):
        url = urlsplit(self.path)
        if self.server.server_port == IMG_PORT:
            with LOCK:
                img = IMAGES.get(url.path) or AVATARS.get(url.path)
            return self.reply(200, *img) if img else self.reply(404, "not found")
        if url.path in [x["UpdateURL"] for x in DATA["versions"]]:
            return self.reply(200, APK, "application/vnd.android.package-archive")
        if url.path in GETS:
            q = {k: v[-1] for k, v in parse_qs(url.query).items()}
            with LOCK:
                code, text = GETS[url.path](q)
            return self.reply(code, text)
        self.reply(404, "not found")

    do_HEAD = do_GET

    def do_POST(self):
        data = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if self.server.server_port == IMG_PORT or urlsplit(self.path).path.lower() != "/webservice.asmx":
            return self.reply(404, "not found")
        xml = "text/xml; charset=utf-8"
        method = (self.headers.get("SOAPAction") or "").strip('" ').rsplit("/", 1)[-1]
        try:
            body = [e for e in ET.fromstring(data) if local(e.tag) == "Body"][0]
            call = list(body)[0]
            method = local(call.tag) or method
            text = next((e.text for e in call if local(e.tag) == "str"), None)
            arg = json.loads(text) if text and text.strip() else {}
            if not isinstance(arg, dict):
                raise ValueError("str 不是 JSON 对象")
        except (ET.ParseError, IndexError, ValueError) as e:
            return self.reply(500, soap(method, "无法解析的请求: %s" % e, True), xml)
        if method not in METHODS:
            return self.reply(500, soap(method, "未知方法: %s" % method, True), xml)
        try:
            with LOCK:
                result = METHODS[method](arg)
        except Exception as e:  # 参数类型不对等：回答 SOAP Fault 而不是断开连接
            return self.reply(500, soap(method, "参数错误: %r" % e, True), xml)
        self.reply(200, soap(method, json.dumps(result, ensure_ascii=False)), xml)


def main():
    servers = []
    for port in (PORT, IMG_PORT):
        try:
            s = ThreadingHTTPServer((HOST, port), Handler)
        except OSError as e:
            sys.exit("venue_service: cannot listen on %s:%d (%s) - is the port already taken?" % (HOST, port, e.strerror))
        s.daemon_threads = True
        servers.append(s)
        threading.Thread(target=s.serve_forever, daemon=True).start()
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    rc = 0
    try:
        if len(sys.argv) > 1:
            try:
                rc = subprocess.call(sys.argv[1:])
            except OSError as e:
                print("venue_service: cannot run %s: %s" % (sys.argv[1], e), file=sys.stderr)
                rc = 127
        else:
            print("venue_service: serving on %s:%d and %s:%d" % (HOST, PORT, HOST, IMG_PORT), file=sys.stderr)
            while True:
                signal.pause()
    except KeyboardInterrupt:
        rc = 130
    finally:
        for s in servers:
            s.shutdown()
            s.server_close()
    sys.exit(rc)


if __name__ == "__main__":
    main()
