#!/usr/bin/env python3
"""STAND-IN, NOT THE REAL SERVICE: a local store server for the com.obbedex.store app.

It serves, from the made-up content in data.json beside this file, the endpoints that the app calls
(data/remote/Api.kt, AdminApi.kt, DeviceApi.java, the old services/ApiService.java), in the shapes
the app's own readers take ($$JsonObjectMapper parseField names, Moshi @Json names, Gson
@SerializedName names). It does the work itself: search by keyword, paging (page, or last_id +
limit), look-ups by id and package, library filters, reservations, gift/coupon claims with codes,
red dots, real-name and profile kept per user in memory while it runs. Sign-in (SMS code, password,
WeChat QR, tokens) is a plain stand-in: any 4-6 digit SMS code and any non-empty password are
accepted. Analytics and report endpoints accept anything and count it (GET /__stats).
Icons and screenshots are solid-colour PNGs made at start; downloads are small zip APKs and XAPKs
(with an OBB) built at start into a temp folder, not installable real apps (unsigned, placeholder
AndroidManifest.xml text), served with Range support.

Python 3.11 standard library only.  Start:  python3 stubs/server/store_server.py [--port 18080]
Listens on 127.0.0.1 only.

Routing: every route matches on the TAIL of the request path, so any base prefix works. The app's
base URLs map to (PORT = --port):
  ApiUrls.storeUrl   https://store-api.example/api/              -> http://127.0.0.1:PORT/api/
      (Api.kt on `api` and `moshiApi`; its absolute paths /api/recommend/supplement and
       /api/recommend/top_banner then land on the same server)
  AdminApi (adminUrl, missing in ApiUrls)  toolbox/item/config/... -> http://127.0.0.1:PORT/api/
  StoreConfigManager.getConfigUrl  https://store.example/api/toolbox/item/config
                                                               -> http://127.0.0.1:PORT/api/toolbox/item/config
  WanKaReporter (ApiClient.getEnvironment().getBaseUrl(), missing) -> http://127.0.0.1:PORT/api/
  FetchDataService (old ApiService)  https://store.example/api/    -> http://127.0.0.1:PORT/api/
      (+ detail/pkg_name/{pkg}/download?...&format=json)
  ApiUrls.portalUrl  https://portal.example/api/ (unused)        -> http://127.0.0.1:PORT/api/
  DeviceInfoManager  http://{127.0.0.1|10.0.2.2}:{port}/player/info, /player/channel
                                                               -> http://127.0.0.1:PORT/player/...
  Sensors (SensorTrackHelper) https://sa-api.example/sa?project=.. -> http://127.0.0.1:PORT/sa?project=..
  DA tracker (server URL not in the code)                        -> http://127.0.0.1:PORT/da/upload, da/abtest
  DA visual A/B editor (websocket, editor_ws.py)                  -> ws://127.0.0.1:PORT/da/editor/<mode>/<token>
  Sentry (if a DSN is set)        http://key@127.0.0.1:PORT/1     -> /api/1/envelope/, /api/1/store/ (counted)
Own paths: /static/img/<folder>/<name>.png, /static/video/<name>.mp4 (placeholder, not playable),
/dl/<file> (APK/XAPK, Range), /web/... (small HTML pages for activity/article/help links that call the app's JS bridge),
/__stats (counts), /__last?event=<key of /__stats events> (that event's last record), /__wechat/scan?ticket=|state= (marks a WeChat QR as scanned),
/__mini_game/play?seconds= (a signed-in user spends mini-game screen time).
"""
import argparse, base64, colorsys, gzip, hashlib, html, io, json, os, random, re, shutil, signal, struct
import sys, tempfile, threading, time, urllib.parse, zipfile, zlib
from collections import Counter
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
D = json.load(open(os.path.join(HERE, "data.json"), encoding="utf-8"))
START = time.time()
LOCK = threading.RLock()
STATS = {"requests": Counter(), "reports": Counter(), "events": Counter(), "downloads": Counter(),
         "player_messages": Counter(), "unknown": Counter(), "editor": Counter()}
LAST = {}
TYPE_NUM = {"app": 1, "game": 2, "os_game": 3}

class ApiErr(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg

# ---------------------------------------------------------------- content indexes
APPS = D["apps"]
APP_BY_ID = {a["id"]: a for a in APPS}
TAGS = {t["tag_id"]: t for t in D["tags"]}
DEVS = {t["tag_id"]: t for t in D["developers"]}
SPECIALS = {t["tag_id"]: t for t in D["specials"]}
TOPICS = {t["tag_id"]: t for t in D["topics"]}
GIFTS = {g["id"]: g for g in D["gifts"]}
COUPONS = {c["id"]: c for c in D["coupons"]}
SUBJECTS = {s["id"]: s for s in D["subjects"]}
GROUPS = {g["id"]: g for g in D["card_groups"]}

def channels(a):
    """Channel list of an app: the official one (id 1) first, then the data file's extra ones."""
    return [{"id": 1, "name": "官方服", "pkg": a["pkg"]}] + a.get("chn", [])

PKG_INDEX = {c["pkg"]: (a, c) for a in APPS for c in channels(a)}

def live_ts(a):
    return int(START + a["live_h"] * 3600)

def is_live(a):
    return time.time() >= live_ts(a)

def create_type(a):
    # A reservation game (create_type 2) turns into a normal one once its go-live time has passed, a game in
    # testing (data "ct" 3) into one in testing (create_type 3).
    return 2 if a["ct"] in (2, 3) and not is_live(a) else 3 if a["ct"] == 3 else 1

def fmt_day(ts, f="%Y-%m-%d"):
    return time.strftime(f, time.localtime(ts))

# ---------------------------------------------------------------- images
IMG_SIZE = {"icon": (96, 96), "shot": (320, 180), "banner": (640, 240), "cover": (600, 300),
            "short": (300, 150), "label": (120, 40), "act": (400, 200), "art": (360, 200),
            "cmd": (96, 96), "avatar": (96, 96), "qr": (160, 160), "tab": (48, 48)}
IMAGES = {}

def png(w, h, rgb):
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))

    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

def colour_of(key):
    m = re.match(r"(?:shot|banner)/(?:app_)?(\d{4})", key)
    a = APP_BY_ID.get(int(m.group(1))) if m else PKG_INDEX.get(key[5:], (None,))[0] if key.startswith("icon/") else None
    if a:   # apps: evenly spread hues, one per app
        i = APPS.index(a)
        hue, val = (i * 0.618034) % 1.0, 0.85
        if key.startswith("shot/"):
            val = 0.55 + 0.1 * (int(key.rsplit("_", 1)[1].split(".")[0]) % 4)
    else:
        hue, val = int(hashlib.md5(key.encode()).hexdigest()[:4], 16) / 65535.0, 0.8
    return tuple(int(c * 255) for c in colorsys.hsv_to_rgb(hue, 0.55, val))

def image(key):
    """PNG bytes for static/img/<key>, made once (all known keys are made at start)."""
    with LOCK:
        if key not in IMAGES:
            w, h = IMG_SIZE.get(key.split("/")[0], (128, 128))
            IMAGES[key] = png(w, h, colour_of(key))
        return IMAGES[key]

def img(folder, name):
    return "/static/img/%s/%s.png" % (folder, name)

# ---------------------------------------------------------------- downloadable files
FILES = {}   # name -> dict(path, size, md5, ctype)
DL_DIR = tempfile.mkdtemp(prefix="store-standin-")

def _payload(seed, kb):
    return random.Random(seed).randbytes(kb * 1024)

def _zip_write(z, name, data, stored=False):
    zi = zipfile.ZipInfo(name, date_time=(2024, 1, 1, 0, 0, 0))
    zi.compress_type = zipfile.ZIP_STORED if stored else zipfile.ZIP_DEFLATED
    z.writestr(zi, data)

FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"

def binary_manifest(text):
    """The manifest compiled by aapt (binary AXML, so Android's package parser reads the APK), when aapt and
    the framework resources are installed; else None and the text placeholder stays."""
    if not (shutil.which("aapt") and os.path.exists(FRAMEWORK_RES)):
        return None
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "AndroidManifest.xml"), "w") as f:
            f.write(text.replace("<manifest ", '<manifest xmlns:android="http://schemas.android.com/apk/res/android" ', 1))
        out = os.path.join(d, "m.apk")
        if os.system("aapt package -f -M %s/AndroidManifest.xml -I %s -F %s >/dev/null 2>&1" % (d, FRAMEWORK_RES, out)):
            return None
        with zipfile.ZipFile(out) as z:
            return z.read("AndroidManifest.xml")

def apk_bytes(pkg, vc, vn, label, kb):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        text = (
            '<?xml version="1.0" encoding="utf-8"?>\n<!-- stand-in placeholder, not binary AXML -->\n'
            '<manifest package="%s" android:versionCode="%d" android:versionName="%s">'
            '<application android:label="%s"/></manifest>\n' % (pkg, vc, vn, html.escape(label)))
        _zip_write(z, "AndroidManifest.xml", binary_manifest(text) or text.encode())
        _zip_write(z, "classes.dex", b"dex\n035\x00" + hashlib.sha256(pkg.encode()).digest())
        _zip_write(z, "res/mipmap/ic_launcher.png", image("icon/%s" % pkg), stored=True)
        _zip_write(z, "assets/payload.bin", _payload(pkg, kb), stored=True)
        _zip_write(z, "META-INF/STANDIN.txt", b"made by stubs/server/store_server.py; unsigned\n")
    return buf.getvalue()

def xapk_bytes(pkg, vc, vn, label, kb, obb_kb):
    apk = apk_bytes(pkg, vc, vn, label, kb)
    obb_name = "Android/obb/%s/main.%d.%s.obb" % (pkg, vc, pkg)
    obb = _payload(pkg + ".obb", obb_kb)
    manifest = {"xapk_version": 2, "package_name": pkg, "name": label, "version_code": str(vc),
                "version_name": vn, "min_sdk_version": "21", "target_sdk_version": "34",
                "permissions": ["android.permission.INTERNET"], "icon": "icon.png",
                "total_size": len(apk) + len(obb), "split_configs": [],
                "split_apks": [{"file": pkg + ".apk", "id": "base"}],
                "expansions": [{"file": obb_name, "install_location": "EXTERNAL_STORAGE",
                                "install_path": obb_name}]}
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        _zip_write(z, "manifest.json", json.dumps(manifest, ensure_ascii=False, indent=1).encode())
        _zip_write(z, pkg + ".apk", apk, stored=True)
        _zip_write(z, "icon.png", image("icon/%s" % pkg), stored=True)
        _zip_write(z, obb_name, obb, stored=True)
    return buf.getvalue()

def add_file(name, data, ctype):
    path = os.path.join(DL_DIR, name)
    with open(path, "wb") as f:
        f.write(data)
    FILES[name] = {"path": path, "size": len(data), "md5": hashlib.md5(data).hexdigest(), "ctype": ctype}

def file_of(a, c):
    xapk = a.get("xapk") and c["id"] == 1
    return "%s-%d.%s" % (c["pkg"], a["vc"], "xapk" if xapk else "apk")

def older_build(name):
    """`<pkg>-<vc>.apk` below the store's version of a known package: an older build, as a user may hold one
    from elsewhere (the local APK that `game/package_replace` offers the store's version for); built on demand."""
    m = re.fullmatch(r"(.+)-(\d+)\.apk", name)
    a, c = PKG_INDEX.get(m.group(1), (None, None)) if m else (None, None)
    if not a or int(m.group(2)) >= a["vc"]:
        return None
    add_file(name, apk_bytes(c["pkg"], int(m.group(2)), "0.%s" % m.group(2), a["name"], ARGS.apk_kb),
             "application/vnd.android.package-archive")
    return FILES[name]

def build_files(apk_kb, obb_kb):
    for a in APPS:
        for c in channels(a):
            name = file_of(a, c)
            if name.endswith(".xapk"):
                add_file(name, xapk_bytes(c["pkg"], a["vc"], a["vn"], a["name"], apk_kb, obb_kb),
                         "application/octet-stream")
            else:
                add_file(name, apk_bytes(c["pkg"], a["vc"], a["vn"], a["name"], apk_kb),
                         "application/vnd.android.package-archive")
    for s in D["system_apps"]:
        add_file("%s-%d.apk" % (s["pkg_name"], s["version_code"]),
                 apk_bytes(s["pkg_name"], s["version_code"], s["version_name"], s["title"], apk_kb),
                 "application/vnd.android.package-archive")

# ---------------------------------------------------------------- per-user state
USERS, TOKENS, SMS, WECHAT, OAUTH = {}, {}, {}, {}, {}
CLAIMS = {"gift": Counter(), "coupon": Counter()}   # claims across all users, per item id
RESV = Counter()                                    # reservations across all users, per app id

def new_user(account, mobile=""):
    with LOCK:
        for u in USERS.values():
            if u["account"] == account:
                return u
        pid = 10001 + len(USERS)
        u = {"uid": "u%d" % pid, "pid": pid, "account": account, "mobile": mobile,
             "nickname": "玩家%d" % pid, "reservations": {}, "auto_dl": set(), "downloaded": set(),
             "gifts": {}, "coupons": {}, "reddot": {1010: 0, 1020: 0, 30: 1}, "realname": False,
             "vip_points": 120, "created": time.time()}
        USERS[u["uid"]] = u
        return u

def issue_token(u):
    tok = "tk_" + hashlib.sha1(("%s%f%d" % (u["uid"], time.time(), random.random() * 1e9)).encode()).hexdigest()[:24]
    with LOCK:
        TOKENS[tok] = u["uid"]
    return tok

def profile(u, token, ticket=""):
    return {"user_id": u["uid"], "platform_user_id": u["pid"], "token": token, "ticket": ticket,
            "mAccount": u["account"], "has_user_extra_info": True,
            "user_extra_info": {"vip_level": vip(u)[0]}}

def vip(u):
    lv = [x for x in D["user"]["vip_levels"] if u["vip_points"] >= x[2]][-1]
    nxt = [x for x in D["user"]["vip_levels"] if x[2] > u["vip_points"]]
    return lv[0], lv[1], ("再获得%d积分升级" % (nxt[0][2] - u["vip_points"])) if nxt else "已满级"

def mask(m):
    return m[:3] + "****" + m[-4:] if len(m) >= 7 else m

# ---------------------------------------------------------------- serializers
def tag_list(a):
    out = []
    for t in a["tags"]:
        out.append({"tag_id": t, "name": TAGS[t]["name"], "tag_type": 1, "app_type": TYPE_NUM[a["type"]],
                    "style": {"background": "#%02x%02x%02x" % colour_of("tag/%d" % t)}})
    for group, ttype in ((a["sp"], 9), (a["tp"], 2)):
        for t in group:
            src = SPECIALS if ttype == 9 else TOPICS
            out.append({"tag_id": t, "name": src[t]["name"], "tag_type": ttype,
                        "app_type": TYPE_NUM[a["type"]], "style": {"background": "#ff8a3d"}})
    out.append({"tag_id": a["dev"], "name": DEVS[a["dev"]]["name"], "tag_type": 3,
                "app_type": TYPE_NUM[a["type"]], "style": {"background": "#5b8def"}})
    return out

def tag_ids(a):
    return set(a["tags"]) | set(a["sp"]) | set(a["tp"]) | {a["dev"]}

def reservation_amount(a):
    base = 20000 + (a["id"] % 97) * 1000 if a["ct"] == 2 else 0
    return base + RESV[a["id"]]

def pkg_json(a, c, u, full):
    f = FILES[file_of(a, c)]
    url = "/dl/" + file_of(a, c)
    p = {"channel_id": c["id"], "name": c["name"], "default": c["id"] == 1, "icon": img("icon", a["pkg"]),
         "package_name": c["pkg"], "version_code": a["vc"], "version_name": a["vn"],
         "download_url": url, "download_url_backups": [url + "?mirror=1"], "download_size": f["size"],
         "mChannelType": 3 if a.get("distrib") else 0,  # 3: a distribution channel (AdDispatcher)
         "md5": f["md5"], "apkSuffix": "." + url.rsplit(".", 1)[1], "abis": ["x86_64", "arm64-v8a"],
         "download_qrcode_url": img("qr", "dl_" + c["pkg"]), "force_update_version": 0,
         "remind_update_version": 0, "update_info_list": ["%s 版本更新" % a["vn"], "修复已知问题，优化体验"]}
    if full:
        p["gifts_info"] = [gift_json(g, u) for g in D["gifts"] if g["app"] == a["id"] and g["chn"] == c["id"]]
        p["coupons_info"] = [coupon_json(x, u) for x in D["coupons"] if x["app"] == a["id"] and x["chn"] == c["id"]]
    return p

def app_json(a, u=None, full=False, rank=None):
    ts = live_ts(a)
    ct = create_type(a)
    d = {"app_id": a["id"], "name": a["name"], "origin_name": a["en"], "title": a["slogan"],
         "icon": img("icon", a["pkg"]), "rating": a["rating"], "developer": DEVS[a["dev"]]["name"],
         "slogan": a["slogan"], "intro": a["intro"], "updated_at": fmt_day(min(ts, time.time())),
         "operate_tag": 2 if a.get("hot") else 0, "tag_list": tag_list(a), "download_count": a["dl"],
         "downloads": a["dl"], "app_type": TYPE_NUM[a["type"]], "create_type": ct,
         "wanka_type": a.get("wanka", 0), "mini_game_from": 1 if a.get("mini") else 0, "mini_game_id": a.get("mini", ""),
         "target": a["id"], "search_ad": 0, "show_local_install": 1,
         "reservation_amount": reservation_amount(a),
         "user_make_reservation": 1 if u and a["id"] in u["reservations"] else 0,
         "reservation_go_live_time": fmt_day(ts, "%Y-%m-%d %H:%M"), "reservation_go_live_at": fmt_day(ts, "%m-%d"),
         "reserve_uptime": fmt_day(ts, "%m月%d日 %H:%M"), "reservation_tag": "预约中" if ct == 2 else "",
         "extra_info": ("%d人已预约" % reservation_amount(a)) if ct == 2 else "%s次下载" % a["dl"],
         "banner_image": img("banner", "app_%d" % a["id"]), "bg_image": img("banner", "app_%d" % a["id"]),
         "image_url": img("banner", "app_%d" % a["id"]), "image_type": 1, "tiny_icon_type": 0,
         "highlight": 1 if a.get("hot") else 0,
         "channels_package_info": [pkg_json(a, c, u, full) for c in channels(a)]}
    if a.get("video"):
        d["video_url"] = "/static/video/%s.mp4" % a["pkg"]
        d["video_image_url"] = img("shot", "%d_0" % a["id"])
    if rank:
        d["ranking_info"] = {"primary_text": "No.%d" % rank[0], "secondary_text": rank[1],
                             "banner_url": img("banner", "rank_%d" % a["id"])}
    if full:
        shots = [{"type": 1, "url": img("shot", "%d_%d" % (a["id"], i)), "image_url": img("shot", "%d_%d" % (a["id"], i))}
                 for i in range(1, 5)]
        if a.get("video"):
            shots.insert(0, {"type": 2, "url": d["video_url"], "cover_url": img("shot", "%d_0" % a["id"])})
        related = sorted((x for x in APPS if x["id"] != a["id"] and x["type"] == a["type"] and set(x["tags"]) & set(a["tags"])),
                         key=lambda x: -x["dl"])[:6]
        d.update({"description": a["desc"], "previews": shots, "play_time": "", "qq_group_qrcode_url": img("qr", "qq_%d" % a["id"]),
                  "recommend_app_list": [app_json(x, u) for x in related],
                  "activities_info": [activity_json(x, small=True) for x in D["activities"] if x["app"] == a["id"]],
                  "announcements_info": [{"announcement_id": n["id"], "article_id": 0, "display_order": i, "browser_location": 0,
                                          "title": n["title"], "url": "/web/notice/%d" % n["id"], "mobile_url": "/web/notice/%d" % n["id"]}
                                         for i, n in enumerate(x for x in D["announcements"] if x["app"] == a["id"])],
                  "reservation_rewards": [{"count": r["count"], "text": r["text"], "icon": img("icon", "reward_%d" % r["count"]),
                                           "is_reached": 1 if reservation_amount(a) >= r["count"] else 0}
                                          for r in D["reservation_rewards"] if r["app"] == a["id"]]})
    return d

def valid_range(days):
    return int(START - 86400), int(START + days * 86400)

def gift_json(g, u):
    a = APP_BY_ID[g["app"]]
    t0, t1 = valid_range(g["days"])
    mine = u["gifts"].get(g["id"]) if u else None
    left = max(0, g["total"] - g["picked"] - CLAIMS["gift"][g["id"]])
    c = next(c for c in channels(a) if c["id"] == g["chn"])
    return {"gift_id": g["id"], "app_id": a["id"], "app_name": a["name"], "icon": img("icon", a["pkg"]),
            "chn_id": g["chn"], "pkg_name": c["pkg"], "name": g["name"], "content": g["content"], "intro": g["content"],
            "code": mine["code"] if mine else "", "user_pick_gift": 1 if mine else 0,
            "is_all_picked": 1 if left == 0 else 0, "remain": left, "total": g["total"],
            "is_expired": 1 if time.time() > t1 else 0, "expire_in": max(0, int((t1 - time.time()) // 86400)),
            "install_require": g["install"], "valid_time_from": fmt_day(t0), "valid_time_to": fmt_day(t1),
            "valid_time_from_ts": t0, "valid_time_to_ts": t1}

def coupon_json(x, u):
    a = APP_BY_ID[x["app"]]
    t0, t1 = valid_range(x["days"])
    mine = u["coupons"].get(x["id"]) if u else None
    c = next(c for c in channels(a) if c["id"] == x["chn"])
    return {"coupon_id": x["id"], "app_id": a["id"], "app_name": a["name"], "icon": img("icon", a["pkg"]),
            "chn_id": x["chn"], "pkg_name": c["pkg"], "name": x["name"], "content": "满%d元可用" % x["min"],
            "intro": "仅限《%s》%s使用" % (a["name"], c["name"]), "code": mine["code"] if mine else "",
            "value": x["value"], "minimum_charges": x["min"], "user_pick_coupon": 1 if mine else 0,
            "remain": max(0, x["total"] - CLAIMS["coupon"][x["id"]]),
            "is_expired": 1 if time.time() > t1 else 0, "expire_in": max(0, int((t1 - time.time()) // 86400)),
            "install_require": x["install"], "pick_to": t1, "pick_time_to": fmt_day(t1),
            "valid_time_from": fmt_day(t0), "valid_time_to": fmt_day(t1), "valid_time_from_ts": t0, "valid_time_to_ts": t1,
            "valid_time_type": 1, "valid_days": x["days"], "valid_time_desc": "%s 至 %s" % (fmt_day(t0), fmt_day(t1)),
            "usable_channel": c["name"], "usable_game": a["name"]}

def activity_json(x, small=False):
    t0, t1 = START + x["from_d"] * 86400, START + x["to_d"] * 86400
    ended = time.time() > t1
    d = {"activity_id": x["id"], "title": x["title"], "url": "/web/activity/%d" % x["id"],
         "browser_location": x["loc"], "image_url": img("act", "a%d" % x["id"]),
         "time_range_text": "已结束" if ended else "%s-%s" % (fmt_day(t0, "%m.%d"), fmt_day(t1, "%m.%d")),
         "time_range_color": 0 if ended else x["color"], "style": x["color"], "cover": "已结束" if ended else "进行中"}
    if small:
        d["article_id"] = 0
    else:
        d.update({"level": x["color"], "desc": x["title"], "link": d["url"], "position": x["id"]})  # position: the paging cursor
    return d

def banner_json(b, u, kind=1):
    a = APP_BY_ID.get(b.get("app"))
    d = {"title": b["title"], "description": b.get("comment", b["title"]), "comment": b.get("comment", ""),
         "image_url": "/" + b["image"], "type": b.get("type", kind), "target": a["id"] if a else 0,
         "target_type": 1 if a else 2, "tags": [TAGS[t]["name"] for t in a["tags"]] if a else [],
         "url": b.get("url") or ("mumu://store/appdetail/%d" % a["id"])}
    if d["url"].startswith("/web/"):
        d["web_url"] = d["url"]
    if a:
        d["app_info"] = app_json(a, u)
    if b.get("video") and a:
        d["video_url"] = "/static/video/%s.mp4" % a["pkg"]
    return d

def card_json(a, u, gtype, i):
    return {"card_id": a["id"] * 10 + gtype, "type": gtype, "target_type": 1, "target_id": a["id"],
            "title": a["slogan"], "name": a["name"], "image_url": img("banner", "app_%d" % a["id"]),
            "url": "mumu://store/appdetail/%d" % a["id"], "tags": [TAGS[t]["name"] for t in a["tags"]],
            "video_url": ("/static/video/%s.mp4" % a["pkg"]) if a.get("video") else None,
            "app_info": app_json(a, u)}

def group_json(g, u, limit=None):
    ids = g["apps"][:limit] if limit else g["apps"]
    return {"card_group_id": g["id"], "name": g["name"], "foreign_name": g["en"], "type": g["type"],
            "cards": [card_json(APP_BY_ID[i], u, g["type"], n) for n, i in enumerate(ids)]}

def subject_json(s, u, with_apps=True):
    d = {"topic_id": s["id"], "topic_name": s["name"], "intro": s["intro"],
         "image": img("cover", "s%d" % s["id"]), "short_image": img("short", "s%d" % s["id"])}
    if with_apps:
        d["app_list"] = [app_json(APP_BY_ID[i], u) for i in s["apps"]]
    return d

def article_json(x, i=0):
    return {"article_id": x["id"], "display_order": i, "tag_color": x["color"], "tag_type": x["tag"],
            "title": x["title"], "title_image": img("art", "r%d" % x["id"]), "url": "/web/article/%d" % x["id"]}

def old_app(a, c=None):
    c = c or channels(a)[0]
    f = FILES[file_of(a, c)]
    return {"id": a["id"], "pkg_name": c["pkg"], "name": a["name"], "icon": img("icon", a["pkg"]),
            "version_name": a["vn"], "version_code": a["vc"], "size": f["size"], "force_update": a.get("force_update", 0),
            "md5": f["md5"], "tag": 0}

# ---------------------------------------------------------------- helpers: paging, search, ranks
def num(q, k, default=0):
    try:
        return int(float(q.get(k, default)))
    except (TypeError, ValueError):
        return default

def by_last_id(items, last_id, limit, key):
    """Items after the one whose id is last_id (0: from the start; an unknown id counts as an offset)."""
    start = 0
    if last_id:
        ids = [key(x) for x in items]
        start = ids.index(last_id) + 1 if last_id in ids else min(max(last_id, 0), len(items))
    return items[start:start + (limit if limit > 0 else 10)]

def by_page(items, page, limit):
    limit = limit if limit > 0 else 20
    page = max(page, 0)                 # pages count from 0 (AppListFragmentBase.currentPage = 0)
    return items[page * limit:(page + 1) * limit]

def released(types=None):
    return [a for a in APPS if create_type(a) == 1 and (types is None or a["type"] in types)]

def search(kw):
    k = (kw or "").strip().lower()
    if not k:
        return []
    scored = []
    for a in APPS:
        name, en = a["name"].lower(), a["en"].lower()
        tagnames = [TAGS[t]["name"] for t in a["tags"]] + [SPECIALS[t]["name"] for t in a["sp"]] + [TOPICS[t]["name"] for t in a["tp"]]
        if k in (name, en):
            s = 100
        elif name.startswith(k) or en.startswith(k):
            s = 80
        elif k in name or k in en:
            s = 60
        elif k in a["pkg"]:
            s = 40
        elif any(k in t.lower() for t in tagnames):
            s = 30
        elif k in DEVS[a["dev"]]["name"].lower():
            s = 20
        else:
            continue
        scored.append((-s, -a["dl"], a["id"], a))
    return [x[3] for x in sorted(scored)]

def rank_items(rank_id):
    r = next((r for r in D["ranks"] if r["id"] == rank_id), D["ranks"][0])
    if r["by"] == "reserved":
        items = sorted((a for a in APPS if a["ct"] == 2 and not is_live(a)), key=lambda a: -reservation_amount(a))
    elif r["by"] == "rating":
        items = sorted(released(r["types"]), key=lambda a: (-float(a["rating"]), -a["dl"]))
    else:
        items = sorted(released(r["types"]), key=lambda a: -a["dl"])
    return r, items

def hot(types, n=8):
    return sorted(released(types), key=lambda a: -a["dl"])[:n]

def find_app(q):
    if q.get("app_id"):
        a = APP_BY_ID.get(num(q, "app_id"))
    else:
        a = PKG_INDEX.get(q.get("pkg_name", ""), (None, None))[0]
    if not a:
        raise ApiErr(4000, "应用不存在")      # the code the app's detail page reads as "no such app"
    return a

def now_s():
    return int(time.time())

# ---------------------------------------------------------------- routing
ROUTES = []

def route(pattern, methods="GET POST", kind="env"):
    def deco(fn):
        ROUTES.append((re.compile(r"(?:^|/)" + pattern + r"/?$"), set(methods.split()), kind, fn))
        return fn
    return deco

def need_user(r):
    if r.user:
        return r.user
    raise ApiErr(3004 if r.token else 3001, "登录已失效，请重新登录" if r.token else "请先登录")

# ---- store config, admin config
@route(r"tool/config")
def h_tool_config(r):
    return dict(D["store_config"])

@route(r"toolbox/item/config/(\w+)", kind="raw")
def h_toolbox(r):
    item = D["toolbox"].get(r.m.group(1))
    if item is None:
        return {"code": 1004, "msg": "no such config item", "data": None}
    return dict({"code": 0, "msg": "ok"}, **item)

# ---- game / app look-ups and lists
@route(r"v2/game/detail")
def h_detail(r):
    return app_json(find_app(r.q), r.user, full=True)

@route(r"pkg/recommend/install")
def h_recommend_install(r):
    rule = next((x for x in D["recommend_install"] if x["pkg"] == r.q.get("pkg_name")), None)
    if not rule:
        return {"recommend_action": 0, "pkg_name": r.q.get("pkg_name", "")}
    return {"recommend_action": rule["action"], "guide_title": rule["title"], "guide_content": rule["content"],
            "pkg_name": rule["pkg"], "url": rule["url"]}

def type_apps(t):
    return [a for a in APPS if a["type"] == t]

@route(r"(game|app|os_game)/load_more_apps")
def h_load_more_apps(r):
    t = r.m.group(1)
    want = {int(x) for x in re.split(r"[,\s]+", r.q.get("tag_ids", "")) if x.strip().isdigit() and int(x) > 0}
    items = [a for a in type_apps(t) if want <= tag_ids(a)]
    sorts = [s.strip() for s in r.q.get("sorted_type", "").split(",") if s.strip()]
    key = next((s["key"] for s in D["sorts"] if sorts and s["id"] == sorts[0]), "dl")
    if key == "rating":
        items.sort(key=lambda a: (-float(a["rating"]), -a["dl"]))
    elif key == "updated":
        items.sort(key=lambda a: -live_ts(a))
    else:
        items.sort(key=lambda a: -a["dl"])
    return [app_json(a, r.user) for a in by_page(items, num(r.q, "page"), num(r.q, "limit", 20))]

@route(r"(game|app|os_game)/index")
def h_type_index(r):
    t = r.m.group(1)
    ranks = [x for x in D["ranks"] if t in x["types"] or (t == "os_game" and "game" in x["types"])]
    lists = []
    for x in ranks[:3]:
        rk, items = rank_items(x["id"])
        items = [a for a in items if a["type"] == t] or items
        lists.append({"rank_id": rk["id"], "rank_name": rk["name"],
                      "app_list": [app_json(a, r.user, rank=(i + 1, rk["name"])) for i, a in enumerate(items[:5])]})
    return {"recommend_ranks": lists,
            "recommend_app_list": {"rank_id": 0, "rank_name": "编辑推荐", "app_list": [app_json(a, r.user) for a in hot([t], 8)]}}

@route(r"(game|app|os_game)/tag_list")
def h_tag_list(r):
    apps = type_apps(r.m.group(1))
    used = set().union(*(tag_ids(a) for a in apps)) if apps else set()

    def pick(src):
        return [{"tag_id": k, "name": v["name"]} for k, v in src.items() if k in used]
    game = r.m.group(1) == "game"       # the app shows the maker and topic rows for games only
    return {"tag_types": pick(TAGS), "tag_developers": pick(DEVS) if game else [], "tag_specials": pick(SPECIALS),
            "tag_topics": pick(TOPICS) if game else [], "sorted_types": [{"id": s["id"], "name": s["name"]} for s in D["sorts"]]}

@route(r"game/startup_apps")
def h_startup(r):
    return [app_json(a, r.user) for a in APPS if a.get("startup")]

@route(r"game/load_more_reservation_apps")
def h_reservation_apps(r):
    items = sorted((a for a in APPS if a["ct"] == 2 and not is_live(a)), key=live_ts)
    return [app_json(a, r.user) for a in by_last_id(items, num(r.q, "last_id"), num(r.q, "limit", 10), lambda a: a["id"])]

@route(r"game/ranking_list")
def h_ranking(r):
    rk, items = rank_items(num(r.q, "rank_type_id", 22))
    page = by_last_id(items, num(r.q, "last_id"), num(r.q, "limit", 20), lambda a: a["id"])
    return {"rank_type_id": rk["id"], "rank_name": rk["name"],
            "app_list": [app_json(a, r.user, rank=(items.index(a) + 1, rk["name"])) for a in page]}

@route(r"game/package_replace")
def h_package_replace(r):
    a, c = PKG_INDEX.get(r.q.get("pkg_name", ""), (None, None))
    if not a or create_type(a) != 1 or num(r.q, "version") >= a["vc"]:
        return {}                       # nothing newer the store can offer in place of the local package
    return {"app": app_json(a, r.user), "wash_image": img("banner", "wash_%d" % a["id"])}

@route(r"v2/game/server_timeline")
def h_server_timeline(r):
    a = find_app(r.q)
    out = []
    for c in channels(a):
        rows = sorted((s for s in D["servers"] if s["app"] == a["id"] and s["chn"] == c["id"]), key=lambda s: s["h"])
        if rows:
            out.append({"chn_id": c["id"], "app_list": [
                {"app_id": a["id"], "chn_id": c["id"], "description": s["desc"], "time_type": 1,
                 "valid_time": int(START + s["h"] * 3600), "is_server_open": time.time() >= START + s["h"] * 3600}
                for s in rows]})
    return {"timeline": out}

@route(r"game/load_articles")
def h_articles(r):
    items = [x for x in D["articles"] if x["app"] == num(r.q, "app_id")]
    return [article_json(x, i) for i, x in enumerate(by_last_id(items, num(r.q, "last_id"), num(r.q, "limit", 10), lambda x: x["id"]))]

# ---- search
@route(r"game/search")
def h_search(r):
    res = search(r.q.get("keyword"))
    lim = num(r.q, "limit", 0)
    return {"result": [app_json(a, r.user) for a in (res[:lim] if lim > 0 else res)],
            "hot": [app_json(a, r.user) for a in hot(["game", "app"], 6) if a not in res][:6]}

@route(r"game/search_tips")
def h_search_tips(r):
    return {"result": [app_json(a, r.user) for a in search(r.q.get("keyword"))[:num(r.q, "limit", 8) or 8]], "hot": []}

def commands_for(kw):
    k = (kw or "").strip().lower()
    return [c for c in D["commands"] if k and any(w in k or k in w for w in c["keywords"])]

@route(r"game/search_mix")
def h_search_mix(r):
    kw = r.q.get("keyword")
    apps, cmds = search(kw), commands_for(kw)
    t0, t1 = valid_range(30)

    def app_entry(a):
        j = app_json(a, r.user)
        # the app's fields sit beside the entry's own (SearchMixData's reader hands unknown keys to AppData)
        return {"type": "app", "data": dict(j, title=a["name"], image_url=j["icon"], url="mumu://store/appdetail/%d" % a["id"],
                                            target=a["id"], target_type=1, valid_time_from=t0, valid_time_to=t1,
                                            video_url=j.get("video_url"))}
    out = [app_entry(a) for a in apps[:1]]
    out += [{"type": "command", "data": {"title": c["title"], "image_url": "/" + c["image"], "url": c["url"], "target": 0,
                                         "target_type": c["target_type"], "valid_time_from": t0, "valid_time_to": t1}} for c in cmds]
    out += [app_entry(a) for a in apps[1:]]
    lim = num(r.q, "limit", 0)
    return {"result": out[:lim] if lim > 0 else out}

@route(r"game/search_more_apps")
def h_search_more(r):
    items = sorted(released(), key=lambda a: -a["dl"])
    return {"app_list": [app_json(a, r.user) for a in by_last_id(items, num(r.q, "last_id"), num(r.q, "limit", 8), lambda a: a["id"])]}

@route(r"game/search_recommend")
def h_search_recommend(r):
    disc = [a for a in APPS if a.get("discover")]
    hots = hot(["game", "app", "os_game"], 100)
    lid, lim, typ = num(r.q, "last_id"), num(r.q, "limit", 8), num(r.q, "type", 0)
    return {"discover": [app_json(a, r.user) for a in (by_last_id(disc, lid, lim, lambda a: a["id"]) if typ in (0, 1) else [])],
            "hot": [app_json(a, r.user) for a in (by_last_id(hots, lid, lim, lambda a: a["id"]) if typ in (0, 2) else [])]}

@route(r"game/hot_keywords")
def h_hot_keywords(r):
    return list(D["hot_keywords"])

# ---- subjects
@route(r"index/([^/]+)/categories/(\d+)", kind="raw")
def h_index_category(r):
    if r.q.get("allsubject") == "1":     # Api.getSubjectList: the store envelope around a subject list
        return {"code": 0, "msg": "ok", "data": [subject_json(s, r.user) for s in D["subjects"]]}
    return old_category_apps(r, num({"c": r.m.group(2)}, "c"), r.m.group(1))

@route(r"topic/detail")
def h_topic(r):
    s = SUBJECTS.get(num(r.q, "topic_id"))
    if not s:
        raise ApiErr(1001, "专题不存在")
    d = subject_json(s, r.user)
    d["recommend_topics"] = [subject_json(x, r.user, False) for x in D["subjects"] if x["id"] != s["id"]]
    return d

# ---- home / recommend
def timeline(u):
    days = {}
    for a in APPS:
        ts = live_ts(a)
        if -3 * 86400 <= ts - time.time() <= 14 * 86400:
            days.setdefault(fmt_day(ts), []).append(a)
    out = []
    for day in sorted(days):
        apps = sorted(days[day], key=live_ts)
        out.append({"reservation_go_live_at": day[5:], "timeline_app_list": [
            {"app_info": app_json(a, u), "description": a["slogan"], "intro": a["intro"],
             "reservation_go_live_at": fmt_day(live_ts(a), "%H:%M"), "highlight": 1 if day == fmt_day(time.time()) else 0,
             "releaseTimePos": i, "reservation_tag": "可预约" if create_type(a) == 2 else "已上线"}
            for i, a in enumerate(apps)]})
    return out

@route(r"v3/recommend/index")
def h_home_first(r):
    B = D["banners"]
    return {"banners": [banner_json(b, r.user) for b in B["hot"]],
            "daily_recommend": [banner_json(b, r.user) for b in B["daily"]],
            "cards": [dict(card_json(APP_BY_ID[c["app"]], r.user, 1, i), title=c["title"], name=c["name"])
                      for i, c in enumerate(D["small_cards"])],
            "timeline": timeline(r.user),
            "rank_info": {"banners": 1, "daily_recommend": 2, "timeline": 3, "top_recommend": 4}}

@route(r"recommend/supplement")
def h_home_second(r):
    return {"video_banners": [banner_json(b, r.user, 2) for b in D["banners"]["video"]],
            "hot_games": [app_json(a, r.user) for a in hot(["game"], 16)],
            "hot_apps": [app_json(a, r.user) for a in hot(["app"], 16)]}

@route(r"recommend/top_banner")
def h_top_banner(r):
    return {"banners": [banner_json(b, r.user) for b in D["banners"]["top"]]}

@route(r"recommend/ranking_lists")
def h_ranking_lists(r):
    out = []
    for x in D["ranks"][:3]:
        rk, items = rank_items(x["id"])
        out.append({"rank_id": rk["id"], "rank_name": rk["name"],
                    "app_list": [app_json(a, r.user, rank=(i + 1, rk["name"])) for i, a in enumerate(items[:5])]})
    return out

@route(r"recommend/discover")
def h_discover(r):
    return [group_json(g, r.user) for g in D["card_groups"]]

@route(r"recommend/load_more_cards")
def h_more_cards(r):
    g = GROUPS.get(num(r.q, "group_id"))
    if not g:
        raise ApiErr(1001, "卡片组不存在")
    return group_json(g, r.user, num(r.q, "limit", 0) or None)

@route(r"recommend/load_more_card_groups")
def h_more_groups(r):
    return [group_json(g, r.user) for g in by_last_id(D["card_groups"], num(r.q, "last_id"), num(r.q, "limit", 3), lambda g: g["id"])]

@route(r"v2/recommend/index")
def h_home_v2(r):
    g = D["card_groups"]
    return {"banners": [banner_json(b, r.user) for b in D["banners"]["top"]],
            "dynamic_card_groups": [{"card_group_id": x["id"], "name": x["name"], "foreign_name": x["en"], "type": x["type"]} for x in g],
            "card_groups": group_json(g[0], r.user),
            "timeline": {"title": "新游时间线", "foreign_title": "Timeline", "app_list": [
                {"app_id": a["id"], "name": a["name"], "icon": img("icon", a["pkg"]), "highlight": 0,
                 "reservation_go_live_time": fmt_day(live_ts(a), "%Y-%m-%d %H:%M"), "extra_info": a["slogan"]}
                for a in sorted((a for a in APPS if a["ct"] == 2), key=live_ts)]}}

@route(r"recommend/card_groups")
def h_card_groups(r):
    return {"vertical_card_group": group_json(D["card_groups"][0], r.user),
            "video_banners": [banner_json(b, r.user, 2) for b in D["banners"]["video"]]}

@route(r"recommend/load_more_articles")
def h_more_articles(r):
    items = sorted(released(["game"]), key=lambda a: -live_ts(a))
    return [dict(app_json(a, r.user), article_id=x["id"], recommend_article_url="/web/article/%d" % x["id"])
            for a in by_last_id(items, num(r.q, "last_id"), num(r.q, "limit", 10), lambda a: a["id"])
            for x in [y for y in D["articles"] if y["app"] == a["id"]][:1]]

@route(r"recommend/index")
def h_home_old(r):
    return {"banners": [banner_json(b, r.user) for b in D["banners"]["top"]],
            "reservation_image_url": img("banner", "reserve"),
            "reserve_app_list": [app_json(a, r.user) for a in APPS if create_type(a) == 2],
            "recommend_topics": [subject_json(s, r.user) for s in D["subjects"]]}

@route(r"recommend/navigation_bar")
def h_nav(r):
    return {"labels": [banner_json(b, r.user) for b in D["banners"]["nav"]]}

@route(r"recommend/floating_label")
def h_floating(r):
    return {"labels": [banner_json(b, r.user) for b in D["banners"]["floating"]]}

@route(r"recommend/activity_center_tab")
def h_activity_center(r):
    return {"labels": [{"id": x["id"], "title": x["title"], "icon_url": img("tab", "ac%d" % x["id"]),
                        "selected_icon_url": img("tab", "ac%d_on" % x["id"]), "url": "/web/activity_center/%d" % x["id"],
                        "expire_close": x["expire"]} for x in D["activity_center"]]}

@route(r"desktop/apps")
def h_desktop_apps(r):
    return [app_json(a, r.user) for a in hot(["game", "app"], 10)]

@route(r"desktop/config/(\d+)")
def h_desktop_config(r):
    return {"id": int(r.m.group(1)), "search_tips": list(D["hot_keywords"][:5]), "hot_keywords": list(D["hot_keywords"])}

# ---- updates
@route(r"tool/packages_update")
def h_packages_update(r):
    try:
        rows = json.loads(r.q.get("pkg_data") or "[]")
    except ValueError:
        raise ApiErr(1002, "pkg_data 不是 JSON")
    out = []
    for row in rows if isinstance(rows, list) else []:
        a, c = PKG_INDEX.get(str(row.get("pkg_name")), (None, None))
        if a and create_type(a) == 1 and int(row.get("version_code") or 0) < a["vc"]:
            out.append(app_json(a, r.user))
    return out

@route(r"meta/sys_app_info", kind="raw")   # SystemAppResponse is @RawType: Gson reads it whole, by field names
def h_sys_app_info(r):
    apps = [{"pkgName": s["pkg_name"], "title": s["title"], "versionCode": s["version_code"], "intro": s["intro"],
             "forceUpdateVersion": s["force_update_version"],
             "downloadUrl": "/dl/%s-%d.apk" % (s["pkg_name"], s["version_code"])} for s in D["system_apps"]]
    return {"code": 0, "msg": "ok", "engine": r.q.get("engine", ""), "apps": apps}

# ---- account: sign-in stand-in
def check_code(mobile, code):
    if not re.fullmatch(r"1\d{10}|\d{6,15}", mobile or ""):
        raise ApiErr(3002, "手机号格式不正确")
    if not re.fullmatch(r"\d{4,6}", code or ""):
        raise ApiErr(3001, "验证码错误")

def login_mobile(r):
    m, code = r.q.get("mobile", ""), r.q.get("code", "")
    check_code(m, code)
    u = new_user(m, m)
    return profile(u, issue_token(u))

@route(r"account/send_sms_code", kind="raw")
def h_send_sms(r):
    m = r.q.get("mobile", "")
    if not re.fullmatch(r"1\d{10}|\d{6,15}", m):
        return {"code": 3002, "msg": "手机号格式不正确", "message": "手机号格式不正确", "success": False}
    SMS[m] = "1234"
    return {"code": 0, "msg": "验证码已发送（stand-in：任意4-6位数字）", "message": "验证码已发送", "success": True}

@route(r"account/get_token")
def h_get_token(r):
    return login_mobile(r)

@route(r"account/login/by_mobile")
def h_login_mobile(r):
    return login_mobile(r)

@route(r"account/login/by_psw")
def h_login_psw(r):
    acc, pw = r.q.get("account", "").strip(), r.q.get("password", "")
    if not acc or not pw:
        raise ApiErr(3011, "账号或密码错误")
    u = new_user(acc, acc if acc.isdigit() else "")
    if u.setdefault("password", pw) != pw:   # an account keeps the first password it signed in with
        raise ApiErr(3011, "账号或密码错误")
    return profile(u, issue_token(u))

@route(r"account/login/by_token")
def h_login_token(r):
    uid = TOKENS.get(r.q.get("token", ""))
    if not uid:
        raise ApiErr(3004, "登录已失效，请重新登录")
    return profile(USERS[uid], r.q["token"])

@route(r"account/mobile_bind/skip")
def h_bind_skip(r):
    t = WECHAT.get(r.q.get("ticket", ""))
    if not t or not t.get("uid"):
        raise ApiErr(3012, "ticket 无效")
    u = USERS[t["uid"]]
    return profile(u, issue_token(u), r.q["ticket"])

@route(r"account/mobile_bind")
def h_bind(r):
    t = WECHAT.get(r.q.get("ticket", ""))
    if not t or not t.get("uid"):
        raise ApiErr(3012, "ticket 无效")
    check_code(r.q.get("mobile"), r.q.get("code"))
    u = USERS[t["uid"]]
    u["mobile"] = r.q["mobile"]
    return profile(u, issue_token(u), r.q["ticket"])

@route(r"account/login/by_weixin/get_qr_code", kind="raw")
def h_wx_qr(r):
    tk = "wx_" + hashlib.md5(str(random.random()).encode()).hexdigest()[:16]
    WECHAT[tk] = {"t": time.time(), "polls": 0, "scanned": False, "uid": None}
    return {"code": 0, "msg": "ok", "data": {"ticket": tk, "url": img("qr", tk)}}

@route(r"account/login/by_weixin", kind="raw")
def h_wx_login(r):
    tk = r.q.get("ticket", "")
    t = WECHAT.get(tk)
    if not t or time.time() - t["t"] > 300:
        return {"code": 3016, "msg": "二维码已过期", "data": None}
    t["polls"] += 1
    if not t["scanned"] and t["polls"] < 3:   # the stand-in "scans" the code on the third poll
        return {"code": 3017, "msg": "等待扫码", "data": None}
    if not t["uid"]:
        t["uid"] = new_user("wx_" + tk[3:11])["uid"]
    u = USERS[t["uid"]]
    # a raw reply: the app reads it with Gson, so the profile's keys are its Java field names as well
    p = profile(u, issue_token(u) if u["mobile"] else "", tk)
    p.update(userId=u["uid"], platformUserId=u["pid"], account=u["account"])
    if not u["mobile"]:   # scanned by a WeChat user with no phone: 3015 hands the ticket to the bind-phone page
        return {"code": 3015, "msg": "请绑定手机号", "data": p}
    return {"code": 0, "msg": "ok", "data": p}

@route(r"__wechat/scan", kind="raw")
def h_wx_scan(r):
    for key in ("ticket", "state"):
        x = (WECHAT if key == "ticket" else OAUTH).get(r.q.get(key, ""))
        if x:
            x["scanned"] = True
            return {"code": 0, "msg": "scanned"}
    return {"code": 1, "msg": "unknown ticket/state"}

@route(r"account/oauth/weixin/get_oauth_url")
def h_oauth_url(r):
    st = "st_" + hashlib.md5(str(random.random()).encode()).hexdigest()[:16]
    OAUTH[st] = {"polls": 0, "scanned": False}
    return {"qr_code_url": img("qr", st), "state": st}

@route(r"account/oauth/weixin/get_access_token")
def h_oauth_token(r):
    o = OAUTH.get(r.q.get("state", ""))
    if not o:
        raise ApiErr(3017, "state 无效")
    o["polls"] += 1
    if not o["scanned"] and o["polls"] < 3:
        raise ApiErr(3033, "等待授权")   # the app keeps polling on 3033
    return {"access_token": "at_" + r.q["state"][3:], "openid": "oid_" + r.q["state"][3:11]}

@route(r"account/mini_game/get_auth_token")
def h_mini_token(r):
    u = need_user(r)
    return {"nickname": u["nickname"], "platform_user_id": str(u["pid"]), "token": "mg_" + r.token[3:]}

@route(r"account/mini_game/screen_time/query")
def h_mini_time(r):
    m = D["mini_game"]
    used = int(time.time() - (r.user["created"] if r.user else START)) + (r.user or {}).get("mini_played", 0)
    left = max(0, m["remain_time"] - used)   # screen time counts per user, from sign-up
    return {"notice": m["notice"], "remain_time": left, "notice_type": 0 if left else m["notice_type"]}

@route(r"__mini_game/play", kind="raw")
def h_mini_play(r):   # a signed-in user plays mini games for `seconds` (spends screen time)
    u = need_user(r)
    u["mini_played"] = u.get("mini_played", 0) + num(r.q, "seconds", 0)
    return {"code": 0, "msg": "played"}

@route(r"account/user/info")
def h_user_info(r):
    u = need_user(r)
    lv, name, dist = vip(u)
    rd = u["reddot"]
    return {"user_id": u["uid"], "avatar": "/" + D["user"]["avatar"], "mobile": mask(u["mobile"]),
            "is_bind_mobile": bool(u["mobile"]), "is_realname_verified": u["realname"],
            "vip_info": {"level": lv, "name": name, "next_level_distance": dist, "url": D["user"]["vip_url"],
                         "items": [{"label": "会员特权", "url": D["user"]["vip_url"]}, {"label": "积分商城", "url": D["user"]["vip_url"] + "/mall"}]},
            "gifts_info": {"label": "礼包 %d" % len(u["gifts"]), "show_reddot": 2 if rd[1010] else 1, "url": "mumu://store/welfare"},
            "coupons_info": {"label": "优惠券 %d" % len(u["coupons"]), "show_reddot": 2 if rd[1020] else 1, "url": "mumu://store/welfare"},
            "wallet_info": {"label": "钱包", "show_reddot": 2 if rd[30] else 1, "url": D["user"]["wallet_url"]}}

@route(r"account/user/brief_info")
def h_brief(r):
    u = need_user(r)
    return {"user_info_icon": {"show_reddot": 1 if any(u["reddot"].values()) else 0}}

@route(r"account/clear_reddot")
def h_clear_reddot(r):
    u = need_user(r)
    pos = num(r.q, "position")
    if pos not in u["reddot"] and pos != 1040:  # 1040: the user tab's own dot (new appointments seen)
        raise ApiErr(1002, "未知的红点位置")
    u["reddot"][pos] = 0
    return {"position": pos, "show_reddot": 0}

@route(r"account/logout", kind="raw")
def h_logout(r):
    with LOCK:
        TOKENS.pop(r.token, None)
    return {"code": 0, "msg": "已退出登录", "message": "已退出登录", "success": True}

@route(r"account/get_web_token")
def h_web_token(r):
    u = need_user(r)
    host = r.host.split(":")[0]
    ck = [("mumu_token", r.token), ("mumu_user_id", u["uid"])]
    return {"cookies": [{"name": n, "value": "%s=%s" % (n, v), "domain": host, "path": "/", "url": r.base + "/",
                         "all": "%s=%s; domain=%s; path=/" % (n, v, host)} for n, v in ck]}

@route(r"account/real_name_settings")
def h_realname_settings(r):
    rn = D["real_name"]
    return {"code": 0, "msg": "ok", "service_link": rn["service_link"],
            "countries": [{"country_code": c, "country_name": n} for c, n in rn["countries"]]}

def id_ok(num_s, region):
    if region != 86:
        return len(num_s) >= 6
    if not re.fullmatch(r"\d{17}[\dXx]", num_s):
        return False
    w = [7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2]
    return "10X98765432"[sum(int(a) * b for a, b in zip(num_s[:17], w)) % 11] == num_s[17].upper()

@route(r"account/real_name_verify", kind="raw")
def h_realname(r):
    u = need_user(r)
    name, idn, region = r.q.get("real_name", "").strip(), r.q.get("id_num", "").strip(), num(r.q, "id_region", 86)
    if len(name) < 2:
        return {"code": 1, "msg": "请输入真实姓名", "message": "请输入真实姓名", "success": False}
    if not id_ok(idn, region):
        return {"code": 2, "msg": "证件号码格式不正确", "message": "证件号码格式不正确", "success": False}
    u["realname"] = True
    return {"code": 0, "msg": "认证成功", "message": "认证成功", "success": True}

# ---- reservations
@route(r"account/make_reservation")
def h_make_reservation(r):
    u = need_user(r)
    a = find_app(r.q)
    if a["ct"] not in (2, 3):
        raise ApiErr(1003, "该应用无需预约")
    with LOCK:
        if num(r.q, "delete"):
            if u["reservations"].pop(a["id"], None):
                RESV[a["id"]] -= 1
            u["auto_dl"].discard(a["id"])
            tips = "已取消预约"
        else:
            if a["id"] not in u["reservations"]:
                u["reservations"][a["id"]] = time.time()
                RESV[a["id"]] += 1
            tips = "预约成功，上线后将第一时间通知你"
    return {"app_id": a["id"], "reservation_amount": reservation_amount(a), "tips": tips}

@route(r"account/my_reservations")
def h_my_reservations(r):
    u = need_user(r)
    items = [APP_BY_ID[i] for i, _ in sorted(u["reservations"].items(), key=lambda kv: -kv[1])]
    return [app_json(a, u) for a in by_last_id(items, num(r.q, "last_id"), num(r.q, "limit", 10), lambda a: a["id"])]

@route(r"account/make_download_reservation")
def h_make_dl_reservation(r):
    u = need_user(r)
    a = find_app(r.q)
    with LOCK:
        if a["ct"] == 2 and a["id"] not in u["reservations"]:
            u["reservations"][a["id"]] = time.time()
            RESV[a["id"]] += 1
        u["auto_dl"].add(a["id"])
    return {"app_id": a["id"], "auto_download": 1}

@route(r"account/reserve_download_pkgs")
def h_reserve_dl_pkgs(r):
    u = need_user(r)
    rows = [app_json(APP_BY_ID[i], u) for i in sorted(u["auto_dl"]) if APP_BY_ID[i]["pkg"] not in u["downloaded"]]
    for row in rows:                    # the app reads AppData rows, each package with its download time
        for p in row["channels_package_info"]:
            p["reserve_start_download_time"] = int(live_ts(APP_BY_ID[row["app_id"]]))
    return {"ask_later": False, "server_time": now_s(), "pkg_data": rows}

@route(r"account/download_reservation_app")
def h_dl_reservation_done(r):
    u = need_user(r)
    pkg = r.q.get("pkg_name", "")
    if pkg not in PKG_INDEX:
        raise ApiErr(1001, "应用不存在")
    u["downloaded"].add(pkg)
    return {"pkg_name": pkg}

# ---- gifts and coupons
def claim(r, kind):
    u = need_user(r)
    src, mine = (GIFTS, u["gifts"]) if kind == "gift" else (COUPONS, u["coupons"])
    x = src.get(num(r.q, kind + "_id"))
    if not x:
        raise ApiErr(1001, "礼包不存在" if kind == "gift" else "优惠券不存在")
    with LOCK:
        if x["id"] in mine:
            raise ApiErr(3506, "已经领取过了")
        left = x["total"] - x.get("picked", 0) - CLAIMS[kind][x["id"]]
        if left <= 0:
            raise ApiErr(3507, "已被领完")
        code = "%s%04d%s" % ("G" if kind == "gift" else "C", x["id"],
                             hashlib.sha1(("%s%s%s" % (u["uid"], x["id"], r.q.get("uuid", ""))).encode()).hexdigest()[:8].upper())
        mine[x["id"]] = {"code": code, "t": time.time(), "uuid": r.q.get("uuid", "")}
        CLAIMS[kind][x["id"]] += 1
        u["reddot"][1010 if kind == "gift" else 1020] = 1
        u["vip_points"] += 10
    return gift_json(x, u) if kind == "gift" else coupon_json(x, u)

@route(r"account/pick_gift")
def h_pick_gift(r):
    return claim(r, "gift")

@route(r"account/pick_coupon")
def h_pick_coupon(r):
    return claim(r, "coupon")

@route(r"account/my_gifts")
def h_my_gifts(r):
    u = need_user(r)
    items = [GIFTS[i] for i, _ in sorted(u["gifts"].items(), key=lambda kv: -kv[1]["t"])]
    return [gift_json(g, u) for g in by_last_id(items, num(r.q, "last_id"), num(r.q, "limit", 10), lambda g: g["id"])]

@route(r"account/my_coupons")
def h_my_coupons(r):
    u = need_user(r)
    items = [COUPONS[i] for i, _ in sorted(u["coupons"].items(), key=lambda kv: -kv[1]["t"])]
    return [coupon_json(c, u) for c in by_last_id(items, num(r.q, "last_id"), num(r.q, "limit", 10), lambda c: c["id"])]

# ---- welfare
def acts_sorted():
    now = time.time()
    return sorted(D["activities"], key=lambda x: (START + x["to_d"] * 86400 < now, -x["from_d"]))

@route(r"welfare/index")
def h_welfare(r):
    T = D["welfare_titles"]
    live = [x for x in acts_sorted() if START + x["to_d"] * 86400 >= time.time()]
    return {"banners": [banner_json(b, r.user) for b in D["banners"]["welfare"]],
            "popular_activities": {"title": T["activities"][0], "foreign_title": T["activities"][1],
                                   "activities_info": [activity_json(x) for x in live[:4]]},
            "special_discount": {"title": T["coupons"][0], "foreign_title": T["coupons"][1],
                                 "coupons_info": [coupon_json(c, r.user) for c in D["coupons"][:6]]}}

@route(r"welfare/activities")
def h_welfare_acts(r):
    return [activity_json(x) for x in by_last_id(acts_sorted(), num(r.q, "last_id"), num(r.q, "limit", 10), lambda x: x["id"])]

def gift_apps(u):
    out = {}
    for g in D["gifts"]:
        out.setdefault(g["app"], []).append(g)
    rank = sorted(out, key=lambda i: -sum(g["picked"] + CLAIMS["gift"][g["id"]] for g in out[i]))
    return [(APP_BY_ID[i], [gift_json(g, u) for g in out[i]]) for i in rank]

def available(gs):
    return sum(1 for g in gs if not g["user_pick_gift"] and not g["is_all_picked"])

@route(r"welfare/popular_gifts_rank")
def h_welfare_hot_gifts(r):
    T = D["welfare_titles"]
    return {"title": T["gifts"][0], "foreign_title": T["gifts"][1], "gifts_info": [
        {"app_id": a["id"], "app_type": TYPE_NUM[a["type"]], "available_gift_count": available(gs), "gifts": gs,
         "icon": img("icon", a["pkg"]), "slogan": a["slogan"], "origin_name": a["name"]} for a, gs in gift_apps(r.user)[:6]]}

@route(r"welfare/gifts")
def h_welfare_gifts(r):
    rows = gift_apps(r.user)
    page = by_last_id(rows, num(r.q, "last_id"), num(r.q, "limit", 10), lambda x: x[0]["id"])
    return [{"app_id": a["id"], "name": a["name"], "available_gift_count": available(gs), "icon": img("icon", a["pkg"])} for a, gs in page]

@route(r"feedback/link")
def h_feedback(r):
    return dict(D["feedback"])

# ---- analytics and reports: accept anything, count it
def count_events(r, name):
    STATS["reports"][name] += 1
    q = r.q
    try:
        if "data_list" in q:                         # Sensors: base64 (+gzip) JSON list
            raw = base64.b64decode(q["data_list"])
            if q.get("gzip") == "1" or raw[:2] == b"\x1f\x8b":
                raw = gzip.decompress(raw)
            evs = json.loads(raw)
        elif "data" in q:
            evs = json.loads(base64.b64decode(q["data"])) if not q["data"].lstrip().startswith(("[", "{")) else json.loads(q["data"])
        elif isinstance(r.json, (list, dict)):
            evs = r.json
        elif "reportData" in q:                      # WanKa: a package name or a JSON list of them
            rd = q["reportData"].strip()
            evs = [{"event": x} for x in (json.loads(rd) if rd.startswith("[") else [rd])]
        elif "event_type" in q:
            evs = [{"event": "event_type_%s" % q["event_type"]}]
        elif r.body.lstrip()[:1] == b"{":                  # DA tracker: JSON objects one after another
            text, dec, i, evs = r.body.decode("utf-8", "replace").rstrip(), json.JSONDecoder(), 0, []
            while i < len(text):
                e, i = dec.raw_decode(text, i)
                evs.append(e)
                i = len(text) - len(text[i:].lstrip())
        else:
            evs = []
        for e in evs if isinstance(evs, list) else evs.get("events", [evs]) if isinstance(evs, dict) else []:
            if isinstance(e, dict):
                key = "%s:%s" % (name, e.get("event") or e.get("eventId") or e.get("type") or e.get("name") or e.get("dataType") or "?")
                STATS["events"][key] += 1
                LAST[key] = e                            # GET /__last?event=<key>: the last record under that key
    except Exception:
        STATS["events"]["%s:undecoded" % name] += 1

@route(r"sa", kind="report")
def h_sensors(r):
    count_events(r, "sensors")

@route(r"da/abtest", kind="raw")                    # DA tracker's A/B list (ExperimentFetcher -> DiskCache)
def h_da_abtest(r):
    return {"experiments": [{"experimentId": "exp_standin", "versionId": "v2",
                             "variables": {"home_style": "grid", "show_gift_entry": True}}]}

@route(r"(?:da|mobidroid)/[\w/]*", kind="report")
def h_da(r):
    count_events(r, "da_tracker")

@route(r"\d+/(?:envelope|store)", kind="report")     # Sentry DSN pointed here: http://key@127.0.0.1:PORT/1
def h_sentry(r):
    STATS["reports"]["sentry"] += 1

@route(r"distrib/ad/list", methods="POST")          # AdDispatcher: ads for the asked packages (DistribAdData)
def h_distrib_ads(r):
    def track(ev, pkg):
        return [r.base + "/api/distrib/ad/track?event_type=%s&pkg=%s" % (ev, pkg)]
    out = []
    for pkg in (r.json or {}).get("pkg_name_list") or []:
        a, c = PKG_INDEX.get(pkg, (None, None))
        if a:
            out.append({"app_name": a["name"], "pkg_name": pkg, "link": "/dl/%s?distrib_ad=1" % file_of(a, c),
                        "ad_price": "0.5", "version": a["vn"], "request_id": "ad_%d_%d" % (a["id"], c["id"]),
                        "click_track_urls": track("click", pkg), "imp_track_urls": track("show", pkg),
                        "ds_urls": track("download_start", pkg), "df_urls": track("download_finish", pkg),
                        "ss_urls": track("install_start", pkg), "sf_urls": track("install_finish", pkg)})
    return out

@route(r"distrib/report/event")
def h_cpa(r):
    count_events(r, "cpa_event")
    return {}

@route(r"distrib/report/(exposure|download_start|download_success|install)")
def h_wanka(r):
    kind = r.m.group(1)
    count_events(r, "wanka_" + kind)
    if kind != "download_start":
        return {}
    pkg = (r.q.get("reportData") or "").strip().strip('[]"')
    a, c = PKG_INDEX.get(pkg, (None, None))
    if not a:
        raise ApiErr(1001, "应用不存在")
    url = "/dl/" + file_of(a, c)
    return {"apkUrl": url, "download_url_backups": [url + "?mirror=1"]}

@route(r"(?:report/launch|launch_report|stats/launch|distrib/ad/track|track/\w+)", kind="report")
def h_misc_report(r):
    count_events(r, r.path.strip("/").replace("/", "_"))

# ---- old REST API (services/ApiService.java, Gson, not wrapped in data)
def old_env(apps, cursor=""):
    return {"code": 0, "msg": "ok", "cursor": cursor, "apps": apps}

@route(r"recommend/info", kind="raw")
def h_old_recommend(r):
    return {"code": 0, "msg": "ok",
            "banners": [{"title": b["title"], "image_url": "/" + b["image"], "pkg_name": APP_BY_ID[b["app"]]["pkg"] if b.get("app") else "",
                         "url": b.get("url", "")} for b in D["banners"]["top"]],
            "categories": [{"id": t["tag_id"], "name": t["name"]} for t in D["tags"]]}

@route(r"search/query", kind="raw")
def h_old_search(r):
    return old_env([old_app(a) for a in search(r.q.get("q"))])

@route(r"search/hot", kind="raw")
def h_old_hot(r):
    def item(k):
        hit = search(k)[:1]
        return {"keyword": k, "sug_type": 1 if hit else 0, "pkg_name": hit[0]["pkg"] if hit else "",
                "app_type": hit[0]["type"] if hit else "game", "app_category_id": hit[0]["tags"][0] if hit else 0}
    return {"categories": [{"name": "热门搜索", "hot_searchs": [item(k) for k in D["hot_keywords"]]}]}

@route(r"index/(game|app|os_game|[^/]+)/categories", kind="raw")
def h_old_categories(r):
    t = r.m.group(1) if r.m.group(1) in TYPE_NUM else "game"
    return {"code": 0, "msg": "ok", "categories": [{"id": x["tag_id"], "name": x["name"]} for x in D["tags"]
                                                    if x["app_type"] == ("app" if t == "app" else "game")]}

def old_category_apps(r, cat, t=None):
    items = [a for a in APPS if cat in tag_ids(a) and (t not in TYPE_NUM or a["type"] == t)]
    items.sort(key=lambda a: -a["dl"])
    off = num(r.q, "cursor")
    nxt = off + 20 if off + 20 < len(items) else ""
    return old_env([old_app(a) for a in items[off:off + 20]], str(nxt))

@route(r"recommend/categories/(\d+)", kind="raw")
def h_old_rec_category(r):
    return old_category_apps(r, int(r.m.group(1)))

@route(r"update/myapps", kind="raw")
def h_old_update(r):
    LAST["update/myapps"] = r.q                        # GET /__last?event=update/myapps: the last check's query
    rows = r.json if isinstance(r.json, list) else []
    out = []
    for row in rows:
        a, c = PKG_INDEX.get(str(row.get("pkg_name")), (None, None)) if isinstance(row, dict) else (None, None)
        if a and int(row.get("version_code") or 0) < a["vc"]:
            out.append(old_app(a, c))
    return old_env(out)

@route(r"detail/pkg_name/([\w.]+)/download", kind="raw")
def h_old_download(r):
    a, c = PKG_INDEX.get(r.m.group(1), (None, None))
    if not a:
        return {"code": 1001, "msg": "应用不存在"}
    name = file_of(a, c)
    if r.q.get("format") != "json":
        return ("redirect", "/dl/" + name)
    return {"code": 0, "msg": "ok", "size": FILES[name]["size"], "md5": FILES[name]["md5"],
            "url": "/dl/" + name, "mobile_url": "/dl/" + name}

@route(r"detail/pkg_name/([\w.]+)", kind="raw")
def h_old_detail(r):
    a, c = PKG_INDEX.get(r.m.group(1), (None, None))
    if not a:
        return {"msg": "应用不存在", "app": None}
    d = old_app(a, c)
    d.update({"download_count": a["dl"], "rating": float(a["rating"]), "intro": a["desc"],
              "screenshots": [{"url": img("shot", "%d_%d" % (a["id"], i))} for i in range(1, 5)]})
    return {"msg": "ok", "app": d}

@route(r"stats/download", kind="report")
def h_old_stats(r):
    count_events(r, "old_download_stats")

# ---- emulator host (DeviceApi): player/info, player/channel
@route(r"player/info", kind="raw")
def h_player_info(r):
    return {"errcode": 0, "message": "success", "return": dict(D["device"])}

@route(r"player/[\w/]+", methods="POST", kind="raw")
def h_player_post(r):
    body = r.json if isinstance(r.json, dict) else {}
    params = body.get("params") if isinstance(body.get("params"), dict) else {}
    key = "%s:%s" % (r.path.rsplit("/", 1)[-1], params.get("type") or body.get("type") or body.get("action") or "?")
    STATS["player_messages"][key] += 1
    LAST["player/" + key] = body
    return {"errcode": 0, "message": "success"}

# ---------------------------------------------------------------- HTTP plumbing
def absolutize(x, base):
    if isinstance(x, dict):
        return {k: absolutize(v, base) for k, v in x.items()}
    if isinstance(x, list):
        return [absolutize(v, base) for v in x]
    if isinstance(x, str) and x.startswith(("/static/", "/dl/", "/web/")):
        return base + x
    if isinstance(x, str) and x.startswith("mumu://store/webview?url=/web/"):
        return x.replace("url=/web/", "url=" + urllib.parse.quote(base, safe="") + "%2Fweb%2F", 1)
    return x

# The pages call the app's JS bridge as the store's pages do (the app's script asset
# mumu_sdk_webview_js/mumu_sdk_bridge.js speaks the same): alert(JSON {method, arg1, arg2}) for a call,
# prompt("mumu_sdk://<name>") for an answer; the app calls back onCookiesResult, onLoginCancel,
# onRealNameVerifyResult and onGetMuMuPkgStatus.
WEB_BRIDGE_PAGE = """<p id='user'></p><p id='device'></p><p id='game'></p>
<button onclick="call('onUserLogin', '0')">登录</button> <button onclick="call('onRealNameVerify', '0', '参与活动需先实名')">实名认证</button>
<button onclick="call('onCopy', document.title); call('toast', '已复制')">复制</button> <button onclick="call('closeWindow')">关闭</button>
<span id='gamebar' hidden><button onclick="call('performMuMuPkgStatusClick', JSON.stringify(game))">下载</button>
<button onclick="call('onHandleUri', 'mumu://store/appdetail/' + game.app_id + '?close_webview=0')">详情</button></span>
<script>
var game = GAME;
function call(m, a1, a2) { var o = {method: m}; if (a1 != null) o.arg1 = String(a1); if (a2 != null) o.arg2 = String(a2); alert(JSON.stringify(o)); }
function ask(name) { try { return JSON.parse(prompt('mumu_sdk://' + name, '')) || {}; } catch (e) { return {}; } }
function show(id, text) { document.getElementById(id).textContent = text; }
function onCookiesResult(c) { show('user', c ? '已登录' : '未登录'); }
function onLoginCancel() { show('user', '已取消登录'); }
function onRealNameVerifyResult(ok) { show('user', ok == 'true' ? '已实名' : '未实名'); }
function onGetMuMuPkgStatus(s) { var x = JSON.parse(s); show('game', x.package_name + ' ' + x.pkg_status + ' ' + x.download_percent + '%'); }
window.onload = function () {
    var d = ask('get_device_info'), c = ask('get_cookies'), i = ask('get_installed_package_names');
    show('device', 'uuid ' + d.uuid + ' · ' + (i.installed_package_names || []).length + ' apps');
    onCookiesResult(c.web_tokens && c.web_tokens.length);
    if (game) { document.getElementById('gamebar').hidden = false; call('getAllMuMuPkgStatus', JSON.stringify([game])); }
};
</script>"""

WEB_TITLES = {}
WEB_APPS = {}   # page -> the game that an activity, article or notice page is about

def web_titles():
    for x in D["activities"]:
        WEB_TITLES["activity/%d" % x["id"]] = x["title"]
        WEB_APPS["activity/%d" % x["id"]] = x.get("app")
    for x in D["articles"]:
        WEB_TITLES["article/%d" % x["id"]] = x["title"]
        WEB_APPS["article/%d" % x["id"]] = x.get("app")
    for x in D["announcements"]:
        WEB_TITLES["notice/%d" % x["id"]] = x["title"]
        WEB_APPS["notice/%d" % x["id"]] = x.get("app")
    for x in D["activity_center"]:
        WEB_TITLES["activity_center/%d" % x["id"]] = "活动中心 · " + x["title"]

class Req:
    user = None

class Handler(BaseHTTPRequestHandler):
    server_version = "StoreStandIn/1.0"
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        if ARGS.verbose:
            sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    def do_HEAD(self):
        self.handle_any("HEAD")

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def send(self, status, body, ctype="application/json; charset=utf-8", extra=None):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, obj, status=200):
        self.send(status, json.dumps(obj, ensure_ascii=False).encode("utf-8"))

    def read_request(self, path):
        r = Req()
        u = urllib.parse.urlsplit(self.path)
        r.path = urllib.parse.unquote(u.path).strip()
        r.q = {k: v[-1] for k, v in urllib.parse.parse_qs(u.query, keep_blank_values=True).items()}
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n) if n > 0 else b""
        if raw and (self.headers.get("Content-Encoding") or "").lower() == "gzip":
            raw = gzip.decompress(raw)
        r.body, r.json = raw, None
        ctype = (self.headers.get("Content-Type") or "").lower()
        text = raw.decode("utf-8", "replace")
        if "json" in ctype or text.lstrip().startswith(("{", "[")):
            try:
                r.json = json.loads(text)
            except ValueError:
                pass
        elif raw:
            r.q.update({k: v[-1] for k, v in urllib.parse.parse_qs(text, keep_blank_values=True).items()})
        r.host = self.headers.get("Host") or "127.0.0.1:%d" % ARGS.port
        r.base = "http://" + r.host
        cookies = dict(c.strip().split("=", 1) for c in (self.headers.get("Cookie") or "").split(";") if "=" in c)
        r.token = self.headers.get("mumu-token") or r.q.get("mumu-token") or cookies.get("mumu_token") or ""
        uid = TOKENS.get(r.token)
        r.user = USERS.get(uid) if uid else None
        return r

    def handle_any(self, method):
        try:
            r = self.read_request(self.path)
            p = r.path
            if p.startswith("/static/"):
                return self.serve_static(p)
            if p.startswith("/dl/"):
                if r.q.get("distrib_ad"):                # a download from a distribution ad's link (AdDispatcher)
                    STATS["requests"]["distrib_ad_download"] += 1
                return self.serve_file(p[4:])
            if p.startswith("/web/"):
                return self.serve_web(p[5:])
            if p.rstrip("/") == "/__stats":
                with LOCK:
                    out = {k: dict(v) for k, v in STATS.items()}
                out.update(users=len(USERS), tokens=len(TOKENS), uptime_s=int(time.time() - START))
                return self.send_json(out)
            if "/da/editor/" in p and (self.headers.get("Upgrade") or "").lower() == "websocket":
                import editor_ws                         # the visual A/B editor's stand-in (websocket)
                return editor_ws.serve(self, STATS["editor"])
            if p.rstrip("/") == "/__last":
                with LOCK:
                    return self.send_json(LAST.get(r.q.get("event"), {}))
            best = None
            for rx, methods, kind, fn in ROUTES:
                m = rx.search(p)
                if m and (method in methods or method == "HEAD") and (best is None or m.start() < best[0].start()):
                    best = (m, kind, fn)
            if not best:
                STATS["unknown"][method + " " + p] += 1
                return self.send_json({"code": 404, "msg": "stand-in has no endpoint " + p}, 404)
            r.m, kind, fn = best
            STATS["requests"][fn.__name__[2:]] += 1
            if kind == "report":
                fn(r)
                return self.send_json({"code": 0, "msg": "ok", "data": {}})
            try:
                data = fn(r)
            except ApiErr as e:
                return self.send_json({"code": e.code, "msg": e.msg, "data": None})
            if isinstance(data, tuple) and data[0] == "redirect":
                return self.send(302, b"", "text/plain", {"Location": r.base + data[1]})
            data = absolutize(data, r.base)
            self.send_json(data if kind == "raw" else {"code": 0, "msg": "ok", "data": data})
        except (BrokenPipeError, ConnectionResetError):
            pass
        except Exception as e:  # report, never crash the server
            import traceback
            traceback.print_exc()
            try:
                self.send_json({"code": 500, "msg": "stand-in error: %s" % e}, 500)
            except Exception:
                pass

    def serve_static(self, p):
        m = re.fullmatch(r"/static/img/(\w+)/([\w.\-]+)\.png", p)
        if m:
            return self.send(200, image("%s/%s" % m.groups()), "image/png", {"Cache-Control": "max-age=3600"})
        if re.fullmatch(r"/static/video/[\w.\-]+\.mp4", p):
            # Placeholder only: an 'ftyp' box, no tracks. The app's player will report it unplayable.
            body = struct.pack(">I", 24) + b"ftypisom" + struct.pack(">I", 512) + b"isomiso2"
            return self.send(200, body, "video/mp4")
        self.send_json({"code": 404, "msg": "no such static file"}, 404)

    def serve_web(self, p):
        title = WEB_TITLES.get(p.strip("/"), "stand-in page: /web/" + p)
        a = APP_BY_ID.get(WEB_APPS.get(p.strip("/")))
        game = {"app_id": a["id"], "package_name": a["pkg"]} if a else None
        body = ("<!doctype html><html><head><meta charset='utf-8'><title>%s</title></head><body>"
                "<h1>%s</h1><p>Made-up page served by the store stand-in (stubs/server/store_server.py).</p>"
                % (html.escape(title), html.escape(title)) + WEB_BRIDGE_PAGE.replace("GAME", json.dumps(game))
                + "</body></html>").encode()
        self.send(200, body, "text/html; charset=utf-8")

    def serve_file(self, name):
        f = FILES.get(name) or older_build(name)
        if not f:
            return self.send_json({"code": 404, "msg": "no such file"}, 404)
        size, start, end, status = f["size"], 0, f["size"] - 1, 200
        rng = self.headers.get("Range")
        if rng:
            m = re.fullmatch(r"\s*bytes=(\d*)-(\d*)\s*", rng)
            if not m or (m.group(1) == "" and m.group(2) == ""):
                return self.send(416, b"", "text/plain", {"Content-Range": "bytes */%d" % size})
            if m.group(1) == "":
                start, end = max(0, size - int(m.group(2))), size - 1
            else:
                start, end = int(m.group(1)), min(int(m.group(2)) if m.group(2) else size - 1, size - 1)
            if start >= size or start > end:
                return self.send(416, b"", "text/plain", {"Content-Range": "bytes */%d" % size})
            status = 206
        self.send_response(status)
        self.send_header("Content-Type", f["ctype"])
        self.send_header("Content-Length", str(end - start + 1))
        self.send_header("Accept-Ranges", "bytes")
        self.send_header("ETag", '"%s"' % f["md5"])
        self.send_header("Content-MD5", base64.b64encode(bytes.fromhex(f["md5"])).decode())
        self.send_header("Content-Disposition", 'attachment; filename="%s"' % name)
        if status == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, size))
        self.end_headers()
        if self.command == "HEAD":
            return
        STATS["downloads"][name] += end - start + 1
        with open(f["path"], "rb") as fh:
            fh.seek(start)
            left = end - start + 1
            while left > 0:
                chunk = fh.read(min(65536, left))
                if not chunk:
                    break
                self.wfile.write(chunk)
                left -= len(chunk)

def main():
    global ARGS
    ap = argparse.ArgumentParser(description="Stand-in store server for com.obbedex.store (made-up data).")
    ap.add_argument("--port", type=int, default=18080)
    ap.add_argument("--apk-kb", type=int, default=160, help="payload size of each built APK, in KiB")
    ap.add_argument("--obb-kb", type=int, default=384, help="size of each XAPK's OBB, in KiB")
    ap.add_argument("--verbose", action="store_true", help="log every request to stderr")
    ARGS = ap.parse_args()
    for a in APPS:   # images made at start: icons, screenshots, banners of every app
        for key in ["icon/" + a["pkg"], "banner/app_%d" % a["id"]] + ["shot/%d_%d" % (a["id"], i) for i in range(5)]:
            image(key)
    for s in re.findall(r'"static/img/([\w/.\-]+)\.png"', json.dumps(D)):
        image(s)
    build_files(ARGS.apk_kb, ARGS.obb_kb)
    web_titles()
    srv = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    srv.daemon_threads = True
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print("store stand-in listening on http://127.0.0.1:%d" % srv.server_address[1], flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        srv.server_close()
        shutil.rmtree(DL_DIR, ignore_errors=True)

ARGS = None
if __name__ == "__main__":
    main()
